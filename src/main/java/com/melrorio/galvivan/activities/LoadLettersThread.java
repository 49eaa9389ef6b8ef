/*
 * Fetches one page of the current user's private letter conversations on a background thread,
 * parses each entry into a PrivateLetter appended to the activity's secondaryList, and signals
 * mainHandler with LOADED or LOAD_FAILED. The thread and the UI share secondaryList, and the
 * handler learns only which outcome happened, so it must read the new letters from that list
 * itself.
 */
package com.melrorio.galvivan.activities;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.PrivateLetter;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Requests the user's conversations (page pageIndex) into secondaryList and tells the handler.
 */
class LoadLettersThread extends Thread {
    private final PrivateLetterListActivity activity;

    LoadLettersThread(PrivateLetterListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            NetworkHelper helper = activity.networkHelper;
            Map params = new HashMap();
            params.put("user_id", String.valueOf(AppApplication.currentUser.getUserId()));
            params.put("page", String.valueOf(activity.pageIndex));
            // A null helper gives a null response for the parser; any exception from that or later
            // steps lands in the catch as LOAD_FAILED.
            String response = helper == null ? null : helper.request("letter/letter_list", params, null, null);
            JSONObject json = new JSONObject(response);
            // A reply whose code is not 200 is a failure even when it parses, and no letter is
            // added.
            if (json.getInt("code") != 200) {
                activity.mainHandler.sendEmptyMessage(DelayedLoadHandler.LOAD_FAILED);
                return;
            }
            JSONArray list = json.getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                PrivateLetter letter = new PrivateLetter();
                // index_id and user_id use getLong, so a missing or non-numeric id throws and
                // fails the whole page; the other fields use opt and fall back to "" or 0.
                letter.setId(item.getLong("index_id"));
                letter.setUserId(item.getLong("user_id"));
                letter.setNickname(item.optString("nickname"));
                letter.setAvatar(item.optString("avatar"));
                letter.setLevel(item.optLong("level"));
                letter.setMessage(item.optString("message"));
                letter.setMessage_type(item.optLong("message_type"));
                letter.setLast_update_time(item.optLong("last_update_time"));
                letter.setUnread_message_number(item.optLong("unread_message_number"));
                // Letters are appended one by one, so if a later item throws, the earlier ones
                // stay in secondaryList while the handler gets LOAD_FAILED.
                activity.secondaryList.add(letter);
            }
            activity.mainHandler.sendEmptyMessage(DelayedLoadHandler.LOADED);
        } catch (Exception e) {
            activity.mainHandler.sendEmptyMessage(DelayedLoadHandler.LOAD_FAILED);
        }
    }
}
