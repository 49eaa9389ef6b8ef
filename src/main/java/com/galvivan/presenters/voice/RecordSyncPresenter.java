/*
 * Loads a group's voices page by page through GroupVoiceRepository and relays them to a
 * PagedVoiceCallback. Delete and record-removal calls are passed straight through. The load
 * callback is kept in a field, and this class serves as the repository's PagedListCallback.
 */
package com.galvivan.presenters.voice;

import android.content.Context;

import com.galvivan.entity.AudioItem;
import com.galvivan.entity.GroupInfo;
import com.galvivan.models.group.GroupVoiceRepository;
import com.galvivan.models.callback.PagedListCallback;
import com.galvivan.models.group.callback.ResultCallback;
import com.galvivan.presenters.callback.PagedVoiceCallback;

import java.util.List;

public class RecordSyncPresenter implements PagedListCallback {
	private GroupVoiceRepository repository;
	private PagedVoiceCallback callback;
	
	/**
	 * Only the repository is built here; loads and deletes take their group on each call.
	 */
	public RecordSyncPresenter(Context context, GroupInfo group){
		repository = new GroupVoiceRepository(context);
	}
	
	public void loadVoices(long mine, GroupInfo group, int page, PagedVoiceCallback callback) {
		// A later loadVoices replaces this callback, so answers from an earlier load go to the
		// newer caller.
		this.callback = callback;
		repository.loadGroupVoices(mine, group, page, this);
	}
	
	public void deleteVoice(GroupInfo group, long mine, long currentId, ResultCallback callback){
		repository.deleteVoice(group, mine, currentId, callback);
	}
	
	public void removeVoiceRecord(long current, long lastSyncVoice){
		repository.removeVoiceRecord(current, lastSyncVoice);
	}
	
	@Override
	public void loading() {
		callback.loading();
	}

	/**
	 * currentSyncVoice is dropped; the caller gets only the items and the total page count.
	 */
	@Override
	public void success(List<AudioItem> members, long currentSyncVoice, int totalPage) {
		callback.success(members, totalPage);
	}

	@Override
	public void failed(String error) {
		callback.failed(error);
	}
}
