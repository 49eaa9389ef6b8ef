/*
 * Loads two lists for a user: exams through the presenter from ModelFactory, and voices through
 * VoiceListModel. loadExams adapts the exam callback to VoiceListCallback and forwards only the
 * audio items, loading and the error text. Paging data and updateSuccess are dropped.
 */
package com.galvivan.presenters.voice;

import android.content.Context;

import com.galvivan.contract.ExamContract;
import com.galvivan.entity.AudioItem;
import com.galvivan.models.group.VoiceListModel;
import com.galvivan.presenters.callback.VoiceListCallback;
import com.galvivan.util.ModelFactory;

import java.util.ArrayList;

public class OrderListPresenter {
	private ExamContract.Presenter presenter;
	private VoiceListModel voiceListModel;
	public OrderListPresenter(Context context){
		presenter = ModelFactory.createMyPreviewModel(context);
		voiceListModel = new VoiceListModel(context);
	}
	
	public void loadExams(long userId, int page, final VoiceListCallback callback){
		// Page size is fixed at 20, and the 1L argument is passed unchanged.
		presenter.loadExam(userId, page, 20, 1L, new ExamContract.Callback() {
			@Override
			public void updateSuccess() {
				
				
			}
			
			@Override
			public void onSuccess(int type, long f, long pageSize,
					ArrayList<AudioItem> mAudio, boolean isLastPage) {
				// isLastPage is not forwarded, so the caller cannot tell from this callback when
				// paging ends.
				callback.success(mAudio);
			}
			
			@Override
			public void onLoading() {
				callback.loading();
				
			}
			
			@Override
			public void onFailure(int errorCode, String error) {
				callback.failed(error);
			}
		});
	}
	
	/**
	 * Passes the caller's callback straight to the model without adapting it.
	 */
	public void loadVoices(long mineId, int page, VoiceListCallback callback){
		voiceListModel.loadVoices(mineId, page, callback);
	}
}
