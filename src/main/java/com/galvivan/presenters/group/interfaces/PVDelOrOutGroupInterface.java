/*
 * Three-state callback: loading, success carrying no data, or failure with a message.
 */
package com.galvivan.presenters.group.interfaces;

public interface PVDelOrOutGroupInterface {

    void loading();

    void success();

    void failed(String message);

}
