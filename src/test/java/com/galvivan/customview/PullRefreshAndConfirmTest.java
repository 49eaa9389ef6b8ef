/*
 * Exercises PullToRefreshLayout with a PullableListView, a LoadMoreListView and
 * LeftRightConfirmDialog, each built in code on a bare Activity. Views are sized by hand with
 * layout and driven with synthetic touch streams from drag. Every listener appends a tag to the
 * shared calls list, so the tests assert both how many callbacks arrived and in what order. The
 * list is an instance field, so each test starts with it empty.
 */
package com.galvivan.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.galvivan.AppHarness;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.customview.pullloadmoredata.LoadMoreListView;
import com.melrorio.galvivan.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Pull-to-refresh and load-more reach their listeners; a confirm dialog's buttons reach the caller.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullRefreshAndConfirmTest {
    private Activity activity;
    private final List<String> calls = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Sends a down, two moves and an up at a fixed x of 100, 50 ms apart; the first move goes to
     * the midpoint, so drag(v, 100, 500) passes y = 300 on its way to 500.
     */
    private static void drag(View view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /**
     * Views made in code and never laid out by a window have zero size; an exact 480 by 800
     * measure and layout gives them one.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void pullDownRefreshesAndPullUpLoadsMore() {
        PullToRefreshLayout refreshLayout = new PullToRefreshLayout(activity);
        PullableListView listView = new PullableListView(activity);
        refreshLayout.addView(listView);
        layout(refreshLayout);
        // Each callback reports success at once, so the layout can return to rest before the next
        // drag.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                calls.add("refresh");
                pullToRefreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                calls.add("loadMore");
                pullToRefreshLayout.loadmoreFinish(PullToRefreshLayout.SUCCEED);
            }
        });

        // A pull down from y = 100 to 500, then a pull up from 500 back to 100.
        drag(refreshLayout, 100, 500);
        drag(refreshLayout, 500, 100);
        // After both drags the list is back at its resting offset.
        assertEquals(0f, listView.getTranslationY(), 0f);

        // On the last page there is nothing more to load.
        listView.setPageInfo(2, 2);
        drag(refreshLayout, 500, 100);
        // Across the three drags exactly two callbacks arrived, a refresh first and a load-more
        // second.
        assertEquals(2, calls.size());
        assertEquals("refresh", calls.get(0));
        assertEquals("loadMore", calls.get(1));
    }

    @Test
    public void loadMoreListAsksForMoreAtItsEnd() {
        LoadMoreListView listView = new LoadMoreListView(activity);
        listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        listView.setXListViewListener(new LoadMoreListView.IXListViewListener() {
            @Override
            public void onLoadMoreData() {
                calls.add("loadMoreData");
            }
        });
        // Load-more is switched on before the first layout.
        listView.setPullLoadEnable(true);
        layout(listView);
        // Runs the work queued on the main looper during layout; without any scrolling, the
        // listener is asked once.
        ShadowLooper.idleMainLooper();
        assertEquals(1, calls.size());

        // Disabled, the list asks no more.
        listView.setPullLoadEnable(false);
        // A new layout after disabling adds no call.
        layout(listView);
        assertEquals(1, calls.size());
    }

    @Test
    public void confirmDialogButtonsReachTheCaller() {
        LeftRightConfirmDialog dialog = new LeftRightConfirmDialog(activity);
        dialog.setConfirmDialogListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onClickRight() {
                calls.add("right");
            }
        });
        dialog.setLeftClickListener(new LeftRightConfirmDialog.LeftClickListener() {
            @Override
            public void onClickLeft() {
                calls.add("left");
            }
        });
        // showMessage shows the dialog with the given text.
        dialog.showMessage("message");
        assertTrue(dialog.isShowing());
        // Confirm calls onClickRight and closes the dialog.
        AppHarness.tap(dialog.findViewById(R.id.btn_dialogconfirm));
        assertFalse(dialog.isShowing());

        // After the dialog is shown again with show, cancel calls onClickLeft and closes it too.
        dialog.show();
        AppHarness.tap(dialog.findViewById(R.id.btn_dialogcancel));
        assertFalse(dialog.isShowing());
        assertEquals(2, calls.size());
        assertEquals("right", calls.get(0));
        assertEquals("left", calls.get(1));
    }
}
