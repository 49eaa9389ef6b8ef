package com.galvivan.activities.my;

import android.content.Intent;
import android.os.Bundle;

import com.galvivan.application.AppApplication;
import com.galvivan.contract.ExamContract;
import com.galvivan.entity.AudioItem;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.util.ModelFactory;

import java.util.ArrayList;

/**
 * Picks several of the published voices of the user in "userId" at once. With "type" "download"
 * the picked voices go to the download service; with "collect" they are handed to the collection
 * list to be added to a collection.
 */
public class AudioBatchActivity extends AudioSelectActivity implements ExamContract.Callback {

	private boolean isDownload;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		isDownload = "download".equals(getIntent().getStringExtra("type"));
		long userId = getIntent().getLongExtra("userId", AppApplication.loginUser.getUserId());

		setUpViews(isDownload);
		updateButtons();

		// Type 1: the local copy first, then the server's changes.
		ModelFactory.createMyPreviewModel(this).loadExam(userId, 1, 200, 1L, this);
	}

	/**
	 * Voices already cached can not be picked for download.
	 */
	@Override
	protected boolean canPick(AudioItem audio) {
		return !isDownload || !audio.isDownloaded();
	}

	@Override
	protected String actionName() {
		return isDownload ? "开始下载" : "添加到收藏";
	}

	@Override
	protected void startAction(ArrayList<AudioItem> selected) {
		if (!isDownload) {
			Intent intent = new Intent();
			intent.putExtra("isAddAudio", true);
			intent.putExtra("audioList", selected);
			intent.setClass(this, CollectListActivity.class);
			startActivity(intent);
			return;
		}
		super.startAction(selected);
	}

	@Override
	public void onLoading() {
	}

	@Override
	public void updateSuccess() {
	}

	@Override
	public void onSuccess(int page, long pageCount, long totalCount, ArrayList<AudioItem> list, boolean fromCache) {
		// Each answer holds the whole first page, so it replaces the rows and the choices.
		setAudios(list);
	}

	@Override
	public void onFailure(int code, String msg) {
		if (msg != null && msg.length() > 0) {
			ToastUtil.show(this, msg);
		}
	}
}
