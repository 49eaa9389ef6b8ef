/*
 * Shows the user's group voices for the current device as a paged, checkable list and sends the
 * checked ones to be added to the custom play list. setUseSocketAndInit looks up the group and the
 * page count and builds both presenters, loadMainRun asks for the first page, and success and
 * failed receive each page as the PagedVoiceCallback. The tap handlers and the adapter share
 * groupAudiolist, the page counter and the selection count. The add button hands checked items to
 * ControlCustomListPresenter, whose answer arrives in getAddVoiceState, which marks them custom in
 * the local database and returns them to the calling activity as its result.
 */
package com.galvivan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.GroupInfo;
import com.galvivan.activities.device.CustomPlayActivity;
import com.galvivan.activities.device.HomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.GroupDao;
import com.galvivan.dao.VoiceDao;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.callback.PagedVoiceCallback;
import com.galvivan.presenters.device.BulkoperateInterface;
import com.galvivan.presenters.device.ControlCustomListPresenter;
import com.galvivan.presenters.device.HwGroupVoiceListPresenter;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 从群组中添加到自定义播放列表
 */
public class DeviceAddGroupAudioFragment extends BaseNewFragment implements View.OnClickListener, PagedVoiceCallback, BulkoperateInterface {
    /**
     * Backing list for the adapter; success drops every item with source type 2 before adding,
     * replaces the list on page 1 and appends to it on later pages.
     */
    private List<AudioItem> groupAudiolist = new ArrayList<>();
    private View mContent;
    private PullableListView lv_groupaudio_list;
    private TextView tv_groupaudio_allselect;
    private TextView tv_groupaudio_selectcount;
    private TextView tv_groupaudio_positionadd;
    GroupDao hwGroupDao;
    /**
     * Select-all mode; on each load-more it also decides whether every enabled item, including the
     * newly loaded ones, ends up checked or unchecked.
     */
    private boolean isAllSelect;
    /**
     * Current page number, starting at 1; onLoadMore raises it before each request and failed
     * steps it back so the same page is asked for again.
     */
    private int page;
    /**
     * Holds the number of 15-voice pages worked out from allCount, and is passed together with
     * page to the list view's paging info.
     */
    private int pageSize;
    private int allCount;
    private PullToRefreshLayout refresh_view;
    private VoiceDao hwGroupVoiceDao;
    private final int EMPTY = 0;
    private final int ERROR = 1;
    private final int SUCCESS = 2;
    private HwGroupVoiceListPresenter hwGroupVoiceListPresenter;
    private GroupInfo group;
    private ListAdapter listAdapter;
    private boolean isSelect = false;
    private ControlCustomListPresenter controlListVoicePresenter;
    private List<AudioItem> chooseList;
    /**
     * Number of enabled items currently checked; the add button treats 0 as nothing chosen, so
     * select-all, load-more and row taps each keep it in step with the check states.
     */
    private int count;

    public DeviceAddGroupAudioFragment() {
        page = 1;
    }

    @Override
    protected View onCreateTitleView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected View onCreateSuccessView() {
        // initData reads pageSize, so it gets whatever setUseSocketAndInit has computed by the
        // time this runs (0 if that has not run); initEvent needs the views found by initView.
        mContent = inflater.inflate(R.layout.fragment_deviceadd_groupaudio, null, false);
        initView();
        initData();
        initEvent();
        return mContent;
    }

    @Override
    protected void refreshOrLoadView() {

    }

