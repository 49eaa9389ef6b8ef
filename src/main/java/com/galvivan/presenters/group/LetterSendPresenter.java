/*
 * Loads pages of AudioItem through ExamContract.Presenter and deletes voice items through
 * DeleteVoiceModel, reporting to an ExamContract.View2. requestExamResult handles load results in
 * an inline callback. Each success or failure calls onExamRefresh first, an empty type-1 page only
 * hides loading, and code 504 shows loading while other failure codes detach the view. Name
 * searches and deletes both call onExamEmpty before their request.
 */
package com.galvivan.presenters.group;

import com.galvivan.entity.AudioItem;
import com.galvivan.contract.ExamContract;
import com.galvivan.models.DeleteVoiceModel;

import java.util.ArrayList;

public class LetterSendPresenter implements ExamContract.Model {
    private ExamContract.View2 view;
    private ExamContract.Presenter model;
    private DeleteVoiceModel letterModel;

    public LetterSendPresenter(ExamContract.View2 examSetView, ExamContract.Presenter examSetModel, DeleteVoiceModel letterModel) {
        view = examSetView;
        model = examSetModel;
        this.letterModel =letterModel;
    }

    @Override
    public void refresh() {
        model.onStart();
    }

    @Override
    public void requestExamResult(long courseId, int examType, int pageIndex, long questionTypeId, boolean cache) {
        if (cache) {
            view.attach();
        }
        model.loadExam(courseId, examType, pageIndex, questionTypeId, new ExamContract.Callback() {
            @Override
            public void onSuccess(int type, long index, long total, ArrayList<AudioItem> questions, boolean inited) {
                view.onExamRefresh();
                // For example, type 1 with no items hides loading, while type 2 with no items
                // still reaches showExamList.
                if (type == 1 && questions.isEmpty()) {
                    view.hideLoading();
                } else {
                    view.showExamList(type, index, total, questions, inited);
                }
            }

            @Override
            public void updateSuccess() {

            }

            @Override
            public void onLoading() {

            }

            @Override
            public void onFailure(int code, String error) {
                view.onExamRefresh();
                view.showToast(error);
                switch (code) {
                    case 504:
                        view.showLoading();
                        break;
                    default:
                        view.detach();
                        break;
                }
            }
        });
    }

    @Override
    public void requestExamByName(long courseId, String questionTitle, int index) {
        // No callback is passed, so this class gets no result back from loadExamByName.
        view.onExamEmpty();
        model.loadExamByName(courseId, questionTitle, index);
    }

    @Override
    public void requestExam(int examId) {
    }

    @Override
    public void requestExamScore(long id, long state, boolean draft, long courseId, int index) {
        view.onExamEmpty();
        // Arguments go through by position. On success the view gets the index for showExamResult
        // and no toast; on failure it gets the model's message.
        letterModel.deleteVoice(id, state, draft, courseId, new DeleteVoiceModel.DeleteVoiceCallback() {

            @Override
            public void onSuccess() {
                view.onExamRefresh();
                view.showExamResult(index);
            }

            @Override
            public void onFailure(String message) {
                view.onExamRefresh();
                view.showToast(message);
            }
        });
    }

    @Override
    public void requestExamList(long courseId, int questionType, int pageIndex) {
    }

}
