package com.galvivan.presenters;

/**
 * Success and failure each come as a code form and a user name plus id form.
 */
public interface ActionCallback {
    public void onSuccess(int eventId);

    public void onSuccess(String userName, Long id);

    public void onFailure(int errCode);

    public void onFailure(String userName, Long id);

}
