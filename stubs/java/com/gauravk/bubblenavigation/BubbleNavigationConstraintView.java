// Stand-in for the bubble navigation library (com.gauravk.bubblenavigation), which no registry
// here serves: a row of BubbleToggleViews of which the tapped one becomes the active one, kept
// when the activity is recreated.
package com.gauravk.bubblenavigation;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.gauravk.bubblenavigation.listener.BubbleNavigationChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * This extends LinearLayout, so the tabs sit in a plain row, while the real view extends
 * ConstraintLayout and places them by constraints.
 */
public class BubbleNavigationConstraintView extends LinearLayout {
    private final List<BubbleToggleView> toggles = new ArrayList<>();
    private BubbleNavigationChangeListener listener;
    private int active;

    public BubbleNavigationConstraintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BubbleToggleView) {
                BubbleToggleView toggle = (BubbleToggleView) getChildAt(i);
                int position = toggles.size();
                toggles.add(toggle);
                toggle.setActive(position == 0);
                toggle.setOnClickListener(view -> select(toggle, position));
            }
        }
    }

    private void select(BubbleToggleView selected, int position) {
        activate(position);
        if (listener != null) listener.onNavigationChanged(selected, position);
    }

    private void activate(int position) {
        active = position;
        for (int i = 0; i < toggles.size(); i++) {
            toggles.get(i).setActive(i == position);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable("super", super.onSaveInstanceState());
        state.putInt("active", active);
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        Bundle bundle = (Bundle) state;
        super.onRestoreInstanceState(bundle.getParcelable("super"));
        activate(bundle.getInt("active"));
    }

    public void setNavigationChangeListener(BubbleNavigationChangeListener listener) {
        this.listener = listener;
    }
}
