/*
 * Runs one page request of the follow list in the background and stages the parsed users in
 * pendingUsers, for the handler to move into the list on the main thread. It reports through
 * requestCodeLoad on success and requestCodeRefresh otherwise, so those fields must hold the what
 * values the handler switches on.
 */
package com.melrorio.galvivan.activities;

import com.melrorio.galvivan.utils.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests page currentPage of the users the screen's user follows into pendingUsers, sets
 * totalPages and tells the handler (requestCodeLoad, or requestCodeRefresh on any failure).
 */
class FollowUserListLoadThread extends Thread {
    private final FollowUserListActivity activity;

    FollowUserListLoadThread(FollowUserListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            NetworkHelper helper = activity.networkChecker;
            Map params = new HashMap();
            params.put("user_id", String.valueOf(activity.user.getId()));
            params.put("page", String.valueOf(activity.currentPage));
            params.put("per_page", String.valueOf(activity.pageSize));
            // With no helper no request is sent and the response stays null.
            String response = helper == null ? null : helper.request("user/follow_list", params, null, null);
            JSONObject json = new JSONObject(response);
            if (json.getInt("code") != 200) {
                activity.handler.sendEmptyMessage(activity.requestCodeRefresh);
                return;
            }
            JSONObject data = json.getJSONObject("data");
            // totalPages is taken from every reply, so the page count follows the server.
            activity.totalPages = data.getInt("page_count");
            JSONArray list = data.getJSONArray("list");
            // Users are added from this thread before the message is sent, so the handler reads
            // them only after they are all in place.
            for (int i = 0; i < list.length(); i++) {
                // Uses LoadFansThread's user parser, so follow rows and fan rows are read the same
                // way.
                activity.pendingUsers.add(LoadFansThread.parseUser(list.getJSONObject(i)));
            }
            activity.handler.sendEmptyMessage(activity.requestCodeLoad);
        } catch (Exception e) {
            activity.handler.sendEmptyMessage(activity.requestCodeRefresh);
        }
    }
}
