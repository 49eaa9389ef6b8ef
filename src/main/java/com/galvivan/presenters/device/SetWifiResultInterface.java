/*
 * Callback for Wi-Fi setup: loading, a result string, an error string and a registration state
 * code.
 */
package com.galvivan.presenters.device;

public interface SetWifiResultInterface {
    public void loading();

    public void success(String result);

    public void failed(String error);

    void notifyRegisterState(int state);
}
