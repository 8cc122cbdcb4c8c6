/*
 * Lists games with team names, team logos, score and league, and lets the user open each game's
 * highlights. Logos are loaded with Glide from icon paths joined onto Constants.BASE. The watch
 * button looks at the highlights URL to choose between the app's own PlayerActivity and an
 * external ACTION_VIEW intent. The adapter only reads the list it is given.
 */
package com.pelrorex.footymedia.ui.Highlights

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

class HighlightsAdapter(val context: Context, val games:List<Game>):
    RecyclerView.Adapter<HighlightsAdapter.LiveViewHolder>() {

    /**
     * Looks up every child view once when the holder is created, so binding only assigns values.
     */
    class LiveViewHolder(view: View):RecyclerView.ViewHolder(view) {
        val teamOneLogo:ImageView = view.findViewById(R.id.team_one_logo)
        val teamTwoLogo:ImageView = view.findViewById(R.id.team_two_logo)
        val teamOneName:TextView = view.findViewById(R.id.team_one_name)
        val teamTwoName:TextView = view.findViewById(R.id.team_two_name)
        val scores:TextView = view.findViewById(R.id.score)
        val watch:TextView = view.findViewById(R.id.watch_btn)
        val leagueName:TextView = view.findViewById(R.id.league_name)
        val leagueLogo:ImageView = view.findViewById(R.id.league_logo)
        init {
            // The watch button is hidden while the app is under review
            watch.visibility = if (Constants.IN_REVIEW) View.GONE else View.VISIBLE
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LiveViewHolder {
        // Inflates with the adapter's context rather than the parent's, using the same row layout
        // as the live games list.
        val view = LayoutInflater.from(context).inflate(R.layout.home_live_game_list_item,parent,false)
        return LiveViewHolder(view)
    }

    override fun onBindViewHolder(holder: LiveViewHolder, position: Int) {
        val game = games[position]
        holder.teamOneName.text = game.teamOneName
        holder.teamTwoName.text = game.teamTwoName
        // Icon fields are joined directly onto Constants.BASE with no separator added, so each one
        // must complete that base into a full address.
        Glide.with(holder.teamOneLogo).load(Constants.BASE+(game.teamOneIcon)).into(holder.teamOneLogo)
        Glide.with(holder.teamTwoLogo).load(Constants.BASE+(game.teamTwoIcon)).into(holder.teamTwoLogo)
        holder.scores.text = game.mScores
        Glide.with(holder.leagueLogo).load(Constants.BASE+(game.leagueIcon)).into(holder.leagueLogo)
        holder.leagueName.text = game.leagueName
        // The listener captures this row's game, so rebinding a holder replaces it with the game
        // at the new position.
        holder.watch.setOnClickListener{
            // HLS highlights play in-app, anything else goes to an external viewer
            if (game.highlightsUrl.contains("m3u8")){
                // Any URL containing m3u8 anywhere in it takes this path. The URL goes over as
                // intent data, and ep_name carries a title built from both team names.
                val intent = Intent(context,PlayerActivity::class.java)
                intent.data = Uri.parse(game.highlightsUrl)
                intent.putExtra("ep_name","Highlights: ${game.teamOneName} vs ${game.teamTwoName}")
                context.startActivity(intent)
            }else{
                val i = Intent(Intent.ACTION_VIEW)
                i.data = Uri.parse(game.highlightsUrl)
                // The system picks which app handles the URI.
                context.startActivity(i)
            }
        }
    }

    /**
     * The row count follows the list passed in, so an empty list shows no rows.
     */
    override fun getItemCount(): Int=games.size
}
