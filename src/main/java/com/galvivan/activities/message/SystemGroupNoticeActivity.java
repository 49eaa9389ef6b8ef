/*
 * Shows a pull-to-refresh, swipe-to-delete list of group notices that a NoticeListPresenter loads,
 * pages and deletes, and opens a user or group screen when a row is tapped. setUseSocketAndInit
 * builds the presenter and the swipe menu first. The title view and success view are created
 * afterwards, and the success view wires the adapter and the listeners. The presenter reports back
 * through the ListFetchCallback methods, which choose the page state, and refreshOrLoadView
 * rebinds the rows and ends the pull animations. New notices arrive through EventBus while the
 * activity is registered, from onCreateTitleView to onDestroy, and the group unread counter in
 * AppConfig is zeroed on pause and on each accepted event.
 */
package com.galvivan.activities.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.GroupInfo;
import com.galvivan.entity.NoticeItem;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.FrameBaseActivity;
import com.galvivan.activities.group.GroupDetailsActivity;
import com.galvivan.activities.group.GroupDetailsNotJoinedActivity;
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
 * The adapter, listeners and callbacks all share noticeList and presenter. presenter is set to
 * null in onDestroy, so no callback may reach it after that.
 */
public class SystemGroupNoticeActivity extends FrameBaseActivity implements OnClickListener, ListFetchCallback {
    private PullToRefreshLayout refreshLayout;
    /**消息列表*/
    private DeleteListView listView;

    /**
     * Built in setUseSocketAndInit and attached to the list view only when initAdapter first
     * creates the adapter.
     */
    private SwipeMenuCreator menuCreator;
    /**
     * Created lazily by the first initAdapter call, from onCreateSuccessView, and later calls only
     * notify it. Until then it is null, which is why the clear dialog checks it before use.
     */
    private CommonAdapter adapter;//适配器

    /**
     * 清空对话框
     */
    private LeftRightConfirmDialog confirmDialog;
    
    /**
     * Replaced in setUseSocketAndInit by the presenter's item list. Row binding, item clicks and
     * incoming events use this reference, while swipe delete and clear-all read
     * presenter.getItems().
     */
    private List<NoticeItem> noticeList=new ArrayList<NoticeItem>();
    
    /**
     * Loads, pages, marks and removes notices and calls back into this activity. onDestroy calls
     * deleteNotice and destroy on it and then sets it to null.
     */
    private NoticeListPresenter presenter;
    
    @Override
    public Activity setActivityName() {
        return this;
    }
    
