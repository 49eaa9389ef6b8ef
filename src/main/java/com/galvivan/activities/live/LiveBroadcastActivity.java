/*
 * Runs one live room; FollowRelationPresenter sends every request and answers through
 * OrderContract.View2 callbacks. showOrderDetail gets the live's detail, showOrderSummary the
 * refreshed counters, showOrderCount the like result, showOrderTotal a follow, showOrderStatus the
 * ended live and showOrderPage failures. onCreate only asks for the detail; playback, the clock
 * and the ten-second refresh start once it arrives, all on one Handler whose callbacks onDestroy
 * removes. isAnchor comes from the extra and is also set when the detail's anchor is the current
 * user, which switches the controls.
 */
package com.galvivan.activities.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.OrderContract;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.LiveInfo;
import com.galvivan.entity.UserInfo;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.follow.FollowRelationPresenter;
import com.galvivan.service.AudioPlayService;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.ModelFactory;
import com.galvivan.util.ShareHelper;
import com.galvivan.util.TimeUtil;

/**
 * The live room. Callers send "live" (a LiveInfo holding at least its id, or only the anchor's
 * radio id) and "isAnchor" when the user runs the live. Listeners hear the live's address through
 * the play service (an item of type 2), like it, follow the anchor, comment and share; the anchor
 * sees the running time and can pause or end the live, then gets its summary to share.
 */
public class LiveBroadcastActivity extends Activity implements View.OnClickListener, OrderContract.View2 {

    /** Status of a running live; 2 is a replay. */
    private static final int STATUS_LIVE = 1;
    private static final int STATUS_REPLAY = 2;
    private static final long REFRESH_INTERVAL = 10000L;

    private FollowRelationPresenter presenter;
    private LiveInfo live;
    private boolean isAnchor;
    /**
     * Toggled on this screen when the pause button is tapped, before the server answers; clockTask
     * and showState read it.
     */
    private boolean paused;
    /**
     * Taken in onCreate, so the running time counts from opening this screen. Pausing does not
     * stop it: example, pause at 60 s and resume at 90 s, and the clock jumps from 60 to 90.
     */
    private long startTime;
    /**
     * Created during construction on the main thread, so posted tasks run there and can update
     * views.
     */
    private Handler handler = new Handler();

    private TextView titleView;
    private TextView stateView;
    private TextView timeView;
    private TextView listenCountView;
    private TextView likeCountView;
    private TextView anchorNameView;
    private ImageView coverView;
    private ImageView likeView;
    private CircleImageView anchorAvatar;
    private Button followButton;
    private Button pauseButton;
    private Button endButton;

