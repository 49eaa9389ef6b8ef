package com.galvivan.db;

import java.io.Serializable;

/**
 * The free-data subscription of a phone number, as kept in "freeflow": its type, the phone, the
 * subscription state (1 active, 2 cancelled) and when it runs out.
 */
public class FreeFlowMessage implements Serializable {
    private int type;
    private String cellPhone;
    private int state;
    private String duetime;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCellPhone() {
        return cellPhone;
    }

    public String getPhone() {
        return cellPhone;
    }

    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public int getState() {
        return state;
    }

    public int getStatus() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getDuetime() {
        return duetime;
    }

    public void setDuetime(String duetime) {
        this.duetime = duetime;
    }
}
