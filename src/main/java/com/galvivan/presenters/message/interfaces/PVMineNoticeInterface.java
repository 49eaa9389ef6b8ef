/*
 * View callback for mine-notice loads, with loading, success-with-list and failure-reason
 * notifications.
 */
package com.galvivan.presenters.message.interfaces;

import com.galvivan.bean.MineNotice;

import java.util.List;

public interface PVMineNoticeInterface {

    void loading();

    void success(List<MineNotice> mineNoticeList);

    void failed(String reason);

}
