package com.galvivan.bean;

/**
 * Posted when counts or the device state of the owner change; type says which (1 device, 2
 * friends, 4/5 fans, 9 new fans).
 */
public class UpdateEvent {

    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
