/*
 * Holds one match's league, teams, kickoff time, venue, score text, stream and extra links, all
 * mutable.
 */
package com.pelrorex.footymedia.ui.Models

/**
 * Because isLive follows the defaulted highlightsUrl, a positional call must also pass
 * highlightsUrl, or else name isLive.
 */
data class Game(
    var leagueName: String,
    var leagueIcon: String,
    var teamOneName: String,
    var teamTwoName: String,
    var teamOneIcon: String,
    var teamTwoIcon: String,
    var matchTime: Long,
    var matchVenue: String,
    var mScores: String,
    var matchStream: String,
    var additionLink1: String,
    var additionLink2: String,
    var additionLink1Title: String,
    var additionLink2Title: String,
    var primaryHeaders: String,
    var otherHeaders: String,
    var highlightsUrl: String = "",
    var isLive: Boolean
)
