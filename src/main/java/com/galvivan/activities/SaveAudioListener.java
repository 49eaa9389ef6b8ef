package com.galvivan.activities;

import android.view.View;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.DraftVoice;
import com.galvivan.db.DraftVoiceDao;
import com.galvivan.library.util.ToastUtil;

import java.io.File;

/**
 * "Save" in the leave dialog: keeps the recording as a draft of the user and closes the page.
 * The recording lies beside the PCM file under the same name with ".mp3".
 */
class SaveAudioListener implements View.OnClickListener {
    private final RecordAudioActivity activity;

    SaveAudioListener(RecordAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.savePopup.dismiss();
        String base = activity.pcmPath.substring(0, activity.pcmPath.length() - ".pcm".length());
        File audioFile = new File(base + ".mp3");
        DraftVoice draft = new DraftVoice();
        draft.setVoiceName(new File(base).getName());
        draft.setVoicePath(audioFile.getPath());
        draft.setVoiceLength((int) (activity.elapsedMillis / 1000));
        draft.setVoiceSize((int) audioFile.length());
        draft.setReleaseTime(System.currentTimeMillis());
        draft.setUpdateTime(System.currentTimeMillis());
        draft.setOwnerId(AppApplication.currentUser.getUserId());
        draft.setSyncState(0);
        new DraftVoiceDao(activity).insertDraftVoice(draft);
        ToastUtil.show(activity, "已保存到草稿箱");
        activity.finish();
        activity.overridePendingTransition(R.anim.activitychange_enter, R.anim.activitychange_exit);
    }
}
