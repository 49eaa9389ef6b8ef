/*
 * Receives a Long and a message on success, or an int on failure.
 */
package com.galvivan.presenters.device;

public interface DownLocalAlbumInterface {
    void downLocalAlbumSucess(Long object ,String msg);

    void downLocalAlbumFail(int msg);
}