    @Override
    protected void setUseSocketAndInit() {
        loadPage.iv_getDataError.setImageResource(R.drawable.icon_public_novoice);
        loadPage.tv_getDataError.setText("还没有人分享声音到群组哦");
        loadPage.btn_noData.setVisibility(View.GONE);
        loadPage.rl_nodata.setVisibility(View.GONE);
        hwGroupVoiceDao = VoiceDao.getInstance(getContext());
        // Total voices stored locally for this device and user; it only sizes the paging, while
        // the rows themselves come from the presenter.
        allCount = hwGroupVoiceDao.countVoices(HomePageActivity.serialNum, AppApplication.instance.getUserId());
        // Ceiling division by 15: 31 voices gives 31 / 15 = 2 with remainder 1, so pageSize
        // becomes 3; 30 gives exactly 2; 0 gives 0.
        pageSize = allCount / 15;
        if (allCount % 15 != 0) {
            pageSize = (allCount / 15) + 1;
        }
        hwGroupDao = GroupDao.getInstance(getActivity());
        // May be null when no group is stored for this device and user; loadMainRun then shows the
        // empty page instead of requesting.
        group = hwGroupDao.getGroup(HomePageActivity.serialNum, AppApplication.instance.getUserId());
        hwGroupVoiceListPresenter = new HwGroupVoiceListPresenter(getActivity(), group);
        controlListVoicePresenter = new ControlCustomListPresenter(getContext(), this);
    }

    @Override
    protected void loadMainRun() {
        if (group != null) {
            // The true flag is the only difference from the load-more request in onLoadMore; page
            // is still 1 unless load-more has already run.
            hwGroupVoiceListPresenter.getGroupVoiceList(AppApplication.instance.getUserId(), group, page, true, this);
        } else {
            showPageState(FrameLoadLayout.PageState.empty);
        }
    }

    @Override
    protected void handleMessage(Message message) {

    }

