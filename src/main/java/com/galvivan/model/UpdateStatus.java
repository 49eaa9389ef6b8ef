package com.galvivan.model;

/**
 * Posted by the update service while it downloads a new version: the state, progress, error
 * message and the APK path.
 */
public class UpdateStatus {

    private int state;
    private int progress;
    private String errorMsg;
    private String apkPath;

    public void setState(int state) {
        this.state = state;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setApkPath(String apkPath) {
        this.apkPath = apkPath;
    }

    public int getType() {
        return state;
    }

    public int getProgress() {
        return progress;
    }

    public String getMessage() {
        return errorMsg;
    }

    public String getFilePath() {
        return apkPath;
    }
}
