/*
 * Loads and sends group discussion messages through DiscussLoader, relaying loading, the resulting
 * message list and error text to a MessageListCallback.
 */
package com.galvivan.presenters.voice;

import android.content.Context;

import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.PrivateMessage;
import com.galvivan.models.group.DiscussLoader;
import com.galvivan.models.callback.ListResultCallback;
import com.galvivan.presenters.voice.callback.MessageListCallback;

import java.util.List;

public class RecordQueryPresenter {
	private DiscussLoader loader;
	public RecordQueryPresenter(Context context){
		loader = new DiscussLoader(context);
	}
	
	public void loadDiscuss(GroupInfo group, long messageId, int len, boolean isRefresh, final MessageListCallback callback){
		// messageId, len and isRefresh go to the loader unchanged; this class does no paging of
		// its own.
		loader.loadDiscuss(group, messageId, len, isRefresh, new ListResultCallback() {
			@Override
			public void loading() {
				callback.loading();
			}
			
			@Override
			public void success(List<PrivateMessage> messages) {
				callback.success(messages);
			}
			
			@Override
			public void failed(String error) {
				callback.failed(error);
			}
		});
	}
	
	/**
	 * 发送消息，type 为 2 时 info 不能为空
	 */
	public void sendMessage(String info, String att, long sender, long receiver, int type, final MessageListCallback callback) {
		// When this guard returns, the callback gets no call at all, neither loading nor failure.
		// Other types pass info on even when it is null.
		if(info == null&&type ==2){
			return;
		}
		// The send answers with a message list, which is passed on as success just like a load
		// result.
		loader.sendMessage(info, att, sender, receiver, type, new ListResultCallback() {
			@Override
			public void success(List<PrivateMessage> messages) {
				callback.success(messages);
			}
			
			@Override
			public void loading() {
				callback.loading();
			}
			
			@Override
			public void failed(String error) {
				callback.failed(error);
			}
		});
	}
}
