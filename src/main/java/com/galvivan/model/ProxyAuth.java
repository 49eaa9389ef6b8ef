/*
 * Exposes four string values through getters only. Nothing in this class assigns them, so each
 * returns null unless set by means outside these methods.
 */
package com.galvivan.model;

/**
 * The operator's proxy credentials of the free-data service.
 */
public class ProxyAuth {

    private String spid;
    private String callingLineId;
    private String timestamp;
    private String token;

    public String getSpid() {
        return spid;
    }

    public String getCallingLineId() {
        return callingLineId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }
}
