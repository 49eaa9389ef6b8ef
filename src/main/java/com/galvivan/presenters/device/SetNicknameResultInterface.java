/*
 * Callback for a nickname change: loading, success with the nickname, or a failure code.
 */
package com.galvivan.presenters.device;

public interface SetNicknameResultInterface {
    public void loading();
    public void success(String nickname);
    public void failed(int code);
}
