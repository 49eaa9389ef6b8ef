/*
 * Shows the current user's synced audio list page by page and lets the user play, publish or
 * delete an entry. loadAudioList asks the presenter for a page, and the presenter answers through
 * the ExamContract.View2 callbacks. Those callbacks fill audioList, update the count text and the
 * load-more footer, and choose which state the EasyLayerFrameLayout shows. A tap stores
 * selectedPosition and opens an action dialog whose listeners all read that index; a confirmed
 * delete passes the index to the presenter, and it returns through showExamResult. Playback is
 * driven through the static state of AudioPlayService, and the fragment is registered on EventBus
 * from onCreate until onDestroy so it receives AudioUpdateEvent.
 */
package com.galvivan.activities.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.AudioSendPublishActivity;
import com.galvivan.adapter.SyncedAudioListAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.ExamContract;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.LoadMoreFooter;
import com.galvivan.customview.dialog.AudioActionDialog;
import com.galvivan.customview.dialog.ConfirmDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.pullrefreshdata.TapeRotateLayout;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.image.loader.listener.EndlessScrollListener;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.group.LetterSendPresenter;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.ModelFactory;

import java.util.ArrayList;

/**
 * Passes itself as the View2 when the presenter is built in onCreateView, so every presenter
 * result comes back through the overridden callbacks below.
 */
public class SyncedAudioFragment extends Fragment implements AdapterView.OnItemClickListener, ExamContract.View2 {
    private View rootView;
    private SharedPreferences prefs;

    private EasyLayerFrameLayout easyLayout;

    private RelativeLayout displayDataLayout;
    private RelativeLayout statisticsLayout;//统计数据的布局
    private TextView statisticsText;//统计数据的文字
    private ImageView downloadIcon;//下载的图标
    private ImageView collectIcon;//收藏的图标

    private TapeRotateLayout refreshView;
    private ListView audioListView;

    private AudioActionDialog moreDialog;
    private ConfirmDialog deleteDialog;

    private LoadingDialog processingDialog;//正在处理的对话框

    private SyncedAudioListAdapter adapter;

    /**
     * Set on every tap and read later by the publish, play and delete listeners, so those
     * listeners act on whatever item sits at this index when they run.
     */
    private int selectedPosition;//点击的条目在集合中的位置

    private ArrayList<AudioItem> audioList = new ArrayList<>();
    private UserInfo user;
    private ExamContract.Model presenter;

