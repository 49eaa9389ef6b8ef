/*
 * Loads a page of a user's plans, reporting through the passed callback.
 */
package com.galvivan.contract.plan;

public interface PlanPresenter {

    void loadPlans(long userId, int page, int count, PlanCallback callback);
}
