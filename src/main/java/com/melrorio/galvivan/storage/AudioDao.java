package com.melrorio.galvivan.storage;

import android.content.Context;

import com.galvivan.db.DownLoadAudio;
import com.galvivan.db.DownLoadAudioDao;

import java.util.Map;

/**
 * The older screens' store of downloaded audio. The rows live in the app's download table, read
 * through DownLoadAudioDao.
 */
public class AudioDao {
    private DownLoadAudioDao downLoadAudioDao;

    public AudioDao(Context context) {
        downLoadAudioDao = new DownLoadAudioDao(context);
    }

    /**
     * Every downloaded or downloading audio, keyed by its audio id.
     */
    public Map<Long, DownLoadAudio> getDownloadedIds() {
        return downLoadAudioDao.getAllDownLoadAudio();
    }
}
