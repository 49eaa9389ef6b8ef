/*
 * Binds audio items for a list tied to a voting activity. Each row shows the picture, the
 * uploader, the date and length, a vote or share control, and a play button that drives the shared
 * player. Rows take the current playback from static fields of AudioPlayService and the voting
 * state from the single ActivityInfo given at construction. The play, item and user listeners are
 * built once, shared by all rows, and find their item from the position in the view's tag. The
 * share and vote listeners are made on each bind and capture their row. Voting needs a logged-in
 * user, goes through the AudioListPresenter and notifies the optional handler.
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
import com.galvivan.bean.ActivityInfo;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.CircleImageView;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.AudioListPresenter;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;
import com.galvivan.util.ShareHelper;
import com.galvivan.util.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 公开界面语音列表数据适配器
 */
public class SquareAudioAdapter extends BaseAdapter {
    private List<AudioItem> audioList;
    private Context context;
    /**
     * Built once in the constructor and set on every row; at click time they read the position tag
     * that getView writes.
     */
    private ItemClickListener itemClickListener;
    private PlayClickListener playClickListener;
    private UserClickListener userClickListener;
    private AudioListPresenter votePresenter;  // 投票presenter
    private ActivityInfo voteInfo;             // 投票活动详情
    private Handler handler;
    /**
     * Must be non-null, since getView calls equals on it to decide whether rank icons appear.
     */
    private String fragmentName;

    private Animation rotateAnimation;
    /**
     * Only forwarded to votePresenter.loadAlbumByTime with each vote.
     */
    private String sourceTag; //来源标签。


    /**
     * voteInfo must be non-null because every bind and every share or vote tap reads its status;
     * handler may be null.
     */
    public SquareAudioAdapter(List<AudioItem> audioList, Context context,AudioListPresenter votePresenter, ActivityInfo voteInfo,Handler handler,String fragmentName,String sourceTag ) {
        this.audioList = audioList;
        this.context = context;
        this.sourceTag=sourceTag;
        playClickListener = new PlayClickListener();
        itemClickListener = new ItemClickListener();
        userClickListener = new UserClickListener();
        this.votePresenter = votePresenter;
        this.voteInfo = voteInfo;
        this.handler=handler;
        this.fragmentName=fragmentName;

        if (rotateAnimation == null) {
            rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
        }
        LinearInterpolator linearInterpolator = new LinearInterpolator();
        rotateAnimation.setInterpolator(linearInterpolator);//匀速
    }

    @Override
    public int getCount() {
        return audioList.size();
    }

    @Override
    public Object getItem(int position) {
        return audioList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SquareViewHolder holder;
        if (convertView == null) {
            holder = new SquareViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_fragment_square, null);

            holder.topLayout = convertView.findViewById(R.id.rlayout_top);
            holder.voiceImage = convertView.findViewById(R.id.iv_voice_pic);
            holder.playButton = convertView.findViewById(R.id.iv_audioplay);
            holder.voteIcon = convertView.findViewById(R.id.iv_vote);

            holder.headImage = convertView.findViewById(R.id.iv_user_head);
            holder.voiceNameView = convertView.findViewById(R.id.tv_voice_name);
            holder.userNameView = convertView.findViewById(R.id.tv_user_name);
            holder.voiceTimeView = convertView.findViewById(R.id.tv_voice_time);
            holder.voiceLengthView = convertView.findViewById(R.id.tv_voice_length);
            holder.voteView = convertView.findViewById(R.id.tv_vote);
            holder.homepageView = convertView.findViewById(R.id.tv_visit_homepage);
            holder.canvassView = convertView.findViewById(R.id.tv_canvass);
            holder.overdueVoteView = convertView.findViewById(R.id.tv_overdue_vote);
            convertView.setTag(holder);
        } else {
            holder = (SquareViewHolder) convertView.getTag();
        }
        final AudioItem audio = audioList.get(position);
        // Resets the recycled view to the album drawable before the loader is asked for this
        // item's picture.
        holder.voiceImage.setImageResource(R.drawable.icon_public_voice_album);
        ImageLoader.getInstance().displayImage(audio.getPicUrl(), holder.voiceImage);
        // A null or empty userPic shows the default head picture.
        if (audio.getUserPic() != null && audio.getUserPic().length() > 0) {
            ImageLoader.getInstance().displayImage(audio.getUserPic(), holder.headImage, R.drawable.ic_public_mr_headpicture);
        } else {
            ImageLoader.getInstance().displayImage(null, holder.headImage, R.drawable.ic_public_mr_headpicture);
        }

