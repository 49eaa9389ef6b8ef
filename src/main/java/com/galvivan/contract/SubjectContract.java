/*
 * Declares the subject contract around PromoCode: loadSubject takes a Callback that receives a
 * single subject with an id, a list, or an error. View2 mirrors these and adds an empty state.
 */
package com.galvivan.contract;

import com.galvivan.entity.PromoCode;

import java.util.List;

public interface SubjectContract {

    interface Callback {

        void showError(int count, String err);
        void showSubject(long blogId, PromoCode localWeiboObj);
        void showSubjects(List<PromoCode> boardItem);
    }

    interface Model {
        void requestSubjectByName(long blogId, String content);
        void requestSubjects(long topicId, int count, int topicSpecialObj, int boardId);
    }

    /**
     * onStart() comes from BaseCallback.
     */
    interface Presenter extends BaseCallback {
        void loadSubject(long topicId, int count, int topicSpecialObj, int boardId, Callback callback);
        /**
         * Takes the same id and String as requestSubjectByName but, unlike loadSubject, no
         * Callback.
         */
        void loadSubjectByName(long blogId, String content);
    }


    interface View2 extends BaseView {
        void showSubjectList(List<PromoCode> boardItem);
        void showSubjectItem(long blogId, PromoCode localWeiboObj);
        void onSubjectEmpty();
    }

}
