/*
 * Loads one page of a user's buyers through the model and maps the outcome to a view state. The
 * view shows loading on request, an empty view for a first page with no buyers, and otherwise the
 * list. A failure shows a toast, then a no-network view for code 504 or a generic error view for
 * any other code.
 */
package com.galvivan.presenters.revenue;

import com.galvivan.bean.Users;
import com.galvivan.contracts.IBuyerList;

import java.util.List;

/**
 * @Description:买家列表
 */

public class BuyerListPresenter implements IBuyerList.Presenter {
    private IBuyerList.Model model;
    private IBuyerList.View view;

    public BuyerListPresenter(IBuyerList.View view, IBuyerList.Model model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void getBuyerList(long userId, long timeType, long relType, long relId, int page, int pageSize, boolean showLoading) {
        // When showLoading is false, no loading view appears before the request.
        if (showLoading) {
            view.showLoadingView();
        }
        model.getBuyerList(userId, timeType, relType, relId, page, pageSize, new IBuyerList.GetBuyerListCallback() {
            // The loading view is handled before the call, so this callback does nothing.
            @Override
            public void onLoading() {

            }

            @Override
            public void onSuccess(int page, long totalCount, long pageCount, List<Users> userList) {
                // Only an empty first page counts as no data; an empty later page, for example
                // page 3, still goes to showBuyerList.
                if (page == 1 && userList.isEmpty()) {
                    view.showNoDataView();
                } else {
                    view.showBuyerList(page, totalCount, pageCount, userList);
                }
            }

            @Override
            public void onFailure(int respCode, String respMsg) {
                view.showToast(respMsg);
                // The toast shows first for every code; after that, only 504 selects the
                // no-network view.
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
