/*
 * Binds upcoming games to rows that show both teams, their logos, the league and a countdown to
 * kickoff. Logos load with Glide from Constants.BASE joined to each icon path. Each bind builds a
 * GamesCountDown, and the holder keeps it so the next bind of that row can cancel it before
 * starting its own. The timer's ticks write straight into the row's timer text.
 */
package com.pelrorex.footymedia.ui.Home

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelrorex.footymedia.Helpers.Constants
import com.pelrorex.footymedia.R
import com.pelrorex.footymedia.Utils.GamesCountDown
import com.pelrorex.footymedia.ui.Models.Game

class UpcomingGamesAdapter(val context: Context, val games: List<Game>) :
    RecyclerView.Adapter<UpcomingGamesAdapter.UpcomingViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UpcomingViewHolder {
        val adapterLayout = LayoutInflater.from(context)
            .inflate(R.layout.home_upcoming_game_list_item, parent, false)
        return UpcomingViewHolder(adapterLayout)
    }

    override fun getItemCount() = games.size

    override fun onBindViewHolder(holder: UpcomingViewHolder, position: Int) {

        val game = games[position]

        holder.teamOneName.text = game.teamOneName
        holder.teamTwoName.text = game.teamTwoName

        Glide.with(holder.teamOneLogo)
            .load(Constants.BASE + game.teamOneIcon)
            .into(holder.teamOneLogo)

        Glide.with(holder.teamTwoLogo)
            .load(Constants.BASE + game.teamTwoIcon)
            .into(holder.teamTwoLogo)

        Glide.with(holder.leagueLogo)
            .load(Constants.BASE + game.leagueIcon)
            .into(holder.leagueLogo)

        holder.leagueName.text = game.leagueName

        // Resetting the text stops a recycled row from showing the previous game's time until the
        // first tick arrives.
        holder.timer.text = "00:00:00"
        // The duration is matchTime minus now in milliseconds; a matchTime of 1,000,000 with now
        // at 940,000 gives 60,000.
        val timer = GamesCountDown(game.matchTime - System.currentTimeMillis())
        // The timer started for the row's earlier game is cancelled, so only this game's ticks
        // reach the row.
        holder.countDown?.cancel()
        // Storing the timer on the holder is what lets the next bind of this row cancel it.
        holder.countDown = timer
        // The listener writes to the holder's own TextView, so ticks go to whichever game the row
        // showed when this timer was made.
        timer.setCountDownListener(object : GamesCountDown.CountDownListener {
            override fun onTick(remainingTime: String) {
                holder.timer.text = remainingTime
            }
        })
        // The timer starts only after its listener is set and it is stored on the holder.
        timer.start()
    }

    class UpcomingViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val teamOneLogo: ImageView = view.findViewById(R.id.team_one_logo)
        val teamTwoLogo: ImageView = view.findViewById(R.id.team_two_logo)
        val teamOneName : TextView = view.findViewById(R.id.team_one_name)
        val teamTwoName : TextView = view.findViewById(R.id.team_two_name)
        val timer: TextView = view.findViewById(R.id.timer)
        /**
         * Null until the row's first bind; after that it holds the timer that row started last.
         */
        var countDown: GamesCountDown? = null
        val leagueName: TextView = view.findViewById(R.id.league_name)
        val leagueLogo: ImageView = view.findViewById(R.id.league_logo)
    }
}
