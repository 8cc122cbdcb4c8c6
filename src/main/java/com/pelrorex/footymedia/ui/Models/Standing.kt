/*
 * Holds one team's league table row.
 */
package com.pelrorex.footymedia.ui.Models

/**
 * Stats are read-only, while expanded, hasGroups, qualified and groupName are optional and stay
 * mutable.
 */
data class Standing(
    val id: Int,
    val name: String,
    val image: String,
    val pts: Int,
    val gd: Int,
    val w: Int,
    val d: Int,
    val l: Int,
    val gf: Int,
    val ga: Int,
    var expanded: Boolean = false,
    var hasGroups: Boolean = false,
    var qualified: Boolean = false,
 var groupName:String = ""

)
