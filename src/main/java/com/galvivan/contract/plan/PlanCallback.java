/*
 * Receives a plan request's result: the plan groups, or an error code and message.
 */
package com.galvivan.contract.plan;

import com.galvivan.entity.GroupInfo;

import java.util.List;

public interface PlanCallback {

    void showPlans(List<GroupInfo> plans);

    void showError(int code, String msg);
}
