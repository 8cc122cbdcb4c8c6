/*
 * Binds live games to rows that show both teams, their logos, the league and the current score.
 * Each logo is loaded with Glide from Constants.BASE joined to the game's icon path. The watch
 * button starts PlayerActivity with the game's stream and a title built from the team names.
 */
package com.pelrorex.footymedia.ui.Home

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.pelrorex.footymedia.Helpers.Constants
import com.pelrorex.footymedia.Player.PlayerActivity
import com.pelrorex.footymedia.R
import com.pelrorex.footymedia.ui.Models.Game

class LiveGamesAdapter(val context: Context, val games: List<Game>) :
    RecyclerView.Adapter<LiveGamesAdapter.LiveViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveViewHolder {
        val adapterLayout = LayoutInflater.from(context)
            .inflate(R.layout.home_live_game_list_item, parent, false)
        return LiveViewHolder(adapterLayout)
    }

    override fun onBindViewHolder(holder: LiveViewHolder, position: Int) {

        // position comes from RecyclerView and indexes the list given to the constructor, which
        // the adapter does not copy.
        val game = games[position]
        holder.teamOneName.text = game.teamOneName
        holder.teamTwoName.text = game.teamTwoName

        // The icon fields are joined to Constants.BASE, so a base ending in "/" and an icon
        // "logos/7.png" give one full URL.
        Glide.with(holder.teamOneLogo)
            .load(Constants.BASE + game.teamOneIcon)
            .into(holder.teamOneLogo)

        Glide.with(holder.teamTwoLogo)
            .load(Constants.BASE + game.teamTwoIcon)
            .into(holder.teamTwoLogo)

        Glide.with(holder.leagueLogo)
            .load((Constants.BASE + game.leagueIcon))
            .into(holder.leagueLogo)

        holder.leagueName.text = game.leagueName
        holder.scores.text = game.mScores

        // A new listener replaces the old one on each bind, so a recycled row opens the stream of
        // the game it now shows.
        holder.watch.setOnClickListener {

            val intent = Intent(context, PlayerActivity::class.java)
            // The stream string becomes the intent's data URI; primaryHeaders goes under
            // "stream_extras", and "ep_name" gets a title such as "Arsenal vs Chelsea".
            intent.data = Uri.parse(game.matchStream)
            intent.putExtra("stream_extras", game.primaryHeaders)
            intent.putExtra("ep_name", "${game.teamOneName} vs ${game.teamTwoName}")
            context.startActivity(intent)
        }
    }

    override fun getItemCount() = games.size

    class LiveViewHolder(view: View): RecyclerView.ViewHolder(view) {

        val teamOneLogo : ImageView = view.findViewById(R.id.team_one_logo)
        val teamTwoLogo : ImageView = view.findViewById(R.id.team_two_logo)
        val teamOneName : TextView = view.findViewById(R.id.team_one_name)
        val teamTwoName : TextView = view.findViewById(R.id.team_two_name)
        val scores : TextView = view.findViewById(R.id.score)
        val watch : TextView = view.findViewById(R.id.watch_btn)
        val leagueName : TextView = view.findViewById(R.id.league_name)
        val leagueLogo : ImageView = view.findViewById(R.id.league_logo)

        init {
            // The button's visibility is decided once per holder in init, from a flag in
            // Constants, and is not set again on bind.
            watch.visibility = if (Constants.IN_REVIEW) View.GONE else View.VISIBLE
        }
    }
}
