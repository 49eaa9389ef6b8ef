/*
 * Shows a pull-to-refresh, swipe-to-delete list of system notices that a NoticeListPresenter
 * loads, pages and deletes, where some rows open a user, a live broadcast or the audio player.
 * setUseSocketAndInit creates the presenter and the swipe menu before onCreateSuccessView binds
 * the adapter and listeners. Load results return through the ListFetchCallback methods, which set
 * the page state, and refreshOrLoadView rebinds the rows and ends the pull animations. While the
 * activity is registered with EventBus, from onCreateTitleView to onDestroy, every non-null
 * incoming notice is put at the top of the list. The system unread count in AppConfig is zeroed on
 * each such event and on pause.
 */
package com.galvivan.activities.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.LiveInfo;
import com.galvivan.entity.NoticeItem;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.FrameBaseActivity;
import com.galvivan.activities.live.LiveBroadcastActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.DeleteListView;
import com.galvivan.customview.FrameLoadLayout.PageState;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullToRefreshLayout.OnRefreshListener;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.customview.dialog.LeftRightConfirmDialog.ConfirmDialogListener;
import com.galvivan.adapter.CommonAdapter;
import com.galvivan.adapter.ViewHolder;
import com.galvivan.library.util.DensityUtil;
import com.galvivan.presenters.activity.ListFetchCallback;
import com.galvivan.presenters.message.NoticeListPresenter;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter, listeners and callbacks share noticeList and presenter. presenter becomes null in
 * onDestroy, so no callback may reach it after that.
 */
public class SystemNoticeActivity extends FrameBaseActivity implements OnClickListener, ListFetchCallback {
    private PullToRefreshLayout refreshLayout;
    /**消息列表*/
    private DeleteListView listView;

    /**
     * Attached to the list view only together with the first adapter, in initAdapter.
     */
    private SwipeMenuCreator menuCreator;
    /**
     * Null until initAdapter first runs from onCreateSuccessView, which is why the clear dialog
     * checks it before notifying.
     */
    private CommonAdapter adapter;//适配器

    /**
     * 清空对话框
     */
    private LeftRightConfirmDialog confirmDialog;
    
    /**
     * Replaced by the presenter's item list in setUseSocketAndInit. Row binding, item clicks and
     * new events use this reference, while swipe delete and clear-all read presenter.getItems().
     */
    private List<NoticeItem> noticeList=new ArrayList<NoticeItem>();
    
    /**
     * Does the loading, paging, read marking and removal, and calls back through
     * ListFetchCallback. It is destroyed and set to null in onDestroy.
     */
    private NoticeListPresenter presenter;
    
    @Override
    public Activity setActivityName() {
        return this;
    }
    
    @Override
    protected void setUseSocketAndInit() {
        // Every swipe menu gets one delete item. Its 68 dp measure goes through dip2px so it
        // follows the screen density.
        menuCreator = new SwipeMenuCreator() {
            
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.a(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.e(DensityUtil.dip2px(SystemNoticeActivity.this, 68));
                deleteItem.a("删除");
                deleteItem.a(16);
                deleteItem.b(Color.WHITE);
                menu.a(deleteItem);
            }
        };
        // Must run before onCreateSuccessView, since initAdapter reads the presenter's page and
        // unread count and wraps noticeList.
        presenter=new NoticeListPresenter(this);
        noticeList=presenter.getItems();
    }
    
    @Override
    protected View onCreateTitleView(LayoutInflater inflater) {
        // This is paired with the unregister call in onDestroy; both take this activity.
        EventBus.getDefault().register(this);
        View view=inflater.inflate(R.layout.layout_titleview_notice, null);
        Button btnBack=view.findViewById(R.id.btn_common_back);
        btnBack.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right-hand title text is the clear-all control handled in onClick.
        view.findViewById(R.id.tv_common_right).setOnClickListener(this);
        
        // Gives the shared load page this screen's no-data icon and text, and its no-data layout
        // starts hidden.
        loadPage.iv_getDataError.setImageResource(R.drawable.icon_radio_nodata);
        loadPage.tv_getDataError.setText("暂无通知—。—");  
        loadPage.rl_nodata.setVisibility(View.GONE);
        return view;
    }
    
