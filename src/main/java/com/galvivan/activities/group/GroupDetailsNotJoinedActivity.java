/*
 * Shows the voice posts of a group the user has not joined, read from the serialized GroupInfo in
 * the "group" extra, and lets the user apply to join it. onCreate builds the views and listeners,
 * then hands this activity to a RecordCallbackAdapter presenter as its view and requests the first
 * page of 20 items. Results come back through the CertificateContract.View2 callbacks, which merge
 * each page into audioList and switch the EasyLayerFrameLayout between content, no-data and error
 * states. pageIndex is shared state: the refresh listener sets it before each request, and the
 * callbacks read it to decide whether a result replaces or extends the list. Tapping an item opens
 * either a live room or the audio player, and the player's returned play count is written back
 * into the list.
 */
package com.galvivan.activities.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.entity.GroupInfo;
import com.galvivan.entity.LiveInfo;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.live.LiveBroadcastActivity;
import com.galvivan.adapter.TrendsFollowAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.CertificateContract;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.customview.dialog.InputDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.voice.RecordCallbackAdapter;
import com.galvivan.util.ModelFactory;

import java.util.ArrayList;
import java.util.List;

//未加入群组的群组详情页面
public class GroupDetailsNotJoinedActivity extends Activity implements View.OnClickListener, CertificateContract.View2 {
    private Button backButton;
    private EasyLayerFrameLayout emptyLayout;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;

    private TextView titleView;
    private TextView addGroupView;
    private View dividerView;

    /**
     * Backing list for the adapter, which is built around this same instance, so the list is
     * changed in place and never reassigned.
     */
    private List<AudioItem> audioList = new ArrayList<AudioItem>();

