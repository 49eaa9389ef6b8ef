/*
 * Callback contract between the four section models and the find presenter: one success method per
 * section, carrying that section's list and whether it came from cache, and one failure method per
 * section, carrying an int code.
 */
package com.galvivan.presenters.find;

import com.galvivan.bean.Banner;
import com.galvivan.bean.FindMoreType;
import com.galvivan.bean.TopicList;
import com.galvivan.bean.Users;

import java.util.List;

public interface FindingFragmentFindInterface {

    void successDataFromHttpSocketOne(List<Banner> mList, boolean isCache);

    void successDataFromHttpSocketTwo(List<TopicList> mList, boolean isCache);

    void successDataFromHttpSocketThree(List<FindMoreType> findmore, boolean isCache);

    void successDataFromHttpSocketFour(List<Users> mList, boolean isCache);

    void requestFailureOne(int code);

    void requestFailureTwo(int code);

    void requestFailureThree(int code);

    void requestFailureFour(int code);


}
