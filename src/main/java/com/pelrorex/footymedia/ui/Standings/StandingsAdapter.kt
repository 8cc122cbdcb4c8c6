/*
 * Shows a list of Standing rows in a RecyclerView, where tapping a row's viewStandings icon
 * animates it between a collapsed height and a taller height that reveals collapsedView. Both
 * heights are measured once, on the first row attached to a window, and kept in adapter fields
 * that every row shares. Each tap runs a 375 ms ValueAnimator whose progress, from 0 to 1, goes to
 * setExpandProgress, which sets the row height and the icon tint. The expanded flag on each
 * Standing records which way the next tap should go.
 */
package com.pelrorex.footymedia.ui.Standings

import android.animation.Animator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.PorterDuff
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.pelrorex.footymedia.R
import com.pelrorex.footymedia.blendColors
import com.pelrorex.footymedia.ui.Models.Standing

/**
 * standings is indexed by adapter position, and the expanded flag on its elements is read and
 * written here, so the Standing objects carry the rows' UI state.
 */
class StandingsAdapter(val context: Context, val standings: List<Standing>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Height of a row with collapsedView hidden, measured once and shared by all rows; -1 means
     * not measured yet.
     */
    var originalHeight: Int = -1
    /**
     * Height of a row with collapsedView shown; -1 means not measured, and 0 means measuring has
     * started but has not finished.
     */
    var expandedHeight: Int = -1
    /**
     * Tint colors at the collapsed and expanded ends of the blend; 0 means not loaded yet, and
     * they are resolved on the first onCreateViewHolder.
     */
    var originalBg = 0
    var expandedBg = 0
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (originalBg == 0 || expandedBg == 0) {
            originalBg = ContextCompat.getColor(context, R.color.collapsedColor)
            expandedBg = ContextCompat.getColor(context, R.color.colorPrimary)
        }
        val view =
            LayoutInflater.from(context).inflate(R.layout.standings_list_item, parent, false)
        val holder = StandingsViewHolder(view)
        // RecyclerView does not put this holder back in its pool, so a holder left with a changed
        // height or a visible section is not handed to another position.
        holder.setIsRecyclable(false)
        return holder
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val item = standings[position]
        val holder = viewHolder as StandingsViewHolder
        holder.sr.text = item.id.toString()
        // Glide is scoped to the ImageView and loads item.image into it asynchronously.
        Glide.with(holder.teamLogo).load(item.image).into(holder.teamLogo)
        holder.teamName.text = item.name
        holder.pts.text = item.pts.toString()
        holder.gd.text = item.gd.toString()
        holder.w.text = item.w.toString()
        holder.d.text = item.d.toString()
        holder.l.text = item.l.toString()
        holder.gf.text = item.gf.toString()
        holder.ga.text = item.ga.toString()

        // The listener captures this item and holder, and it reads item.expanded when the tap
        // happens rather than at bind time.
        holder.viewStandings.setOnClickListener {
            // A running animation is cancelled first, so a tap during it doesn't leave two
            // animators fighting over the height and the section.
            holder.animator?.cancel()

            // Collapse: progress runs from 1 to 0. The section is hidden only when the animation
            // ends, so its content stays visible while the row shrinks.
            if (item.expanded) {
                val interpolator: TimeInterpolator = AccelerateDecelerateInterpolator()
                val animator = ValueAnimator.ofFloat(1f, 0f)
                animator.addUpdateListener {
                    val progress = it.animatedValue as Float
                    setExpandProgress(holder, progress)
                }
                animator.duration = 375
                animator.interpolator = interpolator
                animator.addListener(object : Animator.AnimatorListener{

                    override fun onAnimationStart(p0: Animator) {}
                    // Animator.cancel also calls onAnimationEnd, so a collapse cut short by a tap
                    // hides the section just before the expand animation shows it again.
                    override fun onAnimationEnd(p0: Animator) {
                        holder.collapsedView.visibility = View.GONE
                        Log.v("AnimEnd", "Visibility Executed")
                    }
                    override fun onAnimationCancel(p0: Animator) {}
                    override fun onAnimationRepeat(p0: Animator) {}

                })
                animator.start()
                holder.animator = animator
                // The flag flips as soon as the animation starts, so a tap during the animation
                // cancels it and runs the opposite one.
                item.expanded = false

            } else {
                // Expand: the section is made visible at the start, and the growing height reveals
                // it as the row gets taller.
                val interpolator: TimeInterpolator = AccelerateDecelerateInterpolator()
                val animator = ValueAnimator.ofFloat(0f, 1f)
                animator.addUpdateListener {
                    val progress = it.animatedValue as Float
                    setExpandProgress(holder, progress)
                }
                animator.duration = 375
                animator.interpolator = interpolator
                animator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animator: Animator) {
                        holder.collapsedView.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animator: Animator) {}
                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationRepeat(animator: Animator) {}
                })
                animator.start()
                holder.animator = animator
                item.expanded = true
            }
        }

        // Only the first row replays its expanded state, after a 500 ms delay that leaves time for
        // the heights to be measured in onViewAttachedToWindow. Other rows marked expanded bind
        // collapsed, and their flag is cleared to match.
        if (item.expanded){
            if(position==0){
                // A Handler built with no argument uses the calling thread's Looper, which is the
                // main thread where binding runs.
                val handler = Handler()
                val runnable = Runnable {
                    val interpolator: TimeInterpolator = AccelerateDecelerateInterpolator()
                    val animator = ValueAnimator.ofFloat(0f, 1f)
                    animator.addUpdateListener {
                        val progress = it.animatedValue as Float
                        setExpandProgress(holder, progress)
                    }
                    animator.duration = 375
                    animator.interpolator = interpolator
                    animator.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {
                            holder.collapsedView.visibility = View.VISIBLE
                        }
                        override fun onAnimationEnd(animator: Animator) {}
                        override fun onAnimationCancel(animator: Animator) {}
                        override fun onAnimationRepeat(animator: Animator) {}
                    })
                    animator.start()
                    holder.animator = animator
                    // The flag is already true here. Setting it again keeps it in step, so the
                    // next tap collapses the row.
                    item.expanded = true
                }
                handler.postDelayed(runnable,500)
            } else {
                item.expanded = false
            }
        }
    }

    /**
     * The first holder that attaches measures the collapsed and expanded heights for the whole
     * adapter.
     */
    override fun onViewAttachedToWindow(viewHolder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(viewHolder)
        val holder = viewHolder as StandingsViewHolder
        val view = holder.itemView

        // already calculated heights before?
        if (expandedHeight < 0) {
            // Setting 0 marks measuring as started, so holders that attach before it finishes skip
            // this block.
            expandedHeight = 0

            // if layout is already complete, the queue will be executed immediately. Otherwise it will be executed once the layout has completed
            if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
                originalHeight = view.height
                // Showing the section requests a new layout. The pre-draw callback runs after that
                // layout, so view.height then gives the expanded height, and the section is hidden
                // again before the frame draws.
                holder.collapsedView.visibility = View.VISIBLE
                OneShotPreDrawListener.add(view, Runnable {
                    expandedHeight = view.height
                    holder.collapsedView.visibility = View.GONE
                    Log.e("Size", "Expanded size = $expandedHeight, Collapsed Size = $originalHeight")

                })
            } else {
                view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // The listener removes itself first, so it runs only once and later
                        // layouts of this row do not measure again.
                        view.removeOnLayoutChangeListener(this)
                        originalHeight = v.height
                        // Same measuring steps as above, run once the first layout has given the
                        // row its collapsed height.
                        holder.collapsedView.visibility = View.VISIBLE
                        OneShotPreDrawListener.add(v, Runnable {
                            expandedHeight = v.height
                            holder.collapsedView.visibility = View.GONE
                            Log.e("Size", "Expanded size = $expandedHeight, Collapsed Size = $originalHeight")
                        })
                    }
                })
            }
        }
    }

    override fun getItemCount(): Int {
        return standings.size
    }

    /**
     * Looks up every child view once, when the holder is created, so binding does not search the
     * view tree.
     */
    class StandingsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val sr = view.findViewById<TextView>(R.id.sr)
        val teamLogo = view.findViewById<ImageView>(R.id.team_logo)
        val teamName = view.findViewById<TextView>(R.id.team_name)
        val viewStandings = view.findViewById<ImageView>(R.id.viewStandings)
        val pts = view.findViewById<TextView>(R.id.pts)
        val gd = view.findViewById<TextView>(R.id.gd)
        val w = view.findViewById<TextView>(R.id.w)
        val d = view.findViewById<TextView>(R.id.d)
        val l = view.findViewById<TextView>(R.id.l)
        val gf = view.findViewById<TextView>(R.id.gf)
        val ga = view.findViewById<TextView>(R.id.ga)
        val collapsedView = view.findViewById<LinearLayout>(R.id.collapsedView)
        /**
         * The animator last started on this row, kept so the next tap can cancel it.
         */
        var animator: Animator? = null
    }

    /**
     * progress 0 means collapsed and 1 means expanded. The height changes only once both heights
     * have been measured, while the tint blends on every call.
     */
    fun setExpandProgress(holder: StandingsViewHolder, progress: Float) {
        if (expandedHeight > 0 && originalHeight > 0) {
            // Example: with originalHeight 120, expandedHeight 300 and progress 0.5, the height is
            // 120 + 180 × 0.5 = 210.
            holder.itemView.layoutParams.height =
                (originalHeight + (expandedHeight - originalHeight) * progress).toInt()
        }
        // MULTIPLY combines the blended color with the icon's pixels instead of replacing them.
        holder.viewStandings.setColorFilter(
            blendColors(originalBg, expandedBg, progress),
            PorterDuff.Mode.MULTIPLY
        )

        // Changing layoutParams.height alone does not resize the row. requestLayout makes the new
        // height apply on the next layout pass.
        holder.itemView.requestLayout()
    }
}
