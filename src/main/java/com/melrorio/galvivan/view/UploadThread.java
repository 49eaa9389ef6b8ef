/*
 * Runs the voice upload off the calling thread and hands the outcome back through the button's
 * handler. It reads the button's store, source, duration and file path, posts them with a
 * signature, and takes the reply's code as the result.
 */
package com.melrorio.galvivan.view;

import com.galvivan.application.AppApplication;
import com.galvivan.library.util.ToastUtil;
import com.melrorio.galvivan.utils.SignUtil;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the recorded voice letter to its source (sourceType, sourceId). A first failed send is
 * tried once more through the button's handler (154, which marks it pending); a second failure
 * is told to the user.
 */
class UploadThread extends Thread {

    private final LetterRecordButton button;

    UploadThread(LetterRecordButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        // Stays false without a file store, so the posted runnable still runs and treats that as a
        // failed send.
        boolean done = false;
        if (button.fileStore != null) {
            long userId = AppApplication.currentUser.getUserId();
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("user_id", userId);
            params.put("source_type", button.sourceType);
            params.put("source_id", button.sourceId);
            params.put("voice_time", button.recordDuration / 1000);
            params.put("api_user", "ios_280");
            params.put("from", "android");
            // Only user_id, api_user and from go into the signature, each as a name=value string.
            params.put("sign", SignUtil.sign("user_id=" + userId, "api_user=ios_280", "from=android"));
            String json = button.fileStore.request("notice/send_voice_message", params, button.filePath, "file");
            try {
                // A null, non-JSON or code-less reply throws and lands in the catch; only code 200
                // counts as sent.
                done = new JSONObject(json).getInt("code") == 200;
            } catch (Exception e) {
                done = false;
            }
        }
        final boolean sent = done;
        // The dialog and the failure handling run on the handler's thread, not on this one.
        button.volumeHandler.post(new Runnable() {
            @Override
            public void run() {
                if (button.tipDialog != null) {
                    button.tipDialog.dismiss();
                }
                if (!sent) {
                    if (!button.uploadPending) {
                        button.volumeHandler.sendEmptyMessage(154);
                    } else {
                        ToastUtil.show(button.context, "发送失败");
                    }
                }
            }
        });
    }
}
