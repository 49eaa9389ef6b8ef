/*
 * Reports a granted permission with its request code, or a failure event id.
 */
package com.galvivan.presenters;

/**
 * Description :权限
 */
public interface PermissionCallback {

    public void setPermissionSuccess(Long requestCode, String permission);

    public void setPermissionFail(int eventId);
}
