package com.galvivan.db;

import android.content.Context;

import java.util.ArrayList;

/**
 * The search history under the names the search screen uses; the keywords are SearchKeyWordDao's
 * rows in "searchkeyword", newest first.
 */
public class SearchHistoryDao extends SearchKeyWordDao {

    public SearchHistoryDao(Context context) {
        super(context);
    }

    public ArrayList<String> queryRecent(int num) {
        return getSearchKeyWord(num);
    }

    public void add(String keyword) {
        insert(keyword);
    }

    public void remove(String keyword) {
        deleteAlbumDataState(keyword);
    }

    public void clearAll() {
        deleteAllAlbumDataState();
    }
}
