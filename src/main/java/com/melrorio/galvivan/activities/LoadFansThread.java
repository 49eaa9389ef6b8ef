/*
 * Loads one page of followers for FansUserListActivity's user on a worker thread. The thread reads
 * currentPage and pageSize, sets pageCount and appends parsed users to cachedUsers, then sends
 * resultOk. A missing helper, a reply code other than 200 or any parse error sends resultFail.
 * parseUser maps one JSON row to a UserInfo.
 */
package com.melrorio.galvivan.activities;

import com.galvivan.entity.UserInfo;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests page currentPage of the followers of the screen's user into cachedUsers, sets pageCount
 * and tells the handler (resultOk, or resultFail on any failure).
 */
class LoadFansThread extends Thread {
    private final FansUserListActivity activity;

    LoadFansThread(FansUserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            NetworkHelper helper = activity.httpHelper;
            Map params = new HashMap();
            params.put("user_id", String.valueOf(activity.user.getUserId()));
            params.put("page", String.valueOf(activity.currentPage));
            params.put("per_page", String.valueOf(activity.pageSize));
            // With no helper the response is null, the JSONObject constructor throws, and the
            // catch sends resultFail.
            String response = helper == null ? null : helper.request("user/fans_list", params, null, null);
            JSONObject json = new JSONObject(response);
            if (json.getInt("code") != 200) {
                activity.handler.sendEmptyMessage(activity.resultFail);
                return;
            }
            JSONObject data = json.getJSONObject("data");
            // pageCount is set before any row is read, so a row that fails later leaves the new
            // count and the earlier rows in place.
            activity.pageCount = data.getInt("page_count");
            JSONArray list = data.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                // Users are appended, so cachedUsers grows across pages until the activity empties
                // it.
                activity.cachedUsers.add(parseUser(list.getJSONObject(i)));
            }
            activity.handler.sendEmptyMessage(activity.resultOk);
        } catch (Exception e) {
            activity.handler.sendEmptyMessage(activity.resultFail);
        }
    }

    static UserInfo parseUser(JSONObject item) throws Exception {
        UserInfo user = new UserInfo();
        // user_id is the only required field: without it getLong throws and the whole page fails.
        // The other fields fall back to empty strings or 0.
        user.setUserId(item.getLong("user_id"));
        user.setNickname(item.optString("nickname"));
        user.setAvatar(item.optString("avatar"));
        user.setSignature(item.optString("signature"));
        user.setLevel(item.optLong("level"));
        user.setVoiceCount(item.optLong("voice_count"));
        // The JSON key following_count feeds setFollowCount, and follower_count feeds
        // setFollowerCount.
        user.setFollowCount(item.optLong("following_count"));
        user.setFollowerCount(item.optLong("follower_count"));
        user.setFollowState(item.optLong("follow_state"));
        return user;
    }
}
