/*
 * Loads recommended apps through RecommendedAppModel, which reports back through the model-side
 * AppListView this class implements. Results and errors go on to the view-side AppListView. The
 * model's requestId and pendingCount are exposed.
 */
package com.galvivan.presenters.paging;

import android.content.Context;

import com.galvivan.entity.AppInfo;
import com.galvivan.models.publish.RecommendedAppModel;
import com.galvivan.models.publish.callback.AppListView;
import com.galvivan.presenters.BasePresenter;
import com.galvivan.util.HttpError;

import java.util.List;

public class PagingPresenter extends BasePresenter implements AppListView {

    private RecommendedAppModel model;
    /**
     * A different AppListView type from the one this class implements, which is why the full name
     * is used.
     */
    private com.galvivan.models.publish.view.AppListView view;
    public PagingPresenter(Context context, com.galvivan.models.publish.view.AppListView view) {
        this.view = view;
        model = new RecommendedAppModel(context, this);
    }

    public void loadRecommendedApps(int requestId) {
        model.loadRecommendedApps(requestId);
    }


    public void setRequestId(int requestId) {
        model.requestId = requestId;
    }

    public int getPendingCount() {
        return model.pendingCount;
    }

    @Override
    public void showApps(List<AppInfo> apps) {
        // Results and errors are dropped when the constructor was given a null view.
        if (view != null)
            view.showAppList(apps);
    }

    @Override
    public void showError(int statusCode, HttpError HttpError,
                          String responseBody) {
        if (view != null)
            view.showLoadError(statusCode, HttpError, responseBody);
    }
}
