package com.galvivan.presenters.voice;

import com.galvivan.contract.plan.PlanCallback;
import com.galvivan.contract.plan.PlanModel;
import com.galvivan.contract.plan.PlanPresenter;
import com.galvivan.contract.plan.PlanView;
import com.galvivan.entity.GroupInfo;

import java.util.List;

/**
 * Bridges a PlanView and a PlanPresenter: plan requests go to the PlanPresenter, and its callback
 * results are turned into view states.
 */
public class VoicePagePresenter implements PlanModel {
    private PlanPresenter model;
    private PlanView view;

    public VoicePagePresenter(PlanView view, PlanPresenter model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void requestPlans(long userId, int page, int count) {
        model.loadPlans(userId, page, count, new PlanCallback() {
            @Override
            public void showPlans(List<GroupInfo> plans) {
                // An empty result shows the empty state rather than an empty list. plans must not
                // be null, since size() is called on it directly.
                if (plans.size() > 0) {
                    view.showPlanList(plans);
                } else {
                    view.showEmpty();
                }
            }

            @Override
            public void showError(int code,String msg) {
                // Only code 504 maps to the no-network view. Every other code, including unknown
                // ones, shows the generic load error.
                if(code == 504){
                    view.showNoNetwork();
                }else{
                    view.showLoadError();
                }
            }
        });
    }

    @Override
    public void refresh() {
    }
}
