/*
 * Checks three list-adapter bases against real row layouts. CommonAdapter binds through a
 * ViewHolder and a convert callback, DefaultAdapter through a BaseHolder made per position with
 * initView and refreshView, and ViewHolderAdapter through a BaseViewHolder with initView and
 * bindData. Each test builds a two-item adapter from an anonymous subclass and asks for both rows
 * with no view to reuse. It then passes a row back as the recycled view and checks that the same
 * view returns, bound to the item of the new position. A bare Activity and a LinearLayout parent,
 * made fresh before each test, give the rows a context and a parent.
 */
package com.galvivan.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvivan.holder.BaseHolder;
import com.galvivan.holder.BaseViewHolder;
import com.melrorio.galvivan.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The generic adapters bind each item of a list into the row layout they are given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GenericAdaptersTest {
    /**
     * A plain Activity, because the test config uses the base Application instead of the app's
     * own.
     */
    private Activity activity;
    private LinearLayout parent;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        parent = new LinearLayout(activity);
    }

    @Test
    public void commonAdapterBindsEveryItemThroughTheViewHolder() {
        List<String> names = new ArrayList<String>(Arrays.asList("first notice", "second notice"));
        // convert receives the row's holder, the item and its position, and fills two text views
        // of the notice row layout.
        CommonAdapter<String> adapter = new CommonAdapter<String>(activity, names, R.layout.itemview_message_notice) {
            @Override
            public void convert(ViewHolder helper, String item, int position) {
                helper.setText(R.id.id_notice_name, item);
                helper.setText(R.id.id_tv_time, "row " + position);
            }
        };

        assertEquals(2, adapter.getCount());
        // A null convertView makes the adapter inflate a new row for each position.
        View first = adapter.getView(0, null, parent);
        View second = adapter.getView(1, null, parent);
        assertEquals("first notice", ((TextView) first.findViewById(R.id.id_notice_name)).getText().toString());
        assertEquals("row 0", ((TextView) first.findViewById(R.id.id_tv_time)).getText().toString());
        assertEquals("second notice", ((TextView) second.findViewById(R.id.id_notice_name)).getText().toString());
        assertEquals("row 1", ((TextView) second.findViewById(R.id.id_tv_time)).getText().toString());
        // ViewHolder.get on an existing row returns the holder kept with it, whose getView yields
        // the same child instance that findViewById finds.
        assertSame(second.findViewById(R.id.tv_notice_msg), ViewHolder.get(activity, second, R.layout.itemview_message_notice).getView(R.id.tv_notice_msg));

        // A recycled row is rebound in place with the other item.
        View recycled = adapter.getView(0, second, parent);
        // The same view object comes back, now showing the text of position 0 in place of position
        // 1.
        assertSame(second, recycled);
        assertEquals("first notice", ((TextView) recycled.findViewById(R.id.id_notice_name)).getText().toString());
    }

    @Test
    public void defaultAdapterBindsEveryItemThroughItsHolders() {
        List<String> names = new ArrayList<String>(Arrays.asList("album one", "album two"));
        // The holder is asked for per position through getHolder; initView inflates the row and
        // keeps the text view that refreshView later fills.
        DefaultAdapter<String> adapter = new DefaultAdapter<String>(names, activity) {
            @Override
            protected BaseHolder<String> getHolder(int position) {
                return new BaseHolder<String>(position) {
                    private TextView name;

                    @Override
                    protected View initView() {
                        View view = View.inflate(activity, R.layout.itemview_gridview_special, null);
                        name = (TextView) view.findViewById(R.id.tv_findspecial_desc);
                        return view;
                    }

                    @Override
                    protected void refreshView(String data) {
                        name.setText(data);
                    }
                };
            }
        };

        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, parent);
        View second = adapter.getView(1, null, parent);
        assertEquals("album one", ((TextView) first.findViewById(R.id.tv_findspecial_desc)).getText().toString());
        assertEquals("album two", ((TextView) second.findViewById(R.id.tv_findspecial_desc)).getText().toString());
        // The layout's iv_special is exactly an ImageView, not a subclass of it.
        assertEquals(ImageView.class, first.findViewById(R.id.iv_special).getClass());

        // Passing the row of position 0 for position 1 returns that row, rebound to the second
        // album.
        View recycled = adapter.getView(1, first, parent);
        assertSame(first, recycled);
        assertEquals("album two", ((TextView) recycled.findViewById(R.id.tv_findspecial_desc)).getText().toString());
    }

    @Test
    public void viewHolderAdapterBindsEveryItemThroughItsHolders() {
        List<String> names = new ArrayList<String>(Arrays.asList("section one", "section two"));
        // The same shape as DefaultAdapter, but the holder comes from createViewHolder and binds
        // with bindData.
        ViewHolderAdapter<String> adapter = new ViewHolderAdapter<String>(names, activity) {
            @Override
            protected BaseViewHolder<String> createViewHolder(int position) {
                return new BaseViewHolder<String>(position) {
                    private TextView name;

                    @Override
                    protected View initView() {
                        View view = View.inflate(activity, R.layout.itemview_gridview_special, null);
                        name = (TextView) view.findViewById(R.id.tv_findspecial_desc);
                        return view;
                    }

                    @Override
                    public void bindData(String item) {
                        name.setText(item);
                    }
                };
            }
        };

        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, parent);
        View second = adapter.getView(1, null, parent);
        assertEquals("section one", ((TextView) first.findViewById(R.id.tv_findspecial_desc)).getText().toString());
        assertEquals("section two", ((TextView) second.findViewById(R.id.tv_findspecial_desc)).getText().toString());

        // The row of position 1 is reused for position 0.
        View recycled = adapter.getView(0, second, parent);
        assertSame(second, recycled);
        assertEquals("section one", ((TextView) recycled.findViewById(R.id.tv_findspecial_desc)).getText().toString());
    }
}
