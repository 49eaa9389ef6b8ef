/*
 * A refreshable model that requests one page of a user's plans.
 */
package com.galvivan.contract.plan;

import com.galvivan.contract.Refreshable;

public interface PlanModel extends Refreshable {

    void requestPlans(long userId, int page, int count);
}
