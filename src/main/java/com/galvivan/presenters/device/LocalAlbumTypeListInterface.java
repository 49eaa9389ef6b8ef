/*
 * Callback that receives album types with their total, which comes before the list here, or a
 * failure code.
 */
package com.galvivan.presenters.device;

import com.galvivan.bean.AlbumType;

import java.util.List;

public interface LocalAlbumTypeListInterface {

	/**
	 * 获取相册列表数据
	 */
	public void getLocalAlbumTypeList(Long total,List<AlbumType> list);

	public void LocalAlbumTypeFail(int code);
}
