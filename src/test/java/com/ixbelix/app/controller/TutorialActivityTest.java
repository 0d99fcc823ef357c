/*
 * Drives the tutorial activity through its action bar tabs under Robolectric and checks that each
 * tab moves the pager to the page with the same index. It also checks that a touch held on a
 * tutorial board keeps the pager from taking the gesture. Fast switching between pages must end
 * with no thread raising an uncaught throwable. The default uncaught exception handler is swapped
 * for a collector before the activity starts and put back before the final assertion.
 */
package com.ixbelix.app.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.view.MotionEvent;
import android.widget.TextView;

import com.ixbelix.app.R;
import com.ixbelix.app.view.BoardView;
import com.ixbelix.app.view.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Test
    public void tabsMoveThePagerAndTheBoardStopsSwiping() throws InterruptedException {
        // The list is copy-on-write because background threads may add to it.
        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        TutorialActivity activity = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ActionBar actionBar = activity.getActionBar();
        CustomViewPager pager = activity.findViewById(R.id.tutorial_pager);
        assertEquals(8, actionBar.getTabCount());

        actionBar.selectTab(actionBar.getTabAt(3));
        GameActivityTest.idle(0);
        assertEquals(3, pager.getCurrentItem());
        TextView text = pager.findViewById(R.id.tutorial_edge_text);
        assertTrue(text.getText().toString().startsWith(activity.getResources().getStringArray(R.array.tutorial_titles)[3]));
        BoardView board = pager.findViewById(R.id.tutorial_edge_board_view);
        assertEquals(5, board.getModel().getTokenCount());

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0);
        board.dispatchTouchEvent(down);
        // While the board holds a pressed touch, the pager neither intercepts nor handles the
        // event. After the board sees the up event, the pager handles the same down event again.
        assertFalse(pager.onInterceptTouchEvent(down));
        assertFalse(pager.onTouchEvent(down));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(pager.onTouchEvent(down));

        actionBar.selectTab(actionBar.getTabAt(6));
        GameActivityTest.idle(0);
        assertEquals(6, pager.getCurrentItem());
        assertNotNull(pager.findViewById(R.id.tutorial_interface_text));
        // Ten sweeps back and forth: each page that is made again starts a hint on a new board,
        // whose solver may be cut short by the next page or see the board before its tokens, so
        // that the hint finds no move. No background thread may throw.
        for (int tab = 0; tab < 160; tab++) {
            // In each run of 16, this picks tabs 7 down to 0, then 0 up to 7. For example, tab 0
            // gives 7, tab 7 gives 0, tab 8 gives 0 and tab 15 gives 7.
            actionBar.selectTab(actionBar.getTabAt(tab % 16 < 8 ? 7 - tab % 8 : tab % 8));
        }
        Thread.sleep(2000);
        GameActivityTest.idle(0);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(List.of(), uncaught);
    }
}
