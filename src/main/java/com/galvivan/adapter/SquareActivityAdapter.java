/*
 * Binds a list of Audio entries for one square activity into list rows. Each row shows cover,
 * avatar, level badge, name, release time and length, plus a top-three badge when shown from
 * "SquareHotFragment", and vote or share controls that depend on whether the Square is overdue.
 * The play button reads the static state in AudioPlayService to choose a play, stop or spinning
 * wait icon. Clicking it either toggles AppApplication.mediaPlayer or starts a new item and loads
 * the whole list into the service's play list for auto play. Row clicks open the play page or the
 * user's home page, and each listener finds its item through the position stored in the clicked
 * view's tag.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.entity.AudioItem;
import com.galvivan.bean.Square;
import com.galvivan.bean.Users;
import com.galvivan.customview.CircleImageView;
import com.galvivan.presenters.SquareYiSayPresenter;
import com.galvivan.service.AudioPlayService;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.ShareUtil;
import com.galvivan.util.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 广场活动adapter: 最新选手，最热选手
 */
public class SquareActivityAdapter extends BaseAdapter {

    /**
     * Holds the caller's list by reference, so getCount, getView and the listeners all read its
     * current contents.
     */
    private List<Audio> list;
    private Context context;
    private SquareYiSayPresenter mSquareYiSayPresenter;
    private Square mSquare;
    private Handler handler;

    /**
     * There is one listener instance of each kind, shared by every row; each reads the row
     * position from the clicked view's tag, which getView sets before attaching it.
     */
    private PlayAndStopOnClick playAndStopOnClick;
    private InToPlayPageOnClick inToPlayPageOnClick;
    private InToHomePageOnClick inToHomePageOnClick;

    /**
     * Compared with "SquareHotFragment" in getView through equals, so it must not be null.
     */
    private String formPage;

    /**
     * 播放缓冲时的旋转动画
     */
    private Animation operatingAnim;

    /**
     * On a new instance operatingAnim is still null, so the rotate animation is always loaded
     * here; the linear interpolator keeps the spin at constant speed.
     */
    public SquareActivityAdapter(List<Audio> list, Context context,
                                 SquareYiSayPresenter mSquareYiSayPresenter, Square square,
                                 Handler handler, String formPage) {
        this.list = list;
        this.context = context;
        playAndStopOnClick = new PlayAndStopOnClick();
        inToPlayPageOnClick = new InToPlayPageOnClick();
        inToHomePageOnClick = new InToHomePageOnClick();
        this.mSquareYiSayPresenter = mSquareYiSayPresenter;
        mSquare = square;
        this.handler = handler;
        this.formPage = formPage;
        if (operatingAnim == null) {
            operatingAnim = AnimationUtils.loadAnimation(context,
                    R.anim.playaudio_rotate);
        }
        LinearInterpolator lin = new LinearInterpolator();
        //设置匀速插值器
        operatingAnim.setInterpolator(lin);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, with no stable id from the Audio.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.itemview_fragment_square, null);

            viewHolder.rlayout_top = convertView
                    .findViewById(R.id.rlayout_top);
            viewHolder.iv_voice_pic = convertView
                    .findViewById(R.id.iv_voice_pic);
            viewHolder.iv_audioplay = convertView
                    .findViewById(R.id.iv_audioplay);
            viewHolder.iv_vote = convertView
                    .findViewById(R.id.iv_vote);
            viewHolder.iv_user_head = convertView
                    .findViewById(R.id.iv_user_head);
            viewHolder.tv_voice_name = convertView
                    .findViewById(R.id.tv_voice_name);
            viewHolder.tv_user_name = convertView
                    .findViewById(R.id.tv_user_name);
            viewHolder.tv_voice_time = convertView
                    .findViewById(R.id.tv_voice_time);
            viewHolder.tv_voice_length = convertView
                    .findViewById(R.id.tv_voice_length);
            viewHolder.tv_vote = convertView
                    .findViewById(R.id.tv_vote);
            viewHolder.tv_visit_homepage = convertView
                    .findViewById(R.id.tv_visit_homepage);
            viewHolder.tv_canvass = convertView
                    .findViewById(R.id.tv_canvass);
            viewHolder.tv_overdue_vote = convertView
                    .findViewById(R.id.tv_overdue_vote);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Final so that the vote listener created below captures this row's Audio.
        final Audio audio = list.get(position);

        /** 作品封面图片 */
        viewHolder.iv_voice_pic
                .setImageResource(R.drawable.icon_public_voice_album);
        // The default album icon is set first so that a recycled row does not show the previous
        // cover while the new image loads.
        ImageLoader.getInstance().displayImage(audio.getAudioImage(),
                viewHolder.iv_voice_pic);