        // A vipLevel of 1 or more puts the member icon at the head picture's lower right, and
        // lower levels pass 0 instead, so every bind sets that corner one way or the other.
        if (audio.getVipLevel()>=1L) {//大于0显示会员图标。
            holder.headImage.setDrawableBottom_right(R.drawable.elite_vip_icon);
        } else {
            holder.headImage.setDrawableBottom_right(0);
        }

        holder.voiceNameView.setText(audio.getTitle());
        holder.userNameView.setText(audio.getUserName());
        holder.voiceTimeView.setText("" + TimeUtil.formatDate(audio.getCreateTime()));
        holder.voiceLengthView.setText("" + TimeUtil.formatDuration(audio.getDuration()));

        //显示名次
        if (fragmentName.equals("SquareHotFragment")){
            // Only in the hot list do positions 0, 1 and 2 get rank icons 1 to 3. Every other row,
            // and every row in any other list, is set GONE so a recycled row drops a stale rank.
            if (position==0){
                holder.voteIcon.setVisibility(View.VISIBLE);
                holder.voteIcon.setImageResource(R.drawable.icon_vote1);
            }else if(position==1){
                holder.voteIcon.setVisibility(View.VISIBLE);
                holder.voteIcon.setImageResource(R.drawable.icon_vote2);
            }else if(position==2){
                holder.voteIcon.setVisibility(View.VISIBLE);
                holder.voteIcon.setImageResource(R.drawable.icon_vote3);
            }else {
                holder.voteIcon.setVisibility(View.GONE);
            }
        }else {
            holder.voteIcon.setVisibility(View.GONE);
        }


        // 投票控制
        if (voteInfo.getStatus() != 1L && !voteInfo.isExpired()) { //未结束
            // Voting is open only while status is not 1 and the activity has not expired. In that
            // case the vote button shows, the expired count is hidden and the canvass text reads
            // 拉票. Example: an item with 3 votes shows 投票（3票） in orange if not yet voted and 已投（3票）
            // in grey once voted, and an unvoted item with 0 votes shows just 投票.
            holder.canvassView.setText("拉票");
            holder.voteView.setVisibility(View.VISIBLE);
            holder.overdueVoteView.setVisibility(View.GONE);
            if (audio.isVoted()) {

                holder.voteView.setTextColor(context.getResources().getColor(R.color.sep_smblack_cccccc));

                holder.voteView.setText("已投（" + audio.getVoteCount() + "票）");
            } else {
                holder.voteView.setTextColor(context.getResources().getColor(R.color.orange));
                if (voteInfo.getStatus() == 1L) {
                    holder.voteView.setText("投票关闭");
                } else {
                    if (audio.getVoteCount() > 0) {
                        holder.voteView.setText("投票（" + audio.getVoteCount() + "票）");
                    } else {
                        holder.voteView.setText("投票");
                    }
                }

            }
        } else {
            // Closed or expired: the canvass view becomes a share button and only the plain vote
            // count is shown.
            holder.canvassView.setText("分享");
            holder.voteView.setVisibility(View.GONE);
            holder.overdueVoteView.setVisibility(View.VISIBLE);
            holder.overdueVoteView.setText(audio.getVoteCount() + "票");
        }


