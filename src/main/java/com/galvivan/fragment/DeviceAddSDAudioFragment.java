/*
 * Shows a paged list of audio items from the device download list, lets the user tick items that
 * are not already custom, and submits the ticked ones to be added to a custom play list.
 * setUseSocketAndInit creates both presenters and reads the cached local voices, and loadMainRun
 * asks for the first page. Pages arrive in getDeviceDownloadList and fill groupAudiolist, which
 * the adapter, the click handlers and the result callbacks all share. A successful add marks the
 * matching cached rows as custom and returns the added items to the hosting activity as its
 * result.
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
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.activities.device.CustomPlayActivity;
import com.galvivan.activities.device.HomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.AudioItem;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.dao.VoiceDao;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.device.BulkoperateInterface;
import com.galvivan.presenters.device.ControlCustomListPresenter;
import com.galvivan.presenters.device.DeviceDownloadListInterface;
import com.galvivan.presenters.device.DeviceDownloadListPresenter;
import com.galvivan.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * desc:添加本地音乐
 */

public class DeviceAddSDAudioFragment extends BaseNewFragment implements View.OnClickListener,DeviceDownloadListInterface,BulkoperateInterface{

    private View mContent;
    private TextView tv_groupaudio_allselect,tv_groupaudio_selectcount,tv_groupaudio_positionadd;
    private PullableListView lv_groupaudio_list;
    /**
     * Total page count, set only in getDeviceDownloadList from the server's item total, so it
     * stays 0 until the first page arrives.
     */
    private int allPage;
    private PullToRefreshLayout refresh_view;
    /**
     * Single backing list for the adapter; page 1 replaces its contents and each later page is
     * appended to it.
     */
    private List<AudioItem> groupAudiolist=new ArrayList<>();//群组音乐
    /**
     * isAllSelect is flipped by the select-all button and is applied again to the whole list
     * whenever a later page is appended.
     */
    private boolean isAllSelect,isContains;
    private DeviceDownloadListPresenter deviceDownloadListPresenter;
    /**
     * Created in initData and cleared and refilled on every submit, so it holds only the latest
     * batch sent to the presenter.
     */
    private List<AudioItem> chooseList;
    private ControlCustomListPresenter controlListVoicePresenter;
    private ListAdapter listAdapter;
    /**
     * Number of selected items that are not custom, recomputed from the list by every handler that
     * changes selection and shown as "已选N项".
     */
    private int count;//被选中的个数总添
    private final int EMPTY =0,ERROR=1,SUCCESS=2;

    private VoiceDao hwGroupVoiceDao;
    /**
     * Cached voices read once from VoiceDao; getAddVoiceState uses contains on this list to decide
     * which stored rows get their isCustom column updated.
     */
    private List<AudioItem>HwGroupVoices;
    private boolean isSelect=false;
    /**
     * Page currently requested, starting at 1; onLoadMore increments it and requestFail decrements
     * it again so a retry asks for the same page.
     */
    private int page=1;

    @Override
    protected void loadMainRun() {
        // Requests the current page with 20 items per page; the answer comes back through
        // getDeviceDownloadList or requestFail.
        deviceDownloadListPresenter.loadDeviceDownloadList(AppApplication.consumer.getUserId(), HomePageActivity.serialNum,page,20L,2);

    }

