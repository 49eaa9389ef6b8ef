/*
 * Loads pages of AudioItem through ExamContract.Presenter and deletes voice items through
 * DeleteVoiceModel. It is its own ExamContract.Callback, so both loadExam and loadExamPage report
 * into onSuccess and onFailure here. The UserAudioContract methods loadAudios and deleteAudio pass
 * their arguments by position to requestExamResult and requestExamScore. Each load or delete
 * success or failure calls onExamRefresh on the view first.
 */
package com.galvivan.presenters.group;

import com.galvivan.entity.AudioItem;
import com.galvivan.contract.ExamContract;
import com.galvivan.contract.UserAudioContract;
import com.galvivan.models.DeleteVoiceModel;

import java.util.ArrayList;

public class LetterListPresenter implements ExamContract.Callback, ExamContract.Model, UserAudioContract.Model {
    private ExamContract.View2 view;
    private ExamContract.Presenter model;
    private DeleteVoiceModel letterModel;

    public LetterListPresenter(ExamContract.View2 examSetView, ExamContract.Presenter examSetModel, DeleteVoiceModel letterModel) {
        view = examSetView;
        model = examSetModel;
        this.letterModel =letterModel;
    }

    @Override
    public void refresh() {
        model.onStart();
    }

    @Override
    public void requestExamResult(long courseId, int type, int pageIndex, long questionTypeId, boolean cache) {
        if (cache) {
            view.attach();
        }
        model.loadExam(courseId, type, pageIndex, questionTypeId, this);
    }

    @Override
    public void requestExamByName(long courseId, String questionTitle, int index) {
    }

    @Override
    public void requestExam(int examId) {
        view.showExamCount(examId);
    }

    @Override
    public void requestExamScore(long questionId, long receiverId, boolean draft, long progress, int index) {
        // onExamEmpty runs before the delete, and each callback ends that state with
        // onExamRefresh. On success, showExamResult gets the same index that was passed in.
        view.onExamEmpty();
        letterModel.deleteVoice(questionId, receiverId, draft, progress, new DeleteVoiceModel.DeleteVoiceCallback() {

            @Override
            public void onSuccess() {
                view.onExamRefresh();
                view.showExamResult(index);
                view.showToast("删除成功");
            }

            @Override
            public void onFailure(String message) {
                view.onExamRefresh();
                view.showToast(message);
            }
        });
    }

    @Override
    public void loadAudios(long userId, int page, int pageSize, int type, boolean showLoading) {
        // Arguments map by position. loadAudios(7, 2, 20, 1, true) becomes requestExamResult(7, 2,
        // 20, 1, true), so page goes to type, pageSize to pageIndex, and the int type widens to
        // questionTypeId.
        requestExamResult(userId, page, pageSize, type, showLoading);
    }

    @Override
    public void deleteAudio(long userId, long audioId, boolean isGroup, int type, int position) {
        // Also by position: userId becomes questionId, audioId becomes receiverId, isGroup becomes
        // draft, and type widens to progress.
        requestExamScore(userId, audioId, isGroup, type, position);
    }

    @Override
    public void destroy() {
    }

    @Override
    public void updateSuccess() {

    }

    @Override
    public void requestExamList(long courseId, int questionType, int pageIndex) {
        model.loadExamPage(courseId, questionType, pageIndex, this);
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onSuccess(int type, long pageIndex, long count, ArrayList<AudioItem> questions, boolean inited) {
        view.onExamRefresh();
        // Only an empty list with type 1 hides loading instead of showing the list.
        if (type == 1 && questions.isEmpty()) {
            view.hideLoading();
        } else {
            view.showExamList(type, pageIndex, count, questions, inited);
        }
    }

    @Override
    public void onFailure(int code, String error) {
        view.onExamRefresh();
        view.showToast(error);
        // After the toast, code 504 calls showLoading and any other code detaches the view.
        switch (code) {
            case 504:
                view.showLoading();
                break;
            default:
                view.detach();
                break;
        }
    }
}