        /** 用户头像 */
        if (audio.getAvatar() != null && audio.getAvatar().length() > 0)
            ImageLoader.getInstance().displayImage(audio.getAvatar(),
                    viewHolder.iv_user_head);
        else
            ImageLoader.getInstance().displayImage(null,
                    viewHolder.iv_user_head, R.drawable.ic_public_mr_headpicture);

        /** 用户等级角标 */
        if (audio.getLevel() >= 1) {
            // Level 1 or higher adds the member badge; any lower level clears it with 0, so a
            // recycled row keeps no old badge.
            viewHolder.iv_user_head
                    .setDrawableBottom_right(R.drawable.ic_badge_member_v);
        } else {
            viewHolder.iv_user_head.setDrawableBottom_right(0);
        }

        /** 作品名称 */
        viewHolder.tv_voice_name.setText(audio.getVoiceName());

        /** 用户名称 */
        viewHolder.tv_user_name.setText(audio.getNickname());

        /** 作品上传时间 */
        viewHolder.tv_voice_time.setText("" + TimeUtils.showDate2(
                audio.getReleaseTime()));

        /** 作品时长 */
        viewHolder.tv_voice_length.setText(""
                + TimeUtils.showAudioLengthTime(audio.getVoiceLength()));

        /** 最热选手设置前三名特殊标识 */
        if (this.formPage.equals("SquareHotFragment")) {
            // Only the hot list marks ranks: position 0, 1 and 2 get icon_vote1, 2 and 3, and
            // position 3 onward hides the badge.
            if (position == 0) {
                viewHolder.iv_vote.setVisibility(View.VISIBLE);
                viewHolder.iv_vote.setImageResource(R.drawable.icon_vote1);
            } else if (position == 1) {
                viewHolder.iv_vote.setVisibility(View.VISIBLE);
                viewHolder.iv_vote.setImageResource(R.drawable.icon_vote2);
            } else if (position == 2) {
                viewHolder.iv_vote.setVisibility(View.VISIBLE);
                viewHolder.iv_vote.setImageResource(R.drawable.icon_vote3);
            } else {
                viewHolder.iv_vote.setVisibility(View.GONE);
            }
        } else {
            viewHolder.iv_vote.setVisibility(View.GONE);
        }

        // For an overdue activity the canvass button becomes share, the vote button is hidden and
        // the count appears in a static label, e.g. "12票".
        if (mSquare.isOverdue()) {
            viewHolder.tv_canvass.setText("分享");
            viewHolder.tv_vote.setVisibility(View.GONE);
            viewHolder.tv_overdue_vote.setVisibility(View.VISIBLE);
            viewHolder.tv_overdue_vote.setText(audio.getVoteCount() + "票");
        } else {

            viewHolder.tv_canvass.setText("拉票");
            viewHolder.tv_vote.setVisibility(View.VISIBLE);
            viewHolder.tv_overdue_vote.setVisibility(View.GONE);
            /** 作品投票 字样刷新 **/
            if (audio.isVote()) {
                viewHolder.tv_vote.setTextColor(context.getResources()
                        .getColor(R.color.sep_smblack_cccccc));
                viewHolder.tv_vote.setText("已投（" + audio.getVoteCount() + "票）");
            } else {
                viewHolder.tv_vote.setTextColor(context.getResources()
                        .getColor(R.color.orange));
                if (audio.getVoteCount() > 0) {
                    viewHolder.tv_vote.setText("投票（" + audio.getVoteCount() + "票）");
                } else {
                    viewHolder.tv_vote.setText("投票");
                }
            }
        }

        /** 进入作品播放页面 **/
        viewHolder.rlayout_top.setTag(position);
        viewHolder.rlayout_top.setOnClickListener(inToPlayPageOnClick);

        /** 进入用户个人主页 **/
        viewHolder.tv_visit_homepage.setTag(position);
        viewHolder.tv_visit_homepage.setOnClickListener(inToHomePageOnClick);

