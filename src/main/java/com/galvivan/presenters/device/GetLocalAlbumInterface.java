/*
 * Receives a list of albums with a last id, or a failure code.
 */
package com.galvivan.presenters.device;

import com.galvivan.entity.Album;

import java.util.List;

public interface GetLocalAlbumInterface {
    void getLocalAlbumList(List<Album> list, Long lastId);

    void requestFail(int failCode);
}