    private void initEvent() {
        tv_groupaudio_allselect.setOnClickListener(this);
        tv_groupaudio_positionadd.setOnClickListener(this);
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down is cancelled on the list in initView, and this handler only ends the
                // refresh as succeeded without reloading anything.
                refresh_view.startRefresh(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Raised before the request so success takes its append branch; failed undoes it.
                page++;
                hwGroupVoiceListPresenter.getGroupVoiceList(AppApplication.instance.getUserId(), group, page, false, DeviceAddGroupAudioFragment.this);
            }
        });
    }

    private void initData() {
        // Gives the list view the starting page and the page count so it can tell whether more
        // pages remain.
        lv_groupaudio_list.setPageInfo(page, pageSize);
        chooseList = new ArrayList<>();
        listAdapter = new ListAdapter();
        lv_groupaudio_list.setAdapter(listAdapter);
    }

    private void initView() {
        lv_groupaudio_list = mContent.findViewById(R.id.lv_groupaudio_list);
        refresh_view = mContent.findViewById(R.id.refresh_view);
        lv_groupaudio_list.setCancelPullDown(true);
        tv_groupaudio_allselect = mContent.findViewById(R.id.tv_groupaudio_allselect);
        tv_groupaudio_selectcount = mContent.findViewById(R.id.tv_groupaudio_selectcount);
        tv_groupaudio_positionadd = mContent.findViewById(R.id.tv_groupaudio_positionadd);
    }


    @Override
    public void loading() {

    }

    @Override
    public void success(List<AudioItem> voiceList, int total) {
        // The first page replaces the list and sets the page state; later pages append and refresh
        // only the list and its footer. A null voiceList changes nothing in either branch.
        if (page == 1) {
            if (voiceList != null) {
                groupAudiolist.clear();
                // 过滤掉直播声音
                List<AudioItem> customAudiolist = new ArrayList<>();
                for (AudioItem item : voiceList) {
                    if (Long.valueOf(2L).equals(item.getSourceType())) {
                        continue;
                    }
                    // Every kept item is given source type 1, the value ItemClickListener checks
                    // before letting a tap toggle it.
                    item.setSourceType(1L);
                    customAudiolist.add(item);
                }
                groupAudiolist.addAll(customAudiolist);
                // checkData judges the filtered list, so a first page made only of type-2 voices
                // shows the empty state.
                FrameLoadLayout.PageState state = checkData(customAudiolist);
                showPageState(state);
            }
        } else {
            if (voiceList != null) {
                count = 0;
                //将分页请求的数据追加到groupAudiolist集合中
                for (AudioItem item : voiceList) {
                    if (!Long.valueOf(2L).equals(item.getSourceType())) {
                        groupAudiolist.add(item);
                    }
                }
                // The whole list, not just the new page, is set from isAllSelect: with select-all
                // on, each enabled item is checked and counted; otherwise each enabled item is
                // unchecked and count ends at 0, so checks made one by one before this load are
                // cleared.
                for (AudioItem item : groupAudiolist) {
                    if (!item.isDisabled()) {
                        if (isAllSelect) {
                            count++;
                            item.setChecked(true);
                        } else {
                            count = 0;
                            item.setChecked(false);
                        }
                        // Appended items get source type 1 here, and only when they are enabled.
                        item.setSourceType(1L);
                    }
                }
                tv_groupaudio_selectcount.setText("已选" + count + "项");
                listAdapter.notifyDataSetChanged();
                refresh_view.finishRefresh(PullToRefreshLayout.SUCCEED);
                //更新列表的分页信息，用于加载更多
                lv_groupaudio_list.setPageInfo(page, pageSize);
            }
        }
    }

    @Override
    public void failed(String error) {
        // The refresh indicator is stopped. A failed load-more page is requested again next time.
        if (page > 1) {
            page--;
            refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
        }
        refresh_view.finishRefresh(PullToRefreshLayout.SUCCEED);
    }

    @Override
    public void update(boolean isSuccess) {

    }

    @Override
    public void getDeleteVoiceState(String result, Long voiceId) {

    }

    @Override
    public void getAddVoiceState(String state, Long voiceId, ArrayList<AudioItem> addAudioList) {
        // An empty result list does nothing, and a null one falls through both branches, so in
        // both cases the screen stays open.
        if (addAudioList != null && addAudioList.isEmpty()) {
            if (getContext() != null) {
            }
        } else if (addAudioList != null) {
            //为了拿到名字所加
            for (int i = 0; i < addAudioList.size(); i++) {
                // Finds the matching entry in the shown list through AudioItem equality so the
                // returned item carries the displayed name and duration; items not found keep
                // their own values.
                int index = groupAudiolist.indexOf(addAudioList.get(i));
                if (index != -1) {
                    addAudioList.get(i).setName(groupAudiolist.get(index).getName());
                    addAudioList.get(i).setDuration(groupAudiolist.get(index).getDuration());
                }
                // The isCustom flag is set to 1 for every returned id, whether or not it was found
                // in the shown list.
                hwGroupVoiceDao.updateVoiceFlags(new String[]{"isCustom"}, new String[]{"1"}, addAudioList.get(i).getId(), HomePageActivity.serialNum, AppApplication.instance.getUserId());
            }
            ToastUtil.show(getContext(), "添加成功");
            // Finishes the host activity after setting the result, so nothing in this fragment
            // should depend on running after this call.
            backResult(addAudioList);
        }
    }

    @Override
    public void bulkOperateFail(int code) {
        ToastUtil.show(getContext(), "网络请求失败");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_groupaudio_allselect://全选
                // Each press flips the mode and its label; count is then rebuilt from zero by the
                // loop below.
                isAllSelect = !isAllSelect;
                tv_groupaudio_allselect.setText(isAllSelect ? "取消" : "全选");
                // 为了动态更新groupAudiolist集合里元素的选择状态，便于后面列表数据的变化，需要使用for循环
                count = 0;
                for (int i = 0; i < groupAudiolist.size(); i++) {
                    if (!groupAudiolist.get(i).isDisabled()) {
                        if (isAllSelect) {
                            count++;
                            groupAudiolist.get(i).setChecked(true);
                        } else {
                            count = 0;
                            groupAudiolist.get(i).setChecked(false);
                        }
                    }
                }
                tv_groupaudio_selectcount.setText("已选" + count + "项");
                listAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_groupaudio_positionadd://定位添加
                // count alone decides whether anything is chosen; the loop below only picks which
                // of the two toasts to show, by whether any enabled item exists.
                if (count == 0) {
                    boolean isHaveData = false;
                    for (int i = 0; i < groupAudiolist.size(); i++) {
                        if (!groupAudiolist.get(i).isDisabled()) {
                            isHaveData = true;
                        }
                    }
                    if (isHaveData) {
                        ToastUtil.show(getActivity(), "还没有选择音乐哦");
                    } else {
                        ToastUtil.show(getActivity(), "声音已经全部添加了");
                    }
                } else {
                    chooseList.clear();
                    // Collects by isChecked alone, so a checked disabled row would be included;
                    // the presenter's reply comes back through getAddVoiceState.
                    for (int i = 0; i < groupAudiolist.size(); i++) {
                        if (groupAudiolist.get(i).isChecked()) {
                            chooseList.add(groupAudiolist.get(i));
                        }
                    }
                    controlListVoicePresenter.setAddListVoiceModel(AppApplication.instance.getUserId(), HomePageActivity.serialNum, chooseList);
                }
                break;
        }
    }

    private void backResult(ArrayList<AudioItem> addAudioList) {
        Intent intent = new Intent(getActivity(), CustomPlayActivity.class);
        // The list is stored under the key "addAduioList", and a reader of the result must use
        // that exact key.
        intent.putExtra("addAduioList", addAudioList);
        // The result goes to whichever activity started the host activity for a result.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }

    class ListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return groupAudiolist != null ? groupAudiolist.size() : 0;
        }


        @Override
        public Object getItem(int position) {
            // Rows are bound by position straight from groupAudiolist; nothing in this file calls
            // getItem or getItemId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.itemview_device_custom_play_list_add, null);
                holder.tv_voicename = convertView.findViewById(R.id.tv_item_groupaudio_voicename);
                holder.tv_voicelength = convertView.findViewById(R.id.tv_item_groupaudio_voicelength);
                holder.cb_select_status = convertView.findViewById(R.id.cb_item_select_status);
                holder.rl_customplauadd_item = convertView.findViewById(R.id.rl_customplauadd_item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AudioItem item = groupAudiolist.get(position);
            // Disabled items show a selected checkbox with the disabled drawable and a disabled
            // row, and a disabled view does not deliver the row click; enabled items reset both,
            // which matters because row views are recycled.
            if (item.isDisabled()) {
                holder.cb_select_status.setSelected(true);
                Drawable drawable = getResources().getDrawable(R.drawable.bg_customplay_disableselect);
                holder.cb_select_status.setButtonDrawable(drawable);
                holder.rl_customplauadd_item.setEnabled(false);
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.icon_device_custom_play_list_select);
                holder.cb_select_status.setButtonDrawable(drawable);
                holder.cb_select_status.setSelected(false);
                holder.rl_customplauadd_item.setEnabled(true);
            }
            holder.tv_voicename.setText(item.getName());
            // The checkbox only mirrors item.isChecked(); toggling goes through the row listener,
            // which is rebuilt on each bind because a recycled row may now show a different
            // position.
            holder.cb_select_status.setChecked(item.isChecked());
            holder.tv_voicelength.setText(TimeUtil.formatDuration(item.getDuration()));
            holder.rl_customplauadd_item.setOnClickListener(new ItemClickListener(position));
            return convertView;
        }
    }

    class ViewHolder {
        private TextView tv_voicename;
        private TextView tv_voicelength;
        private CheckBox cb_select_status;
        private RelativeLayout rl_customplauadd_item;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // An item whose source type is 2 is refused with a toast and left unchanged; any other
            // tap flips its check state.
            if (groupAudiolist.get(position).getSourceType() == 2L) {
                ToastUtil.show(getActivity(), "直播声音不允许添加到自定义列表哦~");
            } else {
                isSelect = !groupAudiolist.get(position).isChecked();
                groupAudiolist.get(position).setChecked(isSelect);
                // count is rebuilt over enabled items after every toggle; three enabled items with
                // two checked gives "已选2项". The label is set inside the loop, so with no enabled
                // items it keeps its old text.
                count = 0;
                for (int i = 0; i < groupAudiolist.size(); i++) {
                    if (!groupAudiolist.get(i).isDisabled()) {
                        if (groupAudiolist.get(i).isChecked()) {
                            count++;
                        }
                        tv_groupaudio_selectcount.setText("已选" + count + "项");
                    }
                }
                listAdapter.notifyDataSetChanged();
            }

        }
    }
}
