/*
 * Loads a group's main page and exits or dismisses a group. It adapts model callbacks into the
 * presenter-level VoiceCallback and SimpleLoadCallback. Load failures become localized strings
 * from the context for codes 501, 503 and 504.
 */
package com.galvivan.presenters.voice;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.GroupInfo;
import com.galvivan.models.group.GroupExitModel;
import com.galvivan.models.group.GroupMainpageLoader;
import com.galvivan.models.callback.ControlCallback;
import com.galvivan.models.callback.ItemResultCallback;
import com.galvivan.presenters.callback.SimpleLoadCallback;
import com.galvivan.presenters.callback.VoiceCallback;

public class RecordDetailPresenter {
	private Context context;
	private GroupMainpageLoader mainpageLoader;
	private GroupExitModel exitModel;
	
	public RecordDetailPresenter(Context context){
		this.context = context;
		mainpageLoader = new GroupMainpageLoader(context);
		exitModel = new GroupExitModel(context);
	}
	
	public void loadMainpage(long mine, long groupId, final VoiceCallback listener){
		mainpageLoader.loadMainpage(mine, groupId, new ItemResultCallback() {
			
			@Override
			public void success(GroupInfo group) {
				listener.success(group);
			}
			
			@Override
			public void loading() {
				listener.loading();
			}
			
			@Override
			public void failed(int errorCode) {
				// Only 501, 503 and 504 reach the listener, as connect-fail, timeout and
				// no-network strings. Any other code, or a null context, produces no failure call.
				switch (errorCode) {
				case 501:
					if(context!= null){
						listener.failed(context.getString(R.string.connectFail));
					}
					break;
				case 503:
					if(context!= null){
						listener.failed(context.getString(R.string.overTime));
					}
					break;
				case 504:
					if(context!= null){
						listener.failed(context.getString(R.string.noNetwork));
					}
					break;
				default:
					break;
				}
			}
		});
	}
	
	public void exitOrDismiss(GroupInfo group, final SimpleLoadCallback callback){
		// 1 when the current user created the group
		int action;
		// Compares the current user's id with the group's creator id. For example, user 7 with
		// creator 7 gives 1, and user 7 with creator 9 gives 0.
		if(AppApplication.currentUser.getUserId() == group.getCreatorId()){
			action = 1;
		} else {
			action = 0;
		}
		// onStart maps to loading, onStop to success and onNotice to a failure with the notice
		// text.
		exitModel.requestExitOrDismiss(action, group, new ControlCallback() {
			
			@Override
			public void onStop() {
				callback.success();
			}
			
			@Override
			public void onStart() {
				callback.loading();
			}
			
			@Override
			public void onNotice(String error) {
				callback.failed(error);
			}
		});
	}
}
