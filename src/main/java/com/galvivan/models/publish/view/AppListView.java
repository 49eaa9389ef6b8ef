/*
 * View that shows a list of apps, or a load error with a type, an HTTP error and a message.
 */
package com.galvivan.models.publish.view;

import com.galvivan.entity.AppInfo;
import com.galvivan.util.HttpError;

import java.util.List;

public interface AppListView {

    void showAppList(List<AppInfo> appInfos);

    void showLoadError(int type, HttpError err, String msg);
}
