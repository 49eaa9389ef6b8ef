package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.bean.MainFriendVoice;
import com.galvivan.models.audios.MainPageHomeFriendVoiceModel;
import com.galvivan.models.audios.OnFriendVoiceListInterface;

public class MainPageHomeFriendVoicePresenter{

    private MainPageHomeFriendVoiceModel model;

    public MainPageHomeFriendVoicePresenter(Context context) {
        super();
        model = new MainPageHomeFriendVoiceModel(context);
    }

    /**
     * Pages hold 20 items. Each model callback is passed straight through to the given interface.
     */
    public void getFriendVoiceList( long id, int page, final PVFriendVoiceInterface friendVoiceInterface) {
        int pageSize = 20;
        model.getFriendVoiceList( id, page,pageSize, new OnFriendVoiceListInterface() {
            @Override
            public void loading() {
                friendVoiceInterface.loading();
            }
            @Override
            public void success(MainFriendVoice friendVoice) {
                friendVoiceInterface.success(friendVoice);
            }

            @Override
            public void failed(String result) {
                friendVoiceInterface.failed(result);
            }
        });
    }

    /**
     * Same request with no callback from this presenter; how results are delivered is left to the
     * model.
     */
    public void getFriendVoiceList( long id, int page) {
        int pageSize = 20;
        model.getFriendVoiceList( id, page,pageSize);
    }
    /**
     * The two overloads name the like target by group id or by serial number. position is passed
     * through to the model unchanged.
     */
    public void doLikeState(long groupId, long userId, long voiceId, int state, int position){
        model.doLikeState(groupId,userId,voiceId,state,position);
    }

    public void doLikeState(String serialNum, long userId, long voiceId, int state, int position){
        model.doLikeState(serialNum,userId,voiceId,state,position);
    }
}
