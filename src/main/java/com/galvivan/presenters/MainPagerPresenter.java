package com.galvivan.presenters;

import android.content.Context;
import android.os.Handler;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.AlbumAdapterItem;
import com.galvivan.bean.UpdateRedDot;
import com.galvivan.models.Message.FriendIsAgreeModel;
import com.galvivan.models.Message.MineNoticeModel;
import com.galvivan.models.Message.RadioNoticeModel;
import com.galvivan.models.Message.SystemNoticeModel;
import com.galvivan.models.albums.TrendsFragmentSubscribeModel;
import com.galvivan.models.group.MyGroupListModel;
import com.galvivan.models.privateletter.NoticeCountMode;
import com.galvivan.presenters.activity.StateCallback;
import com.galvivan.presenters.interfaces.NewsNoticeInterface;
import com.galvivan.presenters.interfaces.TrendsFragmentInterface;
import com.galvivan.util.BasicUtil;
import com.ypy.eventbus.EventBus;

import java.util.List;

/**
 * Fetches unread notices and red-dot state for the main pager. It is also the callback for the
 * notice and trends models.
 */
public class MainPagerPresenter implements NewsNoticeInterface, TrendsFragmentInterface, StateCallback {

    private NoticeCountMode noticeCountMode;
    private FriendIsAgreeModel mModel;
    private MineNoticeModel noticeModel;
    private SystemNoticeModel systemNoticeModel;
    private RadioNoticeModel radioNoticeModel;
    private MyGroupListModel myGroupListModel;
    private TrendsFragmentSubscribeModel trendsFragmentSubscribeModel;

    private Context mContext;


    public static MainPagerPresenter instance;

    public MainPagerPresenter(Context context){
        super();
        this.mContext = context;
        noticeCountMode = new NoticeCountMode();
        mModel = new FriendIsAgreeModel(this);

        noticeModel = new MineNoticeModel(mContext, this);
        systemNoticeModel = new SystemNoticeModel(this);
        radioNoticeModel = new RadioNoticeModel(this);
        myGroupListModel = new MyGroupListModel(mContext);
        trendsFragmentSubscribeModel = new TrendsFragmentSubscribeModel(this,mContext);
    }


    public void saveNoticeUnreadCount() {
        noticeCountMode.saveNoticeUnreadCount();
    }


    /**
     * Cached unread counts are read and the red dot is refreshed at once. The network requests
     * start 1000 ms later on a Handler of the calling thread, which therefore needs a Looper.
     * AppApplication.consumer must still be set when the delayed task runs.
     */
    public void loadDataFromSocket(){
        noticeCountMode.getNoticeUnreadCount();
        EventBus.getDefault().post(new UpdateRedDot("MainPagerActivity"));

        new Handler().postDelayed(new Runnable() {
            public void run() {
                myGroupListModel.getHwGroupList(AppApplication.consumer.getUserId());
                mModel.loadDataFromSocket();
                noticeModel.pullNotices();
                systemNoticeModel.loadDataFromSocket();
                radioNoticeModel.pullRadioNotices();
                myGroupListModel.getGroupListForRed(AppApplication.consumer.getUserId());
                trendsFragmentSubscribeModel.getAlbumListForRed(AppApplication.consumer.getUserId());
            }

        }, 1000);
    }

    public void updateHwgroupList(){
        myGroupListModel.getHwGroupList(AppApplication.consumer.getUserId());
    }

    @Override
    public void successDataFromHttpSocket(int type,boolean isNews) {
        // Type 1 increments a counter, so repeated new-friend events add up. Types 2 to 4 only set
        // their flag to 1. Any other type posts nothing, and isNews is not read.
        if (type == 1) {
            BasicUtil.message_new_friend_has_dynamic++;
            EventBus.getDefault().post(new UpdateRedDot("MainPagerActivity"));
        }else if(type == 2) {
            BasicUtil.message_related_to_me_has_dynamic = 1;
            EventBus.getDefault().post(new UpdateRedDot("MainPagerActivity"));
        }else if(type == 3){
            BasicUtil.message_notification_has_dynamic = 1;
            EventBus.getDefault().post(new UpdateRedDot("MainPagerActivity"));
        }else if(type == 4){
            BasicUtil.message_radio_has_dynamic = 1;
            EventBus.getDefault().post(new UpdateRedDot("MainPagerActivity"));
        }
    }

    /**
     * The notice models report new notices here with the same type codes (2 mine, 4 radio).
     */
    @Override
    public void onStateChanged(int state, boolean ok) {
        successDataFromHttpSocket(state, ok);
    }

    /**
     * Album lists and their failures are ignored by this presenter.
     */
    @Override
    public void successDataFromSocketAndHttp(List<AlbumAdapterItem> subscriptions, List<AlbumAdapterItem> recommendAlbums) {

    }

    @Override
    public void failDataFromSocketAndHttp(int code) {

    }

}
