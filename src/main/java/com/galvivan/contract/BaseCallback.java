/*
 * Extended by several Presenter interfaces, adding an onStart() method to each.
 */
package com.galvivan.contract;

public interface BaseCallback {

    void onStart();
}
