package com.pelrorex.footymedia.Utils

import android.content.Context
import android.graphics.Rect
import android.view.View
import androidx.annotation.DimenRes
import androidx.recyclerview.widget.RecyclerView

/**
 * Gives every page the same horizontal margin on both sides, read from a dimension resource.
 */
class HorizontalMarginItemDecoration(context: Context, @DimenRes horizontalMargin: Int) :
    RecyclerView.ItemDecoration() {

    /**
     * getDimension gives pixels as a float, and toInt drops the fraction.
     */
    private val horizontalMarginInPx: Int = context.resources.getDimension(horizontalMargin).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Both sides get the same margin. GoPremiumTest checks that the left offset equals the
        // dimension.
        outRect.right = horizontalMarginInPx
        outRect.left = horizontalMarginInPx
    }
}
