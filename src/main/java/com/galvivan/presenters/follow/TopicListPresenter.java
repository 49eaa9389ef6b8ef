/*
 * Implements QuizContract.Model over three sources. The QuizContract.Presenter named model
 * supplies paged Comment and ReplyInfo lists, LiveCommentManager adds and deletes comments and
 * replies, and the ItemLoader named tipModel loads user info. Each request wraps its own anonymous
 * callback and forwards one kind of result to the View2. Errors from LiveCommentManager and
 * tipModel do not reach the view. requestQuizCount picks its delete call from its last argument.
 */
package com.galvivan.presenters.follow;

import com.galvivan.entity.Comment;
import com.galvivan.entity.ReplyInfo;
import com.galvivan.entity.UserInfo;
import com.galvivan.contract.QuizContract;
import com.galvivan.models.live.LiveCommentManager;
import com.galvivan.presenters.activity.ItemContracts;

import java.util.List;

public class TopicListPresenter implements QuizContract.Model {
    private QuizContract.View2 view;
    private QuizContract.Presenter model;
    private LiveCommentManager dataModel;
    private ItemContracts.ItemLoader tipModel;

    public TopicListPresenter(QuizContract.View2 view, QuizContract.Presenter model, LiveCommentManager dataModel, ItemContracts.ItemLoader tipModel) {
        this.view = view;
        this.model = model;
        this.dataModel = dataModel;
        this.tipModel = tipModel;
    }

    @Override
    public void requestQuizzes(long quizId1, long quizId2, int quizCount, int count) {
        // requestQuizzes calls loadQuizPage. The list and userId go to showQuizList. An error
        // shows only its type through showQuizCount and drops the message.
        model.loadQuizPage(quizId1, quizId2, quizCount, count, new QuizContract.Callback() {
            @Override
            public void showQuizzes(List<Comment> quizList, int userId) {
                view.showQuizList(quizList, userId);
            }

            @Override
            public void showQuizSummary(List<ReplyInfo> quizSummary, int messageId) {

            }

            @Override
            public void showError(int type, String msg) {
                view.showQuizCount(type);
            }

        });
    }

    @Override
    public void requestQuizPage(long quizId1, long quizId2, int courseId, int quizId, long messageId) {
        // requestQuizPage calls loadQuizzes. Here only the summary list and its messageId reach
        // the view, through showQuizSummaryList.
        model.loadQuizzes(quizId1, quizId2, courseId, quizId, messageId, new QuizContract.Callback() {
            @Override
            public void showQuizzes(List<Comment> quizList, int userId) {

            }

            @Override
            public void showQuizSummary(List<ReplyInfo> quizSummary, int messageId) {
                view.showQuizSummaryList(quizSummary, messageId);
            }

            @Override
            public void showError(int type, String msg) {

            }

        });
    }

    @Override
    public void requestQuizByName(long emergency, long face, long association, String userId, long buy) {
        // Adds a comment and shows the ReplyInfo returned on success with showQuiz.
        dataModel.addComment(emergency, face, association, userId, buy, new LiveCommentManager.CommentCallback() {
            @Override
            public void onComment(ReplyInfo info) {
                view.showQuiz(info);
            }

            @Override
            public void onCommentError(String errMsg) {

            }
        });
    }

    @Override
    public void requestQuizDetail(long emergency, long follow, long me, long top, long pay, long association, String messageId, final long userId, String hot) {
        // Adds a reply, passing the nine arguments in order. On success the ReplyInfo goes to the
        // same showQuiz used for a new comment, so the view receives both kinds through one
        // method.
        dataModel.addReply(emergency, follow, me, top, pay, association, messageId, userId, hot, new LiveCommentManager.CommentCallback() {
            @Override
            public void onComment(ReplyInfo info) {
                view.showQuiz(info);
            }

            @Override
            public void onCommentError(String errMsg) {

            }
        });
    }

    @Override
    public void requestQuizCount(long me, long type, long face, long location, final int emergency) {
        // emergency selects the kind of delete. A value of 0 deletes a comment using me, type and
        // face. A value of 1 deletes a reply and also passes location. Any other value makes no
        // call. The final emergency is captured and handed back with the result to showQuizAt. For
        // example, emergency 1 calls deleteReply and then showQuizAt(info, 1).
        if (emergency == 0) {
            dataModel.deleteComment(me, type, face, new LiveCommentManager.CommentCallback() {
                @Override
                public void onComment(ReplyInfo info) {
                    view.showQuizAt(info, emergency);
                }

                @Override
                public void onCommentError(String errMsg) {

                }
            });
        } else if (emergency == 1) {
            dataModel.deleteReply(me, type, face, location, new LiveCommentManager.CommentCallback() {
                @Override
                public void onComment(ReplyInfo info) {
                    view.showQuizAt(info, emergency);
                }

                @Override
                public void onCommentError(String errMsg) {

                }
            });
        }
    }

    @Override
    public void requestQuizEntry(UserInfo userInfo) {
        // User info loaded by tipModel goes to showQuizEntry; finish and failures are not
        // forwarded.
        tipModel.load(userInfo, new ItemContracts.ItemActionCallback() {
            @Override
            public void finish() {

            }

            @Override
            public void onSuccess(UserInfo item) {
                view.showQuizEntry(item);
            }

            @Override
            public void onFailure(int type, String msg) {

            }
        });
    }

    @Override
    public void refresh() {

    }
}
