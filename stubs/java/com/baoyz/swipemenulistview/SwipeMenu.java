// Stand-in for SwipeMenuListView's SwipeMenu: the menu items of one row (a(item) is addMenuItem).
package com.baoyz.swipemenulistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public void a(SwipeMenuItem item) {
        addMenuItem(item);
    }

    Context getContext() {
        return context;
    }

    List<SwipeMenuItem> getMenuItems() {
        return items;
    }
}
