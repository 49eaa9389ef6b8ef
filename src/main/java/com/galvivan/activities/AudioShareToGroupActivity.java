/*
 * Builds a pull-to-refresh list of groups for sharing one voice. onCreate reads the voice and the
 * list type, then asks VoiceDataLoader for page 1; the result comes back through onListLoaded, or
 * through showMessage on error. pageIndex is the paging state they share: refresh resets it to 1
 * and load-more raises it before each request, and onListLoaded reads it to decide whether to
 * replace or append. Tapping a row opens a confirm dialog whose right button calls shareTo. The
 * chosen presenter then drives loading, success (toast and close) or failed (toast and stay).
 */
package com.galvivan.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.bean.Audio;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.GroupInfo;
import com.galvivan.adapter.GroupListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.callback.MessageListCallback;
import com.galvivan.presenters.callback.StatusCallback;
import com.galvivan.presenters.device.HwShareVoicePresenter;
import com.galvivan.presenters.group.ShareVoicePresenter;
import com.galvivan.presenters.group.interfaces.PVShareVoiceInterface;
import com.galvivan.presenters.voice.VoiceDataLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享声音到群组: lists the user's groups ("type" 1) or the groups of the user's devices ("type"
 * 2) and shares the "audio" extra into the one picked.
 */
public class AudioShareToGroupActivity extends Activity implements View.OnClickListener, MessageListCallback,
        PVShareVoiceInterface, StatusCallback {
    private Button backButton;
    private EasyLayerFrameLayout emptyLayout;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;

    /**
     * Backing list handed to the adapter once and changed in place afterwards, so
     * notifyDataSetChanged picks up each change.
     */
    private List<GroupInfo> groupList = new ArrayList<GroupInfo>();
    private GroupListAdapter adapter;
    private VoiceDataLoader presenter;
    private ShareVoicePresenter sharePresenter;
    private HwShareVoicePresenter hwSharePresenter;
    private LoadingDialog waitDialog;
    private AudioItem audio;
    /**
     * Read once in onCreate and passed unchanged to every load; a value of 2 also switches the
     * title to 分享到设备.
     */
    private int type;
    /**
     * 1-based page of the last request sent; refresh and the first load use page 1.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotgroup_main);

        // Callers send the voice as an AudioItem or as an Audio; the share works on an AudioItem.
        Serializable extra = getIntent().getSerializableExtra("audio");
        if (extra instanceof Audio) {
            audio = AudioItem.from((Audio) extra);
        } else {
            audio = (AudioItem) extra;
        }
        // A missing "type" extra falls back to 1.
        type = getIntent().getIntExtra("type", 1);

        // initViews must run first, because initListeners uses backButton, refreshLayout and
        // listView, which stay null until they are found.
        initViews();
        initListeners();

        presenter = new VoiceDataLoader(this);
        sharePresenter = new ShareVoicePresenter(this);
        hwSharePresenter = new HwShareVoicePresenter(this);
        // The loading layer stays until onListLoaded or showMessage replaces it with content, the
        // no-data layer or an error layer.
        emptyLayout.showLoadingView();
        // The boolean is true for page-1 loads (this one and refresh) and false for later pages.
        presenter.loadVoicesOfType(AppApplication.currentUser.getUserId(), pageIndex, true, type, this);
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        emptyLayout = findViewById(R.id.efl_agree_friend);
        refreshLayout = findViewById(R.id.refreshlayout);
        listView = findViewById(R.id.listView);
        TextView titleView = findViewById(R.id.tv_titlename);

        titleView.setText(type == 2 ? "分享到设备" : "分享到群组");
        findViewById(R.id.tv_add_group).setVisibility(View.GONE);
        findViewById(R.id.view_line).setVisibility(View.GONE);

        // One dialog is created here and reused: loading() shows it, and success() and failed()
        // cancel it.
        waitDialog = new LoadingDialog(this);
        waitDialog.setMessage("正分享到群组...");
        emptyLayout.configureNoDataView(R.drawable.icon_group_list_no_date, "你还没有加入任何群组哦");
    }

    private void initListeners() {
        backButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Resetting before the request makes onListLoaded clear the old rows when page 1
                // comes back.
                pageIndex = 1;
                presenter.loadVoicesOfType(AppApplication.currentUser.getUserId(), pageIndex, true, type,
                        AudioShareToGroupActivity.this);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Raised before the request, e.g. from 1 to 2, so the reply is appended to the
                // rows already shown.
                pageIndex = pageIndex + 1;
                presenter.loadVoicesOfType(AppApplication.currentUser.getUserId(), pageIndex, false, type,
                        AudioShareToGroupActivity.this);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Declared final so the dialog's listener can still share to this group after the
                // tap.
                final GroupInfo group = (GroupInfo) parent.getItemAtPosition(position);
                LeftRightConfirmDialog confirmDialog = new LeftRightConfirmDialog(AudioShareToGroupActivity.this);
                confirmDialog.setListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onClickRight() {
                        // Only the right button shares; no listener action is given for the left
                        // one here.
                        shareTo(group);
                    }
                });
                confirmDialog.showMessage("确定分享到“" + group.getName() + "”吗?");
            }
        });
    }

    /**
     * A device's group is shared to through the hardware presenter, any other group through the
     * group presenter.
     */
    private void shareTo(GroupInfo group) {
        long userId = AppApplication.currentUser.getUserId();
        if (group.isHwGroup()) {
            // A device group is addressed by the id in its detail, not by its own group id; both
            // calls pass an empty string and this activity as the status callback.
            hwSharePresenter.shareVoiceToGroup(group.getDetail().getGroupId(), userId, audio, "", this);
        } else {
            sharePresenter.shareVoiceToGroup(group.getGroupId(), userId, audio, "", this);
        }
    }

    @Override
    public void onListLoaded(List<GroupInfo> groups) {
        // Both spinners are stopped whichever kind of request this reply answers.
        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        refreshLayout.loadMoreFinish(PullToRefreshLayout.SUCCEED);
        // Page 1 replaces the list and later pages append to it.
        if (pageIndex == 1) {
            groupList.clear();
        }
        if (groups != null) {
            // A null page leaves the list as it is. For example, a null reply to page 1 still
            // clears the list and then shows the no-data layer.
            groupList.addAll(groups);
        }
        if (groupList.size() == 0) {
            emptyLayout.showNoDataView();
        } else {
            emptyLayout.showContent();
        }
        // The adapter is built on the first reply and only notified after that, since it works on
        // groupList itself.
        if (adapter == null) {
            adapter = new GroupListAdapter(this, groupList);
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Left empty, so rows passed here are not shown.
     */
    @Override
    public void onListAppended(List<GroupInfo> groups) {
    }

    @Override
    public void onCleared() {
    }

    @Override
    public void showMessage(String description, int code) {
        // A failed load also ends any pull or load-more spinner.
        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        refreshLayout.loadMoreFinish(PullToRefreshLayout.SUCCEED);
        // Error layers appear only when no groups are shown.
        if (groupList.size() == 0) {
            // The description is compared with the noNetwork string resource to tell a lost
            // connection apart from other errors.
            if (description.equals(getString(R.string.noNetwork))) {
                emptyLayout.showNetworkErrorView();
            } else {
                emptyLayout.showGetDataErrorView();
            }
        }
    }

    @Override
    public void loading() {
        // Shown when a share starts.
        waitDialog.show();
    }

    @Override
    public void success() {
        waitDialog.cancel();
        ToastUtil.show(this, "分享成功");
        // The page closes only after a successful share; failed() keeps it open for another try.
        finish();
    }

    @Override
    public void failed(String message) {
        waitDialog.cancel();
        ToastUtil.show(this, message);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
