/*
 * Shows the signed-in user's groups in a pull-to-refresh list, with a horizontal hot-group strip
 * as the list header, and opens group details or group creation from it. Every load goes through
 * presenter.loadVoices with this fragment as the callback. onListLoaded fills groupList and picks
 * the content, no-data or network-error layer; onListAppended fills the header strip or removes
 * it; showMessage handles failures. The page and isRefreshing fields are shared by the listeners
 * and callbacks: page 1 replaces the list and higher pages append. initViews must run before
 * initListeners and before any result arrives, since it creates the lists, the presenter and the
 * header.
 */
package com.galvivan.activities.group.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;

import com.baidu.mobstat.StatService;
import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.GroupInfo;
import com.galvivan.entity.UpdateFlagEvent;
import com.galvivan.activities.device.group.HwGroupDetailsActivity;
import com.galvivan.activities.group.GroupDetailsActivity;
import com.galvivan.activities.group.HotGroupActivity;
import com.galvivan.activities.group.creategroup.CreateGroupOneActivity;
import com.galvivan.adapter.GroupListAdapter;
import com.galvivan.adapter.HotGroupAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.CustomHorizontalScrollView;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.models.callback.MessageListCallback;
import com.galvivan.presenters.voice.VoiceDataLoader;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class MyGroupListFragment extends Fragment implements View.OnClickListener, MessageListCallback {
    private View rootView;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private Button createButton;
    private VoiceDataLoader presenter;
    private boolean isRefreshing;
    private int page = 1;
    private GroupListAdapter groupAdapter;
    private List<GroupInfo> groupList;
    private EasyLayerFrameLayout emptyLayer;
    private CustomHorizontalScrollView groupHeadScrollView;
    private Button moreHotButton;
    private List<GroupInfo> headerGroupList;
    private HotGroupAdapter headerAdapter;
    private View headerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so UpdateFlagEvent posts reach
        // onEventMainThread for the whole fragment lifetime, even while its view is gone.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mygroup_list, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initListeners();
    }

    /**
     * The adapter is built once around groupList itself. Later loads change that same list in
     * place, so a notify is enough; reassigning groupList would leave the adapter on the old list.
     */
    private void refreshGroupAdapter() {
        if (groupAdapter == null) {
            groupAdapter = new GroupListAdapter(getActivity(), groupList);
            listView.setAdapter(groupAdapter);
        } else {
            groupAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListLoaded(List<GroupInfo> groups) {
        // Only a result that follows a refresh (pull-down or onStart) clears the global
        // unread-group counter. Load-more and event-triggered loads leave it as it is.
        if (isRefreshing)
            AppConfig.unreadGroupCount = 0;
        isRefreshing = false;
        refreshLayout.refreshFinish(0);

        // Page 1 replaces the list, so a refresh that returns three groups shows exactly those
        // three; any later page is appended.
        if (page == 1)
            groupList.clear();
        if (page > 1 && (groups == null || groups.size() == 0))
            ToastUtil.showToast(getActivity(), "已全部加载完成");

        if (groups != null)
            groupList.addAll(groups);
        // With nothing to show, setCancelPullDown is set true, and the layer shows the network
        // error when the device is offline or the no-data view otherwise. Once any group is
        // present, the content is shown regardless of network.
        if (groupList.size() == 0) {
            listView.setCancelPullDown(true);
            if (rootView != null && !NetworkUtil2.isNetworkAvailable(rootView.getContext()))
                showNetworkError();
            else {
                emptyLayer.configureNoDataView(R.drawable.icon_group_list_no_date, "你还没有加入任何群组哦");
                emptyLayer.showNoDataView();
            }
        } else {
            listView.setCancelPullDown(false);
            emptyLayer.showContent();
        }

        refreshGroupAdapter();
    }

    @Override
    public void onListAppended(List<GroupInfo> groups) {
        // A non-empty result replaces the strip's groups and builds a fresh adapter each time. An
        // empty one removes the header from the list, and nothing in this class adds it back.
        if (groups.size() > 0) {
            if (headerGroupList.size() > 0)
                headerGroupList.clear();
            headerGroupList.addAll(groups);
            headerAdapter = new HotGroupAdapter(getActivity(), headerGroupList);
            groupHeadScrollView.setAdapter(headerAdapter);
        } else {
            listView.removeHeaderView(headerView);
        }
    }

    @Override
    public void onCleared() {

    }

    @Override
    public void showMessage(String description, int code) {
        // Failures change the layer only when no groups are shown, so a failed refresh keeps the
        // old list. The description must equal the exact no-network text to get the network-error
        // view instead of the generic error view.
        if (groupList.size() == 0) {
            if (description.equals("没有网络连接，请检查网络"))
                showNetworkError();
            else
                emptyLayer.showGetDataErrorView();
        }
        // The spinner is stopped on every failure, whether or not the layer changed.
        isRefreshing = false;
        refreshLayout.refreshFinish(0);
    }

    /**
     * Replaces the retry listener that initListeners set with one that reloads page 1 with the
     * refresh argument true.
     */
    public void showNetworkError() {
        emptyLayer.showContent();
        emptyLayer.showNetworkErrorView();
        emptyLayer.setNetWorkErrorView(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter
                        .loadVoices(AppApplication.loginUser.getUserId(), 1, true, MyGroupListFragment.this);
            }
        });
    }

    private void initListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();

                // While the list holds the hot-group header, it takes position 0, so list positions
                // are shifted down by one.
                position -= listView.getHeaderViewsCount();

                // a click on the header view gives -1 here
                if (position >= 0 && position < groupList.size()) {
                    // Hw groups open a different details screen; in both cases the whole GroupInfo
                    // goes along as the "group" extra.
                    if (!groupList.get(position).isHwGroup())
                        intent.setClass(getActivity(), GroupDetailsActivity.class);
                    else
                        intent.setClass(getActivity(), HwGroupDetailsActivity.class);

                    intent.putExtra("group", groupList.get(position));
                    // A positive groupId is passed to removeVoice with the group type. Otherwise
                    // the id comes from the nested hw group, so such entries need a non-null
                    // getHwGroup().
                    if (groupList.get(position).getGroupId() > 0) {
                        presenter.removeVoice(groupList.get(position).getGroupId(),
                                groupList.get(position).getGroupType());
                    } else {
                        presenter.removeVoice(groupList.get(position).getHwGroup().getGroupId(),
                                groupList.get(position).getGroupType());
                    }
                    startActivityForResult(intent, 101);
                }
            }
        });
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down restarts at page 1 with isRefreshing set, so onListLoaded clears both
                // the list and the unread counter.
                page = 1;
                isRefreshing = true;
                presenter.loadVoices(AppApplication.loginUser.getUserId(), page, isRefreshing,
                        MyGroupListFragment.this);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Load-more asks for the next page without the refresh flag. From page 1 the first
                // scroll requests page 2, and onListLoaded appends its result.
                page = page + 1;
                presenter.loadVoices(AppApplication.loginUser.getUserId(), page, false, MyGroupListFragment.this);
            }
        });

        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getActivity(), "CreateGroupActivity", "OnclickAction", 1);
                Intent intent = new Intent(getActivity(), CreateGroupOneActivity.class);
                startActivity(intent);
            }
        });
        // Both layer buttons route to onClick below, which tells them apart by view id.
        emptyLayer.setGetDataErrorView(this);
        emptyLayer.setNetWorkErrorView(this);
    }

    private void initViews() {
        refreshLayout = rootView.findViewById(R.id.prl_fragment_currency_list);
        listView = rootView.findViewById(R.id.plv_fragment_currency_list);
        createButton = rootView.findViewById(R.id.btn_fragment_currency_create);
        emptyLayer = rootView.findViewById(R.id.elf_group_voice);
        createButton.setVisibility(View.VISIBLE);
        groupList = new ArrayList<GroupInfo>();
        headerGroupList = new ArrayList<GroupInfo>();
        presenter = new VoiceDataLoader(getActivity());
        listView.setPageParams(page, 100);
        headerView = View.inflate(rootView.getContext(), R.layout.fragment_currency_head, null);
        // The header is added before any adapter exists, since the adapter is set only in
        // refreshGroupAdapter. The header shifts item positions, which the click listener corrects
        // for.
        listView.addHeaderView(headerView);
        groupHeadScrollView = (CustomHorizontalScrollView) headerView.findViewById
                (R.id.grouphead_horizontalscrollview);
        moreHotButton = headerView.findViewById(R.id.btn_morehotgroup);
        moreHotButton.setOnClickListener(this);

        presenter.release();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_noDataRefresh:
                // Both retry buttons reload whatever page is current with the refresh argument
                // true; the isRefreshing field is not touched.
                presenter.loadVoices(AppApplication.loginUser.getUserId(), page, true, this);
                break;
            case R.id.btn_netWorkErrorRefresh:
                presenter.loadVoices(AppApplication.loginUser.getUserId(), page, true, this);
                break;
            case R.id.btn_morehotgroup:
                Intent intent = new Intent();
                intent.setClass(rootView.getContext(), HotGroupActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start reloads from page 1 with isRefreshing set, so returning to the fragment
        // replaces the list and clears the unread counter. The request waits 500 ms, and if the
        // sleep is interrupted the load is skipped.
        page = 1;
        isRefreshing = true;
        try {
            Thread.sleep(500);
            presenter
                    .loadVoices(AppApplication.loginUser.getUserId(), 1, true, this);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * EventBus delivers this on the main thread because of its method name. The listed types
     * reload page 1 with the refresh argument, but isRefreshing keeps its value, so the unread
     * counter is reset only if a refresh is still pending.
     */
    public void onEventMainThread(UpdateFlagEvent event) {
        if (event.getType() == 10
                || event.getType() == 17
                || event.getType() == 11
                || event.getType() == 12
                || event.getType() == 13
                || event.getType() == 17
                || event.getType() == 18
                || event.getType() == 19) {
            page = 1;
            presenter
                    .loadVoices(AppApplication.loginUser.getUserId(), page, true, this);
        }

    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy(), matching the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
