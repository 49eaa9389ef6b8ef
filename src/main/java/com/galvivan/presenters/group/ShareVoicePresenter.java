/*
 * Shares an audio item to a group through ShareVoiceModel, acting as the model's
 * LongResultCallback. shareVoiceToGroup stores the view and fills in a default note. The model
 * then answers through success with a response code or through failed with an error code, and each
 * is turned into a view message.
 */
package com.galvivan.presenters.group;

import android.content.Context;
import android.text.TextUtils;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.models.group.ShareVoiceModel;
import com.galvivan.models.callback.LongResultCallback;
import com.galvivan.presenters.group.interfaces.PVShareVoiceInterface;

public class ShareVoicePresenter implements LongResultCallback {

    private Context context;
    /**
     * Set on each shareVoiceToGroup call; the callbacks below need it to be non-null.
     */
    private PVShareVoiceInterface shareVoiceInterface;
    private ShareVoiceModel model;

    public ShareVoicePresenter(Context context) {
        this.context = context;
        model = new ShareVoiceModel(context);
    }

    public void shareVoiceToGroup(long groupId, long userId, AudioItem audio, String shareRec, PVShareVoiceInterface shareVoiceInterface) {
        this.shareVoiceInterface = shareVoiceInterface;
        // A null or empty note is replaced with a fixed default text.
        if (TextUtils.isEmpty(shareRec)) {
            shareRec = "分享声音";
        }
        model.shareVoice(groupId, userId, audio, shareRec, this);
    }

    @Override
    public void loading() {
        shareVoiceInterface.loading();
    }

    @Override
    public void success(long respCode) {
        // A completed request can still be a rejection. Response 501 means the audio is someone
        // else's private voice and 502 means it is already in the group, and each goes to failed.
        // Any other code counts as success.
        if (respCode == 501) {
            shareVoiceInterface.failed("声音属于别人的私密声音，不能分享");
        } else if (respCode == 502) {
            shareVoiceInterface.failed("声音已经存在于此群中.");
        } else {
            shareVoiceInterface.success();
        }
    }

    @Override
    public void failed(int errorCode) {
        // This 501 is an error code, separate from the 501 response code in success. Only 501, 503
        // and 504 produce a message, and only when context is non-null.
        switch (errorCode) {
            case 501:
                if (context != null) {
                    shareVoiceInterface.failed(context.getString(R.string.connectFail));
                }
                break;
            case 503:
                if (context != null) {
                    shareVoiceInterface.failed(context.getString(R.string.overTime));
                }
                break;
            case 504:
                if (context != null) {
                    shareVoiceInterface.failed(context.getString(R.string.noNetwork));
                }
                break;
        }
    }
}
