/*
 * Single callback carrying an int id and a success flag.
 */
package com.galvivan.presenters.interfaces;

/* 查看最新通知后的刷新 */
public interface NewsNoticeInterface {

    void successDataFromHttpSocket(int id, boolean isSuccess);

}
