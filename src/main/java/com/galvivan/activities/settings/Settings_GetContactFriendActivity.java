/*
 * Loads the phone's contacts, sends their numbers to the server and lists the users who match,
 * optionally followed by recommended users. onCreate reads the contacts, then starts a background
 * thread that sends the request over the socket. The socket callbacks post a Message to a Handler
 * bound to the main thread, which fills the list or shows an error or empty view. The adapter
 * posts message 207 back through the same Handler to open a user's home page, and the result of
 * that screen updates the row in place. When opened from NewUserRecommendActivity, every exit path
 * also starts MainPagerActivity.
 */
package com.galvivan.activities.settings;

import Jjd.messagePush.vo.account.req.ObtainPhoneContactReq;
import Jjd.messagePush.vo.account.resp.ObtainPhoneContactResp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.bean.ContactInfo;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.MainPagerActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.adapter.ThirdPartyFriendAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.ContactLoader;
import com.galvivan.util.FriendConverter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 获取第三方好友列表（基于通讯录）
 */
public class Settings_GetContactFriendActivity extends Activity implements
        View.OnClickListener {

    /**
     * Created in initHandler on the main thread and shared with both the socket callbacks and the
     * adapter. It must exist before requestContacts runs, because the callbacks skip posting when
     * it is null.
     */
    private Handler handler;

    private ListView listView;

    /**
     * Dismissed at the start of every handled message, whatever its what code.
     */
    private LoadingDialog loadingDialog; // 加载的自定义对话框

    /* 好友集合 */
    private ArrayList<UserInfo> friends = new ArrayList<UserInfo>();

    // 待显示的好友集合
    private ArrayList<UserInfo> pendingFriends = new ArrayList<UserInfo>();
    // 第三方适配器
    private ThirdPartyFriendAdapter adapter;
    // 通讯录列表
    private Map<String, ContactInfo> contactMap;
    // 电话号码集合
    private List<String> phoneNumbers = new ArrayList<String>();

    private RelativeLayout friendLayout;
    private TextView addAllView;
    private TextView toHomePageView;
    private TextView numberView;

    /**
     * Index into friends of the row whose home page was opened; -1 means none, and
     * onActivityResult then ignores the result.
     */
    private int selectedPosition = -1;

    /**
     * Only the value "NewUserRecommendActivity" changes the header, the visible buttons and where
     * the exits lead.
     */
    private String fromPage; //from哪个Activity

    private EasyLayerFrameLayout easyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_settings_findfriends_main);
        fromPage = getIntent().getStringExtra("fromPage");
        // initViews must run before showLoading, because easyLayout is assigned there. initHandler
        // must run before requestContacts so that responses can be delivered.
        initViews();
        initHandler();
        showLoading();
        loadContacts();
        // With no numbers nothing is sent, and the empty view replaces the loading view.
        if (phoneNumbers == null || phoneNumbers.isEmpty()) {
            showEmpty();
        } else {
            requestContacts();
        }
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        friendLayout = findViewById(R.id.layout_friend);
        addAllView = findViewById(R.id.tv_addall);
        toHomePageView = findViewById(R.id.tv_tohomepage);
        toHomePageView.setOnClickListener(this);
        addAllView.setOnClickListener(this);
        loadingDialog = new LoadingDialog(Settings_GetContactFriendActivity.this);

        listView = findViewById(R.id.lv_thirduserlv);

        Button backBtn = findViewById(R.id.btn_addthirduserback);
        backBtn.setOnClickListener(this);

        TextView platformNameView = findViewById(R.id.tv_thirdplatformname);

        easyLayout = findViewById(R.id.easy_layout);
        numberView = findViewById(R.id.tv_number);

        // The onboarding flow shows the friend count bar and the home page link; other callers
        // hide both.
        if ("NewUserRecommendActivity".equals(fromPage)) {
            friendLayout.setVisibility(View.VISIBLE);
            toHomePageView.setVisibility(View.VISIBLE);
            platformNameView.setText("添加通讯录好友");
        } else {
            friendLayout.setVisibility(View.GONE);
            toHomePageView.setVisibility(View.GONE);
            platformNameView.setText("通讯录好友");
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 207 is the request code used when the handler opens a home page. resultCode is not
        // checked, so any returned "user" extra is applied.
        if (requestCode == 207 && data != null) {
            UserInfo user = (UserInfo) data.getSerializableExtra("user");
            // The user ids must match, so a result for a different user leaves the list unchanged.
            if (selectedPosition == -1 || user == null || friends.isEmpty()
                    || user.getUserId() != friends.get(selectedPosition).getUserId()) {
                return;
            }
            friends.get(selectedPosition).setNickName(user.getNickName());
            friends.get(selectedPosition).setAvatar(user.getAvatar());
            friends.get(selectedPosition).setRelation(user.getRelation());
            friends.get(selectedPosition).setRemark(user.getRemark());
            // adapter is only null if no 200 response has built the list yet.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void showLoading() {
        easyLayout.showLoadingView();
    }

    public void showEmpty() {
        easyLayout.configureNoDataView(R.drawable.icon_group_list_no_date, "你还没有在一说的手机通讯录好友哦，快点告诉他们吧");
        easyLayout.showNoDataView();
    }


    /**
    * Function:     加载通讯录好友
    */
    private void loadContacts() {
        // 获取通讯录好友
        contactMap = new ContactLoader(this).getContacts();
        // 转换成电话号码
        if (null != contactMap && contactMap.size() > 0) {
            // Each key that contains "+86" loses its first three characters, e.g. "+86123" becomes
            // "123". Other keys are sent as they are.
            Set<String> keys = contactMap.keySet();
            for (String key : keys) {
                if (key.indexOf("+86") != -1) {
                    key = key.substring(3, key.length());
                }
                phoneNumbers.add(key);
            }
        }
    }

    /**
    * Function:     点击事件
    */
    @Override
    public void onClick(View v) {
        // The back button and the home page link share the same exit logic, which onKeyDown
        // repeats for the hardware back key.
        switch (v.getId()) {
            case R.id.btn_addthirduserback: // 标题栏返回按钮
                if ("NewUserRecommendActivity".equals(fromPage)) {
                    Intent intent = new Intent();
                    // The flag is set before MainPagerActivity starts. Finishing
                    // LoginActivity.instance removes the login screen from under the new main
                    // screen.
                    AppConfig.fromNewUserRecommend = true;
                    intent.setClass(this, MainPagerActivity.class);
                    startActivity(intent);
                    if (LoginActivity.instance != null) {
                        LoginActivity.instance.finish();
                    }
                }
                finish();
                break;
            case R.id.tv_addall:
                if (adapter != null) {
                    adapter.requestAllFriends();
                    // Once all requests are sent, the link text turns grey. Nothing here stops it
                    // being tapped again.
                    addAllView.setTextColor(Color.parseColor("#999999"));
                }
                break;
            case R.id.tv_tohomepage:
                if ("NewUserRecommendActivity".equals(fromPage)) {
                    Intent intent = new Intent();
                    AppConfig.fromNewUserRecommend = true;
                    intent.setClass(this, MainPagerActivity.class);
                    startActivity(intent);
                    if (LoginActivity.instance != null) {
                        LoginActivity.instance.finish();
                    }
                }
                finish();
                break;
        }
    }

    /**
    * Function:     请求通讯录好友
    */
    public void requestContacts() {
        //  获取通讯录好友
        new Thread() {
            @Override
            public void run() {
                // Requires AppApplication.currentUser to be set. The body carries the user id and
                // the full list of normalized numbers.
                ObtainPhoneContactReq contactFrd = new ObtainPhoneContactReq.Builder()
                        .userId(AppApplication.currentUser.getUserId())
                        .contacts(phoneNumbers).build();
                SocketManager.getInstance(Settings_GetContactFriendActivity.this)
                        .sendRequest(
                                -268308462, contactFrd.toByteArray(), new OnMinaCallBackInterface() {
                                    @Override
                                    public void loading() {
                                    }

                                    @Override
                                    public void success(MsgCmdVo vo) {
                                        handleResponse(vo);
                                    }

                                    @Override
                                    public void failed(int state) {
                                        // what carries the failure state, so the message reaches
                                        // the handler's default branch. 503 maps to the timeout
                                        // text, 504 to the no-network text, and any other state to
                                        // the connection-failed text.
                                        if (handler != null) {
                                            pendingMessage = handler.obtainMessage();
                                            pendingMessage.what = state;
                                            if(state == 503){
                                                pendingMessage.obj = getResources().getString(R.string.overTime);
                                            }else if(state == 504){
                                                pendingMessage.obj = getResources().getString(R.string.noNetwork);
                                            }else{
                                                pendingMessage.obj = getResources().getString(R.string.connectFail);
                                            }

                                            handler.sendMessage(pendingMessage);
                                        }
                                    }
                                });
            }
        }.start();
    }

    /**
    * Function:     服务端返回数据处理
    */
    private void handleResponse(MsgCmdVo vo) {
        try {
            // If parsing throws, an error message without text is posted to the handler, so the
            // data error view is shown.
            if (vo != null && vo.getMsgType() == -268308462) {
                //服务器返回数据处理
                ObtainPhoneContactResp userInfoResp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), ObtainPhoneContactResp.class);
                // A state of 200 is success. Any other value is forwarded to the handler together
                // with the server's msg text.
                long state = userInfoResp.state;
                if (state == 200) {
                    List<ObtainPhoneContactResp.ObjThirdPartyFriend> thirdFriendList = userInfoResp.result.objThirdPartyFriend;
                    pendingFriends.addAll(FriendConverter.convertThirdPartyFriends(thirdFriendList));

                    List<ObtainPhoneContactResp.ObjRecommendUser> recommentFriendList = userInfoResp.result.objRecommendUser;
                    // Recommended users are appended only when fewer than five contact matches
                    // came back. Example: 3 matches and 4 recommendations give 3 rows, one
                    // separator and 4 rows, 8 in total. With 5 matches, no recommendations are
                    // added.
                    if (pendingFriends.size() < 5 && !recommentFriendList.isEmpty()) {
                        UserInfo separator = new UserInfo();
                        separator.setRelation(-1L);    // -1 表示分隔项，而非能添加的用户
                        pendingFriends.add(separator);
                        pendingFriends.addAll(FriendConverter.convertRecommendUsers(recommentFriendList));
                    }

                    if (handler != null) {
                        // Carries no data; the handler reads pendingFriends directly.
                        handler.sendEmptyMessage(200);
                    }
                } else {
                    String msg = userInfoResp.msg;
                    if (handler != null) {
                        pendingMessage = handler.obtainMessage();
                        // The server state becomes what, and its msg text becomes obj for the
                        // default branch.
                        pendingMessage.what = (int) state;
                        pendingMessage.obj = msg;
                        handler.sendMessage(pendingMessage);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (handler != null) {
                // what 0 with no obj falls into the default branch with empty text, which shows
                // the data error view.
                handler.sendEmptyMessage(0);
            }
        }
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread that creates it. Because
        // onCreate runs on the main thread, handleMessage can touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (loadingDialog != null)
                    loadingDialog.dismiss();
                switch (msg.what) {
                    case 200: {
                        // A 200 reply with no matches and no recommendations shows the same empty
                        // view as having no contacts.
                        if (pendingFriends.size() == 0) {
                            showEmpty();
                        } else {
                            easyLayout.showContent();
                            // 显示数据到listView上
                            friends.addAll(pendingFriends);

                            // The adapter gets the handler so that a row tap can post 207 with its
                            // position.
                            adapter = new ThirdPartyFriendAdapter(friends, Settings_GetContactFriendActivity.this, contactMap, handler);

                            if ("NewUserRecommendActivity".equals(fromPage)) {
                                // The count covers every row, including the separator and
                                // recommended users, so the 8-row example shows 8.
                                numberView.setText(friends.size() + "");
                            }

                            listView.setAdapter(adapter);

                            adapter.notifyDataSetChanged();

                            // Clearing pendingFriends stops a later 200 message from adding the
                            // same rows to friends a second time.
                            pendingFriends.clear();
                        }
                    }
                    break;
                    case 207: {
                        //跳转到个人主页
                        selectedPosition = (Integer) msg.obj;
                        Intent intent = new Intent();
                        intent.putExtra("user", (Serializable) friends.get(selectedPosition));
                        intent.setClass(Settings_GetContactFriendActivity.this, UserHomePageActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 207);
                    }
                    break;
                    default:
                        // A network error view appears only when the text exactly equals the
                        // literal below. Any other text, including an empty one, shows the data
                        // error view.
                        String errMsg = msg.obj != null ? (String) msg.obj : "";
                        if (errMsg.length() > 0) {
                            if (errMsg.equals("没有网络连接，请检查网络")) {
                                easyLayout.showNetworkErrorView();
                            } else {
                                easyLayout.showGetDataErrorView();
                            }
                        } else {
                            easyLayout.showGetDataErrorView();
                        }
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Written by both the failure callback and handleResponse on the callback thread, and then
     * handed to the handler.
     */
    Message pendingMessage;

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press acts, not auto-repeats. It leaves the same way as the back button,
        // and the event is still passed to the superclass afterwards.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if ("NewUserRecommendActivity".equals(fromPage)) {
                Intent intent = new Intent();
                AppConfig.fromNewUserRecommend = true;
                intent.setClass(this, MainPagerActivity.class);
                startActivity(intent);
                if (LoginActivity.instance != null) {
                    LoginActivity.instance.finish();
                }
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
