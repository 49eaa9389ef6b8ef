/*
 * Lets the user pick group members to remove, or friends to invite, and sends the choice through
 * RecordLoadPresenter. The int extra "status" picks the mode: 0 lists the group's members, while
 * any other value lists the user's friends, pages them and offers name search. Loading starts in
 * initListeners with loadMembers, whose result arrives in this activity's success callback. In
 * friend mode that callback then calls loadFriends, and further pages come from the list's
 * load-more listener. Ticked rows collect in selectedMembers. The right-hand button checks the
 * group size limit, calls deleteMembers or inviteMembers, and on success returns the selected list
 * as the "members" extra with RESULT_OK.
 */
package com.galvivan.activities.group;

import android.app.Activity;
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
import com.galvivan.dao.GroupMemberDao;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.customview.dialog.HintDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.pullloadmoredata.LoadMoreListView;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.callback.AhListCallback;
import com.galvivan.presenters.callback.ActionCallback;
import com.galvivan.presenters.callback.BjListCallback;
import com.galvivan.presenters.callback.SimpleLoadCallback;
import com.galvivan.presenters.voice.RecordLoadPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 添加成员/删除成员
 */
public class AddOrDeleteMembersActivity extends Activity implements View.OnClickListener, FriendSelectAdapter.OnMemberCheckListener, AhListCallback {
    private Button backButton;
    private TextView titleText, rightText, searchHint;
    private LoadMoreListView memberList;
    private EasyLayerFrameLayout emptyLayout;
    private EditText searchInput;
    private RelativeLayout searchLayout;
    private LoadingDialog loadingDialog;

    private FriendSelectAdapter adapter;
    /**
     * Only sourceMembers is created here; the other three lists stay null until initViews runs.
     * sourceMembers holds every loaded friend, displayedMembers the rows the adapter shows (all of
     * them or a search result), allMembers the group's current members, and selectedMembers the
     * ticked rows.
     */
    private List<GroupMember> allMembers, selectedMembers, displayedMembers, sourceMembers = new ArrayList<GroupMember>();
    private List<UserInfo> fetchedUsers;
    private RecordLoadPresenter presenter;
    private GroupInfo group;
    private GroupMember memberInfo;
    private GroupMemberDao dataManager;
    private int status = -1;// 状态 1添加成员 0删除成员
    /**
     * Page number passed to loadDrafts: it starts at 1 and is raised by one before each load-more
     * request. It is never reset here, so loadFriends reuses whatever value it has reached.
     */
    private int page = 1;

