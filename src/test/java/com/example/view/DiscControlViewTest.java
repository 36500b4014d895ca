/*
 * Checks which area of a measured DiscControlView a point falls in, and what the listener hears
 * when a touch begins and ends.
 */
package com.example.view;

import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View.MeasureSpec;

import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class DiscControlViewTest {
    private DiscControlView v;

    @Before public void setUp() {
        v = new DiscControlView(RuntimeEnvironment.getApplication());
        int spec = MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY);
        v.measure(spec, spec); // 400 px disc, centre 200, radii 198 and 66.7
    }

    @Test public void sectors() { // {x, y, area}
        // Points within the inner radius are area 0, and points in the ring below, left of, above
        // and right of the centre are areas 1 to 4. Points past the outer edge, or in the corners,
        // give -1. For example, (210, 265) lies 65.8 from the centre and is area 0, while (210,
        // 268) lies 68.7 away and is area 1.
        int[][] cases = {{200, 200, 0}, {210, 265, 0}, {210, 268, 1}, {205, 397, 1}, {70, 210, 2},
                {190, 70, 3}, {330, 190, 4}, {205, 399, -1}, {5, 5, -1}};
        for (int[] c : cases) assertEquals(c[0] + "," + c[1], c[2], v.judgeArea(c[0], c[1]));
    }

    /**
     * Sends a down event, then the given ending event, at the same point.
     */
    private static void touch(DiscControlView v, float x, float y, int end) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, end}) {
            MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test public void touchTellsListenerDownThenUpOrCancel() {
        List<String> told = new ArrayList<>();
        v.setChangeStateListener((area, down) -> told.add(area + ":" + down));
        // An up or a cancel both report the area that was pressed, with false.
        touch(v, 70, 210, MotionEvent.ACTION_UP);
        assertEquals(Arrays.asList("2:true", "2:false"), told);
        told.clear();
        touch(v, 330, 190, MotionEvent.ACTION_CANCEL); // a parent took the gesture
        assertEquals(Arrays.asList("4:true", "4:false"), told);
        told.clear();
        touch(v, 5, 5, MotionEvent.ACTION_UP);
        // A touch outside the disc tells the listener nothing.
        assertTrue(told.isEmpty());
    }
}
