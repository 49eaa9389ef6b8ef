/*
 * Declares the quiz contract: Presenter load methods take a Callback that receives a Comment list
 * with a total, a ReplyInfo summary list with a total, or an error. The Model requests quizzes by
 * name, count, page, entry and detail, and View2 shows lists, single quizzes, counts, an entry
 * UserInfo and a quiz at a position.
 */
package com.galvivan.contract;

import com.galvivan.entity.Comment;
import com.galvivan.entity.ReplyInfo;
import com.galvivan.entity.UserInfo;

import java.util.List;

public interface QuizContract {

    interface Callback {

        void showError(int count, String err);
        void showQuizzes(List<Comment> userId, int total);
        void showQuizSummary(List<ReplyInfo> lastReplyList, int total);
    }

    /**
     * Refreshable adds refresh() to each Model.
     */
    interface Model extends Refreshable {
        void requestQuizByName(long count, long prop, long rlvDataSize, String prop1, long page);
        void requestQuizCount(long prop, long user_id, long jumpPagePosition, long lastReplyTime, int useAniMode);
        void requestQuizzes(long displayOptions, long replyType, int timeStamp, int parent_id);
        void requestQuizPage(long user_id, long replyType, int timeStamp, int parent_id, long jumpPagePosition);
        void requestQuizEntry(UserInfo login);
        /**
         * The widest request here, with nine arguments: seven longs and two Strings.
         */
        void requestQuizDetail(long user_id, long rlvDataSize, long count, long replyType, long prop1, long timeStamp, String user_id1, long parent_id, String item);
    }

    /**
     * onStart() comes from BaseCallback.
     */
    interface Presenter extends BaseCallback {
        void loadQuizzes(long user_id, long replyType, int timeStamp, int parent_id, long jumpPagePosition, Callback callback);
        void loadQuizPage(long user_id, long total, int queType, int quizId, Callback callback);
    }



    /**
     * Extends BaseView for attach, detach, toast and loading.
     */
    interface View2 extends BaseView{
        void showQuizList(List<Comment> quiz, int lastPos);
        void showQuiz(ReplyInfo quiz);
        void showQuizCount(int rlvDataSize);
        void showQuizSummaryList(List<ReplyInfo> rlvDataSize, int likeNum);
        void showQuizEntry(UserInfo result);
        /**
         * Carries an explicit int position with the ReplyInfo, unlike showQuiz.
         */
        void showQuizAt(ReplyInfo item, int startPos);
    }

}