    /**
     * Order matters: initViews sets status, group, presenter and the lists, which initListeners
     * needs when it starts loading.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_friend_list);
        dataManager = GroupMemberDao.getInstance(this);
        initViews();
        initListeners();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_group_friend_back:
                finish();
                break;
            case R.id.tv_group_friend_right:
                // With nothing ticked the tap only shows a hint, and even the hint is skipped when
                // the list is empty, since there is nothing to pick.
                if (selectedMembers.size() < 1) {
                    if (displayedMembers.size() > 0) {
                        if (status == 1) {
                            Toast.makeText(this, "至少添加一位好友", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(this, "请选择需要删除的成员", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return;
                }

                // Caps the group at 1000 members when the current user's level is above 0 and at
                // 200 otherwise. For example, 195 members plus 6 selected gives 201, which is
                // refused at level 0. The check runs before the mode branch; in delete mode the
                // total is taken as 0, so only adding is limited.
                long totalMembers = status == 0 ? 0 : group.getMemberCount() + selectedMembers.size();
                // Reads the local member record for the group's user id; its level decides which
                // of the two limits below applies.
                memberInfo = dataManager.queryMember(group.getGroupId() + "", group.getUserId() + "");
                if (memberInfo.getLevel() > 0) {
                    if (totalMembers > 1000) {
                        ToastUtil.show(this, "已达群成员上限");
                        return;
                    }
                } else {
                    if (totalMembers > 200) {
                        ToastUtil.show(this, "已达群成员上限");
                        return;
                    }
                }

                // 删除
                if (status == 0) {
                    // Delete mode asks for confirmation first; deleteMembers runs only from the
                    // dialog's right-button callback.
                    LeftRightConfirmDialog confirmDialog = new LeftRightConfirmDialog(this);
                    confirmDialog.setMessage("确定删除所选好友吗？");
                    confirmDialog.setListener(new LeftRightConfirmDialog.ConfirmDialogListener() {

                        @Override
                        public void onClickRight() {
                            presenter.deleteMembers(group, selectedMembers, new SimpleLoadCallback() {

                                @Override
                                public void loading() {
                                    loadingDialog.setMessage("正在删除...");
                                    loadingDialog.show();
                                }

                                @Override
                                public void success() {
                                    loadingDialog.cancel();
                                    Intent intent = new Intent(AddOrDeleteMembersActivity.this,
                                            GroupMembersActivity.class);
                                    // Returns the removed members to the caller under "members";
                                    // the cast works because selectedMembers is the ArrayList made
                                    // in initViews.
                                    intent.putExtra("members", (Serializable) selectedMembers);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                }

                                @Override
                                public void failed(String error) {
                                    loadingDialog.cancel();
                                    Toast.makeText(AddOrDeleteMembersActivity.this, "删除成员失败," + error, Toast.LENGTH_SHORT)
                                            .show();
                                }

                            });
                        }
                    });

                    return;
                }
                // 添加成员
                presenter.inviteMembers(AppApplication.instance.getUserId(), group, selectedMembers, new ActionCallback() {

                    @Override
                    public void loading() {
                        loadingDialog.setMessage("正在添加...");
                        loadingDialog.show();
                    }

                    @Override
                    public void success() {
                        loadingDialog.cancel();
                        Intent intent = new Intent(AddOrDeleteMembersActivity.this, GroupMembersActivity.class);
                        intent.putExtra("members", (Serializable) selectedMembers);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void failed(String error) {
                        loadingDialog.cancel();
                        // Matches the presenter's exact error text; any other message, including
                        // the no-network one, is shown as a plain toast.
                        if (error.equals("群成员已达上限")) {
                            HintDialog dialog = new HintDialog(AddOrDeleteMembersActivity.this);
                            dialog.setButtonListener(null);
                            dialog.setMessage("已达群成员上限");
                        } else {
                            Toast.makeText(AddOrDeleteMembersActivity.this, error, Toast.LENGTH_SHORT).show();
                        }

                    }
                });

                break;
            case R.id.rl_search:
                // The hint is hidden here and never made visible again in this class, so the
                // search box is opened and the TextWatcher added only on the first tap. A second
                // watcher would run filterMembers twice per edit.
                if (searchHint.getVisibility() != View.GONE) {
                    searchHint.setVisibility(View.GONE);
                    searchInput.setVisibility(View.VISIBLE);
                    searchInput.addTextChangedListener(new SearchTextWatcher());
                    searchInput.setFocusable(true);
                    searchInput.setFocusableInTouchMode(true);
                    searchInput.requestFocus();
                    toggleKeyboard(true);

                }
                break;
            case R.id.btn_noDataRefresh:
                // 重新加载好友列表
                presenter.loadMembers(AppApplication.instance.getUserId(), group, this);
                if (status == 1) {
                    loadFriends();
                }
                break;

        }
    }

    /**
     * The adapter is built once around the displayedMembers list object. Later updates must
     * therefore change that same list in place (clear, add, addAll) and then notify; assigning a
     * new list would leave the adapter showing the old one.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new FriendSelectAdapter(this, group, displayedMembers, status, this);
            memberList.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opening repeats the focus setup and asks for the keyboard 200 ms later on a java.util.Timer
     * thread, after focus has been requested. Closing hides the keyboard at once, using the
     * input's window token.
     */
    private void toggleKeyboard(boolean open) {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (open) {
            searchInput.setFocusable(true);
            searchInput.setFocusableInTouchMode(true);
            searchInput.requestFocus();
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    imm.showSoftInput(searchInput, 0);
                }
            }, 200);
        } else {
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0); // 隐藏键盘
        }

    }


    /**
     * Rebuilds displayedMembers from sourceMembers on each edit. A trimmed keyword keeps only
     * members whose name contains it, case-sensitively, so "an" matches "Dan" but not "Anna"; an
     * empty or all-space keyword restores the full list. While sourceMembers is empty nothing
     * happens, so the adapter, which is created whenever rows are first added to sourceMembers, is
     * never touched while null.
     */
    private void filterMembers() {
        if (sourceMembers.size() != 0) {
            String keyWord = searchInput.getText().toString().trim();
            if (keyWord.length() > 0) {
                if (displayedMembers.size() > 0) {
                    displayedMembers.clear();
                }
                for (GroupMember friend : sourceMembers) {
                    if (friend.getName() != null && friend.getName().contains(keyWord)) {
                        displayedMembers.add(friend);
                    }
                }
                if (displayedMembers.size() == 0) {// 没有搜到好友
                    emptyLayout.configureNoDataView(R.drawable.icon_search_friend_blank,
                            "没有该好友哦，你是不是记错昵称了?");
                    emptyLayout.showNoDataView();
                } else {
                    emptyLayout.showContent();
                }
                adapter.notifyDataSetChanged();
            } else {
                emptyLayout.showContent();
                displayedMembers.clear();
                displayedMembers.addAll(sourceMembers);
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Only afterTextChanged does work: it refilters after every change to the search text.
     */
    class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            filterMembers();
        }

    }

    /**
     * position indexes displayedMembers, so in a filtered list a tick selects the member shown on
     * that row. Selections survive later filtering, and unticking removes the entry with
     * List.remove(Object), which matches by equals.
     */
    @Override
    public void onMemberItemClick(CheckBox cb, int position) {
        if (cb.isChecked()) {
            selectedMembers.add(displayedMembers.get(position));
        } else {
            selectedMembers.remove(displayedMembers.get(position));
        }
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        rightText.setOnClickListener(this);

        // Starts the first load. The result comes back to this activity's success or failed
        // methods below.
        presenter.loadMembers(AppApplication.instance.getUserId(), group, this);
        // Pull-to-load is enabled only in add mode with more than 19 rows; loadFriends sets it
        // again from the row count after each first page.
        if (status == 1 && displayedMembers.size() > 19) {
            memberList.setPullLoadEnable(true);
        } else {
            memberList.setPullLoadEnable(false);
        }
        memberList.setXListViewListener(new LoadMoreListView.OnLoadMoreListener() {

            @Override
            public void onLoadMoreData() {
                // Moves to the next page before requesting it. The page is not rolled back on
                // failure; the list just stops offering more.
                page++;
                presenter.loadDrafts(AppApplication.instance.getUserId(), page, new BjListCallback() {

                    @Override
                    public void loading() {

                    }

                    @Override
                    public void success(List<UserInfo> data) {
                        // A page shorter than 100 is taken as the last one. For example, 37 rows
                        // turns load-more off, while exactly 100 leaves it on for another request.
                        if (data.size() < 100) {
                            memberList.setPullLoadEnable(false);
                        }

                        for (UserInfo userInfo : data) {
                            boolean isChecked = false;
                            // A friend who is already in the group, matched by user id against
                            // allMembers, starts ticked.
                            for (GroupMember member : allMembers) {
                                if (member.getUserId() == userInfo.getUserId()) {
                                    isChecked = true;
                                }
                            }

                            GroupMember friend = new GroupMember();
                            friend.setGroupId(group.getGroupId());
                            friend.setOwnerId(AppApplication.instance.getUserId());
                            friend.setUserId(userInfo.getUserId());
                            friend.setNickname(userInfo.getNickname());
                            friend.setRemark(userInfo.getRemark());
                            friend.setAvatar(userInfo.getAvatar());
                            friend.setChecked(isChecked);
                            // New rows go into both lists so that a later search also sees them.
                            displayedMembers.add(friend);
                            sourceMembers.add(friend);
                        }
                        updateAdapter();

                    }

                    @Override
                    public void failed(String error) {
                        memberList.setPullLoadEnable(false);
                    }
                });

            }
        });

    }

    /**
     * Loads the current page of friends and replaces both displayedMembers and sourceMembers with
     * it, ticking friends already found in allMembers. allMembers should already be filled, as it
     * is when success calls this method.
     */
    private void loadFriends() {
        presenter.loadDrafts(AppApplication.instance.getUserId(), page, new BjListCallback() {

            @Override
            public void loading() {

            }

            @Override
            public void success(List<UserInfo> data) {
                // A null or empty result shows an error view whose button opens FindFriendActivity
                // rather than retrying.
                if (data == null || data.size() < 1) {
                    emptyLayout.showGetDataErrorView();
                    emptyLayout.configureGetDataErrorView(R.drawable.icon_group_list_no_date, "酒和故事你都有，快去寻找朋友吧~",
                            "立即添加", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    intent.setClass(AddOrDeleteMembersActivity.this, FindFriendActivity.class);
                                    startActivity(intent);
                                }
                            });
                } else {
                    emptyLayout.showContent();
                    fetchedUsers.clear();
                    fetchedUsers.addAll(data);
                    displayedMembers.clear();
                    sourceMembers.clear();
                    for (UserInfo userInfo : data) {
                        boolean isChecked = false;
                        for (GroupMember member : allMembers) {
                            if (member.getUserId() == userInfo.getUserId()) {
                                isChecked = true;
                            }
                        }

                        GroupMember friend = new GroupMember();
                        friend.setGroupId(group.getGroupId());
                        friend.setOwnerId(AppApplication.instance.getUserId());
                        friend.setUserId(userInfo.getUserId());
                        friend.setNickname(userInfo.getNickname());
                        friend.setRemark(userInfo.getRemark());
                        friend.setAvatar(userInfo.getAvatar());
                        friend.setChecked(isChecked);

                        displayedMembers.add(friend);
                        sourceMembers.add(friend);
                    }

                    updateAdapter();
                    // More than 19 rows turns pull-to-load on: 20 rows enables it, 19 does not.
                    memberList.setPullLoadEnable(displayedMembers.size() > 19);
                }

            }

            @Override
            public void failed(String error) {
                // The error view appears only when nothing is listed, so a failed refresh keeps
                // earlier rows on screen. A toast appears only for the no-network message.
                if (displayedMembers.size() < 1) {
                    emptyLayout.showGetDataErrorView();
                    emptyLayout.setGetDataErrorView(AddOrDeleteMembersActivity.this);
                }
                if (error.equals(getString(R.string.noNetwork))) {
                    Toast.makeText(AddOrDeleteMembersActivity.this, error, Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    private void initViews() {
        // Any status other than 0, including the -1 default when the extra is missing, takes the
        // friend-list branches elsewhere, but only exactly 1 shows the search bar.
        status = getIntent().getIntExtra("status", -1);
        backButton = findViewById(R.id.btn_group_friend_back);
        titleText = findViewById(R.id.tv_group_friend_title);
        rightText = findViewById(R.id.tv_group_friend_right);
        memberList = findViewById(R.id.lv_group_friend);
        emptyLayout = findViewById(R.id.efl_group_friend);
        searchHint = findViewById(R.id.tv_search_hint);
        searchInput = findViewById(R.id.et_search);
        searchLayout = findViewById(R.id.rl_search);
        searchLayout.setOnClickListener(this);
        if (status == 1) {
            searchLayout.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.GONE);
        }

        group = (GroupInfo) getIntent().getSerializableExtra("group");
        loadingDialog = new LoadingDialog(this);
        if (status == 0) {
            loadingDialog.setMessage("正在获取群成员");
            titleText.setText("群组成员");
        } else {
            loadingDialog.setMessage("正在获取好友");
            titleText.setText("好友列表");
        }

        rightText.setText("完成");
        allMembers = new ArrayList<GroupMember>();
        selectedMembers = new ArrayList<GroupMember>();
        displayedMembers = new ArrayList<GroupMember>();
        fetchedUsers = new ArrayList<UserInfo>();
        presenter = new RecordLoadPresenter(this);
    }

    @Override
    public void loading() {

    }

    /**
     * Receives the group's members from loadMembers. The current user's entry is moved to the
     * front, so [A, me, B] becomes [me, A, B].
     */
    @Override
    public void success(List<GroupMember> data) {
        loadingDialog.cancel();
        allMembers.clear();
        if (data != null && data.size() > 0) {
            emptyLayout.showContent();
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getUserId() == AppApplication.instance.getUserId()) {
                    allMembers.add(0, data.get(i));
                } else {
                    allMembers.add(data.get(i));
                }
            }
            // Skips the rebuild when every returned member is already displayed, compared by
            // equals. On the first load displayedMembers is empty and data is not, so the list
            // always rebuilds. Delete mode shows the members themselves; add mode goes on to load
            // friends, which needs allMembers to tick existing members.
            if (!displayedMembers.containsAll(data)) {

                if (status == 0) {
                    displayedMembers.clear();
                    displayedMembers.addAll(allMembers);
                    updateAdapter();
                } else {
                    loadFriends();
                }

            }
        } else {
            emptyLayout.showNoDataView();
        }

    }

    @Override
    public void failed(String error) {
        loadingDialog.cancel();
        // As in loadFriends' failure path: the error view appears only when nothing is listed,
        // otherwise the current rows stay visible.
        if (displayedMembers.size() < 1) {
            emptyLayout.showGetDataErrorView();
            emptyLayout.setGetDataErrorView(this);
        } else {
            emptyLayout.showContent();
        }
        if (error.equals(getString(R.string.noNetwork))) {
            Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        }

    }
}
