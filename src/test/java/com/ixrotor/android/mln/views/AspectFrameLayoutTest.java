/*
 * Measures an AspectFrameLayout that holds one plain child, given a width spec and an unspecified
 * height. It returns the frame's width, the frame's height and the child's height. With a ratio
 * set, height is width times ratio; with ratio 0, the frame wraps its child.
 */
package com.ixrotor.android.mln.views;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tile image frames take their height from their width and the ratio resource. */
@RunWith(RobolectricTestRunner.class)
public class AspectFrameLayoutTest {

    private static int[] measure(float ratio, int widthSpec) {
        AspectFrameLayout frame = new AspectFrameLayout(RuntimeEnvironment.getApplication());
        frame.addView(new View(frame.getContext()));
        frame.setRatio(ratio);
        frame.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return new int[] {frame.getMeasuredWidth(), frame.getMeasuredHeight(),
                frame.getChildAt(0).getMeasuredHeight()};
    }

    @Test
    public void heightIsWidthTimesRatioForExactAndAtMostWidths() {
        // 400 × 0.5625 = 225.
        int[] exact = measure(0.5625f, MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        assertEquals(400, exact[0]);
        assertEquals(225, exact[1]);
        // 200 × 0.75 = 150; an AT_MOST width is used in full.
        int[] atMost = measure(0.75f, MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST));
        assertEquals(200, atMost[0]);
        assertEquals(150, atMost[1]);
    }

    @Test
    public void withoutRatioTheFrameWrapsItsContent() {
        int[] measured = measure(0f, MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
        // A bare View measured with an unspecified height is 0 tall, so the wrapped frame is 0
        // tall too.
        assertEquals(0, measured[1]);
    }
}
