/*
 * Holds a device's serial number, nickname, description and picture for its info page; the serial
 * number can only be read here, while the other three have setters that store values unchanged.
 */
package com.galvivan.beans;

/**
 * A device as its info page edits it.
 */
public class HardwareInfo {

    private String serialNum;
    private String nickName;
    private String description;
    private String devicePic;

    public String getSerialNum() {
        return serialNum;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDevicePic() {
        return devicePic;
    }

    public void setDevicePic(String devicePic) {
        this.devicePic = devicePic;
    }
}
