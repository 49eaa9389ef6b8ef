/*
 * Declares the plan contract: loadPlans takes a Callback that receives a List of GroupInfo or an
 * error, and View2 displays the list.
 */
package com.galvivan.contract;

import com.galvivan.entity.GroupInfo;

import java.util.List;

public interface PlanContract {

    interface Callback {
        void showError(int count, String err);
        void showPlans(List<GroupInfo> courses);
    }

    /**
     * Refreshable adds refresh() to each Model.
     */
    interface Model extends Refreshable {
        void requestPlans(long courseId, int topicRecommend, int groupId);
    }

    interface Presenter {
        void loadPlans(long courseId, int topicRecommend, int groupId, Callback courseListener);
    }



    interface View2 extends BaseView {
        void showPlanList(List<GroupInfo> coach);

    }

}
