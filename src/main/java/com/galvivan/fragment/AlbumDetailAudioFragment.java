/*
 * Shows an album's audio tracks as a paged, sortable list under a header with a play-all button, a
 * sort arrow and a track count. Loading goes through the presenter: loadMainRun asks for one page,
 * the getAlbum_AudioData or requestFail callbacks set the page state, and bindData merges the
 * delivered page into mAudioList, which backs the adapter. Play state is read from static fields
 * on AudioPlayService, both when rows are drawn and when the play-all button is set. EventBus
 * AudioUpdateEvents redraw the rows and that button. The host must be AlbumDetailActivity, since
 * the album and the playing-name display come from it.
 */
package com.galvivan.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.album.AlbumDetailActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.PullToRefreshLayout;
import com.galvivan.customview.PullableListView;
import com.galvivan.adapter.CommonAdapter;
import com.galvivan.adapter.ViewHolder;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.album.AlbumAudioView;
import com.galvivan.presenters.album.AlbumDetailAudioPresenter;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailAudioFragment extends BaseNewFragment implements View.OnClickListener,AlbumAudioView {
    private View mContentView;
    private PullableListView listView;
    private PullToRefreshLayout ptrl;
    private CommonAdapter<AudioItem> adapter;

    private RelativeLayout rl_album_desc;
    private TextView tv_play_album, tv_album_voice_count;
    private ImageView iv_album_sort;

    private Album album;
    /**
     * 1-based page index sent to the presenter; load-more raises it by one and a sort change sets
     * it back to 1.
     */
    private int page = 1;
    private int pageSize = 20;
    /**
     * Sort direction sent with each request; the sort header click switches it between "DESC" and
     * "ASC".
     */
    private String order = "DESC";
    private AlbumDetailActivity activity;
    /**
     * Only the most recently delivered page; bindData reads it, so getAlbum_AudioData must have
     * run before bindData, or addAll receives null.
     */
    private List<AudioItem> audioList;
    /**
     * Total page count from the last response, handed to the list for its load-more handling.
     */
    private long page_count;
    /**
     * Every page loaded so far for the current order; it is the adapter's backing list and the
     * source for playback lists.
     */
    private ArrayList<AudioItem> mAudioList = new ArrayList<>();
    private AlbumDetailAudioPresenter presenter;

    public void setmAudioList(ArrayList<AudioItem> mAudioList) {
        this.mAudioList = mAudioList;
    }

    public ArrayList<AudioItem> getmAudioList() {
        return mAudioList;
    }

    @Override
    protected void setUseSocketAndInit() {
        // Paired with the unregister in onDestroy; without it onEventMainThread never receives
        // AudioUpdateEvents.
        EventBus.getDefault().register(this);
        loadPage.rl_nodata.setVisibility(View.GONE);
        loadPage.iv_getDataError.setVisibility(View.GONE);
        loadPage.tv_getDataError.setText("此人比较高冷，还没有发布声音哦...");
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        activity = (AlbumDetailActivity) getActivity();
        album = activity.getAlbum();
        presenter = new AlbumDetailAudioPresenter(this, activity);
    }

    @Override
    protected View onCreateTitleView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected View onCreateSuccessView() {
        mContentView = View.inflate(loadPage.getContext(), R.layout.mainpage_trendsfragment_subscribe, null);
        ptrl = (PullToRefreshLayout) mContentView.findViewById(R.id.refresh_view);
        listView = (PullableListView) mContentView.findViewById(R.id.trendsFollowList);

        // 专辑头部
        View view = View.inflate(loadPage.getContext(), R.layout.itemview_album_header, null);
        // The header takes list position 0, so every track sits one position lower; it is added
        // before bindData calls setAdapter, which older ListView versions require.
        listView.addHeaderView(view);

        // 获取空间
        tv_play_album = (TextView) view.findViewById(R.id.tv_play_album);
        tv_album_voice_count = (TextView) view.findViewById(R.id.tv_album_voice_count);
        rl_album_desc = (RelativeLayout) view.findViewById(R.id.rl_album_desc);
        iv_album_sort = (ImageView) view.findViewById(R.id.iv_album_sort);

        bindData();
        setListener();
        return mContentView;
    }

    @Override
    protected void refreshOrLoadView() {
        bindData();
        // Rebinds the last delivered page first, then starts the pull-to-refresh animation.
        ptrl.autoRefresh(0);

    }

    private void setListener() {
        ptrl.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {

            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                    // Moves to the next page and asks the base class to change state; the new page
                    // is later appended, not swapped in, because page is no longer 1.
                    page++;
                    loadPage.showState();
            }
        });

        listView.setCancelPullDown(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the header row, which is not a track.
                if (position == 0) {
                    return;
                }
                AudioItem audio = (AudioItem) adapterView.getItemAtPosition(position);
                Intent intent = new Intent(loadPage.getContext(), AudioPlayActivity.class);
                intent.putExtra("audio", audio);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The player receives a new list holding every loaded track, not just the tapped
                // one, along with the orderPlay flag.
                ArrayList<AudioItem> playList = new ArrayList<>();
                playList.addAll(mAudioList); // 添加所有声音数据到播放列表
                intent.putExtra("playList", playList);
                intent.putExtra("orderPlay", true);
                startActivity(intent);
            }
        });

        tv_play_album.setOnClickListener(this);
        rl_album_desc.setOnClickListener(this);
    }

    /**
     * 刷新数据
     */
    private void bindData() {
                // Passes the current page and the total so the list can tell whether more pages
                // remain.
                listView.setPageData(page, (int)page_count); // 设置页数
            // 没加载页之前
        if (page == 1)
            mAudioList.clear();
            // Page 1 replaces the list and later pages append, e.g. two 20-item pages give 40
            // tracks, and a sort change (page back to 1) goes back to 20.
            mAudioList.addAll(audioList);

            // 设置"全部播放的状态"（播放的和停止的）
        if (AudioPlayService.playState == -1 || AudioPlayService.playState == 2) {
            setPlayAllAndStopAllBtn(false);
        } else {
            // 处理全部播放按钮，如果是该专辑的
            for (AudioItem audioItem : mAudioList) {
                // If the playing audio matches any loaded track, the host updates its playing name
                // and the button is offered the pause state.
                if (AudioPlayService.playIngAudio == null) {// 为空 则什么也不处理
                } else if (AudioPlayService.playIngAudio.getId() == audioItem.getId()) {// 有匹配就是相同专辑
                    activity.updatePlayingName();
                    setPlayAllAndStopAllBtn(true);
                }
            }
        }

        // The adapter is built once over mAudioList; later binds only notify it, because the list
        // is changed in place.
        if (adapter == null) {
            adapter = new CommonAdapter<AudioItem>(loadPage.getContext(), mAudioList,R.layout.itemview_album_audio) {
                @Override
                public void convert(ViewHolder holder, AudioItem item,int position) {
                    holder.setText(R.id.tv_voice_name, item.getTitle());
                    holder.setText(R.id.tv_play_count, item.getPlayCount() + "");
                    holder.setText(R.id.tv_voice_time, TimeUtil.formatDuration(item.getDuration()) + "");
                    holder.setText(R.id.tv_creat_time, TimeUtil.formatDate(item.getCreateTime()) + "");

                    RelativeLayout rl_album_voice = (RelativeLayout) holder.getView(R.id.rl_album_voice);

                    // Only the playing track, while playState is 1 or 0, gets the green highlight;
                    // rows for other tracks get the normal selector background again.
                    if(AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getId() == item.getId()){
                        if(AudioPlayService.playState == 1 || AudioPlayService.playState == 0){
                            rl_album_voice.setBackgroundColor(Color.parseColor("#dff3d0"));
                        }
                    }else{
                        if(getResources() != null){
                            rl_album_voice.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_white_e5e5e5));
                        }
                    }
                }
            };
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // The count comes from the album object, not from the number of loaded tracks.
        upDataVoiceCount();
    }

    public void upDataVoiceCount(){
        if(activity != null){
            // Re-reads the album from the activity so the count reflects any newer album object;
            // the null checks let this run before the header views exist.
            album = activity.getAlbum();
            if(album != null && tv_album_voice_count != null){
                tv_album_voice_count.setText("共(" + album.getAudioCount() + ")条");
            }
        }
    }

    /**
     * Chooses pause only when the service is playing (state 1) an item from "AlbumDetailsActivity"
     * whose album id matches this album; any other state shows play-all.
     */
    public void notifyMediaPlayerCase(AudioUpdateEvent event) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // 当前为播放模式
        if (AudioPlayService.playState == 1 && AudioPlayService.playIngAudio != null
                && "AlbumDetailsActivity".equals(AudioPlayService.playIngAudio.getFromActivity())
                && AudioPlayService.playIngAudio.getAlbumId() == album.getId()) {
            setPlayAllAndStopAllBtn(true);
        } else {
            setPlayAllAndStopAllBtn(false);
        }
        activity.updatePlayingName();
    }

    /**
     * 设置播放全部，播放中的按钮
     */
    private void setPlayAllAndStopAllBtn(boolean playModel){
        // false shows the play icon and "全部播放" (play all), as long as loadPage exists.
        if(!playModel && loadPage != null){
            Drawable drawable = loadPage.getContext().getResources().getDrawable(R.drawable.btn_recordlisten_play);
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // minimum size first, or the icon would not appear.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_play_album.setCompoundDrawables(drawable, null, null, null);
            tv_play_album.setText("全部播放");
        }else if(AudioPlayService.playState == 1){
            // Reached for true, or for false when loadPage is null; the button only switches to
            // "全部暂停" (pause all) if playState is 1, otherwise it keeps its current look.
            Drawable drawable = getResources().getDrawable(R.drawable.btn_recordlisten_stop);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tv_play_album.setCompoundDrawables(drawable, null, null, null);
            tv_play_album.setText("全部暂停");
        }
    }


    @Override
    protected void loadMainRun() {
        // Requests the current page with the current size and order; the answer arrives through
        // getAlbum_AudioData or requestFail.
        presenter.loadAudioPage(album.getId(),page,pageSize,order);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_play_album:
                // With nothing loaded, play-all has no first track to start.
                if (mAudioList.isEmpty()) {
                    ToastUtil.show(getActivity(), "暂无数据！");
                    return;
                }
                // 播放中，同一个专辑
                if (AudioPlayService.playState == 1 && AudioPlayService.playIngAudio != null
                        && "AlbumDetailsActivity".equals(AudioPlayService.playIngAudio.getFromActivity())
                        && AudioPlayService.playIngAudio.getAlbumId() == album.getId()) {
                    // Pressing the button while this album is playing stops playback instead of
                    // restarting it.
                    AppApplication.player.stopPlay();
                    setPlayAllAndStopAllBtn(false);
                } else {
                    // Applies only if playState is already 1; otherwise the next AudioUpdateEvent
                    // sets the button again.
                    setPlayAllAndStopAllBtn(true);
                    AudioPlayService.playList.clear();
                    // The service's shared play list is replaced by every loaded track, and
                    // playback starts at the first one with auto-advance turned on.
                    AudioPlayService.playList.addAll(mAudioList);
                    AudioPlayService.is_auto_play_next = true;
                    AppApplication.player.play(AudioPlayService.playList.get(0), 0);
                }
                // Redraws the rows so the highlight follows the new play state.
                adapter.notifyDataSetChanged();
                break;
            case R.id.rl_album_desc:
                // 执行动画
                if (mAudioList.isEmpty()) {
                } else {
                    // A click on the description row flips the order and turns the arrow 180
                    // degrees, either way.
                    if (order.equals("DESC")) {// 降序 点击小三角向上
                        presenter.rotateView(0, 180, iv_album_sort);
                        order = "ASC";
                    } else {// 升序 点击小三角向下
                        presenter.rotateView(180, 0, iv_album_sort);
                        order = "DESC";
                    }
                    // Going back to page 1 makes the reload replace the list rather than append to
                    // it.
                    page = 1;
                    showState();
                }
                break;
        }
    }

    /**
     * EventBus calls this on the main thread for each posted AudioUpdateEvent, so views can be
     * changed here.
     */
    public void onEventMainThread(AudioUpdateEvent event) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
        // In state 1 the button becomes pause only when the playing audio is among the loaded
        // tracks; any other state resets it to play-all.
        if (AudioPlayService.playState == 1) {
            for (AudioItem vo : mAudioList) {
                if (AudioPlayService.playIngAudio == null) {// 为空 则什么也不处理
                } else if (AudioPlayService.playIngAudio.getId() == vo.getId()) {// 有匹配就是相同专辑
                    activity.updatePlayingName();
                    setPlayAllAndStopAllBtn(true);
                }
            }
        } else {
            setPlayAllAndStopAllBtn(false);
        }

        if (event.getState() != AudioUpdateEvent.UpdateState.STATE_UPDATA) {}

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the destroyed fragment stops receiving events, then lets the presenter
        // release what it holds.
        EventBus.getDefault().unregister(this);
        if(presenter!=null)
            presenter.release();
    }

    @Override
    public void getAlbum_AudioData(List<AudioItem> audioList,long page_count) {
        // Stores the page and the total for bindData; checkData picks the page state from the
        // list.
        this.audioList = audioList;
        this.page_count = page_count;
        showPageState(checkData(audioList));
    }

    @Override
    public void requestFail(int errorCode) {
        // Any error code gives the same error page.
        showPageState(FrameLoadLayout.PageState.error);
    }
}
