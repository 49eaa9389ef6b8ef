/*
 * Screen side of the plan list: shows plans, or an empty, offline or error state.
 */
package com.galvivan.contract.plan;

import com.galvivan.entity.GroupInfo;

import java.util.List;

public interface PlanView {

    void showPlanList(List<GroupInfo> plans);

    void showEmpty();

    void showNoNetwork();

    void showLoadError();
}
