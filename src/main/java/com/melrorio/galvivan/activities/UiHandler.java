/*
 * Applies search-screen results on the UI thread by writing straight into SearchActivity's fields,
 * so the keyword list, the per-tab result lists and the onSearching and resultCount flags are
 * state shared with that activity. Keyword messages replace the hot list and rebind its grid. Tab
 * messages append to the list that listOf picks by arg1. A tab's view is refreshed, or its error
 * shown, only while arg1 still equals currentSearchTab, so a late answer for a tab the user has
 * left updates the data without touching the screen.
 */
package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;

import com.melrorio.galvivan.R;

import java.util.ArrayList;

/**
 * The search screen's handler: the hot keywords (1, or 2 when they could not be loaded) and the
 * results of a tab's search (3 with the rows, 4 when the search failed; arg1 is the tab).
 */
class UiHandler extends Handler {

    private final SearchActivity activity;

    UiHandler(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            // Clearing before addAll makes each load replace the keywords instead of adding to
            // them.
            activity.hotSearch.clear();
            activity.hotSearch.addAll((ArrayList<String>) msg.obj);
            activity.relativeSparelayoutHot.removeAllViews();
            activity.relativeSparelayoutHot.setVisibility(View.GONE);
            activity.gvHotSearch.setVisibility(View.VISIBLE);
            // The adapter is built once over the hotSearch list itself, so later loads only need
            // notifyDataSetChanged.
            if (activity.hotSearchAdapter == null) {
                activity.hotSearchAdapter = new ArrayAdapter<String>(activity, R.layout.searchkey, R.id.tv_searchkey,
                        activity.hotSearch);
                activity.gvHotSearch.setAdapter(activity.hotSearchAdapter);
            } else {
                activity.hotSearchAdapter.notifyDataSetChanged();
            }
            break;
        case 2:
            activity.showHotNetworkError();
            break;
        case 3:
            // Reset on both the success and the failure path so that another search can start.
            activity.onSearching = false;
            ArrayList list = listOf(msg.arg1);
            list.addAll((ArrayList) msg.obj);
            // This is the tab list's size after appending, not the page size: 10 rows already held
            // plus 10 received gives 20.
            activity.resultCount = list.size();
            if (msg.arg1 == activity.currentSearchTab) {
                activity.refreshTab(msg.arg1);
            }
            break;
        case 4:
            activity.onSearching = false;
            if (msg.arg1 == activity.currentSearchTab) {
                activity.showNetworkError();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Tabs 2, 3 and 4 map to the user, topic and circle lists; any other value, 1 included, falls
     * back to the audio list.
     */
    private ArrayList listOf(int tab) {
        switch (tab) {
        case 2: // Tab_User
            return activity.userList;
        case 3: // Tab_Topic
            return activity.topicList;
        case 4: // Tab_Circle
            return activity.circleList;
        default: // Tab_Audio
            return activity.audioList;
        }
    }
}