    @Override
    protected void setUseSocketAndInit() {
        // Each swipe menu gets one delete item. 68 dp is converted to pixels with dip2px so it
        // follows the screen density.
        menuCreator = new SwipeMenuCreator() {
            
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                deleteItem.a(new ColorDrawable(Color.rgb(0xF9,
                        0x3F, 0x25)));
                deleteItem.e(DensityUtil.dip2px(SystemGroupNoticeActivity.this, 68));
                deleteItem.a("删除");
                deleteItem.a(16);
                deleteItem.b(Color.WHITE);
                menu.a(deleteItem);
            }
        };
        // Must run before onCreateSuccessView, because initAdapter reads the presenter's page and
        // unread count and builds the adapter over noticeList.
        presenter=new NoticeListPresenter(this);
        noticeList=presenter.getItems();
    }
    
    @Override
    protected View onCreateTitleView(LayoutInflater inflater) {
        // This is paired with the unregister call in onDestroy; both take this activity.
        EventBus.getDefault().register(this);
        View view=inflater.inflate(R.layout.layout_titleview_notice, null);
        Button btnBack=view.findViewById(R.id.btn_common_back);
        TextView title=view.findViewById(R.id.textView1);
        title.setText("群组通知");
        btnBack.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The right-hand title text is the clear-all control handled in onClick.
        view.findViewById(R.id.tv_common_right).setOnClickListener(this);
        
        // Gives the shared load page this screen's no-data icon and text, and hides its no-data
        // layout for now.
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
        
        // The adapter is bound before the listeners are attached, and both need refreshLayout and
        // listView, which are looked up just above.
        initAdapter();
        initListeners();
        
        return view;
    }
    
    
    private void initListeners() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down rewinds the presenter to its first page and pull-up moves it to the
                // next page. Either way showState follows, and the finish calls in
                // refreshOrLoadView end the animation.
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
                    // The notice's time, turned into a string, is the removal key passed along
                    // with the row position. After the adapter is notified, a list that is now
                    // empty switches to the empty page.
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
                // Type 0 opens the sender's home page, type 20 opens the group, and other types do
                // nothing on click.
                if(noticeList.get(position).getMsgType()==0){
                    //用户通知跳转到他人对应用户的个人中心
                    Intent intent=new Intent();
                    // Only the id is set, so the home page receives a bare UserInfo in the "user"
                    // extra.
                    UserInfo user=new UserInfo();
                    user.setUserId(noticeList.get(position).getUserId());
                    intent.putExtra("user", user);
                    intent.setClass(SystemGroupNoticeActivity.this, UserHomePageActivity.class);
                    startActivity(intent);
                }else if(noticeList.get(position).getMsgType()==20){
                    Intent intent= new Intent();
                    // The group carries its id, the notice's handle state as its join state, and
                    // source type 1. The join state later picks which details screen opens.
                    GroupInfo groupInfo=new GroupInfo(); //群组信息
                    groupInfo.setGroupId(noticeList.get(position).getGroupId());//设置群组的id
                    groupInfo.setJoinState(noticeList.get(position).getHandleState());
                    groupInfo.setSourceType(1);
                    intent.putExtra("group", groupInfo);
                    // 从通知内容中截取群名称
                    String s = noticeList.get(position).getContent();
                    // The group name is the text between the first full-width colon and the first
                    // full-width comma after it; both must be present. For example, a colon at index 2 and
                    // a comma at 6 give substring(3, 6), three characters.
                    if (s != null && s.contains("：") && s.indexOf("，", s.indexOf("：")) >= 0) {
                        int substringBegin = s.indexOf("：");
                        int substringEnd = s.indexOf("，", substringBegin);
                        String name = noticeList.get(position).getContent()
                                .substring(substringBegin + 1, substringEnd);
                        
                        groupInfo.setGroupName(name);
                    }
                    
                    // Only join state 1 opens the joined-group details. Any other handle state
                    // opens the not-joined screen.
                    if(groupInfo.getJoinState()!=1){
                        intent.setClass(SystemGroupNoticeActivity.this, GroupDetailsNotJoinedActivity.class);
                    }else{
                        intent.setClass(SystemGroupNoticeActivity.this, GroupDetailsActivity.class);
                    }
                        
                    startActivity(intent);
                }
            }
        });
    }
    
    private void initAdapter(){
        // Runs on every rebind and pushes the current page and unread count to the list view each
        // time, while the adapter is built only once.
        listView.setPageInfo(presenter.getPage(), presenter.getUnreadCount());
        if(adapter==null){
            // CommonAdapter hands each row over as an Object, and convert casts it to NoticeItem
            // for convertItem.
            adapter=new CommonAdapter(this, noticeList, R.layout.itemview_message_groupnotice){
                @Override
                public void convert(ViewHolder helper, Object item, int position) {
                    convertItem(helper, (NoticeItem)item, position);        
                }
                public void convertItem(ViewHolder helper, final  NoticeItem item,int position) {
                    
                    // Rows are recycled, so each branch below sets the visibility of all six
                    // optional views rather than relying on what the previous row left.
                    helper.setText(R.id.tv_notice_msg, item.getContent());   
                    final TextView con=(TextView)helper.getView(R.id.tv_addgroup_reason);
                    final LinearLayout layout=(LinearLayout)helper.getView(R.id.layout_isaddgroup);
                    final TextView handle=(TextView)helper.getView(R.id.tv_handle);
                    final TextView view_addgroup = (TextView) helper.getView(R.id.tv_add);
                    TextView tvReason = (TextView) helper.getView(R.id.tv_reason);
                    TextView tvCreateGroup=(TextView)helper.getView(R.id.tv_add_group);
                    Button btnCircleJoin=(Button) helper.getView(R.id.btnCircleJoin);
                    Button btnCircleJoined=(Button) helper.getView(R.id.btnCircleJoined);
    
                    // Type 0 rows show the group name and a join request. Handle state 0 shows the
                    // refused label, 1 shows the agreed label, and any other value shows
                    // layout_isaddgroup instead of the label.
                    if(item.getMsgType()==0){
                        tvCreateGroup.setVisibility(View.VISIBLE);
                        view_addgroup.setVisibility(View.VISIBLE);
                        tvCreateGroup.setText(item.getGroupName());
                        if(item.getHandleState()==0){
                            layout.setVisibility(View.GONE);
                            handle.setVisibility(View.VISIBLE);
                            handle.setText("已拒绝");
                        }else if(item.getHandleState()==1){
                            layout.setVisibility(View.GONE);
                            handle.setVisibility(View.VISIBLE);
                            handle.setText("已同意");
                        }else{
                            layout.setVisibility(View.VISIBLE);
                            handle.setVisibility(View.GONE);
                        }
                        // A null or empty reason hides both the reason caption and its text.
                        if (item.getReason() == null || item.getReason().equals("")) {
                            
                            con.setVisibility(View.GONE);
                            tvReason.setVisibility(View.GONE);
                        } else {
                            tvReason.setVisibility(View.VISIBLE);
                            con.setVisibility(View.VISIBLE);
                            con.setText(item.getReason());
                        }
                    }else{
                        con.setVisibility(View.GONE);
                        tvCreateGroup.setVisibility(View.GONE);
                        layout.setVisibility(View.GONE);
                        handle.setVisibility(View.GONE);
                        view_addgroup.setVisibility(View.GONE);
                        tvReason.setVisibility(View.GONE);
                    }    
                    // The time is formatted against the current time on every bind. The unread dot
                    // shows only while readState is 0.
                    helper.setText(R.id.id_tv_time, TimeUtil.formatTime(item.getTime(), TimeUtil.getCurrentTime()));
                    helper.getView(R.id.iv_status).setVisibility(item.getReadState()==0 ? View.VISIBLE:View. GONE);
                    
                    // Both buttons mark the bound item read through the presenter, 1 for agree and
                    // 0 for refuse. The listeners are reset on every bind, so a recycled row acts
                    // on its current item.
                    btnCircleJoin.setOnClickListener(new OnClickListener() {//同意
                        @Override
                        public void onClick(View v) {
                            presenter.markRead(item, 1L);
                        }
                    });
                    btnCircleJoined.setOnClickListener(new OnClickListener() {//拒绝
                        
                        @Override
                        public void onClick(View v) {
                            presenter.markRead(item, 0L);
                        }
                    });
                }
    
            };
            // The swipe menu is attached only once, together with the first adapter.
            listView.setMenuCreator(menuCreator);
            listView.setAdapter(adapter);
        }else{
            // Later calls, from refreshOrLoadView and from incoming notices, only redraw the rows
            // from the list.
            adapter.notifyDataSetChanged();   
        }
    }

    @Override
    protected void refreshOrLoadView() {
        // Rebinds after a load, then ends both the pull-down and the pull-up animation, whichever
        // one started the load.
        initAdapter();
        
        refreshLayout.refreshFinish(0);
        refreshLayout.loadMoreFinish(0);
    }
    
    @Override
    protected void loadMainRun() {
        // Starts the presenter's load with true. Results come back through onSuccess or the
        // failure callbacks.
        presenter.loadItems(true);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_right://清空
            // Clearing is offered only when the presenter holds items. The dialog is built once
            // and reused, but a new listener is set on every tap.
            if(presenter.getItems().size()!=0){
                if(confirmDialog==null){
                    confirmDialog=new LeftRightConfirmDialog(this);
                }
                confirmDialog.setListener(new ConfirmDialogListener() {
                    @Override
                    public void onClickRight() {
                        // Removal is requested with a null key and position 0. The adapter check
                        // covers a tap that comes before the success view has created the adapter.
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
        // An empty batch on a later page keeps the success state, so the rows already shown stay
        // visible. Page 1, or any non-empty batch, lets checkData pick the state from t. For
        // example, page 3 with 0 items stays success, while page 1 with 0 items goes to checkData.
        if(presenter.getPage()!=1&&t.size()<=0){
            showPageState(PageState.success);
        }else{
            showPageState(checkData(t));
        }
    }

    @Override
    public void onFailure(int failureMode) {
        // On failure the presenter is rewound to page 1 and showState is called, the same steps
        // pull-to-refresh takes.
        presenter.resetPage();
        showState();
    }

    @Override
    public void onFailureMessage(int failureMode, String message) {
        // The error page appears only when nothing is listed. If rows are already shown, a failure
        // message leaves them visible.
        if(presenter.getItems().size()<1) {
            showPageState(PageState.error);
        }
    }
    
    /**
     * EventBus calls this on the main thread for each posted NoticeItem while the activity is
     * registered. Only types 7, 8, 9 and 16 to 20 are accepted. Each accepted notice goes to the
     * top of the list, the page is forced to success and the rows are rebound. Then the group
     * unread count is zeroed and a RefreshEvent tagged MainPage_NewsFragment is posted.
     */
    public void onEventMainThread(NoticeItem notice) {
        if(notice!=null&&(notice.getMsgType()==7||notice.getMsgType()==8||notice.getMsgType()==9
                ||notice.getMsgType()==16||notice.getMsgType()==17||notice.getMsgType()==18||notice.getMsgType()==19||notice.getMsgType()==20)){
            noticeList.add(0, notice);
            showPageState(PageState.success);
            initAdapter();
            AppConfig.groupNoticeUnreadCount=0;
            EventBus.getDefault().post(new RefreshEvent("MainPage_NewsFragment"));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen counts all group notices as seen.
        AppConfig.groupNoticeUnreadCount=0;
    }

    @Override
    protected void onDestroy() {
        // Unregisters from EventBus, has the presenter delete notices for the logged-in user's id,
        // then destroys the presenter and drops it. AppApplication.loginUser must still be set at
        // this point.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.deleteNotice(AppApplication.loginUser.getUserId());
        presenter.destroy();
        presenter=null;
    }


}
