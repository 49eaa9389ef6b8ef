/*
 * Runs a background polling loop that reads a 32-bit update flag word from the stored account,
 * takes the bit named by leadZeros, clears it in the store, and asks the handler to run the
 * matching refresh after a delay that grows with each dispatch. The handler maps each message code
 * to one model load. That load's callbacks either post an UpdateFlagEvent through notifySuccess,
 * or, through notifyFailure, set the bit again after five seconds so a later pass retries it.
 * flagLock serializes the loop's read-and-clear with notifyFailure's read-and-set so neither
 * overwrites the other. startUpdating begins the loop, and setting running to false ends it.
 */
package com.galvivan.models;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import de.greenrobot.event.EventBus;
import com.galvivan.entity.AudioItem;
import com.galvivan.bean.ConversationItem;
import com.galvivan.bean.DeviceInfo;
import com.galvivan.entity.FavoriteEntity;
import com.galvivan.entity.FeedPage;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.entity.UpdateFlagEvent;
import com.galvivan.bean.PrivateMessage;
import com.galvivan.entity.UserInfo;
import com.galvivan.bean.UserInfo2;
import com.galvivan.entity.Album;
import com.galvivan.bean.Article;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.AnswerContract;
import com.galvivan.contract.ExamContract;
import com.galvivan.contract.HistoryContract;
import com.galvivan.contract.LessonContract;
import com.galvivan.db.AccountDao;
import com.galvivan.db.FollowDatabase;
import com.galvivan.db.PublishedVoiceDao;
import com.galvivan.db.FavoriteVoiceRecordDao;
import com.galvivan.library.nativelibs.LeadZeros;
import com.galvivan.models.Message.FriendRequestModel;
import com.galvivan.models.Message.MessageSyncHelper;
import com.galvivan.models.Message.MineNoticeModel;
import com.galvivan.models.Message.RadioNoticeModel;
import com.galvivan.models.account2.UserInfoLoader;
import com.galvivan.models.albums.AlbumOrderSync;
import com.galvivan.models.albums.SubscriptionFeed;
import com.galvivan.models.albums.VoiceOrderSync;
import com.galvivan.models.device.GetDeviceStateModel;
import com.galvivan.models.device.HwGroupDiscussModel;
import com.galvivan.models.device.HwGroupMemberModel;
import com.galvivan.models.device.HwGroupVoiceListModel;
import com.galvivan.models.feed.FeedCallback;
import com.galvivan.models.feed.FriendVoiceModel;
import com.galvivan.models.group.DiscussLoader;
import com.galvivan.models.group.GroupListModel;
import com.galvivan.models.group.GroupMemberManager;
import com.galvivan.models.group.GroupVoiceRepository;
import com.galvivan.models.callback.ListResultCallback;
import com.galvivan.models.callback.ListStatusCallback;
import com.galvivan.models.callback.MessageListCallback;
import com.galvivan.models.callback.PagedListCallback;
import com.galvivan.models.live.LiveUserListModel;
import com.galvivan.models.my.FansListModel;
import com.galvivan.models.my.FavoriteVoiceModel;
import com.galvivan.models.my.FavoritesModel;
import com.galvivan.models.my.FollowingListModel;
import com.galvivan.models.my.VoiceListPresenter;
import com.galvivan.models.privateletter.PrivateLetterCallback;
import com.galvivan.models.privateletter.PrivateLetterPushModel;
import com.galvivan.presenters.ResultCallback;
import com.galvivan.presenters.activity.DualListCallback;
import com.galvivan.presenters.activity.LoadCallback;
import com.galvivan.presenters.activity.QueryCallbacks;
import com.galvivan.presenters.activity.SyncCallbacks;
import com.galvivan.presenters.device.DeviceStateInterface;
import com.galvivan.presenters.group.ActionCallback;
import com.galvivan.util.AppConfig;
import com.galvivan.util.ModelFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class UpdateFlagsManager {

    /**
     * Static, so it is shared by all instances; setting it false ends the loop at its next check,
     * which after an idle pass comes up to 12 seconds later.
     */
    public static volatile boolean running;
    /**
     * Guards each read, change and write of the stored flag word.
     */
    private static final ReentrantLock flagLock=new ReentrantLock();
    /**
     * Working copy of the flag word. The polling thread reloads it from the store on each pass.
     * notifyFailure sets a bit in the stored value it reloads under flagLock.
     */
    private int flags;
    /**
     * Context given to every model the handler creates, except the flag store, which uses the
     * application context.
     */
    private Context context;
    /**
     * Assigned only in startUpdating, so startUpdating has to run before any handler case reaches
     * notifyFailure.
     */
    private AccountDao flagStore;
    /**
     * Code of the flag being dispatched; the bit it names is 31 - leadZeros, so code 0 is the sign
     * bit and code 31 is bit 0.
     */
    public int leadZeros;
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this manager, and handleMessage runs on that thread, not on the polling thread.
     */
    public Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // msg.what is the flag code; the loop only sends 0 to 31, and each of those values has
            // a case. Each case starts one asynchronous load whose callbacks call notifySuccess or
            // notifyFailure; a code whose load never reaches either leaves its bit cleared until
            // something sets it again.
            switch (msg.what){

                case 0:
                    // UserInfoLoader reports through an ActionCallback, so here showLoading is
                    // taken as success and hideLoading as failure.
                    new UserInfoLoader(context,new ActionCallback() {
                        @Override
                        public void showLoading() {
                            notifySuccess(0,0);
                        }

                        @Override
                        public void hideLoading() {
                            notifyFailure(0);
                        }
                    }).loadAll();
                    break;
                case 1:
                    new GetDeviceStateModel(context, new DeviceStateInterface() {
                        @Override
                        public void loadDeviceListInfo(List<DeviceInfo> list) {
                            notifySuccess(1,0);
                        }

                        @Override
                        public void failed(int status) {
                            notifyFailure(1);
                        }
                    }).initDeviceStateInfo(AppApplication.account.getUserId());
                    break;
                case 2:
                    // Code 2 loads the first page of 20 and counts the onSuccess carrying total as
                    // done; onForSearchSuccess and updateSuccess are ignored.
                    ModelFactory.createMyDraftModel(context).loadLessons(AppApplication.account.getUserId(), 1,20, new LessonContract.Callback() {
                        @Override
                        public void onLoading() {

                        }

                        @Override
                        public void onSuccess(int total, long startPos, long endPos, ArrayList<UserInfo> holder, boolean b) {
                            notifySuccess(2,total);
                        }

                        @Override
                        public void onForSearchSuccess(ArrayList<UserInfo> list) {

                        }

                        @Override
                        public void updateSuccess() {

                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            notifyFailure(2);
                        }
                    });
                    break;
                case 3:
                    VoiceListPresenter model3=new VoiceListPresenter(context,new PublishedVoiceDao(context));
                    // For code 3 the done signal is updateSuccess; an onSuccess on its own posts
                    // no event and does not re-set the bit.
                    model3.loadExamPage(AppApplication.account.getUserId(),1 , 20, new ExamContract.Callback() {
                        @Override
                        public void onLoading() {

                        }

                        @Override
                        public void onSuccess(int total, long startPos, long endPos, ArrayList<AudioItem> holder, boolean b) {

                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            notifyFailure(3);
                        }

                        @Override
                        public void updateSuccess() {
                            notifySuccess(3,0);
                        }
                    });
                    break;
                case 4:
                    FansListModel model4=new FansListModel(context);
                    // Codes 4 and 5 both use FansListModel, through refreshFollowers and
                    // searchLessons, and both count updateSuccess as done.
                    model4.refreshFollowers(1, 20,new LessonContract.Callback() {
                        @Override
                        public void onLoading() {

                        }

                        @Override
                        public void onSuccess(int total, long startPos, long endPos, ArrayList<UserInfo> holder, boolean b) {

                        }

                        @Override
                        public void onForSearchSuccess(ArrayList<UserInfo> list) {

                        }

                        @Override
                        public void updateSuccess() {
                            notifySuccess(4,0);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            notifyFailure(4);
                        }
                    });
                    break;
                case 5:
                    FansListModel model5=new FansListModel(context);
                    model5.searchLessons(AppApplication.account.getUserId(), 1,20,new LessonContract.Callback() {
                        @Override
                        public void onLoading() {

                        }

                        @Override
                        public void onSuccess(int total, long startPos, long endPos, ArrayList<UserInfo> holder, boolean b) {

                        }

                        @Override
                        public void onForSearchSuccess(ArrayList<UserInfo> list) {

                        }

                        @Override
                        public void updateSuccess() {
                            notifySuccess(5,0);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            notifyFailure(5);
                        }
                    });
                    break;
                case 6:
                    FollowingListModel model6=new FollowingListModel(context,new FollowDatabase(context));
                    // Code 6 uses onSuccess, like code 2, and passes its total on.
                    model6.loadLessons(AppApplication.account.getUserId(), 1, 20,new LessonContract.Callback() {
                        @Override
                        public void onLoading() {

                        }

                        @Override
                        public void onSuccess(int total, long startPos, long endPos, ArrayList<UserInfo> holder, boolean b) {
                            notifySuccess(6,total);
                        }

                        @Override
                        public void onForSearchSuccess(ArrayList<UserInfo> list) {

                        }

                        @Override
                        public void updateSuccess() {

                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            notifyFailure(6);
                        }
                    });
                    break;
                case 7:
                    VoiceOrderSync model7=new VoiceOrderSync(context);
                    // HistoryContract.Callback has only showHistory here, so code 7 never calls
                    // notifyFailure, and a failed load does not re-set its bit, bit 24.
                    model7.loadHistory(AppApplication.account.getUserId(), new HistoryContract.Callback() {
                        @Override
                        public void showHistory(List<AudioItem> audios) {
                            notifySuccess(7,0);
                        }
                    });
                    break;
                case 8:
                    AlbumOrderSync model8=new AlbumOrderSync(context);
                    // As with code 7, only success is reported; a failed load of code 8 leaves bit
                    // 23 cleared.
                    model8.onAddedWith(AppApplication.account.getUserId(), new AnswerContract.Callback() {
                        @Override
                        public void showAnswers(List<Album> albums) {
                            notifySuccess(8,0);
                        }
                    });
                    break;
                case 9:
                    // Code 9 makes no request: it sets AppConfig.refreshFlag to 1 and reports
                    // success at once.
                    AppConfig.refreshFlag=1;
                    notifySuccess(9,0);
                    break;
                case 10:
                // Codes 10 and 15 fall through to the same group list reload.
                case 15:
                    GroupListModel model10=new GroupListModel(context);
                    model10.loadGroups(AppApplication.account.getUserId(), 1, 20, true, new MessageListCallback() {
                        @Override
                        public void onListLoaded(List<GroupInfo> list) {

                        }

                        @Override
                        public void onListAppended(List<GroupInfo> list) {

                        }

                        @Override
                        public void onCleared() {
                            // Of the four MessageListCallback methods, onCleared is taken as
                            // success and showMessage as failure; the list callbacks are ignored.
                            notifySuccess(10,0);
                        }

                        @Override
                        public void showMessage(String message, int msgType) {
                            notifyFailure(10);
                        }
                    });
                    break;
                case 11:
                    HwGroupVoiceListModel model11=new HwGroupVoiceListModel(context);
                    // Codes 11 and 12 share HwGroupVoiceListModel, calling groupVoiceChg and
                    // groupVoiceNew respectively.
                    model11.groupVoiceChg(AppApplication.account.getUserId(), new PagedListCallback() {
                        @Override
                        public void loading() {

                        }

                        @Override
                        public void success(List<AudioItem> list, long startId, int totalPage) {
                            notifySuccess(11,0);
                        }

                        @Override
                        public void failed(String msg) {
                            notifyFailure(11);
                        }
                    });
                    break;
                case 12:
                    HwGroupVoiceListModel model12=new HwGroupVoiceListModel(context);
                    model12.groupVoiceNew(AppApplication.account.getUserId(), new PagedListCallback() {
                        @Override
                        public void loading() {

                        }

                        @Override
                        public void success(List<AudioItem> list, long startId, int totalPage) {
                            notifySuccess(12,0);
                        }

                        @Override
                        public void failed(String msg) {
                            notifyFailure(12);
                        }
                    });
                    break;
                case 13:
                    HwGroupDiscussModel model13=new HwGroupDiscussModel(context);
                    // Code 13 counts any success call as done, whatever the message list holds.
                    model13.groupDiscussUpdate(AppApplication.account.getUserId()
                            , new ListResultCallback() {
                                @Override
                                public void loading() {

                                }

                                @Override
                                public void success(List<PrivateMessage> privateMessages) {
                                    notifySuccess(13,0);
                                }

                                @Override
                                public void failed(String msg) {
                                    notifyFailure(13);
                                }
                            });
                    break;
                case 14:
                    HwGroupMemberModel model14=new HwGroupMemberModel(context);
                    model14.groupMembersUptate(AppApplication.account.getUserId(), new ListStatusCallback() {
                        @Override
                        public void loading() {

                        }

                        @Override
                        public void success(List<GroupMember> list) {
                            notifySuccess(14,0);
                        }

                        @Override
                        public void failed(int state) {
                            notifyFailure(14);
                        }
                    });
                    break;
                case 16:
                    GroupVoiceRepository model16=new GroupVoiceRepository(context);
                    // Codes 16 and 17 share GroupVoiceRepository, calling updateVoices and
                    // loadNewVoices respectively.
                    model16.updateVoices(AppApplication.account.getUserId(),
                            new PagedListCallback() {
                                @Override
                                public void loading() {

                                }

                                @Override
                                public void success(List<AudioItem> list, long startId, int totalPage) {
                                    notifySuccess(16,0);
                                }

                                @Override
                                public void failed(String msg) {
                                    notifyFailure(16);
                                }
                            });
                    break;
                case 17:
                    GroupVoiceRepository model17=new GroupVoiceRepository(context);
                    model17.loadNewVoices(AppApplication.account.getUserId(),
                            new PagedListCallback() {
                                @Override
                                public void loading() {

                                }

                                @Override
                                public void success(List<AudioItem> list, long startId, int totalPage) {
                                    notifySuccess(17,0);
                                }

                                @Override
                                public void failed(String msg) {
                                    notifyFailure(17);
                                }
                            });
                    break;

                case 18:
                    DiscussLoader model18=new DiscussLoader(context);
                    // Code 18 fetches new discussion messages; code 19 below syncs group member
                    // changes.
                    model18.loadNewDiscuss(AppApplication.account.getUserId(), new ListResultCallback() {
                        @Override
                        public void loading() {

                        }

                        @Override
                        public void success(List<PrivateMessage> privateMessages) {
                            notifySuccess(18,0);
                        }

                        @Override
                        public void failed(String msg) {
                            notifyFailure(18);
                        }
                    });
                    break;
                case 19:
                    GroupMemberManager model19=new GroupMemberManager(context);
                    model19.syncMemberUpdates(AppApplication.account.getUserId(), new ListStatusCallback() {
                        @Override
                        public void loading() {

                        }

                        @Override
                        public void success(List<GroupMember> list) {
                            notifySuccess(19,0);
                        }

                        @Override
                        public void failed(int state) {
                            notifyFailure(19);
                        }
                    });
                    break;
                case 20:
                    // The callback goes into the constructor, and the load starts only afterwards
                    // with loadUserList.
                    LiveUserListModel model20=new LiveUserListModel(context, new LiveUserListModel.LiveUserListCallback() {
                        @Override
                        public void onSuccess(List<Long> list) {
                            // A non-null list replaces AppConfig.liveUserIds; a null list posts no
                            // event and does not re-set the bit.
                            if(list!=null){
                                AppConfig.liveUserIds=list;
                                notifySuccess(20,0);
                            }
                        }

                        @Override
                        public void onError(int code, String msg) {
                            notifyFailure(20);
                        }
                    });
                    model20.loadUserList(AppApplication.account.getUserId());
                    break;
                case 21:
                    FriendVoiceModel model21=new FriendVoiceModel(context);
                    // Code 21 refreshes the first page of 20 friend voices and counts onLoaded as
                    // done.
                    model21.refresh(AppApplication.account.getUserId(), 1, 20, new FeedCallback() {
                        @Override
                        public void onLoaded(FeedPage feedPage) {
                            notifySuccess(21,0);
                        }

                        @Override
                        public void onError(String msg) {
                            notifyFailure(21);
                        }
                    });
                    break;
                case 22:
                    SubscriptionFeed model22=new SubscriptionFeed(context);
                    model22.requestSubscriptionUpdate(AppApplication.account.getUserId(), new DualListCallback() {
                        @Override
                        public void onSuccess(List<Article> hint, List<Article> list) {
                            notifySuccess(22,0);
                        }

                        @Override
                        public void onError(int status) {
                            notifyFailure(22);
                        }
                    });
                    break;

                case 23:
                    // Unlike code 22, this SubscriptionFeed is built with the callback first and
                    // the context second, and loadFeed starts the request.
                    SubscriptionFeed model23=new SubscriptionFeed(new DualListCallback() {
                        @Override
                        public void onSuccess(List<Article> hint, List<Article> list) {
                            notifySuccess(22,0);
                        }

                        @Override
                        public void onError(int status) {
                            notifyFailure(22);
                        }
                    },context);
                    model23.loadFeed();
                    break;


                case 24:
                    FriendRequestModel model24=new FriendRequestModel(
                            new LoadCallback() {
                                @Override
                                public void onResult(Object data, boolean isEnd) {
                                    notifySuccess(24,0);
                                }

                                // onError is left empty; only onFailure re-queues code 24.
                                @Override
                                public void onError(int code) {

                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    notifyFailure(24);
                                }
                            });
                    model24.pullFriendRequests();
                    break;

                case 25:
                    // MineNoticeModel gets no callback, so code 25 posts no event and is not
                    // re-queued on failure.
                    MineNoticeModel model25=new MineNoticeModel(context);
                    model25.pullNotices();
                    break;

                case 26:
                    // Codes 26 and 27 follow the pattern of code 24: onResult is success,
                    // onFailure re-queues, and onError does nothing.
                    MessageSyncHelper model26=new MessageSyncHelper(new LoadCallback() {
                        @Override
                        public void onResult(Object data, boolean isEnd) {
                            notifySuccess(26,0);
                        }

                        @Override
                        public void onError(int code) {

                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            notifyFailure(26);
                        }
                    });
                    model26.pullAllNotices();
                    break;

                case 27:
                    RadioNoticeModel model27=new RadioNoticeModel(new LoadCallback() {
                        @Override
                        public void onResult(Object data, boolean isEnd) {
                            notifySuccess(27,0);
                        }

                        @Override
                        public void onError(int code) {

                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            notifyFailure(27);
                        }
                    });
                    model27.pullRadioNotices();
                    break;

                case 28:
                    // PrivateLetterPushModel is a shared instance from getInstance; for code 28
                    // the done signal is uptateSuccess, not success or update.
                    PrivateLetterPushModel model28=PrivateLetterPushModel.getInstance();
                    model28.loadLetters(AppApplication.account.getUserId(), true, new PrivateLetterCallback() {
                        @Override
                        public void success(List<ConversationItem> list) {

                        }

                        @Override
                        public void uptateSuccess() {
                           notifySuccess(28,0);
                        }

                        @Override
                        public void failed(String message) {

                            notifyFailure(28);
                        }

                        @Override
                        public void update(List<ConversationItem> list) {

                        }
                    });
                    break;

                case 29:
                    PrivateLetterPushModel model29=PrivateLetterPushModel.getInstance();
                    // The ResultCallback is set on the shared instance before pullReadReceipts
                    // starts.
                    model29.setPresenter(new ResultCallback() {
                        @Override
                        public void onSuccess() {
                            notifySuccess(28,0);
                        }

                        @Override
                        public void onFailure() {
                            notifyFailure(28);
                        }
                    });
                    model29.pullReadReceipts();
                    break;

                case 30:


                    FavoritesModel model30=new FavoritesModel(context);
                    // Code 30 counts onSuccess as done; onEmpty posts nothing and does not re-set
                    // the bit.
                    model30.refresh(AppApplication.account.getUserId(), new QueryCallbacks.QueryResultCallback() {
                        @Override
                        public void onEmpty() {

                        }

                        @Override
                        public void onSuccess(ArrayList<FavoriteEntity> results) {
                            notifySuccess(30,0);
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            notifyFailure(30);
                        }
                    });
                    break;
                case 31:

                    FavoriteVoiceModel model31=new FavoriteVoiceModel(context,new FavoriteVoiceRecordDao(context));
                    // Code 31 loads the first page of 20 favorite voices and counts onSynced as
                    // done.
                    model31.loadAllVoices(AppApplication.account.getUserId(), 1, 20,
                            new SyncCallbacks.SyncResultCallback() {
                                @Override
                                public void onEmpty() {

                                }

                                @Override
                                public void onSynced(int totalCount, long firstId, long lastId, ArrayList<AudioItem> holder) {
                                    notifySuccess(30,0);
                                }

                                @Override
                                public void onItems(ArrayList<AudioItem> list) {

                                }

                                @Override
                                public void onFailure(int code, String msg) {
                                    notifyFailure(30);
                                }
                            });
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public UpdateFlagsManager(Context context){
        this.context=context;
    }
    /**
     * Shared across all flags, not kept per flag: it rises by one per dispatch and wraps after 9,
     * giving delays of 2, 4 and so on up to 18 seconds, then 2 seconds again.
     */
    private int retryCount=0;
    public void startUpdating() {
        // The store is taken with the application context rather than the context given to the
        // constructor.
        flagStore = AccountDao.getInstance(AppApplication.appContext);
        new Thread(){
            @Override
            public void run() {
              Looper.prepare();
                running = true;
                while(running){
                    // The lock is held from the read through the write-back so a concurrent
                    // notifyFailure cannot set a bit in between and then have it overwritten by
                    // this pass's write.
                    flagLock.lock();
                    UserInfo2 info2=flagStore.getAccount();
                    //获取更新标志位
                    flags=info2.getUpdateFlags();
                    //左起计算0的数目
                    leadZeros= LeadZeros.cntLeadZeros(flags);
                     // Work happens only when some bit is set, sync is enabled and the account's
                     // user id is not 0; otherwise the pass just idles.
                     if(flags!=0&& AppConfig.syncEnabled&&0!=AppApplication.account.getUserId()){//如果有标记位需要处理
                            // leadZeros 31 means only bit 0 is set; the general mask would be 2 <<
                            // -1, which Java shifts by 31 and turns into 0, so this case clears
                            // the word directly.
                            if((31-leadZeros)==0){
                                   flags=0;
                                   flagStore.update(""+AppApplication.account.getUserId(),new String[]{"updateFlags"},new String[]{""+flags});
                            }else{
                                 //清除最高位的标志位
                                 flags=flags^2<<31-leadZeros-1;
                                 // The line above XORs with 2 << (30 - leadZeros), which is 1 <<
                                 // (31 - leadZeros). For flags 10 (binary 1010), leadZeros is 28,
                                 // the mask is 8 and 2 is written back; the next pass gives
                                 // leadZeros 30, mask 2, and 0, dispatching codes 28 and then 30.
                                 flagStore.update(""+AppApplication.account.getUserId(),new String[]{"updateFlags"},new String[]{""+flags});
                            }
                            // Released before dispatch; the loop then runs again without sleeping,
                            // so the remaining bits are cleared one per pass in quick succession
                            // while their messages wait out their delays.
                            flagLock.unlock();
                           if(retryCount>8){
                               retryCount=0;
                           }
                         retryCount++;
                         // The message code is leadZeros and the delay is 2 seconds times
                         // retryCount, so the third dispatch in a row waits 6 seconds.
                         handler.sendEmptyMessageDelayed(leadZeros,2*1000*retryCount);
                     }else{
                         flagLock.unlock();
                         // Idle passes wait 12 seconds before reading the flags again.
                         SystemClock.sleep(15000-3000);
                     }
                }
            }
        }.start();
    }

    /**
     * Posts an UpdateFlagEvent with the count and status. Only codes 2 and 6 pass a non-zero count.
     */
    private void notifySuccess(int status,int statsTotal){
        Log.d("UpdateFlagsManager", "成功回调"+status);
        // Success leaves the flag word alone, because the loop already cleared the bit before
        // dispatching.
        EventBus.getDefault().post(new UpdateFlagEvent(statsTotal,status));
    }

    private void notifyFailure(final int status){
        Log.d("UpdateFlagsManager", "失败回调"+status);
        // The wait runs on a new thread, so the callback's thread is not blocked; after 5 seconds
        // the bit is back in the store, and the polling loop dispatches it again on a later pass,
        // so repeated failures keep it cycling.
        new Thread(){
            @Override
            public void run() {
                super.run();
                SystemClock.sleep(5000);
                //失败后重新置回该标志位
                flagLock.lock();
                // Reads the stored word rather than the flags field, so bits the loop has cleared
                // or other failures have set in the meantime are kept; finally releases the lock
                // even if the store throws.
                try {
                    flags=flagStore.getAccount().getUpdateFlags()|2<<31-status-1;
                    // The mask above is 2 << (30 - status), which is 1 << (31 - status), the bit
                    // cleared for message code status; status 28 sets 8. It is an OR against the
                    // stored flags, so the bit ends up set whether or not it was already set.
                    flagStore.update(""+AppApplication.account.getUserId(), new String[]{"updateFlags"},new String[]{""+flags});
                } finally {
                    flagLock.unlock();
                }
            }
        }.start();
    }
}
