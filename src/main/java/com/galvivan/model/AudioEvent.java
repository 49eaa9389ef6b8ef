package com.galvivan.model;

import com.galvivan.entity.Applicant;

/**
 * Posted by the sync service while it uploads a draft: the step (type), a message, the progress
 * and the draft.
 */
public class AudioEvent {

    private int type;
    private String message;
    private int progress;
    private Applicant draft;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public Applicant getDraft() {
        return draft;
    }

    public void setDraftVoice(Applicant draft) {
        this.draft = draft;
    }
}