    @Override
    protected View onCreateSuccessView() {
        View view= View.inflate(this,R.layout.activity_common_delete_listview_divider, null);
        refreshLayout=view.findViewById(R.id.refresh_view);
        listView=view.findViewById(R.id.delete_listview);
        listView.setMode(0);
        
        // Both calls need refreshLayout and listView, which are looked up just above.
        initAdapter();
        initListeners();
        
        return view;
    }
    
    
    private void initListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down rewinds to the first page and pull-up moves to the next. Each then
                // calls showState, and the finish calls in refreshOrLoadView end the animation.
                presenter.resetPage();
                showState();
            }
            
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                presenter.nextPage();
                showState();
            }
        });
        listView.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    // The item's time, as a string, is the removal key passed with the row
                    // position. Once the adapter is notified, a list that is now empty shows the
                    // empty page.
                    presenter.removeItem(String.valueOf(presenter.getItems().get(position).getTime()), position);
                    
                    adapter.notifyDataSetChanged();
                 if(presenter.getItems().size()<1) {
                    showPageState(PageState.empty);
                }  
                return false;
            }
        });
        listView.setOnItemClickListener(new OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header: the notice is at the click position.
                // Types 2, 4 and 10 open the user given by getRelatedID; other types besides 22 do
                // nothing on click.
                if(noticeList.get(position).getMsgType()==2||noticeList.get(position).getMsgType()==4
                        ||noticeList.get(position).getMsgType()==10){
                    //用户通知跳转到他人对应用户的个人中心
                    
                    Intent intent=new Intent();
                    // Only the id from getRelatedID is set on the UserInfo sent as the "user"
                    // extra.
                    UserInfo user=new UserInfo();
                    user.setUserId(noticeList.get(position).getRelatedID());
                    intent.putExtra("user", user);
                    intent.setClass(SystemNoticeActivity.this, UserHomePageActivity.class);
                    startActivity(intent);
                }else if(noticeList.get(position).getMsgType()==22){ //直播通知
                    Intent intent = new Intent();
                    // For type 22, getRelatedID is used as the live id in the LiveInfo sent as the
                    // "live" extra.
                    LiveInfo     info      = new LiveInfo();
                    info.setLiveId(noticeList.get(position).getRelatedID());
                    intent.putExtra("live", info);
                    intent.setClass(SystemNoticeActivity.this,
                            LiveBroadcastActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
    
    private void initAdapter(){
        // Every call pushes the current page and unread count to the list view. The adapter is
        // created on the first call only.
        listView.setPageInfo(presenter.getPage(), presenter.getUnreadCount());
        if(adapter==null){
            // convert receives each row as an Object and casts it to NoticeItem for convertItem.
            // Name, time and the unread dot are set again on every bind.
            adapter=new CommonAdapter(this, noticeList, R.layout.itemview_message_notice){
                @Override
                public void convert(ViewHolder helper, Object item, int position) {
                    convertItem(helper, (NoticeItem)item, position);        
                }
                public void convertItem(ViewHolder helper, final  NoticeItem item,int position) {
                    
                    helper.setText(R.id.id_notice_name, item.getName());
                    helper.setText(R.id.id_tv_time, TimeUtil.formatTime(item.getTime(),TimeUtil.getCurrentTime()));
                    
                    // The unread dot shows only while readState is 0.
                    helper.getView(R.id.iv_status).setVisibility(item.getReadState()==0? View.VISIBLE:View. GONE);
                    
                    TextView tv=(TextView) helper.getView(R.id.tv_notice_msg);
                    //通知为推荐歌曲通知
                    if(item.getMsgType()==21&&item.getContent()!=null&&item.getContent().length()>0){ 
                        
                        // For type 21 rows with content, the text is split into three colour
                        // spans: the first ends just after the first 音, and the third starts at
                        // 被推荐到. For example, 音 at index 4 and 被推荐到 at 9 give black [0,5), green
                        // [5,9) and black [9,end). A missing 音 makes pos 0, which leaves the first
                        // span empty.
                        int pos=item.getContent().indexOf("音")+1;
                        int pos1=item.getContent().indexOf("被推荐到");
                        
                        // 分三段着色：前后两段黑色，中间一段绿色
                        SpannableString ss = new SpannableString(item.getContent());
                        
                        // If 被推荐到 is missing, pos1 is -1, and if it comes before pos, setSpan
                        // throws IndexOutOfBoundsException. The exception is caught, the spans
                        // already set stay, and the text is still shown.
                        try{
                            ss.setSpan( 
                                    new ForegroundColorSpan(AppApplication.appContext.getResources().getColor(R.color.text_black_333333)), 
                                    0, pos, 
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE  
                              );
                             
                            ss.setSpan( 
                                    new ForegroundColorSpan(AppApplication.appContext.getResources().getColor(R.color.text_mgreen_5dc215)), 
                                    pos, pos1, 
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE  
                              );
                             
                            ss.setSpan( 
                                    new ForegroundColorSpan(AppApplication.appContext.getResources().getColor(R.color.text_black_333333)), 
                                    pos1, item.getContent().length(), 
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE  
                              );
                        }catch(IndexOutOfBoundsException ex){
                            ex.printStackTrace();
                        }

                        
                        tv.setText(ss);

                        // The whole row opens the audio player for getRelatedID as a one-item
                        // playlist with orderPlay set. FLAG_ACTIVITY_CLEAR_TOP clears any
                        // activities above an existing player in the task rather than stacking
                        // another player.
                        RelativeLayout layout_all=(RelativeLayout) helper.getView(R.id.layout_all);
                        layout_all.setOnClickListener(new OnClickListener() {
                            
                            @Override
                            public void onClick(View v) {
                                AudioItem item_audio=new AudioItem();
                                item_audio.setAudioId(item.getRelatedID());
                                
                                Intent intent = new Intent(SystemNoticeActivity.this,AudioPlayActivity.class);
                                intent.putExtra("audio",item_audio);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                ArrayList<AudioItem> playList = new ArrayList<AudioItem>();
                                playList.add(item_audio);
                                intent.putExtra("playList",playList);
                                intent.putExtra("orderPlay",true);
                                
                                startActivity(intent);
                            }
                        });
                    }else{
                        // Other rows show plain content and drop the row-level click that a
                        // recycled type 21 row may have set.
                        tv.setText(item.getContent());   
                        helper.getView(R.id.layout_all).setOnClickListener(null);
                        // A null listener leaves the view clickable, which would keep the row's
                        // item click from firing.
                        helper.getView(R.id.layout_all).setClickable(false);
                    }
                }
            };
            // Attached once, together with the first adapter.
            listView.setMenuCreator(menuCreator);
            listView.setAdapter(adapter);
        }else{
            // Later calls, from refreshOrLoadView and from incoming notices, only redraw the rows.
            adapter.notifyDataSetChanged();   
        }
    }

    @Override
    protected void refreshOrLoadView() {
        // Rebinds after a load, then ends both the pull-down and the pull-up animation.
        initAdapter();
        
        refreshLayout.refreshFinish(0);
        refreshLayout.loadMoreFinish(0);
    }
    
    @Override
    protected void loadMainRun() {
        // Starts the load with false. Results arrive in onSuccess or the failure callbacks.
        presenter.loadItems(false);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_right://清空
            // Clearing is offered only when items exist. The dialog is created once and reused,
            // with a new listener set on each tap.
            if(presenter.getItems().size()!=0){
                if(confirmDialog==null){
                    confirmDialog=new LeftRightConfirmDialog(this);
                }
                confirmDialog.setListener(new ConfirmDialogListener() {
                    @Override
                    public void onClickRight() {
                        // Removal is requested with a null key and position 0. The rows are then
                        // redrawn, and an empty list shows the empty page.
                        presenter.removeItem((String)null, 0);
                        if(adapter!=null){
                            adapter.notifyDataSetChanged();   
                            if(presenter.getItems().size()<1) {
                                showPageState(PageState.empty);
                            }
                        }
                    }
                });
                confirmDialog.showMessage("确定要清空所有通知吗?");
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onSuccess(List<NoticeItem> t, boolean checkLoadMoreStatus) {
        // An empty later page keeps the success state, so earlier rows stay visible. Page 1, or
        // any non-empty batch, lets checkData pick the state from t. For example, page 2 with no
        // items stays success, while page 1 with none goes to checkData.
        if(presenter.getPage()!=1&&t.size()<=0){
            showPageState(PageState.success);
        }else{
            showPageState(checkData(t));
        }
    }

    @Override
    public void onFailure(int failureMode) {
    }

    @Override
    public void onFailureMessage(int failureMode, String message) {
        // The error page appears only when nothing is listed. Rows already shown stay visible on
        // failure.
        if(presenter.getItems().size()<1) {
            showPageState(PageState.error);
        }
    }
    
    /**
     * EventBus calls this on the main thread for each posted NoticeItem. No type is filtered here,
     * so any non-null notice goes to the top of the list, the page is forced to success and the
     * rows are rebound. The system unread count is then zeroed and a RefreshEvent tagged
     * MainPage_NewsFragment is posted.
     */
    public void onEventMainThread(NoticeItem notice) {
        if(notice!=null){
                noticeList.add(0, notice);
                showPageState(PageState.success);
                initAdapter();
                AppConfig.systemNoticeUnreadCount=0;
                EventBus.getDefault().post(new RefreshEvent("MainPage_NewsFragment"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen counts all system notices as seen.
        AppConfig.systemNoticeUnreadCount=0;
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, asks the presenter to delete notices for the logged-in user's
        // id, then destroys the presenter and drops it. AppApplication.loginUser must be set at
        // this point.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.deleteNotice(AppApplication.loginUser.getUserId());
        presenter.destroy();
        presenter=null;
    }
}
