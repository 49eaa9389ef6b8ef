/*
 * View callbacks for a loaded app list, or an HTTP error with status code and response body.
 */
package com.galvivan.models.publish.callback;

import com.galvivan.entity.AppInfo;
import com.galvivan.util.HttpError;

import java.util.List;

public interface AppListView {

    void showApps(List<AppInfo> apps);

    void showError(int statusCode, HttpError HttpError, String responseBody);
}
