/*
 * Base view contract with a toast and four screen states: loading, no network, data error and no
 * data.
 */
package com.galvivan.contracts;

public interface IBaseView {
    void showToast(String str);

    void showLoadingView();

    void showNoNetworkView();

    void showGetDataErrorView();

    void showNoDataView();
}
