/*
 * Callback contract for five separate result channels, numbered One to Five. Each channel is typed
 * to its own list: BannerItem, Notice, Feed, UserInfo and LiveInfo. Every success method also
 * passes a boolean. The first four channels each have a matching failure method that takes an int,
 * while channel Five has none.
 */
package com.galvivan.presenters.activity;

import com.galvivan.entity.BannerItem;
import com.galvivan.bean.Feed;
import com.galvivan.entity.LiveInfo;
import com.galvivan.entity.Notice;
import com.galvivan.entity.UserInfo;

import java.util.List;

public interface MultiSourceCallback {
    void requestFailureOne(int Position);
    void successDataFromHttpSocketOne(List<BannerItem> data, boolean ts);
    void requestFailureTwo(int Position);
    void successDataFromHttpSocketTwo(List<Notice> data, boolean ts);
    void requestFailureThree(int Position);
    void successDataFromHttpSocketThree(List<Feed> data, boolean ts);
    void requestFailureFour(int Position);
    void successDataFromHttpSocketFour(List<UserInfo> data, boolean ts);
    void successDataFromHttpSocketFive(List<LiveInfo> data, boolean ts);
}
