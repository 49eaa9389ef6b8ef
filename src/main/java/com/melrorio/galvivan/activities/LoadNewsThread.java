/*
 * Fetches one page of comments on the current user's voices, using the activity's currentPage and
 * itemsPerPage, on a background thread. Parsed NewsComment objects are appended to pendingItems
 * and the server's page_count is stored in totalCount before MineNewsHandler gets LOADED;
 * NewsScrollListener then compares currentPage against totalCount to decide whether more pages
 * remain. Any failure sends LOAD_FAILED instead.
 */
package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.NewsComment;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests page currentPage of the comments on the user's voices into pendingItems, sets
 * totalCount to the page count and tells the handler.
 */
class LoadNewsThread extends Thread {
    private final MineNewsActivity activity;

    LoadNewsThread(MineNewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            NetworkHelper helper = activity.userSession;
            Map params = new HashMap();
            params.put("user_id", String.valueOf(AppApplication.currentUser.getUserId()));
            params.put("page", String.valueOf(activity.currentPage));
            params.put("per_page", String.valueOf(activity.itemsPerPage));
            String response = helper == null ? null : helper.request("notice/user_message_list", params, null, null);
            JSONObject json = new JSONObject(response);
            // Only code 200 counts as success; otherwise pendingItems and totalCount are left
            // untouched.
            if (json.getInt("code") != 200) {
                activity.handler.sendEmptyMessage(MineNewsHandler.LOAD_FAILED);
                return;
            }
            JSONObject data = json.getJSONObject("data");
            // totalCount holds the number of pages, not items: with page_count 4, scrolling keeps
            // loading while currentPage is below 4.
            activity.totalCount = data.getInt("page_count");
            JSONArray list = data.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                NewsComment comment = new NewsComment();
                // All five fields use the throwing getters, so one comment lacking any of them
                // fails the page, but comments already added stay in pendingItems.
                comment.setCommentor(item.getString("commentor"));
                comment.setForwardUserId(item.getInt("rf_id"));
                comment.setVoiceId(item.getInt("voice_id"));
                comment.setVoiceName(item.getString("voice_name"));
                comment.setVoice_pic(item.getString("voice_pic"));
                activity.pendingItems.add(comment);
            }
            activity.handler.sendEmptyMessage(MineNewsHandler.LOADED);
        } catch (Exception e) {
            activity.handler.sendEmptyMessage(MineNewsHandler.LOAD_FAILED);
        }
    }
}
