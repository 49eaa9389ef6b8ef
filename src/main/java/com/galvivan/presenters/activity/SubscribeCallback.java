/*
 * Single method that takes an int position and a string named isClick.
 */
package com.galvivan.presenters.activity;

public interface SubscribeCallback {
    void getSubscribeData(int Position, String isClick);
}
