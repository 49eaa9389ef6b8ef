/*
 * Loads a page of activities through ActivityListModel and relays the results to the search view.
 * The model reports the items and the total count as two separate calls, shown through showResults
 * and showCount.
 */
package com.galvivan.presenters.home;

import android.content.Context;

import com.galvivan.bean.ActivityInfo;
import com.galvivan.models.ActivityListModel;
import com.galvivan.presenters.activity.PagedResultCallback;
import com.galvivan.presenters.activity.SearchCallback;

import java.util.List;

public class RecommendPresenter implements PagedResultCallback {
    private SearchCallback view;
    private ActivityListModel model;

    public RecommendPresenter(SearchCallback view, Context context) {
        super();
        this.view = view;
        model = new ActivityListModel(this, context);
    }

    public void loadPage(int p) {
        model.loadPage(p);
    }

    @Override
    public void showItems(List<ActivityInfo> items) {
        view.showResults(items);
    }

    @Override
    public void showTotal(int counts) {
        view.showCount(counts);
    }
}
