/*
 * Searches users by keyword and shows the matches in a paged list, and offers invite rows that
 * share the app to WeChat or QQ through ShareSDK or open the find-friends settings page. A search
 * starts from the editor's search action or the search button. Both clear users, show
 * loadingDialog and call FriendSearchPresenter, which drives this activity through the ProfileView
 * methods. show appends a page of results, and hideLoading hides the list and shows one of two
 * no-result layouts. Share results are routed through a Handler so their toasts and dialog
 * dismissal run on the thread that created the activity.
 */
package com.galvivan.activities.message;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

import com.melrorio.galvivan.R;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.activities.settings.Settings_FindFriendsActivity;
import com.galvivan.adapter.FollowListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.presenters.activity.ProfileCallbacks;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.search.FriendSearchPresenter;
import com.galvivan.util.ModelFactory;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Implements ProfileCallbacks.ProfileView, so the presenter created in onCreate can call show,
 * hideLoading and showToast.
 */
public class SearchFriendActivity extends Activity implements View.OnClickListener, ProfileCallbacks.ProfileView {

    private View contentView;
    private EditText searchEdit; // 查找的关键字
    /**
     * The last page number reported by show. pageCount is the total from the same map, and both go
     * to listView.setPage.
     */
    private Integer page = 0;
    private long pageCount = 0;
    /**
     * Backs FollowListAdapter. It is cleared at each new search and appended to by show, and
     * onItemClick reads the tapped user from it by position.
     */
    private ArrayList<UserInfo> users = new ArrayList<UserInfo>(); // list列表
    private FollowListAdapter adapter;
    private PullableListView listView;
    private PullToRefreshLayout refreshLayout;
    /**
     * The last trimmed keyword. Load-more searches and the phone-number check in hideLoading both
     * reuse it.
     */
    private String keyword; // 用户名／昵称关键字
    private FriendSearchPresenter presenter;
    // toast内容
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (shareDialog != null) {
                shareDialog.dismiss();
            }
            String result = (String) msg.obj;
            switch (msg.what) {
                case 100:
                    ToastUtil.show(SearchFriendActivity.this, result);
                    break;
                case 101:
                    ToastUtil.show(SearchFriendActivity.this, result);
                    break;
            }
        }
    };

    /**
     * loadingDialog covers searches. shareDialog covers invite sends and is dismissed by the
     * handler or by a cancel callback.
     */
    private LoadingDialog loadingDialog, shareDialog; // 加载中提示框
    /**
     * Shared by all share callbacks. Each one refills it from obtainMessage just before sending.
     */
    private Message message;
    private RelativeLayout noUsernameLayout, noPhoneLayout, weiboRow, weixinRow, qqRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = View.inflate(this, R.layout.activity_searchfriend, null);
        setContentView(contentView);
        // Created after setContentView because it takes the inflated view's context, and before
        // setupAdapter, which hands the presenter to FollowListAdapter.
        presenter = new FriendSearchPresenter(this,
                ModelFactory.createSearchUsersModel(contentView.getContext()),
                contentView.getContext());
        loadingDialog = new LoadingDialog(this, false);
        shareDialog = new LoadingDialog(this, false);
        // Order matters: bindViews assigns listView, refreshLayout, searchEdit and the rows that
        // setupAdapter and setListeners use next.
        bindViews();
        setupAdapter();
        setListeners();
    }

    private void setupAdapter() {
        // Reads AppApplication.loginUser, so a logged-in user must exist before this activity is
        // created.
        adapter = new FollowListAdapter(users, this, AppApplication.loginUser.getUserId(), presenter);
        listView.setAdapter(adapter);
    }

    private void setListeners() {
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                // The keyword is read only for a search action, so other editor actions leave it.
                // IME_NULL covers the hardware enter key. true is returned only when a search
                // actually starts, so the editor handles every other action itself.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
                    keyword = searchEdit.getText().toString().trim();
                    // 输入法的搜索键或回车键
                    if (TextUtils.isEmpty(keyword)) {
                        ToastUtil.show(SearchFriendActivity.this, "请输入搜索关键词");
                    } else {
                        users.clear();
                        loadingDialog.show();
                        presenter.search(keyword, true, true);
                        ret = true;
                    }
                }
                return ret;
            }
        });
        qqRow.setOnClickListener(this);
        weiboRow.setOnClickListener(this);
        weixinRow.setOnClickListener(this);
        findViewById(R.id.btn_searchstart).setOnClickListener(this);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more keeps the current keyword and passes false for both flags, where a new
                // search passes true, true.
                presenter.search(keyword, false, false);
            }

        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent();
                // Opens the tapped user's home page with request code 200, passing the UserInfo
                // from users as a Serializable extra.
                i.putExtra("user", (Serializable) users.get(position));
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setClass(SearchFriendActivity.this, UserHomePageActivity.class);
                startActivityForResult(i, 200);
            }
        });
    }

    private void bindViews() {
        searchEdit = findViewById(R.id.et_serachkey);
        listView = findViewById(R.id.plv_searchfriend_list);
        noUsernameLayout = findViewById(R.id.rl_nodata_username);//找不到该用户提示
        noPhoneLayout = findViewById(R.id.rl_nodata_userphone);//找不到手机号提示
        qqRow = findViewById(R.id.rl_add_QQ);
        weiboRow = findViewById(R.id.rl_add_weibo);
        weixinRow = findViewById(R.id.rl_add_weixin);
        refreshLayout = findViewById(R.id.refresh_view);

        listView.setCancelPullDown(true);

        findViewById(R.id.btn_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_searchstart:
                // Same steps as the editor's search action: an empty trimmed keyword only shows a
                // toast and leaves the list as it is.
                keyword = searchEdit.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    ToastUtil.show(SearchFriendActivity.this, "请输入搜索关键词");
                } else {
                    users.clear();
                    loadingDialog.show();
                    presenter.search(keyword, true, true);
                }
                break;
            // The weibo row opens Settings_FindFriendsActivity and does not share anything.
            case R.id.rl_add_weibo: // 打开查找好友页面
                Intent intent = new Intent();
                intent.setClass(this, Settings_FindFriendsActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_add_weixin:// 分享到微信
                // The dialog is shown before the share call, and the Wechat listener or the
                // handler dismisses it when a result arrives.
                if (shareDialog != null) {
                    shareDialog.setMessage("正在发送邀请");
                    shareDialog.show();
                }
                shareToWechat();
                break;
            case R.id.rl_add_QQ:// 分享到QQ
                if (shareDialog != null) {
                    shareDialog.setMessage("正在发送邀请");
                    shareDialog.show();
                }
                shareToQQ();
                break;
            default:
                break;
        }
    }

    /**
     * 分享到微信
     */
    private void shareToWechat() {
        Wechat.ShareParams params = new Wechat.ShareParams();
        // A web-page share made of a title, text, a link and an image decoded from the app's
        // bundled resources.
        params.setShareType(Platform.SHARE_WEBPAGE); //设置分享类型
        params.setTitle("一说:玩转好声音");
        params.setText("我正在一说，这里可以收听、录制、分享各种好声音，快来参与吧");
        params.setUrl("http://www.voiceapp.example/passport/download_proxy");
        params.setImageData(BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_wechat_share));
        // The listener is set before share is called. Success posts code 100, a missing WeChat
        // client or any other error posts 101 with its own message, and cancel only dismisses the
        // dialog.
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onCancel(Platform platform, int action) {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
                if (handler != null) {
                    message = handler.obtainMessage();
                    message.what = 100;
                    message.obj = "邀请成功";
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                if (throwable instanceof WechatClientNotExistException) {// 没有安装微信客户端
                    if (handler != null) {
                        message = handler.obtainMessage();
                        message.what = 101;
                        message.obj = "没有安装微信客户端";
                        handler.sendMessage(message);
                    }
                } else {// 分享失败
                    if (handler != null) {
                        message = handler.obtainMessage();
                        message.what = 101;
                        message.obj = "邀请失败";
                        handler.sendMessage(message);
                    }
                }

            }
        });
        wechat.share(params); // 执行图文分享
    }


    /**
     * 分享到QQ
     */
    private void shareToQQ() {
        // The QQ share image is read from a fixed path under external storage, not from app
        // resources.
        File sdFile = Environment.getExternalStorageDirectory();

        QQ.ShareParams params = new QQ.ShareParams();
        params.setTitle("一说:玩转好声音");
        params.setTitleUrl("http://www.voiceapp.example/passport/download_proxy"); // 标题的超链接
        params.setText("我正在一说，这里可以收听、录制、分享各种好声音，快来参与吧"); // 文本
        params.setImagePath(sdFile.getPath() + "/com.clickku/logo.png");

        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        // Unlike the Wechat listener, a cancel here also posts a 101 toast as well as dismissing
        // the dialog.
        qq.setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                if (handler != null) {
                    message = handler.obtainMessage();
                    message.what = 100;
                    message.obj = "邀请成功";
                    handler.sendMessage(message);
                }
            }

            public void onError(Platform platform, int i, Throwable t) {
                if (handler != null) {
                    message = handler.obtainMessage();
                    message.what = 101;
                    message.obj = "邀请失败";
                    handler.sendMessage(message);
                }
            }

            public void onCancel(Platform platform, int i) {
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }
                if (handler != null) {
                    message = handler.obtainMessage();
                    message.what = 101;
                    message.obj = "已取消";
                    handler.sendMessage(message);
                }
            }
        });

        qq.share(params);
    }


    @Override
    public void attach() {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Closes the search dialog, then treats the result as empty: the list is hidden and a
        // no-result layout is chosen by testing the keyword against a mobile-number pattern.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        boolean isPhone;
        // With ^ and $, find succeeds only if the whole keyword matches. For 13812345678 the
        // pattern takes 1, then 38 through [3][0-9], then eight digits, so the phone layout shows.
        // 15012345678 fails because 50 is not among 59, 58, 88 and 89, so the username layout
        // shows.
        Pattern pattern = Pattern.compile("^[1]([3][0-9]{1}|59|58|88|89)[0-9]{8}$");
        Matcher matcher = pattern.matcher(keyword);
        isPhone = matcher.find();

        refreshLayout.setVisibility(View.GONE);
        if (isPhone) {
            noUsernameLayout.setVisibility(View.GONE);
            noPhoneLayout.setVisibility(View.VISIBLE);
        } else {
            noUsernameLayout.setVisibility(View.VISIBLE);
            noPhoneLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void showToast(String text) {
        ToastUtil.show(this, text);
    }

    @Override
    public void detach() {

    }

    @Override
    public void show(Map<String, Object> map) {
        // Each call appends one page to users. The map holds page, page_count and list.
        if (loadingDialog != null) {//数据加载成功的话就，使关闭dialog
            loadingDialog.dismiss();
        }
        // A null map only dismisses the dialog and leaves the list and the layouts as they were.
        if (map != null) {
            page = (Integer) map.get("page");
            // Parsing page_count through toString works whether the map holds a Long, an Integer
            // or a String.
            pageCount = Long.parseLong(map.get("page_count").toString());
            Log.d("SearchFriendActivity", "mPage:" + page + "::" + pageCount);

            // pageCount is narrowed to int through a string, so a count above Integer.MAX_VALUE
            // would throw NumberFormatException here.
            listView.setPage(page, Integer.parseInt(pageCount + ""));
            // An unchecked cast, so the list value must be an ArrayList of UserInfo.
            users.addAll((ArrayList<UserInfo>) map.get("list"));

            refreshLayout.loadMoreFinish(PullToRefreshLayout.SUCCEED);
            // A successful page shows the list again and hides both no-result layouts that an
            // earlier hideLoading may have shown.
            refreshLayout.setVisibility(View.VISIBLE);
            noUsernameLayout.setVisibility(View.GONE);
            noPhoneLayout.setVisibility(View.GONE);

            adapter.notifyDataSetChanged();
        }
    }

}