    @Override
    protected void handleMessage(Message msg) {

    }
    private void initEvent() {
        tv_groupaudio_allselect.setOnClickListener(this);
        tv_groupaudio_positionadd.setOnClickListener(this);
        refresh_view.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener(){
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // Pull-down refresh does not reload anything, it only ends the spinner at once.
                refresh_view.refreshFinish(PullToRefreshLayout.SUCCEED);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The page is increased before the request is sent, and requestFail undoes the
                // increase if the request fails.
                page++;
                deviceDownloadListPresenter.loadDeviceDownloadList(AppApplication.consumer.getUserId(),HomePageActivity.serialNum,page,20L,2);
            }
        });
    }


    private void initData() {
        // Integer.parseInt(""+page) gives back page itself; allPage is whatever
        // getDeviceDownloadList last computed, or 0 before any response.
        lv_groupaudio_list.setPageByShow(Integer.parseInt(""+page),allPage);
        chooseList=new ArrayList<AudioItem>();
        listAdapter=new ListAdapter();
        lv_groupaudio_list.setAdapter(listAdapter);
    }

    @Override
    protected void setUseSocketAndInit() {
        hwGroupVoiceDao = VoiceDao.getInstance(getContext());
        // Loaded once per init, so rows stored after this call are not in HwGroupVoices.
        HwGroupVoices = hwGroupVoiceDao.queryVoices(HomePageActivity.serialNum,1,20,AppApplication.consumer.getUserId());
        deviceDownloadListPresenter=new DeviceDownloadListPresenter(getContext(),this);
        controlListVoicePresenter = new ControlCustomListPresenter(getContext(),this);
        // Sets up the base class's no-data page with an icon and a text, and hides its button and
        // its no-data layout.
        loadPage.iv_getDataError.setImageResource(R.drawable.icon_public_novoice);
        loadPage.tv_getDataError.setText("暂无任何数据");
        loadPage.btn_noData.setVisibility(View.GONE);
        loadPage.rl_nodata.setVisibility(View.GONE);
    }

    @Override
    protected View onCreateTitleView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected View onCreateSuccessView() {
        mContent = inflater.inflate(R.layout.fragment_deviceadd_groupaudio, null, false);
        // initView must run first because initData and initEvent use the views it finds.
        initView();
        initData();
        initEvent();
        lv_groupaudio_list.setAdapter(listAdapter);
        return mContent;
    }

    @Override
    protected void refreshOrLoadView() {

    }

    //初始化视图
    private void initView() {
        refresh_view = mContent.findViewById(R.id.refresh_view);
        lv_groupaudio_list = mContent. findViewById(R.id.lv_groupaudio_list);
        lv_groupaudio_list.setCancelPullDown(true);
        tv_groupaudio_allselect = mContent.findViewById(R.id.tv_groupaudio_allselect);
        tv_groupaudio_selectcount = mContent.findViewById(R.id.tv_groupaudio_selectcount);
        tv_groupaudio_positionadd = mContent.findViewById(R.id.tv_groupaudio_positionadd);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_groupaudio_allselect:  //全选
                // Custom items are skipped, so they are never selected. Example: with 5 items of
                // which 2 are custom, select-all gives count 3 and the text "已选3项"; pressing again
                // clears all and gives count 0.
                isAllSelect=!isAllSelect;
                tv_groupaudio_allselect.setText(isAllSelect?"取消":"全选");
                count=0;
                for (int i=0;i<groupAudiolist.size();i++){
                    if (!groupAudiolist.get(i).isCustom()){
                        if (isAllSelect){
                            count++;
                            groupAudiolist.get(i).setSelected(true);
                        }else {
                            count=0;
                            groupAudiolist.get(i).setSelected(false);
                        }
                    }
                }
                tv_groupaudio_selectcount.setText("已选"+count+"项");
                listAdapter.notifyDataSetChanged();
                break;
            case R.id.tv_groupaudio_positionadd:
                // With nothing selected, the message depends on whether any non-custom item
                // exists: if one does, the user is asked to pick music, otherwise everything has
                // already been added.
                if (count==0){
                    boolean isFlag = false;
                    for (int i=0;i<groupAudiolist.size();i++){
                        if (!groupAudiolist.get(i).isCustom()){
                            isFlag=true;
                        }
                    }

                    if (isFlag)
                        ToastUtil.show(getActivity(),"还没有选择音乐哦");
                    else
                        ToastUtil.show(getActivity(),"声音已经全部添加了");
                }else{
                    // Moves every selected item into chooseList, clears its flag and resets count
                    // before sending; the reply arrives in getAddVoiceState or bulkOperateFail.
                    chooseList.clear();
                    for(int i=0;i<groupAudiolist.size();i++){
                        if (groupAudiolist.get(i).isSelected()){
                            groupAudiolist.get(i).setSelected(false);
                            chooseList.add(groupAudiolist.get(i));
                        }
                    }
                    count=0;
                    tv_groupaudio_selectcount.setText("已选"+count+"项");
                    //提交添加音乐
                    controlListVoicePresenter.setAddListVoiceModel(AppApplication.consumer.getUserId(),HomePageActivity.serialNum,chooseList);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 返回回去
     *
     * @param addVoices
     */
    private void backResult(ArrayList<AudioItem> addVoices) {
        // Sends the added items back under the key "addAduioList" with RESULT_OK, then finishes
        // the hosting activity.
        Intent intent = new Intent(getActivity(), CustomPlayActivity.class);
        intent.putExtra("addAduioList",addVoices);
        getActivity().setResult(Activity.RESULT_OK,intent);
        getActivity().finish();
    }


    @Override
    public void getDeviceDownloadList(List<AudioItem> audioList, Long allCount) {
        // The first page decides the page state through checkData, and only a success result
        // replaces the list and sets voice type 1 on each item.
        if (page==1){
            FrameLoadLayout.LoadResult loadResult=checkData(audioList);
            // Rounds up to whole pages of 20: allCount 45 gives 45/20 = 2 plus 1 for the remainder
            // of 5, so 3 pages; allCount 40 gives exactly 2.
            allPage=(int) (allCount/20L);
            //不为20的倍数，就会多一页
            if(allCount%20L!=0)
                allPage=(int) (allCount/20L+1);
            if (loadResult== FrameLoadLayout.LoadResult.success){
                for (AudioItem audio:audioList){
                    audio.setVoiceType(1L);
                }
                groupAudiolist.clear();
                groupAudiolist.addAll(audioList);
            }
            showPageState(loadResult);
        }else{
            // A later page is appended, and the select-all state is then applied to every
            // non-custom item in the whole list. Example: select-all on, 40 items of which 3 are
            // custom, gives count 37; with select-all off, every earlier single selection is
            // cleared.
            if (audioList!=null&&!audioList.isEmpty()){
                count=0;
                groupAudiolist.addAll(audioList);
                for(AudioItem voice:groupAudiolist){
                    if (!voice.isCustom()){
                        if (isAllSelect){
                            count++;
                            voice.setSelected(true);
                        }else {
                            voice.setSelected(false);
                            count=0;
                        }
                        voice.setVoiceType(1L);
                    }
                }
                tv_groupaudio_selectcount.setText("已选"+count+"项");
                listAdapter.notifyDataSetChanged();
                refresh_view.loadmoreFinish(PullToRefreshLayout.SUCCEED);
                lv_groupaudio_list.setPageByShow(Integer.parseInt(""+page),allPage);
            }else{
                // An empty or null later page ends the load-more spinner with FAIL instead of
                // SUCCEED.
                refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
            }
        }
    }


    @Override
    public void requestFail(int code) {
        // A failed first page shows the state that checkData gives for null; a failed later page
        // rolls page back and ends the load-more spinner with FAIL.
        if (page==1){
            showPageState(checkData(null));
        }else{
            page--;
            refresh_view.loadmoreFinish(PullToRefreshLayout.FAIL);
        }
    }


    @Override
    public void getDeleteVoiceState(String msg, Long state) {

    }

    @Override
    public void getAddVoiceState(String msg, Long state, ArrayList<AudioItem> addVoices) {
        // A non-null empty list means nothing was added and shows a toast; a null list leads to no
        // action at all.
        if (addVoices!=null&&addVoices.isEmpty())
            Toast.makeText(getContext(), "当前音乐已存在，添加失败", Toast.LENGTH_SHORT).show();
        else if (addVoices!=null)
        {
            for(int i=0;i<addVoices.size();i++){
                // indexOf matches by AudioItem.equals. The name and length are copied from the list
                // entry so the returned items carry what the list showed.
                int index=groupAudiolist.indexOf(addVoices.get(i));
                if(index!=-1){
                    addVoices.get(i).setVoiceName(groupAudiolist.get(index).getVoiceName());
                    addVoices.get(i).setVoiceLength(groupAudiolist.get(index).getVoiceLength());
                    // Only voices found in the cache (by equals) get their stored isCustom column
                    // set to "1", keyed by voice id, device serial and user.
                    if(HwGroupVoices.contains(addVoices.get(i))){
                        hwGroupVoiceDao.updateVoice(
                                new String[]{"isCustom"},
                                new String[]{"1"},
                                addVoices.get(i).getVoiceId(),
                                HomePageActivity.serialNum,
                                AppApplication.consumer.getUserId());
                    }
                }
            }
            ToastUtil.show(getContext(),"添加成功" );
            backResult(addVoices);
        }
    }


    @Override
    public void bulkOperateFail(int code) {
        // Only shows a toast; the selection was already cleared before the request, so the user
        // has to select the items again.
        ToastUtil.show(getContext(),"网络请求失败");
    }

    class ListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Row count follows groupAudiolist, so any change to the list needs
            // notifyDataSetChanged to be shown.
            return groupAudiolist!=null?groupAudiolist.size():0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Row views are inflated only when there is no recycled view; otherwise the cached
            // ViewHolder is read back from the tag.
            if (convertView == null){
                viewHolder = new ViewHolder();
                convertView = View.inflate(getActivity(), R.layout.itemview_device_custom_play_list_add, null);
                viewHolder.tv_voicename = convertView.findViewById(R.id.tv_item_groupaudio_voicename);
                viewHolder.tv_voicelength = convertView.findViewById(R.id.tv_item_groupaudio_voicelength);
                viewHolder.cb_select_status = convertView.findViewById(R.id.cb_item_select_status);
                viewHolder.rl_customplauadd_item =convertView.findViewById(R.id.rl_customplauadd_item);
                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            AudioItem groupAudio = groupAudiolist.get(position);
            // Both branches set the drawable, the selected flag and the enabled state because a
            // recycled row may still carry the previous item's look. A disabled row does not run
            // its click listener, so custom items cannot be toggled.
            if(groupAudio.isCustom()){
                viewHolder.cb_select_status.setSelected(true);
                //是否选中 状态选择器
                Drawable chooseStatus= getResources().getDrawable(R.drawable.bg_customplay_disableselect);
                viewHolder.cb_select_status.setButtonDrawable(chooseStatus);
                viewHolder.rl_customplauadd_item.setEnabled(false);
            }else{
                viewHolder.rl_customplauadd_item.setEnabled(true);
                //是否选中 状态选择器
                Drawable chooseStatus= getResources().getDrawable(R.drawable.icon_device_custom_play_list_select);
                viewHolder.cb_select_status.setButtonDrawable(chooseStatus);
                viewHolder.cb_select_status.setSelected(false);
            }

            viewHolder.tv_voicename.setText(groupAudio.getVoiceName());
            // The checkbox only mirrors the model flag; changes to selection go through
            // ItemClickListener, which edits the model and redraws the list.
            viewHolder.cb_select_status.setChecked(groupAudio.isSelected());
            viewHolder.tv_voicelength.setText(TimeUtils.showAudioLengthTime(groupAudio.getVoiceLength()));
            // A new listener is made on every bind so it holds this row's current position.
            viewHolder.rl_customplauadd_item.setOnClickListener(new ItemClickListener(position));
            return convertView;
        }
    }

    /**
     * 列表点击事件
     */
    class ItemClickListener implements View.OnClickListener{
        /**
         * Toggles the tapped item, then recounts the selected non-custom items across the whole
         * list and redraws so every checkbox matches the model.
         */
        private int position;
        public ItemClickListener(int position){
            this.position=position;
        }
        @Override
        public void onClick(View v) {
            //处理选中状态
            groupAudiolist.get(position).setSelected(!groupAudiolist.get(position).isSelected());
            count=0;
            for (int i=0;i<groupAudiolist.size();i++){
                if (groupAudiolist.get(i).isCustom()){
                    continue;
                }
                AudioItem audio=groupAudiolist.get(i);
                if (audio.isSelected()){
                    count++;
                }
                tv_groupaudio_selectcount.setText("已选"+count+"项");
            }
            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds a row's views once, stored as the convertView tag so recycled rows skip the
     * findViewById lookups.
     */
    class ViewHolder{
        RelativeLayout rl_customplauadd_item;
        TextView tv_voicename,tv_voicelength;
        CheckBox cb_select_status;
    }
}