        // Positions go into the tags on every bind because the shared listeners read them at click
        // time.
        holder.topLayout.setTag(position);
        holder.topLayout.setOnClickListener(itemClickListener);
        holder.homepageView.setTag(position);
        holder.homepageView.setOnClickListener(userClickListener);
        // Reset before the match test so a recycled row never keeps the stop icon, the disabled
        // state or the spin of a previous item.
        holder.playButton.setImageResource(R.drawable.btn_recordlisten_play);
        holder.playButton.setEnabled(true);
        holder.playButton.clearAnimation();
        // Matches on id and playType 0 only, 0 being the type PlayClickListener passes to play.
        // playState 1 shows the stop icon, and 0 disables the button and spins it.
        if (AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getId() == audio.getId() &&
                AudioPlayService.playType == 0) { // 当前条目为正在播放的音频
            if (AudioPlayService.playState == 1) {
                holder.playButton.setImageResource(R.drawable.btn_recordlisten_stop);
                holder.playButton.clearAnimation();
            } else if (AudioPlayService.playState == 0) {
                holder.playButton.setEnabled(false);
                holder.playButton.setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);
                if (rotateAnimation != null) {
                    holder.playButton.startAnimation(rotateAnimation);
                }
            }
        }
        holder.playButton.setTag(position);
        holder.playButton.setOnClickListener(playClickListener);
        // Passes false as the last argument when status is 1 and true otherwise, which also covers
        // an expired activity whose status is not 1.
        holder.canvassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //准备分享
                if (voteInfo.getStatus()==1L){
                    ShareHelper.shareActivityVoice(voteInfo, audioList.get(position),false);
                }else {
                    ShareHelper.shareActivityVoice(voteInfo, audioList.get(position),true);
                }

            }
        });
        // checkLogin runs first on every tap, so a logged-out user is sent to login even for an
        // item already voted. The vote goes ahead only when login was not opened and the captured
        // item is not yet voted.
        holder.voteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击投票
                if (!checkLogin() && !audio.isVoted()) {
                    if (voteInfo.getStatus() == 1L) {
                        ToastUtil.show(context, "投票通道暂时关闭啦。可能会再次开启哦~");
                    } else {
                        // Sends the vote for this activity and item. Then, if a handler was given,
                        // it posts message 207 with the row position as obj.
                        votePresenter.loadAlbumByTime(voteInfo.getId(), audio.getId(),sourceTag);
                        if(handler!=null){
                            Message msg = handler.obtainMessage();
                            msg.what = 207;
                            msg.obj = position;
                            handler.sendMessage(msg);
                        }


                    }
                }
            }
        });
        return convertView;
    }

    /**
     * Returns true when it has opened the login screen. The user counts as logged in only when
     * AppConfig.isLogin is set and the user id is non-zero, so with login disabled every call
     * opens login.
     */
    private boolean checkLogin() {
        boolean loginFlag = false;

        if (AppConfig.isLogin && 0 != AppApplication.accountManager.getUserId()) {
            loginFlag = false;
        } else {
            Intent intent = new Intent();
            intent.putExtra("into_type", 1);
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
            loginFlag = true;
        }

        return loginFlag;
    }

    /**
     * Caches the row's views in the row tag. headImage is a CircleImageView because getView sets a
     * corner drawable on it.
     */
    class SquareViewHolder {
        private RelativeLayout topLayout;
        private ImageView voiceImage;  //语音图片
        private ImageView playButton;  //语音播放按钮
        private ImageView voteIcon;     //投票的3个图标.

        private CircleImageView headImage; //用户头像
        private TextView voiceNameView;  //语音名称
        private TextView userNameView;   //创建语音的用户名称
        private TextView voiceTimeView;  //创建时间
        private TextView voiceLengthView;//语音时长
        private TextView voteView;       //已投票 或 投票
        private TextView homepageView;   //进入用户个人主页
        private TextView canvassView;    //拉票 或 分享
        private TextView overdueVoteView;//活动过期后的 已得票数
    }

    /**
     * For the item already playing, it calls stopPlay or goOnPlay depending on playState. For any
     * other item it first calls play(item, 0); then, if the list is not empty, it copies every
     * item of this list, with no filtering by type, into the shared playList and turns
     * auto-advance on.
     */
    class PlayClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getId() == audioList.get(position)
                    .getId() && AudioPlayService.playType == 0) {
                if (AudioPlayService.playState == 1) {
                    AppApplication.audioPlayer.stopPlay();
                } else {
                    AppApplication.audioPlayer.goOnPlay();
                }
            } else {
                AppApplication.audioPlayer.play(audioList.get(position), 0);
                if (!audioList.isEmpty()) {
                    AudioPlayService.playList.clear();
                    AudioPlayService.playList.addAll(audioList);
                    AudioPlayService.is_auto_play_next = true;
                }
            }

        }
    }

    /**
     * Opens AudioPlayActivity with the tapped item, a copy of the whole list and orderPlay set to
     * true. Copying into a new ArrayList gives putExtra a Serializable list type, which the List
     * field type does not guarantee.
     */
    class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            Intent intent = new Intent();
            intent.putExtra("audio", (Serializable) audioList.get(position));
            ArrayList<AudioItem> items = new ArrayList<>();
            items.addAll(audioList);
            intent.putExtra("playList", items);
            intent.putExtra("orderPlay", true);
            intent.setClass(context, AudioPlayActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Builds a UserInfo from the row's user id, name and picture and opens UserHomePageActivity
     * with it. FLAG_ACTIVITY_CLEAR_TOP makes Android remove the activities above an existing
     * instance of that screen in the task instead of stacking a new one on top.
     */
    class UserClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            Intent intent = new Intent();
            UserInfo ui = new UserInfo();
            ui.setId(audioList.get(position).getUserId());
            ui.setName(audioList.get(position).getUserName());
            ui.setPicUrl(audioList.get(position).getUserPic());
            intent.putExtra("user", ui);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, UserHomePageActivity.class);
            context.startActivity(intent);

        }
    }
}
