/*
 * Carries one sync update: a type code, the draft it concerns, a text message and a progress
 * value. The setters are independent, so nothing ties the chosen type to which other fields are
 * filled.
 */
package com.galvivan.bean;

public class SyncMessage {

    /**
     * Values for msgType; a new object holds 0, which matches none of them until setMsgType runs.
     */
    public static final int SYNC_SUCCESS = 700;
    public static final int SYNC_FAILURE = 701;
    public static final int SYNC_PROGRESS = 702;

    private DraftVoice draftVoice;
    private int msgType;
    private String msg;
    private int syncProgress;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public DraftVoice getDraftVoice() {
        return draftVoice;
    }

    public void setDraftVoice(DraftVoice draftVoice) {
        this.draftVoice = draftVoice;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getSyncProgress() {
        return syncProgress;
    }

    public void setSyncProgress(int syncProgress) {
        this.syncProgress = syncProgress;
    }
}
