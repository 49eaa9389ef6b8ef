/*
 * Callback that receives a list of albums with their count, or a failure code.
 */
package com.galvivan.presenters.device;

import com.galvivan.entity.Album;

import java.util.List;

public interface LocalAlbumListInterface {
	/**
	 * 获取相册列表数据
	 */
	public void getLocalAlbumList(List<Album> albumList,Long count);

	public void requestFail(int code);
}
