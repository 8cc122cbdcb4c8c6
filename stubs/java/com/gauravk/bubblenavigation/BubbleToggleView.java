// Stand-in for the bubble navigation library's tab (see BubbleNavigationConstraintView): its
// title, drawn bold on a tinted background while it is the active tab.
package com.gauravk.bubblenavigation;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A TextView here, without the library's icon.
 */
public class BubbleToggleView extends TextView {
    public BubbleToggleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setPadding(0, 24, 0, 24);
    }

    void setActive(boolean active) {
        setActivated(active);
        setTypeface(null, active ? Typeface.BOLD : Typeface.NORMAL);
        setBackgroundColor(active ? 0x33673AB7 : 0);
    }
}
