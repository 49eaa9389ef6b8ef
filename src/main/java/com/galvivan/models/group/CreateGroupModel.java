/*
 * Creates a group, in one or two stages. If the GroupInfo has a logo path to an existing file, the
 * file is first uploaded over HTTP through ApiRequestClient with this object as its callback. Only
 * after a code-200 upload reply is the logo URL read and the create request sent over the socket.
 * Otherwise the request goes out at once with the current logoUrl. The group and callback are kept
 * in fields so the asynchronous upload callback can finish the flow, and a new createGroup call
 * overwrites them. On success the group gets the server's id, creation time and logo URL and is
 * passed to ItemCallback.onItem; failures go to onMessage.
 */
package com.galvivan.models.group;

import Jjd.messagePush.vo.group.req.CreateGroupReq;
import Jjd.messagePush.vo.group.resp.CreateGroupResp;

import android.content.Context;

import com.galvivan.entity.GroupInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.models.callback.ItemCallback;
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

public class CreateGroupModel implements ApiRequestClient.RequestCallback2{

    private ItemCallback callback;
    private Context context;
    /**
     * Sent as groupLogo; it stays "" until an upload succeeds and is not reset between calls, so a
     * later createGroup on the same instance without a logo sends the previously uploaded URL.
     */
    private String logoUrl = "";
    /**
     * Used three ways: as the upload's "file" parameter, as the key of the local path in the file
     * map, and as the name of the field read from the reply's data object.
     */
    private String fileKey;

    private GroupInfo group;

    public CreateGroupModel(Context context){
        this.context = context;
    }

    public void createGroup(GroupInfo groupInfo, ItemCallback callback){
        group = groupInfo;
        this.callback = callback;
        // A null or empty logo path skips the upload.
        if (groupInfo.getLogoPath() == null || groupInfo.getLogoPath().length() <= 0){
            submitGroup();
        } else {
            File file = new File(groupInfo.getLogoPath());
            if (file.exists()){
                // 先上传群头像，上传成功后再创建群
                fileKey = FileUtil.getFileKey(file);
                ApiRequestClient api = new ApiRequestClient(this);

                Map<String, String> params = new HashMap<>();
                params.put( "file", fileKey );

                Map<String, String> mPicMap = new HashMap<>();
                mPicMap.put(fileKey, file.getAbsolutePath());

                String urlString = "galvivan/api_web/upload/file";
                api.upload(urlString, params, mPicMap);
            } else {
                // A logo path is set but no file exists there, so the group is created without
                // uploading.
                submitGroup();
            }
        }
    }

    private void submitGroup(){
        // The boolean audit setting is sent as 1 or 0, widened to long.
        int join = group.isJoinAudit() ? 1 :0 ;
        final CreateGroupReq req = new CreateGroupReq.Builder()
                .userId(AppApplication.userInfo.getUserId())
                .groupName(group.getGroupName())
                .groupType(group.getGroupType())
                .groupJoinAudit((long)join)
                .memberIdList(group.getMemberIdList())
                .groupLogo(logoUrl)
                .groupMasterName(AppApplication.userInfo.getNickname())
                .groupDesc(group.getGroupDesc())
                .build();

        SocketManager.getInstance(context).sendRequest(-267980799, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if(msgCmdVo.getMsgType() != -267980799){
                    return;
                }

                CreateGroupResp reqResp;
                try{
                    reqResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), CreateGroupResp.class);
                    // A non-200 state calls neither onItem nor onMessage. Because the catch covers
                    // Exception, an exception thrown inside callback.onItem also ends in
                    // onMessage.
                    if(reqResp.state == 200L){
                        group.setGroupId(reqResp.result.groupId);
                        group.setCreateTime(reqResp.result.createTime);
                        group.setGroupLogo(AppConfig.getImageUrl(reqResp.result.groupLogo));
                        callback.onItem(group);
                    }
                }catch (Exception e){
                    callback.onMessage("创建失败");
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(int i) {
                callback.onMessage("创建失败");
            }
        });
    }

    @Override
    public void requestSucceedResult(String url, String result) {
        try {
            JSONObject object = new JSONObject(result);
            int code = object.getInt("code");
            // A code other than 200 ends the flow without any callback. A missing data object or a
            // missing fileKey field throws JSONException and reports the failure.
            if (code == 200){
                JSONObject data = object.getJSONObject("data");
                logoUrl = data.getString(fileKey);
                submitGroup();
            }
        } catch (JSONException e) {
            callback.onMessage("创建失败");
            e.printStackTrace();
        }
    }

    @Override
    public void requestFailureMessage(String url, HttpError error) {
        callback.onMessage("创建失败");
    }

    @Override
    public void uploadProgress(String key, int value) {
    }
}
