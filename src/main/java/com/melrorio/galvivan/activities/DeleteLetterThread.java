/*
 * Runs the delete request for one conversation off the main thread and reports to the list
 * screen's mainHandler with one message either way. The message starts as DELETE_FAILED and
 * changes only on a code of 200, so any exception leaves the failure in place.
 */
package com.melrorio.galvivan.activities;

import android.os.Message;

import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Asks the server to delete the conversation with the given index id and tells the handler
 * (DELETED with the id in arg1, or DELETE_FAILED with the server's message).
 */
class DeleteLetterThread extends Thread {
    private final PrivateLetterListActivity activity;
    private final int indexId;

    DeleteLetterThread(PrivateLetterListActivity activity, int indexId) {
        this.activity = activity;
        this.indexId = indexId;
    }

    @Override
    public void run() {
        Message msg = activity.mainHandler.obtainMessage(DelayedLoadHandler.DELETE_FAILED);
        try {
            NetworkHelper helper = activity.networkHelper;
            Map params = new HashMap();
            params.put("user_id", String.valueOf(AppApplication.currentUser.getUserId()));
            params.put("index_id", String.valueOf(indexId));
            // With no helper no request is sent and the response stays null.
            String response = helper == null ? null : helper.request("letter/delete_letter", params, null, null);
            JSONObject json = new JSONObject(response);
            if (json.getInt("code") == 200) {
                msg.what = DelayedLoadHandler.DELETED;
                msg.arg1 = indexId;
            } else {
                // A non-200 reply carries its text under error.msg; if that is absent, the
                // exception leaves obj null.
                msg.obj = json.getJSONObject("error").getString("msg");
            }
        } catch (Exception e) {
        }
        // Sent after the try, so the handler gets exactly one message every time and can close its
        // wait dialog.
        activity.mainHandler.sendMessage(msg);
    }
}
