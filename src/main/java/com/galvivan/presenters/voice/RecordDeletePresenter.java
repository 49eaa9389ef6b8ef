/*
 * Sends a group update through GroupEditor with the given mine value and action code, and maps the
 * editor's notices onto a ResultCallback.
 */
package com.galvivan.presenters.voice;

import android.content.Context;

import com.galvivan.entity.GroupInfo;
import com.galvivan.models.group.GroupEditor;
import com.galvivan.models.callback.NoticeCallback;
import com.galvivan.presenters.voice.callback.ResultCallback;

public class RecordDeletePresenter {
	private GroupEditor editor;
	
	public RecordDeletePresenter(Context context){
		editor = new GroupEditor(context);
	}
	
	public void updateGroup(GroupInfo group, String mine, int action, final ResultCallback callback){
		// onBegin is reported as success, and any info message is reported as a failure carrying
		// that text.
		editor.updateGroup(group, mine, action, new NoticeCallback() {
			
			@Override
			public void onInfo(String msg) {
				callback.failed(msg);
			}
			
			@Override
			public void onBegin() {
				callback.success();
			}
		});
	}
}
