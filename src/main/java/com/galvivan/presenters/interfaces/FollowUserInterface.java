/*
 * getFollowData takes a type and page number; results arrive through four numbered success
 * callbacks, each with a success flag, carrying Banner, TopicList, FindMoreType and Users lists,
 * and four failure callbacks numbered to match.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.bean.Banner;
import com.galvivan.bean.FindMoreType;
import com.galvivan.bean.TopicList;
import com.galvivan.bean.Users;

import java.util.List;

public interface FollowUserInterface {

    void getFollowData(int type, int page);

    /* 获取轮播图的数据 */
    void successDataFromHttpSocketOne(List<Banner> list, boolean isSuccess);

    /* 获取话题的数据 */
    void successDataFromHttpSocketTwo(List<TopicList> list, boolean isSuccess);

    /* 获取发现更多分类的数据 */
    void successDataFromHttpSocketThree(List<FindMoreType> list, boolean isSuccess);

    /* 获取推荐用户的数据 */
    void successDataFromHttpSocketFour(List<Users> list, boolean isSuccess);

    void requestFailureOne(int code);

    void requestFailureTwo(int code);

    void requestFailureThree(int code);

    void requestFailureFour(int code);

}
