/*
 * Implements PlanContract.Model by delegating plan loading to a PlanContract.Presenter and
 * reacting on a PlanContract.View2. requestPlans passes the user id, page and count to loadPlans
 * with an anonymous callback. That callback shows a non-empty list and otherwise hides the loading
 * state. On error it shows loading for code 504 and detaches the view for any other code. refresh
 * has an empty body.
 */
package com.galvivan.presenters.voice;

import com.galvivan.contract.PlanContract;
import com.galvivan.entity.GroupInfo;

import java.util.List;

public class VoicePagePresenter implements PlanContract.Model {
    /**
     * Despite the field name, this holds the PlanContract.Presenter that performs the load.
     */
    private PlanContract.Presenter model;
    private PlanContract.View2 view;

    public VoicePagePresenter(PlanContract.View2 view, PlanContract.Presenter model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void requestPlans(long userId, int page, int count) {
        model.loadPlans(userId, page, count, new PlanContract.Callback() {
            @Override
            public void showPlans(List<GroupInfo> plans) {
                // plans must be non-null; an empty list takes the hideLoading branch instead of
                // showing an empty list.
                if (plans.size() > 0) {
                    view.showPlanList(plans);
                } else {
                    view.hideLoading();
                }
            }

            @Override
            public void showError(int code,String msg) {
                // Only code 504 calls showLoading; any other code, such as 500, calls detach, and
                // msg is not used.
                if(code == 504){
                    view.showLoading();
                }else{
                    view.detach();
                }
            }
        });
    }

    /**
     * Empty body, so calling refresh has no effect.
     */
    @Override
    public void refresh() {
    }
}
