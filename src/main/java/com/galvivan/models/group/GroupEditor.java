/*
 * Updates a group's name, description and logo. If the logo path names an existing file, it is
 * uploaded over HTTP first and the URL in the reply becomes logoUrl; otherwise the edit is sent at
 * once with logoUrl as it stands. sendGroupEdit sends the edit over the socket and, on state 200,
 * writes the new values to GroupInfoDao and calls onBegin, while errors go to onInfo. group, mode,
 * listener and fileHash are fields shared between updateGroup and the upload callback, so an
 * instance handles one edit at a time.
 */
package com.galvivan.models.group;

import Jjd.messagePush.vo.group.req.GroupEditReq;
import Jjd.messagePush.vo.group.resp.GroupEditResp;

import android.content.Context;

import com.galvivan.entity.GroupInfo;
import com.galvivan.db.GroupInfoDao;
import com.galvivan.models.callback.NoticeCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.ApiRequestClient;
import com.galvivan.util.AppConfig;
import com.galvivan.util.FileUtil;
import com.galvivan.util.HttpError;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupEditor implements ApiRequestClient.RequestCallback2{
	private Context context;
	private GroupInfo group;
	private NoticeCallback listener;
	private GroupInfoDao groupStore;
	private int mode;
	/**
	 * logoUrl starts empty and keeps the URL of this instance's last successful upload.
	 */
	private String logoUrl = "",fileHash;
	
	public GroupEditor(Context context){
		this.context = context;
		groupStore = GroupInfoDao.getInstance(context);
	}
	
	public void updateGroup(GroupInfo group,String logoPath,int type,NoticeCallback listener){
		this.group = group;
		mode = type;
		this.listener = listener;
		// A null, empty or nonexistent path skips the upload.
		if(logoPath != null && logoPath.length() > 0){
			File file = new File(logoPath);
			if(file.exists()){
				fileHash = FileUtil.getFileKey(file);
				ApiRequestClient uploader = new ApiRequestClient(this);
				Map<String, String> params = new HashMap<String, String>();
				// params maps "file" to the file key and files maps that key to the absolute path;
				// the reply's data object is read under the same key.
				params.put("file", fileHash);
				Map<String, String> files = new HashMap<String, String>();
				files.put(fileHash, file.getAbsolutePath());
				uploader.postWithImages("galvivan/api_web/upload/file", params, files);
			}else{
				sendGroupEdit();
			}
		}else{
			sendGroupEdit();
		}
	}

	@Override
	public void requestSucceedResult(String url, String response) {
		try {
			JSONObject root = new JSONObject(response);
			if(root.getInt("code") == 200){
				JSONObject data = root.getJSONObject("data");
				logoUrl = data.getString(fileHash);
				sendGroupEdit();
			}else{
				listener.onInfo("服务器返回数据错误");
			}
		} catch (JSONException e) {
			listener.onInfo("服务器返回数据错误");
			e.printStackTrace();
		}
	}

	@Override
	public void requestFailureMessage(String url, HttpError error) {
		listener.onInfo("服务器连接失败");
	}

	@Override
	public void uploadProgress(String url, int percent) {
		
	}
	
	private void sendGroupEdit(){
		// Only mode 0 sends a request; for any other value nothing is sent and the listener is not
		// called.
		switch(mode){
			case 0:
				GroupEditReq req = new GroupEditReq.Builder().userId(group.getUserId())
					.groupId(group.getGroupId()).groupName(group.getGroupName()).groupDesc(group.getGroupDesc()).groupLogo(logoUrl).build();
				SocketManager.getInstance(context).sendRequest(-267980797, req.toByteArray(), new OnMinaCallBackInterface() {
					
					@Override
					public void loading() {
						
					}
					
					@Override
					public void success(MsgCmdVo vo) {
						if(vo.getMsgType() == -267980797){
							try {
								GroupEditResp resp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), GroupEditResp.class);
								if(resp.state == 200){
									String [] keys = {"groupId","groupName","groupImage","groupDesc"};
									// The stored logo is the server's returned groupLogo passed
									// through AppConfig.getImageUrl, not logoUrl itself.
									String [] values = {group.getGroupId()+"",group.getGroupName(),AppConfig.getImageUrl(resp.result.groupLogo),group.getGroupDesc()};
									groupStore.update(keys, values, group.getGroupId()+"");
									// onBegin is the success signal for the caller.
									listener.onBegin();
								}
							} catch (Exception e) {
								listener.onInfo("服务器返回数据错误");
								e.printStackTrace();
							}
						}
					}
					
					@Override
					public void failed(int rCode) {
						listener.onInfo("服务器返回数据错误");
					}
				});
				break;
		}
	}
	
}
