/*
 * Turns each AppBarLayout offset into two calls for a subclass: a fraction on every change, and a
 * state only when it differs from the last state reported.
 */
package com.android.audio.player.util;

import android.support.design.widget.AppBarLayout;

/**
 * Reports how far an AppBarLayout has collapsed, as its offset over its scroll range (0 expanded,
 * -1 collapsed), and each change between expanded, collapsed and in between.
 */
public abstract class OffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {

    public enum OffsetState {
        EXPANDED, COLLAPSED, IDLE
    }

    /**
     * Starting at IDLE means the first fully expanded or collapsed offset fires onStateChanged,
     * but a first in-between offset does not.
     */
    private OffsetState state = OffsetState.IDLE;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        int range = appBarLayout.getTotalScrollRange();
        // For example, offset -150 with range 300 gives -0.5; a range of 0, where nothing scrolls,
        // gives 0 instead of dividing by zero.
        onOffsetChanged(range == 0 ? 0f : (float) verticalOffset / range);
        OffsetState newState;
        if (verticalOffset == 0) {
            newState = OffsetState.EXPANDED;
        } else if (Math.abs(verticalOffset) >= range) {
            newState = OffsetState.COLLAPSED;
        } else {
            newState = OffsetState.IDLE;
        }
        if (newState != state) {
            state = newState;
            onStateChanged(appBarLayout, newState);
        }
    }

    public abstract void onStateChanged(AppBarLayout appBarLayout, OffsetState state);

    public abstract void onOffsetChanged(float percent);
}
