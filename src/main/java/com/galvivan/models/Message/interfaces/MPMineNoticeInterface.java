/*
 * Callback for a request that returns MineNotice items: loading, success with the list, or a
 * failure code.
 */
package com.galvivan.models.Message.interfaces;

import com.galvivan.bean.MineNotice;

import java.util.List;

public interface MPMineNoticeInterface {
	void loading();

	void success(List<MineNotice> objVoice);

	void failed(int respCode);

}
