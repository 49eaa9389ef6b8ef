package com.galvivan.presenters.search;

import com.galvivan.presenters.activity.MapActions;

import java.util.Map;

/**
 * @describe 搜索声音的presentor类. Search pages from the model go to the view, and the model's
 * refresh requests redraw the view's list. After detach nothing reaches the view.
 */
public class AudioSearchPresenterImpl implements MapActions.MapPageUpdater, MapActions.Refresher, MapActions.MapResultCallback {

    private MapActions.MapPageView view;
    private MapActions.MapPageLoader model;

    public AudioSearchPresenterImpl(MapActions.MapPageView view, MapActions.MapPageLoader model) {
        this.view = view;
        this.model = model;
        model.load(this);
    }

    /**
     * Loads the next page of results for keyword, or the first one when refresh is set; showLoading
     * shows the loading view first.
     */
    @Override
    public void updateFlags(String keyword, boolean refresh, boolean showLoading) {
        if (showLoading) {
            view.attach();
        }
        model.loadWithFlag(keyword, refresh, this);
    }

    @Override
    public void refresh() {
        if (view != null) {
            view.showProgress();
        }
    }

    @Override
    public void detach() {
        view = null;
    }

    @Override
    public void onMap(Map<String, Object> map) {
        if (view != null) {
            view.showMap(map);
        }
    }

    @Override
    public void showToast(String msg) {
        if (view != null) {
            view.showToast(msg);
        }
    }

    @Override
    public void showLoading() {
        if (view != null) {
            view.showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if (view != null) {
            view.hideLoading();
        }
    }
}
