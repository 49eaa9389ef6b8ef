package com.galvivan.presenters.search;

import com.galvivan.presenters.activity.TagCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 搜索主界面的presentor类. Search history comes from the TagSelector and hot keywords from
 * the TagLoader. After detach nothing reaches the view.
 */
public class TagsManagerImpl implements TagCallbacks.TagsManager {

    private TagCallbacks.TagView view;
    private TagCallbacks.TagSelector historyModel;
    private TagCallbacks.TagLoader hotModel;

    public TagsManagerImpl(TagCallbacks.TagView view, TagCallbacks.TagSelector historyModel, TagCallbacks.TagLoader hotModel) {
        this.view = view;
        this.historyModel = historyModel;
        this.hotModel = hotModel;
    }

    @Override
    public void add(String keyword) {
        historyModel.select(keyword);
    }

    @Override
    public void remove(String keyword) {
        historyModel.deselect(keyword);
    }

    /**
     * Shows the search history, or hides it when there is none.
     */
    @Override
    public void clearAll() {
        historyModel.loadTags(new TagCallbacks.TagResultCallback() {
            @Override
            public void onTags(ArrayList<String> tags) {
                if (view != null) {
                    view.showTags(tags);
                }
            }

            @Override
            public void finish() {
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }

    /**
     * Hides the keyboard and shows the results for the keyword just added.
     */
    @Override
    public void commit() {
        view.showProgress();
        view.showEmpty();
    }

    /**
     * Clears the search history and hides it.
     */
    @Override
    public void save() {
        historyModel.clear();
        view.hideProgress();
    }

    /**
     * Loads the hot keywords, showing the loading view first.
     */
    @Override
    public void reset() {
        view.attach();
        hotModel.load(new TagCallbacks.TagListCallback() {
            @Override
            public void onTags(List<String> tags) {
                if (view != null) {
                    view.showTagList(tags);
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
        });
    }

    @Override
    public void refresh() {
    }

    @Override
    public void detach() {
        view = null;
    }
}
