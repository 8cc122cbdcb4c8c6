// Stand-in for the bubble navigation library's listener (see BubbleNavigationConstraintView).
package com.gauravk.bubblenavigation.listener;

import android.view.View;

public interface BubbleNavigationChangeListener {
    void onNavigationChanged(View view, int position);
}
