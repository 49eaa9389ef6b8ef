/*
 * Lets the user pick members to remove from a group (status 0) or friends to add to it (status 1),
 * for the group passed in the launching Intent. The change runs through HwGroupMemberPresenter,
 * and on success the picked members return to the caller as the "members" extra with RESULT_OK.
 * onCreate binds views and builds state, then requests the group's members. When deleting, that
 * reply fills the list directly; when adding, it starts the paged friend fetch, which flags each
 * friend by whether they already belong to the group. Checkbox clicks collect picks in
 * chosenMembers, and in add mode a search box filters loaded entries by nickname.
 */
package com.galvivan.activities.device.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.message.FindFriendActivity;
import com.galvivan.adapter.FriendSelectAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.customview.dialog.HintDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.pullloadmoredata.LoadMoreListView;
import com.galvivan.presenters.callback.ActionCallback;
import com.galvivan.presenters.group.callback.FriendListCallback;
import com.galvivan.presenters.group.callback.GroupMemberListCallback;
import com.galvivan.presenters.callback.SimpleLoadCallback;
import com.galvivan.presenters.device.HwGroupMemberPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HwAddOrDeleteMembersActivity extends Activity implements View.OnClickListener,
        FriendSelectAdapter.OnMemberCheckListener, GroupMemberListCallback {

    private Button btnBack;
    private TextView tvRightBar;
    private EasyLayerFrameLayout frameLayout;
    /**
     * One loading dialog is reused for every request; each delete or add callback cancels it
     * before acting on the result.
     */
    private LoadingDialog waitDialog;

    /**
     * 成员列表
     **/
    private LoadMoreListView lvMembers;
    /**
     * setAdapter creates it once; later calls only notify it that friendMembers changed.
     */
    private FriendSelectAdapter adapter;
    /**
     * 所有的群成员
     **/
    private List<GroupMember> members;
    /**
     * 用来存放展示的群成员和好友（不停的移除添加）
     **/
    private List<GroupMember> friendMembers;
    /**
     * 用来存放初始化的群成员和好友，搜索时从中筛选
     **/
    private List<GroupMember> groupMembers = new ArrayList<>();
    /**
     * 跟界面相关，0：删除成员； 1 ：添加成员
     **/
    private int status = -1;
    /**
     * Read from the "group" Intent extra. It is passed to every presenter request and supplies the
     * group id and role stamped onto friend entries.
     */
    private GroupInfo group;
    /**
     * 选择项
     **/
    private List<GroupMember> chosenMembers;
    private HwGroupMemberPresenter presenter;

    /**
     * 页码（获取好友列表用到）
     */
    private int page = 1;
    /**
     * 好友列表
     */
    private List<UserInfo> mUserList;

    private EditText mEtSearch;
    private TextView mTvSearchHint;
    private RelativeLayout mRlSearch;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_friend_list);
        // initView must run first, because initListener uses the presenter, group and lists that
        // initView creates.
        initView();
        initListener();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_group_friend_back: {
                finish();
                break;
            }
            case R.id.tv_group_friend_right: {
                // With nothing picked, the tap does nothing more. The toast appears only when the
                // list has entries, so an empty screen stays quiet.
                if (chosenMembers.size() < 1) {
                    if (friendMembers.size() > 0) {
                        Toast.makeText(this, "至少添加一位好友", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                // Any status other than 0, including the default -1, takes the add path. Delete
                // mode builds a confirmation dialog, and only its right button sends the deletion.
                if (status == 0) {
                    LeftRightConfirmDialog confirmDialog = new LeftRightConfirmDialog(this);
                    confirmDialog.setMessage("确定删除所选成员吗？");
                    confirmDialog.setConfirmListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onClickRight() {
                            presenter.delMember(group, chosenMembers, new SimpleLoadCallback() {
                                @Override
                                public void loading() {
                                    waitDialog.setMessage("正在删除...");
                                    waitDialog.show();
                                }

                                @Override
                                public void success() {
                                    waitDialog.cancel();
                                    Intent intent = new Intent(HwAddOrDeleteMembersActivity.this, HwGroupMembersActivity.class);
                                    // The picked members go back to the caller as the "members"
                                    // extra before the screen closes.
                                    intent.putExtra("members", (Serializable) chosenMembers);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                                @Override
                                public void failed(String error) {
                                    waitDialog.cancel();
                                    Toast.makeText(HwAddOrDeleteMembersActivity.this, "删除成员失败," + error, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                } else {
                    /*
                      把选中的好友添加进对应的群里
                     */
                    presenter.addFriendIntoGroup(AppApplication.currentUser.getUserId(), group, chosenMembers, new ActionCallback() {

                        @Override
                        public void loading() {
                            waitDialog.setMessage("正在添加...");
                            waitDialog.show();
                        }

                        @Override
                        public void success() {
                            waitDialog.cancel();
                            Intent intent = new Intent(HwAddOrDeleteMembersActivity.this, HwGroupMembersActivity.class);
                            intent.putExtra("members", (Serializable) chosenMembers);
                            setResult(RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        public void failed(String error) {
                            waitDialog.cancel();
                            // The group-full error is matched by its exact text; any other message
                            // is toasted as received.
                            if (error.equals("群成员已达上限")) {
                                HintDialog hintDialog = new HintDialog(HwAddOrDeleteMembersActivity.this);
                                hintDialog.setConfirmClickListener(null);
                                hintDialog.setMessage("亲，群内成员大于200人了哦");
                            } else {
                                Toast.makeText(HwAddOrDeleteMembersActivity.this, error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                break;
            }
            case R.id.rl_search: {
                // Acts only while the hint is still visible, so the text watcher is attached once
                // rather than on every tap.
                if (mTvSearchHint.getVisibility() != View.GONE) {
                    mTvSearchHint.setVisibility(View.GONE);
                    mEtSearch.setVisibility(View.VISIBLE);
                    mEtSearch.addTextChangedListener(new KeySearchTextWatch());
                    mEtSearch.setFocusable(true);
                    mEtSearch.setFocusableInTouchMode(true);
                    mEtSearch.requestFocus();
                    hideShowSoft(true);// 打开软键盘
                }
                break;
            }
            case R.id.btn_noDataRefresh:
                // Retrying from the no-data view refetches the group members and, in add mode, the
                // friend list as well.
                presenter.getGroupMembers(AppApplication.currentUser.getUserId(), group, this);
                if (status == 1) {
                    getFriendDate();
                }
                break;
        }
    }

    private void startSearch() {
        // There is nothing to filter until friends have loaded. groupMembers is filled only by the
        // friend fetches, so in delete mode this returns at once.
        if (groupMembers.size() == 0) {
            return;
        }
        String key = mEtSearch.getText().toString().trim();
        // Matching is a case-sensitive substring test on nickname. For example, key "an" keeps
        // "Dan" and "Joanne" but not "Anne". Entries with no nickname never match.
        if (key.length() > 0) {
            if (friendMembers.size() > 0) {
                friendMembers.clear();
            }
            for (GroupMember member : groupMembers) {
                if (member.getNickName() != null && member.getNickName().contains(key)) {
                    friendMembers.add(member);
                }
            }
            if (friendMembers.size() == 0) {
                frameLayout.configureNoDataView(R.drawable.icon_search_friend_blank, "没有该好友哦，你是不是记错昵称了?");
                frameLayout.showNoDataView();
            } else {
                frameLayout.showContent();
            }
            adapter.notifyDataSetChanged();
        } else {
            // A key that is blank after trimming restores every loaded entry and clears any
            // no-data view left by an earlier search.
            frameLayout.showContent();
            friendMembers.clear();
            friendMembers.addAll(groupMembers);
            adapter.notifyDataSetChanged();
        }
    }

    private void setAdapter() {
        // The adapter is built once over friendMembers with the current status; later loads only
        // refresh it.
        if (adapter == null) {
            adapter = new FriendSelectAdapter(this, group, friendMembers, status, this);
            lvMembers.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void hideShowSoft(boolean isShow) {
        final InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (isShow) {
            mEtSearch.setFocusable(true);
            mEtSearch.setFocusableInTouchMode(true);
            mEtSearch.requestFocus();
            // The keyboard request runs 200 ms later on a Timer thread. Cancelling the Timer
            // inside its own task ends that thread after the single run.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mInputMethodManager.showSoftInput(mEtSearch, 0);
                    timer.cancel();
                }
            }, 200);
        } else {
            mInputMethodManager.hideSoftInputFromWindow(mEtSearch.getWindowToken(), 0);
        }
    }

    @Override
    public void onMemberItemClick(CheckBox checkBox, int position) {
        // position indexes friendMembers, the list handed to the adapter, so during a search it
        // refers to the filtered entry. chosenMembers is a separate list, so picks survive
        // filtering. Removal matches by equals.
        if (checkBox.isChecked()) {
            chosenMembers.add(friendMembers.get(position));
        } else {
            chosenMembers.remove(friendMembers.get(position));
        }
    }

    private void initListener() {
        btnBack.setOnClickListener(this);
        tvRightBar.setOnClickListener(this);
        // First load of group members; the success callback below decides what fills the list.
        presenter.getGroupMembers(AppApplication.currentUser.getUserId(), group, this);
        // Load-more starts enabled only in add mode with at least 20 entries already listed.
        if (status == 1 && friendMembers.size() > 19) {
            lvMembers.setPullLoadEnable(true);
        } else {
            lvMembers.setPullLoadEnable(false);
        }
        lvMembers.setXListViewListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMoreData() {
                // page advances before the request and is not rolled back if the request fails.
                page++;
                presenter.getFriendList(AppApplication.currentUser.getUserId(), page, new FriendListCallback() {
                    @Override
                    public void loading() {
                    }

                    @Override
                    public void success(List<UserInfo> user) {
                        // A page of fewer than 100 users is treated as the last one. For example,
                        // a page of 37 users appends all 37 and turns further pulling off.
                        if (user.size() < 100) {
                            lvMembers.setPullLoadEnable(false);
                        }
                        for (UserInfo userInfo : user) {
                            GroupMember g = new GroupMember();
                            boolean inGroup = false;
                            // Scans every member without breaking. The flag turns true on any id
                            // match and then stays true. For example, members with ids 5 and 9
                            // mark friend 9 as in the group.
                            for (GroupMember groupMember : members) {
                                inGroup = groupMember.getUserId() == userInfo.getUserId() ? true : inGroup;
                            }
                            g.setGroupId(group.getGroupId());
                            g.setOwnerId(AppApplication.currentUser.getUserId());
                            g.setUserId(userInfo.getUserId());
                            g.setAvatar(userInfo.getAvatar());
                            g.setLoginAccount(userInfo.getLoginAccount());
                            g.setNickName(userInfo.getNickName());
                            g.setInGroup(inGroup);
                            // New entries go into both the shown list and the search source, so a
                            // search covers every page loaded so far.
                            friendMembers.add(g);
                            groupMembers.add(g);
                        }
                        setAdapter();
                    }

                    @Override
                    public void failed(String error) {
                        lvMembers.setPullLoadEnable(false);
                    }
                });
            }
        });

    }

    /**
     * 获取本用户的好友
     */
    private void getFriendDate() {

        // Fetches the current page of the user's friends. It runs after group members arrive, so
        // the in-group flags can be computed against members.
        presenter.getFriendList(AppApplication.currentUser.getUserId(), page, new FriendListCallback() {
            @Override
            public void loading() {

            }

            @Override
            public void success(List<UserInfo> user) {

                // A null or empty result shows the error view, whose button opens
                // FindFriendActivity.
                if (user == null || user.size() < 1) {
                    frameLayout.showGetDataErrorView();
                    frameLayout.configureGetDataErrorView(R.drawable.icon_group_list_no_date,
                            "酒和故事你都有，快去寻找朋友吧~", "立即添加", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setClass(HwAddOrDeleteMembersActivity.this, FindFriendActivity.class);
                                    startActivity(intent);
                                }
                            });
                } else {
                    frameLayout.showContent();
                    // Rebuilds only when the reply holds someone not already in mUserList, so an
                    // identical repeat reply leaves the list and any active filter untouched.
                    if (!mUserList.containsAll(user)) {
                        mUserList.clear();
                        // mUserList now refers to the received list itself, and both display lists
                        // are rebuilt from scratch.
                        mUserList = user;
                        friendMembers.clear();
                        groupMembers.clear();
                        for (UserInfo userInfo : user) {
                            GroupMember g = new GroupMember();
                            boolean inGroup = false;
                            for (GroupMember groupMember : members) {
                                inGroup = groupMember.getUserId() == userInfo.getUserId() ? true : inGroup;
                            }
                            g.setGroupId(group.getGroupId());
                            g.setOwnerId(AppApplication.currentUser.getUserId());
                            g.setUserId(userInfo.getUserId());
                            g.setAvatar(userInfo.getAvatar());
                            g.setLoginAccount(userInfo.getLoginAccount());
                            g.setNickName(userInfo.getNickName());
                            g.setInGroup(inGroup);
                            if (inGroup) {       //在群里的人赋予群的role
                                g.setGroupRole(group.getRole());
                            }
                            friendMembers.add(g);
                            groupMembers.add(g);
                        }
                        setAdapter();
                        // Load-more is offered once 20 or more entries are shown.
                        lvMembers.setPullLoadEnable(friendMembers.size() > 19);
                    }
                }
            }

            @Override
            public void failed(String error) {
                // The error view replaces the list only when nothing is shown. A noNetwork message
                // is also toasted; other errors stay silent.
                if (friendMembers.size() < 1) {
                    frameLayout.showGetDataErrorView();
                    frameLayout.setGetDataErrorView(HwAddOrDeleteMembersActivity.this);
                }
                if (error.equals(getString(R.string.noNetwork))) {
                    Toast.makeText(HwAddOrDeleteMembersActivity.this, error, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initView() {
        btnBack = findViewById(R.id.btn_group_friend_back);
        TextView tvTitle = findViewById(R.id.tv_group_friend_title);
        tvRightBar = findViewById(R.id.tv_group_friend_right);
        lvMembers = findViewById(R.id.lv_group_friend);
        frameLayout = findViewById(R.id.efl_group_friend);
        status = getIntent().getIntExtra("status", -1);    //添加群成员还是删除群成员

        //搜索框
        mTvSearchHint = findViewById(R.id.tv_search_hint);
        mEtSearch = findViewById(R.id.et_search);
        mRlSearch = findViewById(R.id.rl_search);
        mRlSearch.setOnClickListener(this);
        // The search bar appears only in add mode.
        if (status == 1) {
            mRlSearch.setVisibility(View.VISIBLE);
        } else {
            mRlSearch.setVisibility(View.GONE);
        }
        group = (GroupInfo) getIntent().getSerializableExtra("group");
        waitDialog = new LoadingDialog(this);
        if (status == 0) {//删除群成员
            waitDialog.setMessage("正在获取群成员");
            tvTitle.setText("群组成员");
        } else {
            waitDialog.setMessage("正在获取好友");    //添加群成员
            tvTitle.setText("好友列表");
        }
        tvRightBar.setText("完成");
        // All working lists are created here, before any presenter callback can touch them.
        members = new ArrayList<GroupMember>();
        chosenMembers = new ArrayList<GroupMember>();
        friendMembers = new ArrayList<GroupMember>();
        mUserList = new ArrayList<>();
        presenter = new HwGroupMemberPresenter(this);
    }

    @Override
    public void loading() {

    }

    @Override
    public void success(List<GroupMember> list) {
        waitDialog.cancel();
        // members is rebuilt from scratch on every reply.
        members.clear();
        if (list != null) {
            frameLayout.showContent();
            // Each match is inserted at index 0, so the current user ends up first while the
            // others keep their received order.
            for (int i = 0; i < list.size(); i++) {   //把自己分到最前面
                if (list.get(i).getUserId() == AppApplication.currentUser.getUserId()) {
                    members.add(0, list.get(i));
                } else {
                    members.add(list.get(i));
                }
            }
            // Skips the rebuild when every received member is already listed. An empty reply
            // passes this check trivially, so the list is left as it was.
            if (!friendMembers.containsAll(list)) {
                if (status == 0) {   //在删群界面有群成员之后显示自己的群成员
                    friendMembers.clear();
                    friendMembers.addAll(members);
                    setAdapter();
                } else {
                    getFriendDate();//在加群界面只有当群成员列表有数据之后才 判断好友和群成员的关系
                }
            }
        } else {  //没有群成员数据时显示空视图
            frameLayout.showNoDataView();
        }
    }

    @Override
    public void failed(String error) {
        waitDialog.cancel();
        // Entries already listed stay visible; the error view appears only when the list is empty.
        if (friendMembers.size() < 1) {
            frameLayout.showGetDataErrorView();
            frameLayout.setGetDataErrorView(this);
        } else {
            frameLayout.showContent();
        }
        if (error.equals(getString(R.string.noNetwork))) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 搜索框监听
     */
    class KeySearchTextWatch implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit re-runs the filter over the full loaded set.
            startSearch();
        }
    }
}