    /**
     * One-based page to request next: a refresh resets it to 1 and each scroll-triggered load
     * increments it.
     */
    private int pageIndex = 1;
    private int pageSize = 20;
    /**
     * Server totals from the last showExamList; totalCount is compared with pageIndex to decide
     * whether more pages exist, and audioCount feeds the statistics text and is decremented on
     * each delete.
     */
    private long totalCount = 0;
    private long audioCount = 0;
    private int lastLoadedPosition;//滚动监听加载数据时，上次加载时所处的ListView的位置
    private LoadMoreFooter footerView;
    /**
     * Set true by showExamList and false by showLoading, hideLoading and detach, so scrolling
     * requests no further page while an error or empty state is shown.
     */
    private boolean canLoadMore = true;//是否可以继续加载
    private EndlessScrollListener scrollListener = new EndlessScrollListener(ImageLoader.getInstance(), true, true) {
        private int lastVisibleItem;

        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_FLING://手指抛动时，即手指用力滑动，手指离开后仍然惯性滑动
                    break;
                // Pages are only requested once the list comes to rest, not during a fling or a
                // touch scroll.
                case SCROLL_STATE_IDLE:
                    adapter.notifyDataSetChanged();
                    if (lastVisibleItem == adapter.getCount() - 1) {
                        footerView.showLoading();
                        if (pageIndex >= totalCount && canLoadMore) {
                            showToast("没有更多数据了");
                            updateLoadMoreFooter(false, false);
                        } else if (canLoadMore && lastLoadedPosition != lastVisibleItem) {
                            lastLoadedPosition = lastVisibleItem;
                            pageIndex++;
                            loadAudioList(false, false);
                        }
                    }
                    break;
                case SCROLL_STATE_TOUCH_SCROLL://手指触动滑动
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstIndex, int vCount, int count) {
            // Counts the last visible row minus one, which drops the footer row: first index 15
            // with 6 rows visible gives 19, and that equals adapter.getCount() - 1 for a 20-item
            // adapter, so the next page is requested.
            lastVisibleItem = firstIndex + vCount - 2;
        }

    };

    @Override
    public void onCreate(Bundle bundle) {
        EventBus.getDefault().register(this);
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle bundle) {
        rootView = inflater.inflate(R.layout.layout_my_audio_list, null);

        prefs = getActivity().getSharedPreferences("galvivan", Context.MODE_PRIVATE);
        // The guide is shown only while the flag is still true, and showGuideDialog sets it to
        // false.
        boolean isFirst = prefs.getBoolean("firstInSyncedAudio", true);
        if (isFirst) {
            showGuideDialog();
        }

        easyLayout = rootView.findViewById(R.id.easy_layout);
        // Retrying from the network-error view reloads from page 1 and allows the cached result.
        easyLayout.setNetWorkErrorView(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                loadAudioList(true, true);
            }
        });

        displayDataLayout = rootView.findViewById(R.id.rl_display_data);
        statisticsLayout = rootView.findViewById(R.id.rl_statistics);
        statisticsText = rootView.findViewById(R.id.tv_statistics);
        downloadIcon = rootView.findViewById(R.id.iv_downlaod);
        collectIcon = rootView.findViewById(R.id.iv_collect);

        audioListView = rootView.findViewById(R.id.lv_audio_list);//列表主体
        audioListView.setDividerHeight(0);//列表条目之间的分割线
        audioListView.setOnScrollListener(scrollListener);
        audioListView.setOnItemClickListener(this);

        refreshView = rootView.findViewById(R.id.refresh_view);
        refreshView.setOnRefreshListener(new TapeRotateLayout.OnRefreshListener() {
            public void onRefresh() {
                // Pull-to-refresh also reloads page 1, but without the cache.
                loadAudioList(true, false);
            }
        }, audioListView);

        initDialogs();

        //获取用户的信息
        Bundle newBundle = this.getArguments();//获得从activity中传来的值
        // The arguments must carry a UserInfo under "user", because every request reads
        // user.getUserId().
        user = (UserInfo) newBundle.getSerializable("user");

        // The presenter must exist before the adapter, which receives it. The first load runs last
        // because it needs presenter, user and adapter all set.
        presenter = new LetterSendPresenter(this, ModelFactory.createDraftSaveModel(rootView.getContext()), ModelFactory.createGroupModel(rootView.getContext()));
        adapter = new SyncedAudioListAdapter(this, presenter, audioList);
        audioListView.setAdapter(adapter);

        loadAudioList(true, true);

        return rootView;
    }

    @Override
    public void onDestroy() {
        presenter.refresh();
        // Unregisters so EventBus stops delivering events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedPosition = position;
        moreDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 765 is the request code used when opening the publish screen; the list is reloaded
        // whatever resultCode comes back.
        if (requestCode == 765) {
            loadAudioList(true, true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //收到更新事件时刷新列表
    public void onEventMainThread(AudioUpdateEvent event) {
        // Only redraws rows; audioList itself is not changed by the event.
        if (event.getState() == AudioUpdateEvent.UpdateState.STATE_UPDATA) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showGuideDialog() {
        View view = View.inflate(rootView.getContext(), R.layout.layout_synced_audio_guide, null);

        final Dialog guideDialog = new Dialog(getActivity(), R.style.matte_guide_dialog);
        guideDialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //设置无标题
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);//把布局转化为对话框之后，设置一下布局的位置
        guideDialog.setContentView(view, layoutParams);//把布局添加到一个dialog中
        guideDialog.setCanceledOnTouchOutside(true);//点击外部可关闭
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                guideDialog.dismiss();
            }
        });
        guideDialog.show();


        // The flag is saved right after showing, so the guide never appears again even if the user
        // leaves without dismissing it.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("firstInSyncedAudio", false);
        editor.apply();
    }

    private void initDialogs() {
        moreDialog = new AudioActionDialog(rootView.getContext());
        moreDialog.setOnPublishListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreDialog.dismiss();
                Intent intent = new Intent();
                intent.putExtra("publishSyncedVoice", true);

                intent.putExtra("audioTitle", audioList.get(selectedPosition).getTitle());
                // The duration is cast to int for the extra.
                intent.putExtra("audioTime", (int) audioList.get(selectedPosition).getDuration());
                intent.putExtra("audioPath", audioList.get(selectedPosition).getPath());
                intent.putExtra("voiceId", audioList.get(selectedPosition).getVoiceId());

                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(rootView.getContext(), AudioSendPublishActivity.class);
                startActivityForResult(intent, 765);
            }
        });
        moreDialog.setOnPlayListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreDialog.dismiss();

                // The selected item counts as the current one when the service holds it by voiceId
                // with playType 0, or by path with playType 2. In that case the tap toggles:
                // playState 1 stops playback, and any other state resumes it.
                if ((AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getVoiceId() == audioList.get(selectedPosition).getVoiceId()
                        && AudioPlayService.playType == 0)
                        || (AudioPlayService.playIngUrl != null && AudioPlayService.playIngUrl.equals(audioList.get(selectedPosition).getPath())
                        && AudioPlayService.playType == 2)) {

                    if (AudioPlayService.playState == 1) {
                        AppApplication.playService.stopPlay();
                    } else {
                        AppApplication.playService.goOnPlay();
                    }
                } else {
                    // Otherwise the service's play list is replaced with the whole loaded list and
                    // auto-advance is turned on before the chosen item starts.
                    if (!audioList.isEmpty()) {
                        AudioPlayService.playList.clear();
                        AudioPlayService.playList.addAll(audioList);
                        AudioPlayService.is_auto_play_next = true;
                    }

                    // Items with voiceId 0 are played with type 2, which the check above matches
                    // by path; all others use type 0, matched by voiceId.
                    if (audioList.get(selectedPosition).getVoiceId() == 0) {
                        AppApplication.playService.play(audioList.get(selectedPosition), 2);
                    } else {
                        AppApplication.playService.play(audioList.get(selectedPosition), 0);
                    }
                }

                // Redraws the rows so they reflect the new playback state.
                adapter.notifyDataSetChanged();
            }
        });
        moreDialog.setOnDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreDialog.dismiss();

                deleteDialog.setMessage("确定删除这条声音？");
                deleteDialog.show();
            }
        });
        moreDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moreDialog.dismiss();
            }
        });

        deleteDialog = new ConfirmDialog(rootView.getContext());
        deleteDialog.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();

                //停止播放
                if (((AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getVoiceId() == audioList.get(selectedPosition).getVoiceId()
                        && (AudioPlayService.playType == 0 || AudioPlayService.playType == 3))
                        || (AudioPlayService.playIngUrl != null && AudioPlayService.playIngUrl.equals(audioList.get(selectedPosition).getPath())
                        && AudioPlayService.playType == 2))
                        && AudioPlayService.playState == 1) {
                    AppApplication.playService.stopPlay();
                }

                // Items with voiceId 0 are deleted by path and the others by voiceId, replay flag
                // and record key. The position travels along so showExamResult can remove the same
                // row.
                if (audioList.get(selectedPosition).getVoiceId() == 0) {
                    presenter.requestExamByName(user.getUserId(), audioList.get(selectedPosition).getPath(), selectedPosition);
                } else {
                    boolean isReplay = audioList.get(selectedPosition).getReplayCount() > 0;
                    presenter.requestExamScore(user.getUserId(), audioList.get(selectedPosition).getVoiceId(), isReplay, audioList.get(selectedPosition).getRecordKey(), selectedPosition);
                }
            }
        });
        deleteDialog.setOnCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });

        processingDialog = new LoadingDialog(rootView.getContext());
    }

    /**
     * Removes any existing footer first, so the footer is never attached twice.
     */
    public void updateLoadMoreFooter(boolean isShow, boolean load) {
        if (footerView != null) {
            audioListView.removeFooterView(footerView.getView());
        }
        // Re-adds the footer only when asked and pages remain: pageIndex 2 with totalCount 5 adds
        // it, showing loading when load is true and retry otherwise. A false isShow leaves the
        // footer removed.
        if (isShow && pageIndex < totalCount) {
            if (footerView == null) {
                footerView = new LoadMoreFooter(rootView.getContext());
                footerView.setOnRetryListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Retry asks again for the same pageIndex without clearing the list.
                        footerView.showLoading();
                        loadAudioList(false, false);
                    }
                });
            }
            audioListView.addFooterView(footerView.getView());

            if (isShow && load) {
                if (pageIndex >= totalCount) {
                    audioListView.removeFooterView(footerView.getView());
                }
                footerView.showLoading();
            } else {
                footerView.showRetry();
            }
        }
    }

    private void loadAudioList(boolean isRefresh, boolean useCache) {
        // A refresh clears the list and every paging counter before asking for page 1.
        if (isRefresh) {
            audioList.clear();
            adapter.notifyDataSetChanged();
            pageIndex = 1;
            lastLoadedPosition = 0;
            audioCount = 0;
            totalCount = 0;
        }
        // Results arrive asynchronously through the View2 callbacks, mainly showExamList.
        presenter.requestExamResult(user.getUserId(), pageIndex, pageSize, 1L, useCache);
    }

    @Override
    public void attach() {
        // Shows the full loading view over the content.
        easyLayout.showLoadingView();

    }

    @Override
    public void showLoading() {
        canLoadMore = false;

        // With data already on screen, a failure only turns the footer into a retry button and
        // keeps the list. With nothing loaded, the footer is removed and the full network-error
        // view replaces the content.
        if (totalCount > 0) {
            footerView.showRetry();
        } else {
            updateLoadMoreFooter(false, false);
            easyLayout.showNetworkErrorView();
        }
    }

    @Override
    public void hideLoading() {
        canLoadMore = false;

        // Shows the empty-list view; showExamResult also calls this when the last item has been
        // deleted.
        easyLayout.configureNoDataView(0, getResources().getString(R.string.my_audio_synced_empty));
        easyLayout.showNoDataView();
    }

    @Override
    public void detach() {
        canLoadMore = false;

        easyLayout.showGetDataErrorView();
    }

    @Override
    public void showToast(String msg) {
        // The pull-to-refresh animation is stopped even when there is no message; a null or empty
        // message shows no toast.
        refreshView.stopRefresh();

        if (msg != null && msg.length() > 0) {
            ToastUtil.show(getActivity(), msg);
        }
    }

    @Override
    public void showExamList(int pageIndex, long totalCount, long examCount, ArrayList<AudioItem> examList, boolean useCache) {
        canLoadMore = true;
        easyLayout.showContent();

        refreshView.stopRefresh();
        downloadIcon.setVisibility(View.GONE);
        collectIcon.setVisibility(View.GONE);


        // Page 1 and cached results replace the list; any other page is appended.
        if (pageIndex == 1 || useCache) {
            audioList.clear();
            adapter.notifyDataSetChanged();
        }

        this.totalCount = totalCount;
        this.audioCount = examCount;
        audioList.addAll(examList);

        statisticsText.setText("共有" + audioCount + "个声音");

        // The footer is updated only when there is something to show; load true makes it show the
        // loading state.
        if (audioList.size() != 0) {
            adapter.notifyDataSetChanged();
            updateLoadMoreFooter(true, true);
        }
    }

    @Override
    public void showExamCount(int count) {
    }

    @Override
    public void onExamEmpty() {
        // The processing dialog is shown here and closed by onExamRefresh.
        if (processingDialog != null) {
            processingDialog.setMessage("正在处理");
            processingDialog.show();
        }
    }

    @Override
    public void onExamRefresh() {
        if (processingDialog != null) {
            processingDialog.dismiss();
        }
    }

    @Override
    public void showExamResult(int position) {
        // Removes the row at the position passed with the delete request. When audioCount falls
        // from 1 to 0, the empty view is shown.
        audioList.remove(position);

        audioCount--;

        if (audioCount == 0) {
            hideLoading();
        }

        statisticsText.setText("共有" + audioCount + "个声音");
        adapter.notifyDataSetChanged();
    }
}
