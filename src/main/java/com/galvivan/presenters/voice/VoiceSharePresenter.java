/*
 * Shares an audio item into a group through ShareVoiceModel and reports the result to a
 * StatusCallback. shareVoice stores the caller's callback, fills in a default name when none is
 * given, and passes this presenter to the model as its LongResultCallback. On success, the model's
 * long value is checked: 501 and 502 become failure messages, and any other value is reported as
 * success. On failure, codes 501, 503 and 504 are mapped to string resources through the context.
 */
package com.galvivan.presenters.voice;

import android.content.Context;
import android.text.TextUtils;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.models.group.ShareVoiceModel;
import com.galvivan.models.callback.LongResultCallback;
import com.galvivan.presenters.callback.StatusCallback;

public class VoiceSharePresenter implements LongResultCallback {
    private ShareVoiceModel model;
    /**
     * Replaced on each shareVoice call, so with overlapping shares the latest callback receives
     * every result.
     */
    private StatusCallback callback;
    private Context context;

    public VoiceSharePresenter(Context context) {
        this.context = context;
        model = new ShareVoiceModel(context);
    }

    public void shareVoice(long userId, long groupId, AudioItem audioItem, String voiceName, StatusCallback callback) {
        this.callback = callback;
        // A null or empty name is replaced with the fixed default text.
        if (TextUtils.isEmpty(voiceName)) {
            voiceName = "分享声音";
        }
        model.shareVoice(userId, groupId, audioItem, voiceName, this);
    }

    @Override
    public void loading() {
        // shareVoice must have run first; otherwise callback is null and this throws.
        callback.loading();
    }

    @Override
    public void success(long shareUserId) {
        //501: 声音属于别人的私密声音，不能分享
        if (shareUserId == 501) {
            callback.failed("声音属于别人的私密声音，不能分享");
        } else if (shareUserId == 502) {
            callback.failed("声音已经存在于此群中.");
        } else {
            callback.success();
        }
    }

    @Override
    public void failed(int code) {
        // Codes other than 501, 503 and 504 fall through without any callback call.
        switch (code) {
            case 501:
                // Each case needs the context to load its string resource; when the context is
                // null, nothing is reported.
                if (context != null) {
                    callback.failed(context.getString(R.string.connectFail));
                }
                break;

            case 503:
                if (context != null) {
                    callback.failed(context.getString(R.string.overTime));
                }
                break;

            case 504:
                if (context != null) {
                    callback.failed(context.getString(R.string.noNetwork));
                }
                break;

        }
    }
}
