package com.galvivan.presenters;

/**
 * onStatus reports either an event id, or a user id with a user name.
 */
public interface StatusCallback {
    public void onStatus(int eventId);

    public void onStatus(long id, String userName);
}
