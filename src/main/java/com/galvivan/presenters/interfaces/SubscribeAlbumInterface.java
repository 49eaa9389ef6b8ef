/*
 * Single call taking a load status and a cancel id string.
 */
package com.galvivan.presenters.interfaces;

public interface SubscribeAlbumInterface {

    void getSubscribeData(int loadStatus, String cancelId);

}
