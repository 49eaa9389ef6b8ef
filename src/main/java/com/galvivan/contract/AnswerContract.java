/*
 * Declares the answer-list contract: the Presenter's loadAnswers takes a Callback, and both
 * showAnswers and showAnswerList carry a List of Album entities.
 */
package com.galvivan.contract;

import com.galvivan.entity.Album;

import java.util.List;

public interface AnswerContract {

    interface Callback {
        void showAnswers(List<Album> books);
    }

    interface Model {
        void requestAnswers(long booksEntityId, long user_id, long orderId, int result, int companyCardObj);
    }

    interface Presenter {
        /**
         * The Callback is passed to this Presenter method only; Model.requestAnswers receives no
         * callback.
         */
        void loadAnswers(long user_id, long booksEntityId, int orderId, int companyCardObj, Callback companyListener);
    }


    interface View2{
        void showAnswerList(List<Album> books);
    }
}
