/*
 * Loads one page of a user's sold albums for a time type through the model. An empty first page
 * shows a no-data view, and any other page goes to the view together with the total paid amount. A
 * failure shows a toast, then a no-network view for code 504 or a generic error view for any other
 * code.
 */
package com.galvivan.presenters.revenue;

import com.galvivan.bean.Album;
import com.galvivan.contracts.ISalesAlbum;

import java.util.List;

/**
 * @Description:销售专辑列表
 */

public class SalesAlbumPresenter implements ISalesAlbum.Presenter {
    private ISalesAlbum.Model model;
    private ISalesAlbum.View view;

    public SalesAlbumPresenter(ISalesAlbum.View view, ISalesAlbum.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void getSalesAlbumList(long userId, long timeType, int page, int pageSize, boolean showLoading) {
        // When showLoading is false, no loading view appears before the request.
        if (showLoading) {
            view.showLoadingView();
        }
        model.getSalesAlbumList(userId, timeType, page, pageSize, new ISalesAlbum.GetSalesAlbumCallback() {
            // The loading view is handled before the call, so this callback does nothing.
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(int page, long totalCount, long pageCount, long totalPay, List<Album> albumList) {
                // Only an empty first page counts as no data; an empty page 2 or later still
                // reaches showAlbumList.
                if (page == 1 && albumList.isEmpty()) {
                    view.showNoDataView();
                } else {
                    view.showAlbumList(page, totalCount, pageCount, totalPay, albumList);
                }
            }

            @Override
            public void onFailure(int respCode, String respMsg) {
                view.showToast(respMsg);

                // The toast shows first for every code; only 504 then selects the no-network view.
                switch (respCode) {
                    case 504://网络错误
                        view.showNoNetworkView();
                        break;
                    default:
                        view.showGetDataErrorView();
                        break;
                }
            }
        });
    }
}
