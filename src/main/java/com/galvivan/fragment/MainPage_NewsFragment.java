package com.galvivan.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.MineNoticeManageActivity;
import com.galvivan.activities.message.FriendIsAgreeActivity;
import com.galvivan.activities.message.PrivateLetterDetailsActivity;
import com.galvivan.activities.message.RadioNoticeActivity;
import com.galvivan.activities.message.SystemGroupNoticeActivity;
import com.galvivan.activities.message.SystemNoticeActivity;
import com.galvivan.activities.my.FriendListActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.ConversationItem;
import com.galvivan.entity.UpdateFlagEvent;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.entity.UserInfo;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.SlideItemPrivateLetterListView;
import com.galvivan.customview.SlideItemView;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.db.AccountDao;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.util.DensityUtil;
import com.galvivan.library.log.Logger2;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.privateletter.PrivateLetterCallback;
import com.galvivan.presenters.message.PrivatePushPresenter;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MainPage_NewsFragment extends Fragment implements View.OnClickListener, SlideItemView.OnSlideListener,PrivateLetterCallback {
    private LayoutInflater inflater;

    private AccountDao consumerDao;
    private PullToRefreshLayout pullLayout;
    private SlideItemPrivateLetterListView listView;
    private View mainView;
    private LetterListSlideAdapter letterAdapter;
    private TextView ivNewFriendDot;
    private ImageView ivNotificationDot,ivRelativeToMeDot,ivGroupnotificationDot,ivRadioDot;
    private Intent intent;


    // 上次显示更多操作的Item
    private SlideItemView mLastSlideViewWithStatusOn;

    private TextView tv_send_private_letter;

    private int state;
    private PrivatePushPresenter privateLetterPushPresenter;//私信会话的逻辑处理对象
    private final int GET_LETTERDATA_OK = 1;
    private final int DELETE_LETTERSESSION_OK = 2;


    private final int UPDATE_LETTERSESSION_OK = 3;

    private ArrayList<ConversationItem> letterList;
    private ArrayList<ConversationItem> asLetterList;


    private boolean onclickAction;
    private LoadingDialog dialog;
    /**
     * Created with the default constructor, so it is bound to the looper of the thread that builds
     * the fragment. All changes to letterList and all adapter refreshes go through this handler.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Every message dismisses the loading dialog, whatever its type.
            if (dialog != null)
                dialog.dismiss();
            switch (msg.what)
            {
                case GET_LETTERDATA_OK:
                    // success() stores the fetched list in asLetterList. A non-empty result
                    // replaces the shown rows. Clearing afterwards empties the very list object
                    // the presenter passed in. An empty or null result clears the visible list, so
                    // a fetch that finds nothing also removes stale rows.
                    if (asLetterList != null && asLetterList.size() > 0)
                    {
                        letterList.clear();
                        letterList.addAll(asLetterList);
                        letterAdapter.notifyDataSetChanged();
                        asLetterList.clear();
                    }
                    else if(letterList != null &&  letterList.size() > 0) {
                        letterList.clear();
                        letterAdapter.notifyDataSetChanged();
                    }
                    if (pullLayout != null)
                        pullLayout.refreshFinish(0);

                    break;
                case DELETE_LETTERSESSION_OK:

                    // obj is the participant uid sent from the delete thread, unboxed to int. Only
                    // the first row with that uid is removed.
                    int index_id=(int)msg.obj;

                    for (Iterator<ConversationItem> it = letterList.iterator(); it.hasNext();) {
                        ConversationItem lt= it.next();
                        if (lt.getParticipantUid()== index_id) {
                            it.remove();
                            break;
                        }
                    }

                    ToastUtil.showToast(getActivity(), "删除成功");

                    EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));//刷新主界面消息提示图标

                    letterAdapter.notifyDataSetChanged();
                    break;
                case UPDATE_LETTERSESSION_OK:

                    // The list is replaced wholesale. A null list leaves the rows as they were,
                    // but the pull-to-refresh spinner is still stopped.
                    List<ConversationItem> updateletterlist=(List<ConversationItem>)msg.obj;
                    if (updateletterlist != null) {
                        letterList.clear();

                        letterList.addAll(updateletterlist);

                        letterAdapter.notifyDataSetChanged();
                    }

                    if (pullLayout != null)
                        pullLayout.refreshFinish(0);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        sp = getActivity().getSharedPreferences("galvivan", Context.MODE_PRIVATE);
        // The guide appears until its flag, keyed by this class name, has been saved in
        // showFirstDialog.
        if (!sp.getBoolean("MainPage_NewsFragment", false)) {
            initFirst();
        }
        consumerDao = AccountDao.getInstance(getContext());
        EventBus.getDefault().register(this);// 注册EventBus
        initPresenter();
        //初始化布局 代码
        this.inflater = LayoutInflater.from(getActivity());
        mainView = this.inflater.inflate(R.layout.mainpage_massage_fragment, null);
        return mainView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // Runs here because it needs the view returned by onCreateView. initView must come before
        // initListener, which uses listView and pullLayout.
        initView();
        initListener();

    }

    @Override
    public void onResume() {

        super.onResume();

        // The presenter is normally made in onCreateView. It is rebuilt here if absent, so both
        // fetches below always have one.
        if (privateLetterPushPresenter == null) {
            initPresenter();
        }
        GetPrivateLetterListData();

        GetPrivateLetterReadMsg();
    }

    @Override
    public void onDestroy() {

        EventBus.getDefault().unregister(this);// 注销EventBus

        super.onDestroy();

    }

    private int[] layouts = {R.layout.layout_news_shut, R.layout.layout_news_shut2};

    // 首次进入时依次显示引导图
    private void initFirst() {

        showFirstDialog(layouts[0], false);
    }

    private int index;
    private SharedPreferences sp;
    /**
     * Guide walk-through: initFirst shows layouts[0] with isOver false, and index becomes 1. A tap
     * shows layouts[1] with isOver true, and index becomes 2. The seen flag is saved as soon as
     * that last page is shown, and a tap on it only dismisses. A touch outside cancels without
     * advancing, so the flag stays unset and the guide returns on the next onCreateView.
     */
    private void showFirstDialog(int layoutId, final boolean isOver) {

        View view = View.inflate(getActivity(), layoutId, null);
        final Dialog dialog = new Dialog(getActivity(), R.style.matte_guide_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
        dialog.setContentView(view, layoutParams);
        dialog.setCanceledOnTouchOutside(true);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                if (!isOver && index < 2) {
                    // Index 1 is the second and last page, so it is shown with isOver true.
                    showFirstDialog(layouts[index], index == 1 ? true : false);
                }
            }
        });
        dialog.show();
        index++;
        if (isOver) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean("MainPage_NewsFragment", true);
            edit.apply();

        }
    }

    /**
     * letterList is created before the adapter because getCount reads it directly.
     */
    private void initView() {

        pullLayout = mainView.findViewById(R.id.psv_massage_fragment);// 刷新控件
        listView = mainView.findViewById(R.id.lv_massage_fragment);
        tv_send_private_letter = mainView.findViewById(R.id.tv_send_private_letter);
        tv_send_private_letter.setOnClickListener(this);

        letterList = new ArrayList<>();
        asLetterList = new ArrayList<>();
        dialog = new LoadingDialog(getActivity());
        letterAdapter = new LetterListSlideAdapter();
        //加载headview
        this.setListViewHeadView();
    }

    //ListView 设置HeadView
    private void setListViewHeadView() {

        View headView = inflater.inflate(R.layout.mainpage_message_fragment_head, null);
        RelativeLayout rl_new_friend = headView.findViewById(R.id.rl_new_friend);//-----新朋友rl------
        RelativeLayout rl_relative_to_me = headView.findViewById(R.id.rl_relative_to_me);//-----与我相关rl-----
        RelativeLayout rl_notification = headView.findViewById(R.id.rl_notification);// -----系统消息rl------
        RelativeLayout rl_groupnotification = headView.findViewById(R.id.rl_group_notification);// -----系统群消息rl------
        RelativeLayout rl_radio = headView.findViewById(R.id.rl_radio);//-----广播消息rl----

        ivNewFriendDot = headView.findViewById(R.id.iv_new_friend_dot);
        ivRelativeToMeDot = headView.findViewById(R.id.iv_relative_to_me_dot);
        ivGroupnotificationDot = headView.findViewById(R.id.iv_groupnotification_dot);
        ivNotificationDot = headView.findViewById(R.id.iv_notification_dot);
        ivRadioDot = headView.findViewById(R.id.tv_radio_dot);

        // The new-friend entry shows the count itself; the other entries only show or hide a dot.
        if (AppConfig.newFriendCount != 0) {
            ivNewFriendDot.setText(AppConfig.newFriendCount + "");
            ivNewFriendDot.setVisibility(View.VISIBLE);
        } else {
            ivNewFriendDot.setVisibility(View.GONE);
        }
        if (AppConfig.relatedToMeCount != 0) {
            ivRelativeToMeDot.setVisibility(View.VISIBLE);
        } else {
            ivRelativeToMeDot.setVisibility(View.GONE);
        }
        if (AppConfig.systemNoticeCount != 0) {
            ivNotificationDot.setVisibility(View.VISIBLE);
        } else {
            ivNotificationDot.setVisibility(View.GONE);
        }
        if (AppConfig.groupNoticeCount != 0) {
            ivGroupnotificationDot.setVisibility(View.VISIBLE);
        } else {
            ivGroupnotificationDot.setVisibility(View.GONE);
        }
        if (AppConfig.radioNoticeCount != 0) {
            ivRadioDot.setVisibility(View.VISIBLE);
        } else {
            ivRadioDot.setVisibility(View.GONE);
        }
        // The header and footer are added before setAdapter, as ListView requires on older
        // platform versions. The header takes adapter position 0.
        listView.addHeaderView(headView);

        View footview = new View(getActivity());
        footview.setBackgroundColor(getResources().getColor(R.color.sep_smblack_eeeeee));
        // A disabled 128dp spacer, so the last conversation can scroll clear of the bottom of the
        // screen.
        footview.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dp2px(getContext(), 128)));
        footview.setEnabled(false);
        listView.addFooterView(footview);
        listView.setAdapter(letterAdapter);

        rl_new_friend.setOnClickListener(this);
        rl_relative_to_me.setOnClickListener(this);
        rl_notification.setOnClickListener(this);
        rl_groupnotification.setOnClickListener(this);
        rl_radio.setOnClickListener(this);

    }

    private void initListener() { // 初始化监听器
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ConversationItem letter = (ConversationItem) parent.getItemAtPosition(position);
                // getItemAtPosition returns null for the header and footer rows, which have no
                // data object, so the null check keeps them from opening a chat. onclickAction
                // comes from the last onSlide callback.
                if (letter != null && onclickAction) {
                    intent = new Intent();
                    intent.putExtra("index_id", letter.getIndexId());
                    intent.putExtra("participant_uid", (long) letter.getParticipantUid());

                    UserInfo user=new UserInfo();
                    user.setUid(letter.getParticipantUid());
                    user.setNickname(letter.getNickname());
                    user.setAvatar(letter.getAvatar());

                    // The launcher badge is lowered by this conversation's unread count and
                    // clamped at zero. With a badge of 5 and 7 unread, it goes to -2 and is reset
                    // to 0.
                    if (letter.getUnreadCount() > 0) {
                        AppConfig.badgeCount -= letter.getUnreadCount();
                        if (AppConfig.badgeCount > 0) {
                            ShortcutBadger.applyCount(AppApplication.appContext, AppConfig.badgeCount);
                        } else {
                            AppConfig.badgeCount = 0;
                            ShortcutBadger.removeCount(AppApplication.appContext);
                        }
                    }

                    // Clears the global unread-letter state and the stored flag as a whole, even
                    // when other conversations still have unread messages.
                    AppConfig.unreadLetterCount = 0;
                    consumerDao.update(AppApplication.loginUser.getUid() + "", new String[]{"hasUnseeNewLetter"}, new String[]{"0"});
                    letter.setUnreadCount(0);
                    letterAdapter.notifyDataSetChanged();
                    intent.putExtra("user", user);
                    intent.setClass(getActivity(), PrivateLetterDetailsActivity.class);//点击跳转到私聊详情
                    // Started from the host activity, not the fragment. The result with request
                    // code 100 reaches this fragment's onActivityResult only if the activity
                    // passes it on.
                    MainPage_NewsFragment.this.getActivity().startActivityForResult(intent, 100);

                }
            }
        });


        pullLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

                GetPrivateLetterListData();//下拉刷新会话列表
                GetPrivateLetterReadMsg();
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }
        });

    }

    private void initPresenter()
    {
        privateLetterPushPresenter = new PrivatePushPresenter();
        privateLetterPushPresenter.setListener(this);
    }

    @Override
    public void success(List<ConversationItem> data) {
        asLetterList= (ArrayList) data;
        if (handler != null)
            handler.sendEmptyMessage(GET_LETTERDATA_OK);
    }

    @Override
    public void uptateSuccess() {}

    @Override
    public void failed(String message) {
        Logger2.error("获取离线消息失败：" + message);
        if (pullLayout != null)
            pullLayout.refreshFinish(0);
    }

    @Override
    public void update(List<ConversationItem> letterlist) {

        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = UPDATE_LETTERSESSION_OK;
            msg.obj = letterlist;
            msg.sendToTarget();

        }
    }


    private void GetPrivateLetterListData() {

        privateLetterPushPresenter.loadPushes(AppConfig.isOnline);
    }

    /**
     * Read messages are fetched only while AppConfig.isOnline is true.
     */
    private void GetPrivateLetterReadMsg() {
        if(AppConfig.isOnline)
            privateLetterPushPresenter.stopPushes();
    }

    class ViewHolder {
        public CircleImageView iv_letteruserhead;
        public TextView tv_letterusername;
        public TextView tv_lettercontent;
        public TextView tv_lettertime;
        public TextView tv_letternum;
        public RelativeLayout slidedeletelayout;
        public RelativeLayout layout_letterlayout;

        ViewHolder(View v) {
            iv_letteruserhead = v.findViewById(R.id.iv_letteruserhead);
            tv_letterusername = v.findViewById(R.id.tv_letterusername);
            tv_lettercontent = v.findViewById(R.id.tv_lettercontent);
            tv_lettertime = v.findViewById(R.id.tv_lettertime);
            tv_letternum = v.findViewById(R.id.tv_letternum);
            slidedeletelayout = v.findViewById(R.id.slidedeletelayout);
            layout_letterlayout = v.findViewById(R.id.layout_letterlayout);
        }
    }

    public class LetterListSlideAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return letterList.size();
        }

        @Override
        public Object getItem(int i) {
            return letterList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            SlideItemView slideView = (SlideItemView) convertView;
            ViewHolder mHolder = null;
            if (slideView == null) {
                View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.itemview_privateletter, null);
                slideView = new SlideItemView(getActivity());
                slideView.setContentView(itemView);
                slideView.setOnSlideListener(MainPage_NewsFragment.this);
                mHolder = new ViewHolder(slideView);
                slideView.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) slideView.getTag();
            }

            ConversationItem letter = letterList.get(position);

            // Each bound row is shrunk, so a recycled view never shows the delete panel left open
            // for a different conversation.
            letter.setSlideView(slideView);
            letter.getSlideView().shrink();


            // The tag is the position within letterList, since the adapter does not count the
            // header. The delete handler in onClick reads it back and checks it against the
            // current list size.
            mHolder.slidedeletelayout.setTag(position);
            mHolder.slidedeletelayout.setOnClickListener(MainPage_NewsFragment.this);

            ImageLoader.getInstance().displayImage(letter.getAvatar(), mHolder.iv_letteruserhead, R.drawable.ic_public_mr_headpicture);
            //判断用户是否是已认证用户

            if(letter.getAuthentication() >= 1){

                mHolder.iv_letteruserhead.setDrawableBottom_right(R.drawable.ic_badge_follow_v);
            }else {

                // Passing 0 clears the corner drawable, so a recycled row does not keep the badge
                // of the previous user.
                mHolder.iv_letteruserhead.setDrawableBottom_right(0);
            }

            mHolder.tv_letterusername.setText(letter.getNickname());
            mHolder.tv_lettercontent.setText(letter.getContent());
            // The time field must be a numeric string; otherwise parseLong throws
            // NumberFormatException while the row is drawn.
            mHolder.tv_lettertime.setText(TimeUtil.formatChatTime(Long.parseLong(letter.getTime())));

            if (letter.getUnreadCount() > 0) {
                mHolder.tv_letternum.setVisibility(View.VISIBLE);
                mHolder.tv_letternum.setText(letter.getUnreadCount() + "");
            } else {

                // INVISIBLE rather than GONE keeps the space of the unread count, so the row
                // layout does not change.
                mHolder.tv_letternum.setVisibility(View.INVISIBLE);
            }

            return slideView;
        }
    }


    public void onEventMainThread(MsgCmdVo msgCmdVo) {

        switch (msgCmdVo.getMsgType()) {
            case -267784185://与我相关消息
                ivRelativeToMeDot.setVisibility(View.VISIBLE);
                break;

            case -267784184://系统消息
                // The system notice dot is shown only when its counter is non-zero. The other two
                // types always show their dot. None of these cases hides a dot.
                if (AppConfig.systemNoticeCount != 0) {
                    ivNotificationDot.setVisibility(View.VISIBLE);
                }
                break;
            case -267784183://短信(广播消息)
                ivRadioDot.setVisibility(View.VISIBLE);
                break;

        }
    }
    public void onEventMainThread(UpdateFlagEvent messageEvent) {// 推送的数据类型
        switch (messageEvent.getType()) {
            case 24://新朋友
                if (AppConfig.newFriendCount != 0) {
                    ivNewFriendDot.setText(AppConfig.newFriendCount + "");
                    ivNewFriendDot.setVisibility(View.VISIBLE);
                } else {
                    ivNewFriendDot.setVisibility(View.GONE);
                }
                break;
            case 25://与我相关消息
                if (AppConfig.relatedToMeCount != 0) {
                    ivRelativeToMeDot.setVisibility(View.VISIBLE);
                } else {
                    ivRelativeToMeDot.setVisibility(View.GONE);
                }
                break;
            case 26://系统消息
                if (AppConfig.systemNoticeCount != 0) {
                    ivNotificationDot.setVisibility(View.VISIBLE);
                } else {
                    ivNotificationDot.setVisibility(View.GONE);
                }
                break;
            case 27://短信电台广播消息
                if (AppConfig.radioNoticeCount != 0) {
                    ivRadioDot.setVisibility(View.VISIBLE);
                } else {
                    ivRadioDot.setVisibility(View.GONE);
                }
                break;

            // Refetches with false, not AppConfig.isOnline as onResume and pull-to-refresh do.
            case 28://新私信
                privateLetterPushPresenter.loadPushes(false);
                break;

        }
    }

    public void onEventMainThread(RefreshEvent refreshEvent) {
        String requestCode = refreshEvent.getTarget();
        // Only events addressed to "MainPage_NewsFragment" redraw the header dots. They are
        // redrawn from the AppConfig counters.
        if (requestCode != null && "MainPage_NewsFragment".equals(requestCode)) {
            if (AppConfig.newFriendCount != 0) {
                ivNewFriendDot.setText(AppConfig.newFriendCount + "");
                ivNewFriendDot.setVisibility(View.VISIBLE);
            } else {
                ivNewFriendDot.setVisibility(View.GONE);
            }
            if (AppConfig.systemNoticeCount != 0) {
                ivNotificationDot.setVisibility(View.VISIBLE);
            } else {
                ivNotificationDot.setVisibility(View.GONE);
            }
            if (AppConfig.groupNoticeCount != 0) {
                ivGroupnotificationDot.setVisibility(View.VISIBLE);

            } else {
                ivGroupnotificationDot.setVisibility(View.GONE);
            }
            if (AppConfig.relatedToMeCount != 0) {
                ivRelativeToMeDot.setVisibility(View.VISIBLE);
            } else {
                ivRelativeToMeDot.setVisibility(View.GONE);
            }
            if (AppConfig.radioNoticeCount != 0) {
                ivRadioDot.setVisibility(View.VISIBLE);
            } else {
                ivRadioDot.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_private_letter:
                StatService.onEvent(getActivity(), "FriendListActivityOnclick", "OnclickAction", 1);

                UserInfo user = new UserInfo();
                user.setUid(AppApplication.loginUser.getUid());
                user.setNickname(AppApplication.loginUser.getNickname());
                user.setAvatar(AppApplication.loginUser.getAvatar());
                intent= new Intent();
                intent.putExtra("user", user);
                intent.putExtra("sendLetter", true);
                intent.setClass(getActivity(), FriendListActivity.class);//点击跳转到好友列表
                startActivity(intent);
                break;
            case R.id.rl_new_friend://新朋友
                if (inToLoginActivity())
                    return;
                StatService.onEvent(getActivity(), "FriendIsAgreeActivity", "OnclickAction", 1);
                if (AppConfig.newFriendCount > 0) {
                    AppConfig.badgeCount -= AppConfig.newFriendCount;

                    if (AppConfig.badgeCount > 0) {
                        ShortcutBadger.applyCount(AppApplication.appContext, AppConfig.badgeCount);
                    } else {
                        AppConfig.badgeCount = 0;
                        ShortcutBadger.removeCount(AppApplication.appContext);
                    }
                }
                AppConfig.newFriendCount = 0;
                consumerDao.update(AppApplication.loginUser.getUid() + "", new String[]{"hasUnseeNewFriendRequest"}, new String[]{AppConfig.newFriendCount + "",});
                ivNewFriendDot.setVisibility(View.GONE);

                EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));

                intent = new Intent();
                intent.setClass(getActivity(), FriendIsAgreeActivity.class);
                this.getActivity().startActivity(intent);
                break;
            case R.id.rl_relative_to_me://与我相关
                if (inToLoginActivity())
                    return;
                StatService.onEvent(getActivity(), "MineNoticeManageActivity", "OnclickAction", 1);
                AppConfig.relatedToMeCount = 0;
                consumerDao.update(AppApplication.loginUser.getUid() + "", new String[]{"hasUnseeNewRelatedToMe"}, new String[]{AppConfig.relatedToMeCount + "",});
                EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
                ivRelativeToMeDot.setVisibility(View.GONE);
                intent = new Intent();
                intent.setClass(getActivity(), MineNoticeManageActivity.class);
                this.getActivity().startActivity(intent);

                break;
            // The counter is cleared and stored before the login check, so it is reset even when
            // the login screen opens instead.
            case R.id.rl_notification://系统消息
                StatService.onEvent(getActivity(), "SystemNoticeActivity", "OnclickAction", 1);
                ivNotificationDot.setVisibility(View.GONE);

                AppConfig.systemNoticeCount = 0;
                consumerDao.update(AppApplication.loginUser.getUid() + "", new String[]{"hasUnseeNewSystemNotice"}, new String[]{AppConfig.systemNoticeCount + "",});
                EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
                if (inToLoginActivity())
                    return;
                intent = new Intent();
                intent.setClass(getActivity(), SystemNoticeActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_group_notification://系统群消息
                // This counter is reset in memory only, with no login check, unlike the other
                // header entries.
                AppConfig.groupNoticeCount = 0;
                ivGroupnotificationDot.setVisibility(View.GONE);
                EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));

                intent = new Intent();
                intent.setClass(getActivity(), SystemGroupNoticeActivity.class);
                startActivity(intent);
                break;

            case R.id.rl_radio:
                StatService.onEvent(getActivity(), "RadioNoticeActivity", "OnclickAction", 1);
                AppConfig.radioNoticeCount = 0;
                consumerDao.update(AppApplication.loginUser.getUid() + "", new String[]{"hasUnseeNewRadioNotice"}, new String[]{AppConfig.radioNoticeCount + "",});
                EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
                ivRadioDot.setVisibility(View.GONE);
                intent = new Intent(getActivity(), RadioNoticeActivity.class);
                startActivity(intent);
                break;
            case R.id.slidedeletelayout://点击删除某人的私信会话

                // Only the server-side delete and the badge update run on the worker thread. The
                // row itself is removed when DELETE_LETTERSESSION_OK reaches the handler.
                final int index_id = (int) v.getTag();
                if (letterList.size() == 0) {
                    return;
                } else {
                    if (index_id < letterList.size()) {

                        final ConversationItem item = letterList.get(index_id);
                        new Thread() {
                            @Override
                            public void run() {

                                super.run();

                                privateLetterPushPresenter.deleteChatSession(item.getParticipantUid());//删除与该用户的会话

                                Message msg = handler.obtainMessage();
                                msg.what = DELETE_LETTERSESSION_OK;
                                msg.obj = item.getParticipantUid();
                                msg.sendToTarget();
                                // Any exception from the badge update is only printed. The session
                                // delete has already been requested by then.
                                try {
                                    if (item.getUnreadCount() > 0) {
                                        AppConfig.badgeCount -= item.getUnreadCount();

                                        if (AppConfig.badgeCount > 0) {
                                            ShortcutBadger.applyCount(AppApplication.appContext, AppConfig.badgeCount);
                                        } else {
                                            AppConfig.badgeCount = 0;
                                            ShortcutBadger.removeCount(AppApplication.appContext);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }.start();
                    }
                }
                break;

        }
    }

    /**
     * A uid of 0 means no user is logged in. The login screen opens and the host activity
     * finishes, so the caller must return as soon as this gives true.
     */
    private boolean inToLoginActivity() {
        if (0 == AppApplication.loginUser.getUid()) {
            intent = new Intent();
            intent.putExtra("fromPage", "MainPageMyFragment");
            intent.setClass(getActivity(), LoginActivity.class);
            this.getActivity().startActivity(intent);
            this.getActivity().finish();
            return true;
        }
        return false;
    }

    /**
     * 当侧滑试图 控件的状态发生切换时的回调函数
     */

    @Override
    public void onSlide(View view, int status, boolean onclickAction) {

        // Row slide state machine. When status 1 arrives while a different row is open, that row
        // is shrunk and state becomes 1. The following status 0 then forces onclickAction to
        // false, so the touch that closed another row does not also open a chat. Any other status
        // records this view as the open row and resets state.
        this.onclickAction = onclickAction;
        if (status == 1) {
            if (mLastSlideViewWithStatusOn != null && mLastSlideViewWithStatusOn != view) {
                mLastSlideViewWithStatusOn.shrink();
                mLastSlideViewWithStatusOn = null;
                state = 1;
            }
        } else if (status == 0) {
            if (this.state > 0) {
                this.onclickAction = false;
                this.state = 0;
            }

        } else {
            mLastSlideViewWithStatusOn = (SlideItemView) view;
            this.state = 0;

        }

    }

    /**
     * Rows whose participant uid matches the returned user's id get their unread count set to 0. A
     * null intent is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 100) {
            if (intent != null) {
                // 返回私聊详情后清除该会话的未读数
                UserInfo user = (UserInfo) intent.getSerializableExtra("user");
                for (int i = 0; i < letterList.size(); i++) {
                    if (letterList.get(i).getParticipantUid() == user.getUserId()) {
                        letterList.get(i).setUnreadCount(0);
                        letterAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
