/*
 * Shares an audio item to a group through HwShareVoiceModel and acts as that model's callback. It
 * turns the model's numeric outcomes into success or readable failure text for the StatusCallback
 * stored with the latest share request. The context is kept only to look up error strings.
 */
package com.galvivan.presenters.device;

import android.content.Context;
import android.text.TextUtils;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.models.callback.LongResultCallback;
import com.galvivan.models.device.HwShareVoiceModel;
import com.galvivan.presenters.callback.StatusCallback;

public class HwShareVoicePresenter implements LongResultCallback {
    private Context context;
    private StatusCallback shareVoiceInterface;
    private HwShareVoiceModel model;

    public HwShareVoicePresenter(Context context) {
        this.context = context;
        model = new HwShareVoiceModel(context);
    }

    public void shareVoiceToGroup(String groupId, long groupCode, AudioItem audio, String content, StatusCallback shareVoiceInterface) {
        this.shareVoiceInterface = shareVoiceInterface;
        String content_temp;
        // Empty or null content is replaced with a fixed default caption, so the model never
        // receives blank text.
        if (TextUtils.isEmpty(content)) {
            content_temp = "分享声音";
        } else {
            content_temp = content;
        }
        model.shareVoiceToGroup(groupId, groupCode, audio, content_temp, this);
    }

    @Override
    public void loading() {
        shareVoiceInterface.loading();
    }

    @Override
    public void success(long errorcode) {
        // A success answer carrying 201 is reported to the view as a failure with the "already in
        // this group" message. Every other code counts as success.
        if (errorcode==201) {
            shareVoiceInterface.failed("声音已经存在于此群中.");
            return;
        }
        shareVoiceInterface.success();
    }


    @Override
    public void failed(int code) {
        // Only 501 (connect fail), 504 (no network) and 503 (timeout) reach the view. Any other
        // code, or a null context, sends nothing to the view.
        switch (code) {
            case 501:
                if(context!=null)
                    shareVoiceInterface.failed(context.getString(R.string.connectFail));
                break;
            case 504:
                if(context!=null)
                    shareVoiceInterface.failed(context.getString(R.string.noNetwork));
                break;
            case 503:
                if(context!=null)
                    shareVoiceInterface.failed(context.getString(R.string.overTime));
                break;
        }
    }
}
