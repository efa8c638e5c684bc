/*
 * Helpers shared by the tests: row forces a list to lay out so a given row can be read or tapped,
 * and await polls a condition while running the work a background thread has posted to the main
 * looper.
 */
package com.ralvirix.music.player;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.function.BooleanSupplier;

/** List rows, and waits for work that a background thread posts to the main looper. */
public class Rows {

    /**
     * The list is measured and laid out at a fixed 480 by 1600 pixels so the layout manager binds
     * child views. findViewByPosition returns null for a position that did not fit in that height.
     */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /**
     * Polls for up to 5 seconds of wall-clock time. It sleeps 10 ms and then drains the main
     * looper on each round, so results posted from another thread get run, and it throws an
     * AssertionError when time runs out.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
