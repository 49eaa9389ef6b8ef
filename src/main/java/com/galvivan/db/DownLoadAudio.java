package com.galvivan.db;

import com.galvivan.bean.Audio;

/**
 * One row of "downloadaudio": the voice, where its file is saved, how many of its bytes are
 * downloaded and whether it finished (state 1) or is still downloading (state 0).
 */
public class DownLoadAudio {
    private Audio audio;
    private long downtime;
    private long totalSize;
    private long finishDown;
    private int state;
    private String savePath;

    public Audio getAudio() {
        return audio;
    }

    public void setAudio(Audio audio) {
        this.audio = audio;
    }

    public long getDowntime() {
        return downtime;
    }

    public void setDowntime(long downtime) {
        this.downtime = downtime;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getFinishDown() {
        return finishDown;
    }

    public void setFinishDown(long finishDown) {
        this.finishDown = finishDown;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
