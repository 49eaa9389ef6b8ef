/*
 * Sends a group's edited name, description and logo to the server over HTTP and, on success,
 * writes the returned values to the local group table. editGroupInfo builds a signed parameter
 * table and stores the result interface, so it must run before either result callback.
 */
package com.galvivan.models.group;

import android.content.Context;
import android.text.TextUtils;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Group;
import com.galvivan.db.GroupDao;
import com.galvivan.models.group.interfaces.MPEditGroupInterface;
import com.galvivan.util.HttpRequestUtil;
import com.galvivan.util.MD5;
import com.galvivan.util.RequestFailureCode;

import java.util.Hashtable;
import java.util.Map;

import org.json.JSONObject;

public class GroupEditModel implements HttpRequestUtil.HttpRequestResultInterface {

    private HttpRequestUtil httpRequestUtil;
    private Group group;
    private MPEditGroupInterface editGroupInterface;
    private GroupDao groupDao;

    public GroupEditModel(Context context) {
        httpRequestUtil = new HttpRequestUtil(this);
        groupDao = GroupDao.getInstance(context);
    }

    public void editGroupInfo(Group group, String picPath, MPEditGroupInterface editGroupInterface) {
        this.group = group;
        this.editGroupInterface = editGroupInterface;
        editGroupInterface.loading();

        String webUrl = "group/edit_group";
        Map<String, Object> params = new Hashtable<>();

        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(AppApplication.consumer.getUserId()).append(",");
        for(int i = 0; i < group.getMemberUserId().size(); i++) {
            stringBuffer.append(group.getMemberUserId().get(i));
            if(i < group.getMemberUserId().size() - 1)
                stringBuffer.append(",");
        }
        // The sign covers five fields, plus group_desc only when the description is non-empty; the
        // parameters always include group_desc, sent as an empty string when it is null.
        String[] ss = null;
        if(TextUtils.isEmpty(group.getGroupDesc())) {
            ss = new String[5];
            ss[0] = "api_user=ios_280";
            ss[1] = "from=android";
            ss[2] = "user_id=" + AppApplication.consumer.getUserId();
            ss[3] = "group_id=" + group.getGroupId();
            ss[4] = "group_name=" + group.getGroupName();
        } else {
            ss = new String[6];
            ss[0] = "api_user=ios_280";
            ss[1] = "from=android";
            ss[2] = "user_id=" + AppApplication.consumer.getUserId();
            ss[3] = "group_id=" + group.getGroupId();
            ss[4] = "group_name=" + group.getGroupName();
            ss[5] = "group_desc=" + group.getGroupDesc();
        }
        String md5 = null;
        try {
            // Any hashing exception is swallowed and md5 stays null.
            md5 = MD5.getMD5Str(ss);
        } catch (Exception e) { }
        // Hashtable throws NullPointerException on a null value, so the sign and group name must be
        // non-null when they are put here; a null group description is put as an empty string.
        params.put("user_id", AppApplication.consumer.getUserId());
        params.put("from", "android");
        params.put("api_user", "ios_280");
        params.put("sign", md5);
        params.put("group_id", group.getGroupId());
        params.put("group_name", group.getGroupName());
        params.put("group_desc", group.getGroupDesc() == null ? "" : group.getGroupDesc());
        // The file at picPath is sent under the field name group_logo.
        httpRequestUtil.submitHttpRequest_PHP(webUrl, params, picPath, "group_logo", 40, 140);
    }

    @Override
    public void requestSucceedResult(String url, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("code").equals("200")) {
                JSONObject data = jsonObject.getJSONObject("data");
                final String groupId = "" + data.getLong("group_id");
                // fields and updDate are paired by index, so their order must match.
                final String[] fields = {"groupId", "groupName", "groupImage", "groupDesc"};
                final String[] updDate = {groupId, data.getString("group_name"), data.getString("group_logo_thumb"), data.getString("group_desc")};
                // The database update runs on a background thread, and success is reported without
                // waiting for it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        groupDao.updateGroup(fields, updDate, groupId);
                    }
                }).start();
                editGroupInterface.success();
            } else {
                String error = jsonObject.getJSONObject("error").getString("msg");
                editGroupInterface.failed(error);
            }
        } catch (Exception e) {
            e.printStackTrace();
            editGroupInterface.failed("服务器返回数据错误");
        }
    }

    @Override
    public void requestFailureMessage(String url, RequestFailureCode failureCode) {
        editGroupInterface.failed("服务器连接失败");
    }

    @Override
    public void uploadProgress(String webUrl, int progress) {

    }

}
