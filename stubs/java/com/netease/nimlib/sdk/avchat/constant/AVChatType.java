// Stand-in for NetEase NIM AVChatType.
package com.netease.nimlib.sdk.avchat.constant;

public enum AVChatType {
    /**
     * NIM also defines AUDIO.
     */
    VIDEO(2);

    private final int value;

    AVChatType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
