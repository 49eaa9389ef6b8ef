/*
 * Keeps the search history tags in a SearchHistoryDao. loadTags reads the six most recent tags,
 * select and deselect add or remove one tag, and clear empties both the cached list and the store.
 */
package com.galvivan.models.search;

import com.galvivan.db.SearchHistoryDao;
import com.galvivan.presenters.activity.TagCallbacks;

import java.util.ArrayList;

/**
 * Description :搜索界面的标签列表
 */
public class SearchHistoryModel implements TagCallbacks.TagSelector {


    private ArrayList<String> historyList = new ArrayList<String>();

    private SearchHistoryDao dataSource;


    public SearchHistoryModel(SearchHistoryDao delegate) {
        this.dataSource = delegate;
    }


    @Override
    public void loadTags(TagCallbacks.TagResultCallback callback) {

        // A null callback fails at once, before the store is queried.
        if (callback == null) throw new NullPointerException();

        // The last loaded result is kept in historyList so that clear can empty it as well.
        historyList = dataSource.queryRecent(6);

        if (historyList == null || historyList.isEmpty()) {
            callback.finish();
        } else {
            callback.onTags(historyList);
        }


    }

    @Override
    public void clear() {
        if (historyList != null) historyList.clear();
        dataSource.clearAll();
    }

    @Override
    public void select(String tag) {
        dataSource.add(tag);
    }

    @Override
    public void deselect(String tag) {
        dataSource.remove(tag);
    }
}