        // The button is reset to an enabled play icon with no animation before the state check,
        // because a recycled row may still show another item's state.
        viewHolder.iv_audioplay.setImageResource(R.drawable.btn_recordlisten_play);
        viewHolder.iv_audioplay.setEnabled(true);
        viewHolder.iv_audioplay.clearAnimation();
        // A row matches the service only when playType is 0 and the voice ids are equal. State 1
        // shows the stop icon; state 0 disables the button and spins the wait icon; any other
        // state keeps the reset play icon.
        if (AudioPlayService.playIngAudio != null
                && AudioPlayService.playIngAudio.getVoiceId() == audio
                .getVoiceId() && AudioPlayService.playType == 0) {
            if (AudioPlayService.playState == 1) {
                viewHolder.iv_audioplay
                        .setImageResource(R.drawable.btn_recordlisten_stop);
                viewHolder.iv_audioplay.clearAnimation();
            } else if (AudioPlayService.playState == 0) {
                viewHolder.iv_audioplay.setEnabled(false);
                viewHolder.iv_audioplay
                        .setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);
                if (operatingAnim != null) {
                    viewHolder.iv_audioplay.startAnimation(operatingAnim);
                }
            }
        }

        viewHolder.iv_audioplay.setTag(position);
        viewHolder.iv_audioplay.setOnClickListener(playAndStopOnClick);

        /** 点击拉票 **/
        viewHolder.tv_canvass.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mSquare.isOverdue()) {
                    ShareUtil.showShare(mSquare, list.get(position), false);
                } else {
                    ShareUtil.showShare(mSquare, list.get(position), true);
                }
            }
        });

        /** 点击投票 **/
        viewHolder.tv_vote.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The login check runs first and opens the login screen as a side effect. When the
                // user is not logged in, the short-circuit returns before isVote is read.
                if (isInToLoginActivity() || audio.isVote()) {//未登录时跳转到登陆界面，已投过票则不再投票
                    return;
                }

                /**  上传票数， **/
                mSquareYiSayPresenter.AudioVoteVoice(mSquare.getActivityId(), audio.getVoiceId());
                if (handler != null) {
                    Message message = handler.obtainMessage();
                    message.what = 207;
                    message.obj = position;
                    handler.sendMessage(message);
                }
            }
        });
        return convertView;
    }

    /**
     * 判断是否应该进入登录界面
     *
     * @return 是否跳转到了登录界面
     */
    private boolean isInToLoginActivity() {
        //如果本地为未登陆状态,跳转到登陆界面
        if (!AppConfig.isLogin || 0 == AppApplication.consumer
                .getUserId()) {
            Intent intent = new Intent();
            intent.putExtra("into_type", 1); //进入登陆界面
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Uses the same match as getView (playType 0 and equal voice id). For the current item, state
     * 1 calls stopPlay and any other state calls goOnPlay. A different item is played with type 0,
     * and then the service's play list is replaced with this whole list and auto play of the next
     * item is turned on.
     */
    class PlayAndStopOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (AudioPlayService.playIngAudio != null
                    && AudioPlayService.playIngAudio.getVoiceId() == list.get(
                    position).getVoiceId() && AudioPlayService.playType == 0) {
                if (AudioPlayService.playState == 1) {
                    AppApplication.mediaPlayer.stopPlay();
                } else {
                    AppApplication.mediaPlayer.goOnPlay();
                }
            } else {
                AppApplication.mediaPlayer.play(
                        list.get(position), 0);
                // 把当前的列表加载到缓存util 可以自动播放
                if (!list.isEmpty()) {
                    AudioPlayService.playList.clear();
                    AudioPlayService.playList.addAll(AudioItem.from(list));
                    AudioPlayService.is_auto_play_next = true;
                }
            }
        }
    }

    /**
     * Opens AudioPlayActivity with the tapped Audio, a new ArrayList copy of the whole list as
     * "playList", and orderPlay set to true.
     */
    class InToPlayPageOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            Intent intent = new Intent();
            intent.putExtra("audio", (Serializable) list.get(position));
            ArrayList<Audio> playList = new ArrayList<Audio>();
            playList.addAll(list);
            intent.putExtra("playList", playList);
            intent.putExtra("orderPlay", true);
            intent.setClass(context, AudioPlayActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Builds a Users from only the item's userId, nickname and avatar, and opens
     * UserHomePageActivity with FLAG_ACTIVITY_CLEAR_TOP.
     */
    class InToHomePageOnClick implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            Intent intent = new Intent();
            Users user = new Users();
            user.setUserId(list.get(position).getUserId());
            user.setNickname(list.get(position).getNickname());
            user.setAvatar(list.get(position).getAvatar());
            intent.putExtra("user", user);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(SquareActivityAdapter.this.context,
                    UserHomePageActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Caches each row's child views so that recycled rows skip findViewById.
     */
    class ViewHolder {
        private RelativeLayout rlayout_top;
        private ImageView iv_voice_pic, iv_audioplay, iv_vote;
        private CircleImageView iv_user_head;
        private TextView tv_voice_name, tv_user_name, tv_voice_time,
                tv_voice_length, tv_vote, tv_visit_homepage, tv_canvass,
                tv_overdue_vote;
    }
}