    /**
     * Position of the last tapped row, used in onActivityResult to find the entry that receives
     * the player's returned play count.
     */
    private int selectedPosition;
    private CertificateContract.Model presenter;
    private GroupInfo group;
    /**
     * 1-based page of the last request: on 1 the next result replaces the list, and on higher
     * values it appends.
     */
    private int pageIndex = 1;
    private TrendsFollowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotgroup_main);

        // The "group" extra is a precondition, because every request below reads its group id.
        group = (GroupInfo) getIntent().getSerializableExtra("group");
        // Paired with unregister in onDestroy; while registered, AudioUpdateEvent instances reach
        // onEventMainThread.
        EventBus.getDefault().register(this);

        initViews();
        initListeners();

        // Views and listeners must exist before the first request, because its callbacks write
        // into them.
        presenter = new RecordCallbackAdapter(this, ModelFactory.createEventListModel(this));
        presenter.requestCertificates(AppApplication.user.getUserId(), group.getGroupId(), pageIndex, 20);
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        emptyLayout = findViewById(R.id.efl_agree_friend);
        refreshLayout = findViewById(R.id.refreshlayout);
        listView = findViewById(R.id.listView);

        titleView = findViewById(R.id.tv_titlename);
        addGroupView = findViewById(R.id.tv_add_group);
        dividerView = findViewById(R.id.view_line);

        addGroupView.setVisibility(View.VISIBLE);
        dividerView.setVisibility(View.VISIBLE);

        emptyLayout.configureNoDataView(R.drawable.icon_public_sofa, "还没人发布声音，赶紧抢沙发吧~");
    }

    private void initListeners() {
        addGroupView.setOnClickListener(this);

        backButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down restarts from the first page, so showCertificateItem replaces
                // audioList instead of appending to it.
                pageIndex = 1;
                presenter.requestCertificates(AppApplication.user.getUserId(), group.getGroupId(), pageIndex, 20);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The page is advanced before the request. If showLoading is then called, it steps
                // the page back, so a failed page 3 leaves pageIndex at 2 and the next pull asks
                // for page 3 again.
                pageIndex = pageIndex + 1;
                presenter.requestCertificates(AppApplication.user.getUserId(), group.getGroupId(), pageIndex, 20);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                selectedPosition = position;
                AudioItem audio = (AudioItem) parent.getItemAtPosition(position);
                Intent intent = new Intent();

                // voiceType 2 is opened as a live broadcast using only its live id; every other
                // type goes to the audio player.
                if (audio.getVoiceType() == 2) { // 直播
                    LiveInfo liveInfo = new LiveInfo();
                    liveInfo.setLiveId(audio.getLiveId());
                    intent.putExtra("live", liveInfo);
                    intent.setClass(GroupDetailsNotJoinedActivity.this, LiveBroadcastActivity.class);
                    startActivity(intent);
                } else {
                    intent.putExtra("audio", audio);

                    // This local shadows the field and copies it into an ArrayList, which
                    // Intent.putExtra accepts as Serializable. The player gets a snapshot of the
                    // current list for ordered playback.
                    ArrayList<AudioItem> audioList = new ArrayList<>();
                    audioList.addAll(GroupDetailsNotJoinedActivity.this.audioList);
                    intent.putExtra("playList", audioList);

                    intent.putExtra("orderPlay", true);
                    intent.setClass(GroupDetailsNotJoinedActivity.this, AudioPlayActivity.class);
                    // Request code 714 is matched in onActivityResult to pick up the updated play
                    // count.
                    startActivityForResult(intent, 714);
                }
            }
        });
    }

    @Override
    public void attach() {
    }

    @Override
    public void showLoading() {
        // Undoes the increment made by onLoadMore so that the same page is requested again; page 1
        // is left as is.
        if (pageIndex > 1) {
            pageIndex = pageIndex - 1;
        }
        emptyLayout.showNetworkErrorView();
        refreshLayout.loadMoreFinish(0);
    }

    @Override
    public void hideLoading() {
        emptyLayout.showNoDataView();
        refreshLayout.loadMoreFinish(0);
    }

    @Override
    public void detach() {
        // An empty first page is shown as a fetch error, with this activity as its retry click
        // target. Otherwise the list stays visible and the refresh spinner is stopped; the
        // load-more spinner is stopped in both cases.
        if (pageIndex == 1 && audioList.size() < 1) {
            emptyLayout.showGetDataErrorView();
            emptyLayout.setGetDataErrorView(this);
        } else {
            emptyLayout.showContent();
            refreshLayout.refreshFinish(0);
        }
        refreshLayout.loadMoreFinish(0);
    }

    @Override
    public void showToast(String msg) {
        // Only "303" is acted on: the user is told the group has been disbanded and the page
        // closes. Other messages are ignored.
        if ("303".equals(msg)) {
            ToastUtil.show(this, "该群组已解散哦！");
            finish();
        }
    }

    public void onEventMainThread(AudioUpdateEvent event) {
        // Only buffer updates trigger a redraw, and the adapter stays null until the first page
        // has arrived.
        if (event.getState() == AudioUpdateEvent.UpdateState.BUFFER_UPDATA) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void showCertificateItem(GroupInfo info) {
        if (info != null) {
            refreshLayout.refreshFinish(0);

            titleView.setText(info.getGroupName());

            // For a non-empty page, page 1 replaces the existing items and later pages append. For
            // example, pageIndex 2 with 20 items grows a 20-item list to 40.
            if (info.getVoiceList() != null && info.getVoiceList().size() > 0) {
                emptyLayout.showContent();

                if (pageIndex == 1 && audioList.size() > 0) {
                    audioList.clear();
                }
                audioList.addAll(info.getVoiceList());
            } else {
                // An empty later page leaves the list unchanged. An empty first page clears the
                // list and shows the sofa placeholder.
                if (pageIndex == 1) {
                    audioList.clear();
                    emptyLayout.showNoDataView();
                }
            }

            // The adapter is created once around audioList; after that a notify is enough, because
            // the same list was changed.
            if (adapter == null) {
                adapter = new TrendsFollowAdapter(GroupDetailsNotJoinedActivity.this, audioList, "GroupVoiceListFragment");
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            // A null result shows the fetch error view, with this activity handling the retry
            // click.
            emptyLayout.showGetDataErrorView();
            emptyLayout.setGetDataErrorView(this);
        }

        refreshLayout.loadMoreFinish(0);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            case R.id.tv_add_group:
                // While the label reads "验证中" an application is already pending, so no second
                // dialog is opened.
                if (addGroupView.getText().equals("验证中")) {
                    break;
                }

                InputDialog dialog = new InputDialog(this, new InputDialog.FriendAddDialogListener() {
                    @Override
                    public void onConfirm(String inputTxt) {
                        // The presenter reports the outcome of the application through
                        // showCertificateCount.
                        presenter.requestCertificateByName(AppApplication.user.getUserId(), group.getGroupId(), inputTxt);
                    }
                });

                dialog.setTitleText("输入验证信息");
                dialog.setHintText("填写申请理由会更容易通过哦~");
                dialog.setTipText("最多填写10个字符~");
                dialog.setCancelText("我再想想");
                dialog.setConfirmText("申请加入");

                dialog.show();
                break;
        }
    }

    @Override
    public void showCertificateCount(int status) {
        // Status 200 marks the application as sent: the label turns grey and reads "验证中", which
        // also makes onClick ignore further taps. Status 303 closes the page.
        if (status == 200) {
            addGroupView.setText("验证中");
            addGroupView.setTextColor(Color.parseColor("#999999"));
        } else if (status == 303) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the player (request 714) that carry data are considered.
        if (requestCode == 714 && data != null) {
            AudioItem item = (AudioItem) data.getSerializableExtra("audio");
            // Voice ids are compared so the count is copied back only when the tapped row still
            // holds the same item.
            if (item != null && audioList.get(selectedPosition).getVoiceId() == item.getVoiceId()) {
                audioList.get(selectedPosition).setPlayCount( item.getPlayCount());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the registration made in onCreate.
        EventBus.getDefault().unregister(this);
    }
}
