package com.galvivan.bean;

/**
 * Posted when the device reports that one of its lists changed: the device's serial number, the
 * change (status, also read as state, action and type) and the list's relation type (also read as
 * voice type and action type).
 */
public class DeviceDownloadEvent {

    private String serialNum;
    private long status;
    private Long relType;

    public String getSerialNum() {
        return serialNum;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }

    public long getStatus() {
        return status;
    }

    public long getState() {
        return status;
    }

    public long getAction() {
        return status;
    }

    public long getType() {
        return status;
    }

    public void setStatus(long status) {
        this.status = status;
    }

    public Long getVoiceType() {
        return relType;
    }

    public Long getActionType() {
        return relType;
    }

    public void setRelType(Long relType) {
        this.relType = relType;
    }
}
