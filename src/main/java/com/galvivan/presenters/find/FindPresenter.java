/*
 * Fans out one screen load to four cache-backed section models and relays each model's result or
 * failure to a single view callback. The constructor builds the four models with this presenter as
 * their listener, so each model reports back through the matching One/Two/Three/Four method. That
 * method forwards the list unchanged, with its isCache flag, to followUserInterface.
 * getDataFromHttp starts all four loads, and each section reports through its own callback, so the
 * view should handle sections separately. Follow requests go through a separate UserFollowModel
 * that answers only on the caller's callback.
 */
package com.galvivan.presenters.find;

import android.content.Context;

import com.galvivan.bean.Banner;
import com.galvivan.bean.FindMoreType;
import com.galvivan.bean.TopicList;
import com.galvivan.bean.Users;
import com.galvivan.models.Find.FindFourCaheModel;
import com.galvivan.models.Find.FindOneCacheModel;
import com.galvivan.models.Find.FindThreeCacheModel;
import com.galvivan.models.Find.FindTwoCacheModel;
import com.galvivan.models.UserFollowModel;
import com.galvivan.presenters.BasePresenter;
import com.galvivan.presenters.interfaces.FollowUserInterface;

import java.util.List;

public class FindPresenter extends BasePresenter implements FindingFragmentFindInterface {

    /**
     * Receives every section result and failure; set once in the constructor.
     */
    private FollowUserInterface followUserInterface;

    private FindOneCacheModel oneModel;

    private FindTwoCacheModel twoModel;

    private FindThreeCacheModel threeModel;

    private FindFourCaheModel fourModel;

    private UserFollowModel userFollowModel;


    /**
     * The models are created eagerly, so each is bound to this presenter before any load call can
     * reach it.
     */
    public FindPresenter(FollowUserInterface followUserInterface, Context context) {
        this.followUserInterface = followUserInterface;
        oneModel = new FindOneCacheModel(this, context);
        twoModel = new FindTwoCacheModel(this, context);
        threeModel = new FindThreeCacheModel(this, context);
        fourModel = new FindFourCaheModel(this, context);
        userFollowModel=new UserFollowModel(context);
    }
    /**
     * Bypasses the view interface: the outcome goes only to the supplied callback.
     */
    public void setFollowUser(long userId,Users user,UserFollowModel.FollowCallback callback){
        userFollowModel.follow(userId,user,callback);
    }

    /**
     * Only lastReqTime reaches the fourth and second models, and page/perPage only the second; the
     * first and third load without arguments.
     */
    public void getDataFromHttp(int lastReqTime, int page, int perPage) {
        oneModel.loadCache();//加载缓存
        fourModel.loadCache(lastReqTime);
        twoModel.loadCache(lastReqTime, page, perPage);
        threeModel.loadCache();

    }

    @Override
    public void destroy() {

    }

    /**
     * isCache is passed through so the view can tell cached data from a fresh response.
     */
    @Override
    public void successDataFromHttpSocketOne(List<Banner> piclist, boolean isCache) {
        followUserInterface.successDataFromHttpSocketOne(piclist, isCache);
    }

    @Override
    public void successDataFromHttpSocketTwo(List<TopicList> mList, boolean isCache) {
        followUserInterface.successDataFromHttpSocketTwo(mList, isCache);
    }

    @Override
    public void successDataFromHttpSocketThree(List<FindMoreType> findmore, boolean isCache) {
        followUserInterface.successDataFromHttpSocketThree(findmore, isCache);
    }

    @Override
    public void successDataFromHttpSocketFour(List<Users> mList, boolean isCache) {
        followUserInterface.successDataFromHttpSocketFour(mList, isCache);
    }

    /**
     * Failure codes are forwarded as they are, one method per section, so one failing section does
     * not stop the others' callbacks.
     */
    @Override
    public void requestFailureOne(int code) {
        followUserInterface.requestFailureOne(code);
    }

    @Override
    public void requestFailureTwo(int code) {
        followUserInterface.requestFailureTwo(code);
    }

    @Override
    public void requestFailureThree(int code) {
        followUserInterface.requestFailureThree(code);
    }

    @Override
    public void requestFailureFour(int code) {
        followUserInterface.requestFailureFour(code);
    }

}