    /**
     * Refreshes the counters every ten seconds and, for the anchor, the running time every second.
     */
    private Runnable refreshTask = new Runnable() {
        public void run() {
            // Sends the current like count with the live id; the refreshed values come back in
            // showOrderSummary.
            presenter.requestOrderCancel(userId(), live.getId(), live.getLikeCount());
            // Reposting itself keeps the loop going until onDestroy removes it.
            handler.postDelayed(this, REFRESH_INTERVAL);
        }
    };
    private Runnable clockTask = new Runnable() {
        public void run() {
            // While paused the shown time stays still, but the task still reschedules itself every
            // second.
            if (!paused) {
                timeView.setText(TimeUtil.formatDuration(elapsedSeconds()));
            }
            handler.postDelayed(this, 1000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_broadcast);

        live = (LiveInfo) getIntent().getSerializableExtra("live");
        isAnchor = getIntent().getBooleanExtra("isAnchor", false);
        startTime = SystemClock.elapsedRealtime();

        titleView = findViewById(R.id.tv_live_title);
        stateView = findViewById(R.id.tv_live_state);
        timeView = findViewById(R.id.tv_live_time);
        listenCountView = findViewById(R.id.tv_listen_count);
        likeCountView = findViewById(R.id.tv_like_count);
        anchorNameView = findViewById(R.id.tv_anchor_name);
        coverView = findViewById(R.id.iv_live_cover);
        likeView = findViewById(R.id.iv_like);
        anchorAvatar = findViewById(R.id.iv_anchor_avatar);
        followButton = findViewById(R.id.btn_follow);
        pauseButton = findViewById(R.id.btn_pause);
        endButton = findViewById(R.id.btn_end);
        findViewById(R.id.btn_back).setOnClickListener(this);
        findViewById(R.id.btn_comment).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
        likeView.setOnClickListener(this);
        anchorAvatar.setOnClickListener(this);
        followButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        endButton.setOnClickListener(this);
        // This first call uses only the extra; showOrderDetail calls it again once the detail may
        // have made the user the anchor.
        showAnchorControls();

        presenter = new FollowRelationPresenter(this, ModelFactory.createFeedbackModel(this),
                ModelFactory.createMyPresenter(this), ModelFactory.createHomeModel(this),
                ModelFactory.createFeedModel(this));
        // The detail is asked for by live id and radio id, so a LiveInfo that holds only the
        // anchor's radio id can still be resolved.
        presenter.requestOrderCount(userId(), live.getId(), live.getRadioId());
    }

    private long userId() {
        return AppApplication.currentUser.getUserId();
    }

    private long elapsedSeconds() {
        // Integer division rounds down: 2,999 ms gives 2 s.
        return (SystemClock.elapsedRealtime() - startTime) / 1000;
    }

    private void showAnchorControls() {
        int anchorVisibility = isAnchor ? View.VISIBLE : View.GONE;
        pauseButton.setVisibility(anchorVisibility);
        endButton.setVisibility(anchorVisibility);
        timeView.setVisibility(anchorVisibility);
        // The follow button is shown exactly when the anchor controls are hidden.
        followButton.setVisibility(isAnchor ? View.GONE : View.VISIBLE);
    }

    /**
     * The live's detail: what the room shows, and for a listener the sound of the live.
     */
    @Override
    public void showOrderDetail(LiveInfo detail) {
        live = detail;
        // This can only turn isAnchor on; a detail naming another anchor does not clear a true
        // extra.
        if (live.getAnchorId() == userId()) {
            isAnchor = true;
        }
        showAnchorControls();
        titleView.setText(live.getTitle());
        anchorNameView.setText(live.getNickname());
        if (live.getAvatar() != null && live.getAvatar().length() > 0) {
            ImageLoader.getInstance().displayImage(live.getAvatar(), anchorAvatar);
        }
        if (live.getCoverUrl() != null && live.getCoverUrl().length() > 0) {
            ImageLoader.getInstance().displayImage(live.getCoverUrl(), coverView);
        }
        followButton.setText(live.isFollowState() ? "已关注" : "关注");
        showCounts();
        showState();
        // Listeners hear a running live or a replay; an ended live is not played.
        if (!isAnchor && (live.getState() == STATUS_LIVE || live.getState() == STATUS_REPLAY)) {
            play();
        }
        if (isAnchor) {
            handler.post(clockTask);
        }
        handler.postDelayed(refreshTask, REFRESH_INTERVAL);
    }

    /**
     * The refreshed counters and status.
     */
    @Override
    public void showOrderSummary(LiveInfo info) {
        // Counters are copied field by field instead of replacing live, so the title, address and
        // like and follow states from the detail stay.
        live.setLikeCount(info.getLikeCount());
        live.setJoinTimes(info.getJoinTimes());
        live.setListenUserCount(info.getListenUserCount());
        live.setCommentCount(info.getCommentCount());
        live.setStatus(info.getState());
        live.setLikeRank(info.getLikeRank());
        showCounts();
        showState();
    }

    private void showCounts() {
        listenCountView.setText(live.getListenUserCount() + "人在听");
        likeCountView.setText(String.valueOf(live.getLikeCount()));
        likeView.setImageResource(live.isLikeState() ? R.drawable.icon_topic_praised : R.drawable.icon_topic_praise);
    }

    private void showState() {
        if (live.getState() == STATUS_LIVE) {
            // paused matters only while the live is running; a replay or an ended live ignores it.
            stateView.setText(paused ? "直播暂停中" : "直播中");
        } else if (live.getState() == STATUS_REPLAY) {
            stateView.setText("直播回放");
        } else {
            stateView.setText("直播已结束");
        }
    }

    /**
     * Plays the live's address unless it is already what the service plays.
     */
    private void play() {
        AudioPlayService service = AppApplication.playService;
        // With no play service or no address, nothing plays and no message is shown.
        if (service == null || live.getAddress() == null) {
            return;
        }
        // The same live (type 2, same id) already playing is not restarted, so entering the room
        // again keeps the stream going.
        if (AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getType() == 2
                && AudioPlayService.playIngAudio.getId() == live.getId()) {
            return;
        }
        AudioItem item = new AudioItem();
        item.setId(live.getId());
        item.setType(2);
        item.setVoicePath(live.getAddress());
        item.setVoiceName(live.getTitle());
        item.setCoverUrl(live.getCoverUrl());
        item.setUserId(live.getAnchorId());
        item.setNickname(live.getNickname());
        // Clearing the play list and turning off auto-play-next makes the live the only item, with
        // nothing queued after it.
        AudioPlayService.playList.clear();
        AudioPlayService.is_auto_play_next = false;
        service.play(item, 0);
    }

    /**
     * The like request came back with the like state it set.
     */
    @Override
    public void showOrderCount(int likeStatus) {
        // Example: not liked, 41 likes, response 1 gives liked and 42. A response that matches the
        // current state leaves the count alone, so a repeated answer is not counted twice.
        boolean liked = likeStatus == 1;
        if (liked != live.isLikeState()) {
            live.setLikeState(liked);
            live.setLikeCount(live.getLikeCount() + (liked ? 1 : -1));
        }
        showCounts();
    }

    /**
     * The anchor is followed.
     */
    @Override
    public void showOrderTotal(int hasMore) {
        // hasMore is not used; any call marks the anchor as followed.
        live.setFollowState(true);
        followButton.setText("已关注");
    }

    /**
     * The live has been ended: its summary goes to the share page.
     */
    @Override
    public void showOrderStatus(long state, LiveInfo summary, boolean isPb) {
        Intent intent = new Intent(this, LiveShareActivity.class);
        intent.putExtra("live", summary);
        startActivity(intent);
        // The transition is set before finish so the share page opens with the zoom animation.
        overridePendingTransition(R.anim.zoomin_share, R.anim.zoomout_share);
        finish();
    }

    /**
     * A request failed; type is the server state. The detail (id 0) failing leaves nothing to show.
     */
    @Override
    public void showOrderPage(int type, int id) {
        // Failures with any other id are ignored without a message.
        if (id == 0) {
            ToastUtil.show(this, "该直播不存在或已结束");
            stateView.setText("直播已结束");
        }
    }

    @Override
    public void showOrderEntry(UserInfo result) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_like:
                if (!checkLoginRequired()) {
                    // Asks for the opposite of the current state, 1 to like and 0 to unlike; the
                    // state itself changes only in showOrderCount.
                    presenter.requestOrderPay(userId(), live.getId(), live.isLikeState() ? 0 : 1);
                }
                break;
            case R.id.btn_follow:
                // An anchor already followed sends no request; this screen offers no unfollow.
                if (!checkLoginRequired() && !live.isFollowState()) {
                    UserInfo anchor = new UserInfo();
                    anchor.setUserId(live.getAnchorId());
                    presenter.requestOrderItem(userId(), anchor);
                }
                break;
            case R.id.iv_anchor_avatar:
                UserInfo user = new UserInfo();
                user.setUserId(live.getAnchorId());
                Intent home = new Intent(this, UserHomePageActivity.class);
                home.putExtra("user", user);
                startActivity(home);
                break;
            case R.id.btn_comment:
                Intent comment = new Intent(this, LiveCommentActivity.class);
                comment.putExtra("live", live);
                startActivity(comment);
                break;
            case R.id.btn_share:
                AudioItem audio = new AudioItem();
                audio.setId(live.getId());
                audio.setTitle(live.getTitle());
                audio.setCoverUrl(live.getCoverUrl());
                // The shared item is marked with type 2 for both source and voice, like the type 2
                // item used for playback.
                audio.setSourceType(2);
                audio.setVoiceType(2);
                ShareHelper.shareAudio(audio, null, getResources(), this);
                break;
            case R.id.btn_pause:
                paused = !paused;
                // The request carries the new state, 1 for paused and 0 for running, together with
                // the running time.
                presenter.requestOrderDetail(userId(), live.getId(), paused ? 1 : 0, elapsedSeconds());
                pauseButton.setText(paused ? "继续" : "暂停");
                showState();
                break;
            case R.id.btn_end:
                confirmEnd();
                break;
            default:
                break;
        }
    }

    /**
     * The anchor ends the live, keeping its recording as a replay or not.
     */
    private void confirmEnd() {
        final LeftRightConfirmDialog dialog = new LeftRightConfirmDialog(this);
        dialog.setMessage("结束直播，是否保存直播回放？");
        dialog.setButtonTexts("不保存", "保存");
        dialog.setRightClickListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
            public void onClickRight() {
                dialog.cancel();
                // Saving sends "true" with the running time; the left button sends "false" with 0.
                // Both answers arrive in showOrderStatus.
                presenter.requestOrderByUser(userId(), live.getId(), "true", elapsedSeconds(), true);
            }
        });
        dialog.setLeftClickListener(new LeftRightConfirmDialog.LeftClickListener() {
            public void onClickLeft() {
                dialog.cancel();
                presenter.requestOrderByUser(userId(), live.getId(), "false", 0, false);
            }
        });
        dialog.show();
    }

    /**
     * Opens the login screen when nobody is logged in.
     */
    private boolean checkLoginRequired() {
        // Being logged in needs both the flag and a non-zero user id. true means the login screen
        // was opened, so callers skip their request.
        if (AppConfig.isLogin && userId() != 0) {
            return false;
        }
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("into_type", 1);
        startActivity(intent);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Both loops are removed so no task touches the views after the activity is destroyed.
        handler.removeCallbacks(refreshTask);
        handler.removeCallbacks(clockTask);
        // A listener leaves the room; the sound may go on in the player bar.
        if (!isAnchor) {
            presenter.requestOrder(userId(), live.getId());
        }
        super.onDestroy();
    }
}
