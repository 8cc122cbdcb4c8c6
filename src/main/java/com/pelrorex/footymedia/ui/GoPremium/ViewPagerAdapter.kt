/*
 * Supplies three plan pages to a ViewPager2 and routes each page's subscribe button to a listener,
 * passing that plan's identifier. Every holder starts as the same card shell inflated from one
 * layout. The page content is inflated and added into that card at bind time, and the position
 * chooses the slide layout, card colour and identifier. The caller decides what to do with the
 * identifier; here it starts a purchase.
 */
package com.pelrorex.footymedia.ui.GoPremium

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import com.pelrorex.footymedia.R

class ViewPagerAdapter(val listener:SubscribeListener): RecyclerView.Adapter<ViewPagerAdapter.VH>() {

    /**
     * Holds only the card view; its content is added in onBindViewHolder rather than looked up
     * here.
     */
    class VH(view: View): RecyclerView.ViewHolder(view)

    /**
     * Receives the identifier of the plan whose subscribe button was tapped.
     */
    interface SubscribeListener{
        fun onClick(identifier:String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val pageLayout = LayoutInflater.from(parent.context)
            .inflate(R.layout.single_package_layout, parent, false)
        // The holder's root is later cast to CardView, so the root of single_package_layout must
        // be a CardView or binding throws.
        return VH(pageLayout)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // Positions 0 to 2 each pick a slide layout, a card colour and an identifier. Only
        // position 1 uses colorPrimary; the others use cardBackgroundColor. Any other position
        // binds nothing.
        when(position){
            0 -> {
                val inflater = LayoutInflater.from(
                    holder.itemView.context
                )
                // The card is passed as parent so the slide gets its layout params, but
                // attachToRoot is false, so the slide is added explicitly below.
                val pageLayout = inflater.inflate(
                    R.layout.package_slide_1,
                    holder.itemView as ViewGroup, false
                )
                (holder.itemView as CardView).setCardBackgroundColor(
                    ResourcesCompat.getColor(holder.itemView.resources,R.color.cardBackgroundColor,null))
                (holder.itemView as ViewGroup).addView(pageLayout)

                pageLayout.findViewById<View>(R.id.btn_subscribe).setOnClickListener {
                    // The backslash keeps the dollar sign literal instead of starting a string
                    // template, so the identifier sent begins with a dollar sign.
                    listener.onClick("\$rc_monthly")
                }
            }

            1 -> {
                val inflater = LayoutInflater.from(
                    holder.itemView.context
                )
                val pageLayout = inflater.inflate(
                    R.layout.package_slide_2,
                    holder.itemView as ViewGroup, false
                )
                (holder.itemView as CardView).setCardBackgroundColor(
                    ResourcesCompat.getColor(holder.itemView.resources,R.color.colorPrimary,null))
                (holder.itemView as ViewGroup).addView(pageLayout)

                pageLayout.findViewById<View>(R.id.btn_subscribe).setOnClickListener {
                    listener.onClick("\$rc_six_Month")
                }
            }

            2 -> {
                val inflater = LayoutInflater.from(
                    holder.itemView.context
                )
                val pageLayout = inflater.inflate(
                    R.layout.package_slide_3,
                    holder.itemView as ViewGroup, false
                )
                (holder.itemView as CardView).setCardBackgroundColor(
                    ResourcesCompat.getColor(holder.itemView.resources,R.color.cardBackgroundColor,null))
                (holder.itemView as ViewGroup).addView(pageLayout)

                pageLayout.findViewById<View>(R.id.btn_subscribe).setOnClickListener {
                    listener.onClick("\$rc_annual")
                }
            }

        }
    }

    override fun getItemCount(): Int {
        // Fixed at three to match the branches in onBindViewHolder.
        return 3
    }
}
