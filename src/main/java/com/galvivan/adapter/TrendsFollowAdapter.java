/*
 * Binds a list of AudioItem entries to list rows, using one of two layouts per row: an
 * original-audio layout when the forward user id is below 1, and a repost layout otherwise.
 * getView fills texts, pictures, avatar, like state and the play button, and reads the play
 * button's state from static fields of AudioPlayService (playIngAudio, playType, playState). Play
 * and like clicks carry the row position in the view's tag and index back into the shared list.
 * Each play action rebuilds AudioPlayService.playList from the non-live entries (audio type other
 * than 2) and ends with refresh(), so every visible row redraws from the player's current state.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.LookPictureActivity;
import com.galvivan.activities.live.LiveBroadcastActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.CircleImageView;
import com.galvivan.image.loader.DisplayOptions;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.LiveInfo;
import com.galvivan.model.PicItem;
import com.galvivan.entity.UserInfo;
import com.galvivan.presenters.RecordPresenter;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 * @类名称：TrendsFollowAdapter
 * @类描述：动态关注列表的adapter，区分原创声音和转发两种条目
 *
 */
public class TrendsFollowAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * The caller's list itself, not a copy. getCount, getItem and every click handler index into
     * it with positions stored at bind time, so callers change it and then call refresh().
     */
    private List<AudioItem> audioList;
    /**
     * Compared against "GroupVoiceListFragment", "VoiceListFragment" and "HomeAudioListFragment"
     * to choose the description fallback text, whether the live playback icon and repost play
     * button show, and whether tapping an avatar opens the user page.
     */
    private String fragmentName;
    /**
     * Created once in the constructor. The like case of onClick uses it to send the new like state
     * with either the forward audio id or the record id.
     */
    private RecordPresenter likePresenter;
    /**
     * Image options for avatars, built around the default head picture drawable.
     */
    private DisplayOptions HeadOptions;
    /**
     * Image options for audio pictures and the repost cover, built around the default audio logo
     * drawable.
     */
    private DisplayOptions AudioLogoOptions;
    private Context context;
    /**
     * Read on every getView call, so a change through setLikeCountMode shows on the next bind, for
     * example after refresh().
     */
    private boolean likeCountMode = false; // 为true时只显示赞数，不显示赞图标

    /**
     * One rotation animation shared by every row whose play icon is in the buffering state. It
     * stays null when no context was given, and both startAnimation calls check for that.
     */
    private Animation animation;

    /**
     * Takes effect only when rows are bound again, so call refresh() after changing it on a list
     * already on screen.
     */
    public void setLikeCountMode(boolean likeCountMode) {
        this.likeCountMode = likeCountMode;
    }

    /**
     * Prepares everything getView needs: the shared rotation animation, the two image option sets
     * and the like presenter. The context is kept for inflating rows, reading colours and starting
     * activities.
     */
    public TrendsFollowAdapter(Context context, List<AudioItem> list,
                               String fragmentName) {
        super();
        audioList = list;
        this.fragmentName = fragmentName;
        this.context = context;

        // The field is still null here, so the load depends only on the context being present.
        if (animation == null) {
            if (context != null) {
                animation = AnimationUtils.loadAnimation(context,
                        R.anim.playaudio_rotate);
            }
        }
        // A linear interpolator makes the buffering spinner turn at a constant speed instead of
        // easing in and out on each cycle.
        LinearInterpolator lin = new LinearInterpolator();
        // With a null animation, setInterpolator throws a NullPointerException; the catch prints
        // the trace and lets construction continue.
        try {
            animation.setInterpolator(lin);
        } catch (Exception e) {
            e.printStackTrace();
        }
        AudioLogoOptions = ImageLoader.getInstance().buildOptions(R.drawable.icon_my_audio_logo);
        HeadOptions = ImageLoader.getInstance().buildOptions(R.drawable.ic_public_mr_headpicture);
        likePresenter = new RecordPresenter(context);
    }

    /**
     * The list must be non-null; an empty list gives zero rows.
     */
    @Override
    public int getCount() {
        return audioList.size();
    }

    @Override
    public Object getItem(int position) {
        return audioList.get(position);
    }

    /**
     * The position doubles as the id, so ids follow the position and do not follow an item when
     * the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Chooses the row layout from the item's forward user id, reuses or inflates that layout's
     * views, then binds them. getViewTypeCount is not overridden, so the ListView may recycle a
     * view of the other row type. Each type therefore stores its holder under its own tag key, and
     * a view without that key is replaced by a fresh inflation.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VoiceHolder voiceHolder = null;
        RepostHolder repostHolder = null;
        LayoutInflater mInflater = LayoutInflater.from(context);
        final AudioItem audio = audioList.get(position);

        // Example: a forward user id of 0 gives the original-audio layout, and 57 gives the repost
        // layout. Negative values also count as original.
        if (audio.getForwardUserId() < 1) {// 不是转发的那种

            // Only a recycled view that already carries a VoiceHolder under this key can be
            // reused. A recycled repost row has no such tag and falls through to inflation.
            if (convertView != null
                    && convertView.getTag(R.id.trends_oringin) != null) {
                voiceHolder = (VoiceHolder) convertView
                        .getTag(R.id.trends_oringin);
            } else {
                voiceHolder = new VoiceHolder();

                // Inflated with a null parent, so the root's layout_ attributes are not resolved
                // against the list.
                convertView = mInflater.inflate(
                        R.layout.itemview_follow_big_picture, null);
                voiceHolder.titleText = convertView
                        .findViewById(R.id.tv_voice_title);
                voiceHolder.durationText = convertView
                        .findViewById(R.id.tv_voice_time);
                voiceHolder.descText = convertView
                        .findViewById(R.id.tv_voice_desc);
                voiceHolder.authorName = convertView
                        .findViewById(R.id.tv_voice_author);
                voiceHolder.createTimeText = convertView
                        .findViewById(R.id.tv_voice_creat_time);
                voiceHolder.avatar = convertView
                        .findViewById(R.id.iv_voice_create_pic); // 头像
                voiceHolder.playIcon = convertView
                        .findViewById(R.id.iv_paly_state); // 音频播放图标
                voiceHolder.picOne = convertView
                        .findViewById(R.id.iv_voice_picture_1);
                voiceHolder.picTwoLayoutOne = convertView
                        .findViewById(R.id.iv_ll_pictrue_1);
                voiceHolder.picTwoLayoutTwo = convertView
                        .findViewById(R.id.iv_ll_pictrue_2);
                voiceHolder.picTwoLayoutThree = convertView
                        .findViewById(R.id.iv_ll_pictrue_3);
                voiceHolder.loveIcon = convertView
                        .findViewById(R.id.iv_love_state); // 赞 喜欢图标相同
                voiceHolder.playbackIcon = convertView
                        .findViewById(R.id.iv_playback); // 回放
                voiceHolder.picLayout = convertView
                        .findViewById(R.id.ll_pictrue_sum);
                voiceHolder.loveText = convertView
                        .findViewById(R.id.tv_love); // 赞 喜欢 文字
                voiceHolder.playbackBackground = convertView
                        .findViewById(R.id.tv_playback_bg); // 回放文字的背景
                voiceHolder.playbackText = convertView
                        .findViewById(R.id.tv_playback); // 直播回放文字

                // Keyed storage keeps this holder apart from the RepostHolder key, so the check at
                // the top of getView can tell the two row types apart.
                convertView.setTag(R.id.trends_oringin, voiceHolder);
            }

            // Every bind sets a title, so a recycled view never keeps the previous row's title.
            // Empty or null titles show "暂无标题".
            if (!TextUtils.isEmpty(audio.getTitle())) {
                voiceHolder.titleText.setText(audio.getTitle());
            } else {
                voiceHolder.titleText.setText("暂无标题");
            }

            // Values below 5 are raised to 5 for display only. A duration of 3, or a negative one,
            // is shown as formatDuration(5L), while 12 is passed through unchanged.
            if (audio.getDuration() < 5) {
                // 不足5秒按5秒显示
                voiceHolder.durationText.setText("时长"
                        + TimeUtil.formatDuration(5L));
            } else {
                voiceHolder.durationText.setText("时长"
                        + TimeUtil.formatDuration(audio.getDuration()));
            }

            // In GroupVoiceListFragment the forward content is preferred and "分享声音" appears only
            // when both texts are empty. Elsewhere the forward content wins, then the content,
            // then "发布声音". Example: content "hi" with empty forward content shows an empty
            // description in the group list and "hi" elsewhere.
            String conString;
            if ("GroupVoiceListFragment".equals(fragmentName)) {
                if (TextUtils.isEmpty(audio.getContent())
                        && TextUtils.isEmpty(audio.getForwardContent())) {
                    conString = "分享声音";
                } else {
                    conString = audio.getForwardContent();
                }
            } else {
                if (TextUtils.isEmpty(audio.getContent())
                        && TextUtils.isEmpty(audio.getForwardContent())) {
                    conString = "发布声音";
                } else if (TextUtils.isEmpty(audio.getForwardContent())) {
                    conString = audio.getContent();
                } else {
                    conString = audio.getForwardContent();
                }
            }
            voiceHolder.descText.setText(conString);

            voiceHolder.authorName.setText(audio.getUserName());
            // The creation time and the current time are both in seconds; the repost branch gets
            // the same scale by dividing Date.getTime() by 1000.
            voiceHolder.createTimeText.setText(TimeUtil.formatTimeAgo(
                    audio.getCreateTime(), TimeUtil.getCurrentSeconds()));
            // Each branch sets the like icon's visibility, so recycled rows are reset. The
            // live-audio block further down runs later and hides both like views again for audio
            // type 2.
            if (likeCountMode) {
                voiceHolder.loveIcon.setVisibility(View.GONE); // 喜欢的图标不会显示
                // The cast requires the like text to sit inside a RelativeLayout, or it throws a
                // ClassCastException. The margin is changed in place and then reapplied with
                // setLayoutParams so the view lays itself out again.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) voiceHolder.loveText
                        .getLayoutParams();
                params.rightMargin = 40;
                // Padding and margin are in pixels, while setTextSize(11) is in scaled pixels, the
                // default unit of that call.
                voiceHolder.loveText.setPadding(0, 30, 0, 30);
                voiceHolder.loveText.setTextSize(11);
                voiceHolder.loveText.setTextColor(context.getResources()
                        .getColor(R.color.text_grey));
                voiceHolder.loveText.setLayoutParams(params);
                voiceHolder.loveText.setText(audio.getLikeCount() + " 赞");
            } else {
                // Shows the checked or normal heart and "已赞" or "赞" from the item's current liked
                // flag. After a like click flips that flag, refresh() redraws this.
                voiceHolder.loveIcon.setVisibility(View.VISIBLE);
                voiceHolder.loveIcon
                        .setImageResource(audio.isLiked() ? R.drawable.btn_audioplay_laudaudio_love_checked
                                : R.drawable.btn_audioplay_laudaudio_love_normal);
                voiceHolder.loveText.setText(audio.isLiked() ? "已赞" : "赞");
            }

            // The position tag is how the shared onClick finds which item was liked; both row
            // types use the same view id for this icon.
            voiceHolder.loveIcon.setTag(position);
            voiceHolder.loveIcon.setOnClickListener(this);

            // The avatar's tag remembers the last loaded URL, so a recycled view showing the same
            // URL is not loaded again. A null URL leaves both the tag and the image untouched.
            if (audio.getUserHeadPic() != null) {
                if (!audio.getUserHeadPic().equals(voiceHolder.avatar.getTag())) {
                    voiceHolder.avatar.setTag(audio.getUserHeadPic());
                    ImageLoader.getInstance().displayImage(audio.getUserHeadPic(), voiceHolder.avatar,
                            HeadOptions);
                }
            }
            // An identify value of 1 or more adds the badge at the avatar's bottom-right corner,
            // and 0L clears any badge left by a recycled row.
            if (audio.getUserIdentify() >= 1) {
                voiceHolder.avatar
                        .setDrawableBottom_right(R.drawable.ic_badge_follow_v);
            } else {
                voiceHolder.avatar.setDrawableBottom_right(0L);
            }
            // Picture visibility by count: exactly 1 shows only the single picture; 2 shows the
            // group with its third slot INVISIBLE, which keeps its space; 3 or more shows all
            // three slots. A null or empty list hides the single picture and the group.
            if (audio.getPicList() != null && audio.getPicList().size() == 1) {
                voiceHolder.picOne.setVisibility(View.VISIBLE);
            } else {
                voiceHolder.picOne.setVisibility(View.GONE);
            }

            if (audio.getPicList() != null && audio.getPicList().size() > 1) {
                voiceHolder.picLayout.setVisibility(View.VISIBLE);
            } else {
                voiceHolder.picLayout.setVisibility(View.GONE);
            }

            if (audio.getPicList() != null && audio.getPicList().size() > 2) {
                voiceHolder.picTwoLayoutThree.setVisibility(View.VISIBLE);
            } else {
                voiceHolder.picTwoLayoutThree.setVisibility(View.INVISIBLE);
            }

            // The live playback icon is offered only in these two fragments and only while the
            // author's live state is 1. In every other fragment the icon and both playback texts
            // are hidden.
            if ("VoiceListFragment".equals(fragmentName)
                    || "HomeAudioListFragment".equals(fragmentName)) {
                if (audio.getUserLiveState() == 1) {// 直播中
                    voiceHolder.playbackIcon.setVisibility(View.VISIBLE); // 回放显示
                    // The listener captures this row's item, so tapping opens the live room of the
                    // original author, whose user id is carried in a LiveInfo under "live".
                    voiceHolder.playbackIcon
                            .setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // 进入直播间
                                    LiveInfo live = new LiveInfo();
                                    live.setUserId(audio.getUserId());
                                    Log.d("TrendsFollowAdapter",
                                            "audio.getUserId():"
                                                    + audio.getUserId());
                                    Intent intent = new Intent();
                                    intent.setClass(context,
                                            LiveBroadcastActivity.class);
                                    intent.putExtra("live", live);
                                    context.startActivity(intent);
                                }
                            });
                } else {
                    voiceHolder.playbackIcon.setVisibility(View.GONE);
                }
            } else {
                voiceHolder.playbackIcon.setVisibility(View.GONE);
                voiceHolder.playbackBackground.setVisibility(View.GONE);
                voiceHolder.playbackText.setVisibility(View.GONE);
            }

            // Audio type 2 (live) hides both like views and shows the playback text and its
            // background. This block runs after the fragment check above, so for live items its
            // VISIBLE settings win over the GONE set there.
            if (audio.getAudioType() == 2) { // 直播
                voiceHolder.loveText.setVisibility(View.GONE); // 喜欢
                voiceHolder.loveIcon.setVisibility(View.GONE);
                // Only the group list hides the duration of a live item.
                if ("GroupVoiceListFragment".equals(fragmentName)) {
                    voiceHolder.durationText.setVisibility(View.GONE); // 时长
                } else {
                    voiceHolder.durationText.setVisibility(View.VISIBLE);
                }
                voiceHolder.playbackBackground.setVisibility(View.VISIBLE); // 回放文字的背景
                voiceHolder.playbackText.setVisibility(View.VISIBLE); // 回放

            } else {// 普通声音
                // For normal audio only the like text is forced visible; the like icon keeps
                // whatever the likeCountMode block chose.
                voiceHolder.loveText.setVisibility(View.VISIBLE);
                voiceHolder.playbackBackground.setVisibility(View.GONE);
                voiceHolder.playbackText.setVisibility(View.GONE);
            }

            // Loads at most three pictures into the group slots; indices past 2 fall to the
            // default case and are ignored. As with the avatar, each slot's tag holds its last
            // URL, and the empty if-branches skip reloading when the URL is unchanged. Each slot
            // gets a listener carrying its picture index and the row position.
            if (audio.getPicList() != null) {
                if (audio.getPicList().size() > 1) {// 不止有一张图片
                    for (int i = 0; i < audio.getPicList().size(); i++) {
                        switch (i) {
                            case 0:
                                // The same URL is already shown in this slot, so there is nothing
                                // to load.
                                if (audio.getPicList().get(i)
                                        .equals(voiceHolder.picTwoLayoutOne.getTag())) {
                                } else {
                                    voiceHolder.picTwoLayoutOne.setTag(audio.getPicList()
                                            .get(i));
                                    ImageLoader.getInstance().displayImage(
                                            audio.getPicList().get(i),
                                            voiceHolder.picTwoLayoutOne,
                                            AudioLogoOptions);
                                }
                                voiceHolder.picTwoLayoutOne
                                        .setOnClickListener(new PicClickListener(0,
                                                position));
                                break;
                            case 1:
                                if (audio.getPicList().get(i)
                                        .equals(voiceHolder.picTwoLayoutTwo.getTag())) {
                                } else {
                                    voiceHolder.picTwoLayoutTwo.setTag(audio.getPicList()
                                            .get(i));
                                    ImageLoader.getInstance().displayImage(
                                            audio.getPicList().get(i),
                                            voiceHolder.picTwoLayoutTwo,
                                            AudioLogoOptions);
                                }
                                voiceHolder.picTwoLayoutTwo
                                        .setOnClickListener(new PicClickListener(1,
                                                position));
                                break;
                            case 2:
                                if (audio.getPicList().get(i)
                                        .equals(voiceHolder.picTwoLayoutThree.getTag())) {
                                } else {
                                    voiceHolder.picTwoLayoutThree.setTag(audio.getPicList()
                                            .get(i));
                                    ImageLoader.getInstance().displayImage(
                                            audio.getPicList().get(i),
                                            voiceHolder.picTwoLayoutThree,
                                            AudioLogoOptions);
                                }
                                voiceHolder.picTwoLayoutThree
                                        .setOnClickListener(new PicClickListener(2,
                                                position));
                                break;
                            default:
                                break;
                        }
                    }

                } else if (audio.getPicList().size() == 1) { // 仅有一张图片
                    // The single picture uses the same URL-in-tag check. A click listener is
                    // attached only when the item is not live.
                    if (audio.getPicList().get(0).equals(voiceHolder.picOne.getTag())) {
                    } else {
                        voiceHolder.picOne.setTag(audio.getPicList().get(0));
                        ImageLoader.getInstance().displayImage(audio.getPicList().get(0),
                                voiceHolder.picOne, AudioLogoOptions);
                    }
                    if (audio.getAudioType() != 2) {
                        voiceHolder.picOne.setOnClickListener(new PicClickListener(0,
                                position));
                    }
                }
            }

            // Opens the author's home page with a UserInfo built from the item's user id, head
            // picture and name. In HomeAudioListFragment the tap does nothing.
            voiceHolder.avatar.setOnClickListener(new View.OnClickListener() { // 头像点击事件
                        @Override
                        public void onClick(View v) {
                            if (!"HomeAudioListFragment".equals(fragmentName)) {
                                Intent intent = new Intent();
                                UserInfo user = new UserInfo();
                                user.setUserId(audio.getUserId());
                                user.setHeadPic(audio.getUserHeadPic());
                                user.setUserName(audio.getUserName());
                                intent.putExtra("user", user);
                                intent.setClass(context, UserHomePageActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    });
            // 音频播放暂停按钮
            voiceHolder.playIcon.setImageResource(R.drawable.icon_play_stop);
            // The icon is reset to its idle image, enabled and not animating before the state
            // check, so a recycled view cannot keep another row's playing or buffering look.
            voiceHolder.playIcon.setEnabled(true);
            voiceHolder.playIcon.clearAnimation();
            // A row counts as the one in the player only when the audio id and the forward user id
            // both match and playType is 0. An original and a repost of the same audio, with
            // different forward user ids, are therefore told apart.
            if (AudioPlayService.playIngAudio != null
                    && AudioPlayService.playIngAudio.getAudioId() == audio
                    .getAudioId()
                    && AudioPlayService.playIngAudio.getForwardUserId() == audio
                    .getForwardUserId() && AudioPlayService.playType == 0) {
                // State 1 shows the playing image. State 0 disables the icon and spins the waiting
                // image until the next bind. Any other state keeps the idle image set above.
                if (AudioPlayService.playState == 1) {
                    voiceHolder.playIcon.setImageResource(R.drawable.icon_play_state);
                    voiceHolder.playIcon.clearAnimation();
                } else if (AudioPlayService.playState == 0) {
                    voiceHolder.playIcon.setEnabled(false);
                    voiceHolder.playIcon
                            .setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);
                    if (animation != null) {
                        voiceHolder.playIcon.startAnimation(animation);
                    }
                }
            }
            // The position tag lets the shared onClick look up the item; repost rows use their own
            // listener instead.
            voiceHolder.playIcon.setTag(position);
            voiceHolder.playIcon.setOnClickListener(this);

        } else { // 转发

            // The layout resource id serves only as a unique tag key; it does not have to match
            // the layout that is inflated below.
            if (convertView != null
                    && convertView.getTag(R.layout.itemview_trends_follow_repost) != null) {
                repostHolder = (RepostHolder) convertView
                        .getTag(R.layout.itemview_trends_follow_repost);
            } else {
                repostHolder = new RepostHolder();

                convertView = mInflater.inflate(
                        R.layout.itemview_follow_to_voice, null);
                repostHolder.authorName = convertView
                        .findViewById(R.id.tv_voice_author);
                repostHolder.avatar = convertView
                        .findViewById(R.id.iv_voice_create_pic); // 头像
                repostHolder.createTimeText = convertView
                        .findViewById(R.id.tv_voice_creat_time);
                repostHolder.descText = convertView
                        .findViewById(R.id.tv_audio_desc);
                repostHolder.titleText = convertView.findViewById(R.id.tv_voice_title);

                repostHolder.loveIcon = convertView
                        .findViewById(R.id.iv_love_state); // 赞 喜欢图标相同
                repostHolder.coverImage = convertView
                        .findViewById(R.id.iv_voice_to_pic);

                repostHolder.durationText = convertView.findViewById(R.id.tv_voice_time);
                repostHolder.playButton = convertView.findViewById(R.id.iv_voice_play);
                repostHolder.infoLayout = convertView.findViewById(R.id.rl_audio_info);

                repostHolder.playbackButton = convertView.findViewById(R.id.iv_playback); // 回放
                repostHolder.loveText = convertView.findViewById(R.id.tv_love); // 赞 喜欢 文字
                repostHolder.liveStateText = convertView.findViewById(R.id.tv_live_state); // 直播状态

                convertView.setTag(R.layout.itemview_trends_follow_repost, repostHolder);
            }

            // Live reposts hide the play button, duration and like views and show a status line.
            // Both branches set the title colour, so recycled rows are recoloured.
            if (audio.getAudioType() == 2) { // 直播
                repostHolder.playButton.setVisibility(View.GONE); // 播放按钮
                repostHolder.durationText.setVisibility(View.GONE); // 时长
                repostHolder.loveText.setVisibility(View.GONE); // 喜欢
                repostHolder.loveIcon.setVisibility(View.GONE);
                repostHolder.liveStateText.setVisibility(View.VISIBLE); // 直播状态

                repostHolder.titleText.setTextColor(context.getResources().getColor(R.color.color_black_333333)); //直播标题字体颜色

                // Live status 0 to 3 map to ended, live, replay and not started. Any other value,
                // for example 5, shows "直播已取消".
                if (audio.getLiveStatus() == 0) { // 已结束
                    repostHolder.liveStateText.setText("直播已结束");
                } else if (audio.getLiveStatus() == 1) { // 直播中
                    repostHolder.liveStateText.setText("直播中");
                } else if (audio.getLiveStatus() == 2) { // 回放
                    repostHolder.liveStateText.setText("直播回放");
                } else if (audio.getLiveStatus() == 3) { // 未开始
                    repostHolder.liveStateText.setText("直播未开始");
                } else { // 直播取消
                    repostHolder.liveStateText.setText("直播已取消");
                }

            } else {// 普通声音
                repostHolder.durationText.setVisibility(View.VISIBLE); //时长
                repostHolder.loveText.setVisibility(View.VISIBLE); //喜欢
                repostHolder.loveIcon.setVisibility(View.VISIBLE);
                repostHolder.playButton.setVisibility(View.VISIBLE); //播放按钮
                repostHolder.liveStateText.setVisibility(View.GONE); // 直播状态

                repostHolder.titleText.setTextColor(context.getResources().getColor(R.color.text_light_green)); //标题字体颜色
            }

            // In VoiceListFragment and HomeAudioListFragment the play button is made visible again
            // even for live items, overriding the GONE set above. In the group list it keeps the
            // visibility chosen by audio type.
            if ("VoiceListFragment".equals(fragmentName)
                    || "HomeAudioListFragment".equals(fragmentName)
                    || "GroupVoiceListFragment".equals(fragmentName)) {
                if (!"GroupVoiceListFragment".equals(fragmentName)) {
                    repostHolder.playButton.setVisibility(View.VISIBLE); // 声音播放控件
                }

                if (audio.getUserLiveState() == 1) { // 直播中
                    repostHolder.playbackButton.setVisibility(View.VISIBLE); // 回放显示
                    // A repost row opens the live room of the reposting user (the forward user
                    // id), not the original author.
                    repostHolder.playbackButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // 进入直播间
                            LiveInfo live = new LiveInfo();
                            live.setUserId(audio.getForwardUserId());
                            Log.d("TrendsFollowAdapter",
                                    "audio.getForwardUserId():"
                                            + audio.getForwardUserId());
                            Intent intent = new Intent();
                            intent.setClass(context,
                                    LiveBroadcastActivity.class);
                            intent.putExtra("live", live);
                            context.startActivity(intent);
                        }
                    });
                } else {
                    repostHolder.playbackButton.setVisibility(View.GONE); // 回放按钮
                }
            } else {
                repostHolder.playbackButton.setVisibility(View.GONE); // 回放按钮
            }

            if (!TextUtils.isEmpty(audio.getTitle())) {
                repostHolder.titleText.setText(audio.getTitle());
            } else {
                repostHolder.titleText.setText("暂无标题");
            }

            // Same display rule as original rows: durations below 5 are shown as 5.
            if (audio.getDuration() < 5) {
                // 不足5秒按5秒显示
                repostHolder.durationText.setText("时长"
                        + TimeUtil.formatDuration(5L));
            } else {
                repostHolder.durationText.setText("时长"
                        + TimeUtil.formatDuration(audio.getDuration()));
            }

            // Only the forward content is used here. An empty one falls back to "分享声音" in the
            // group list and to "转发声音" elsewhere.
            if ("GroupVoiceListFragment".equals(fragmentName)) {
                if (TextUtils.isEmpty(audio.getForwardContent())) {
                    repostHolder.descText.setText("分享声音");
                } else {
                    repostHolder.descText.setText(audio.getForwardContent());
                }
            } else {
                repostHolder.descText.setText(!TextUtils.isEmpty(audio.getForwardContent()) ? audio.getForwardContent() : "转发声音");
            }

            // Repost rows show the reposting user's name, avatar and badge; the avatar click below
            // also opens that user's page.
            repostHolder.authorName.setText(audio.getForwardUserName());
            // Converts milliseconds to seconds to match the scale of the creation time.
            Date now = new Date();
            repostHolder.createTimeText.setText(TimeUtil.formatTimeAgo(
                    audio.getCreateTime(), now.getTime() / 1000));

            // For live items without likeCountMode neither branch runs, so the like views stay
            // hidden as set earlier and their text is not updated.
            if (likeCountMode) {
                repostHolder.loveIcon.setVisibility(View.GONE); // 喜欢的图标不会显示
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) repostHolder.loveText
                        .getLayoutParams();
                params.rightMargin = 40;
                repostHolder.loveText.setPadding(0, 30, 0, 30);
                repostHolder.loveText.setTextSize(11);
                repostHolder.loveText.setTextColor(context.getResources()
                        .getColor(R.color.text_grey));
                repostHolder.loveText.setLayoutParams(params);
                repostHolder.loveText.setText(audio.getLikeCount() + " 赞");
            } else if (audio.getAudioType() != 2) {
                repostHolder.loveIcon.setVisibility(View.VISIBLE);
                repostHolder.loveIcon
                        .setImageResource(audio.isLiked() ? R.drawable.btn_audioplay_laudaudio_love_checked
                                : R.drawable.btn_audioplay_laudaudio_love_normal);
                repostHolder.loveText.setText(audio.isLiked() ? "已赞" : "赞");
            }
            repostHolder.loveIcon.setTag(position);
            repostHolder.loveIcon.setOnClickListener(this);

            if (audio.getForwardUserHeadPic() != null) {
                if (!audio.getForwardUserHeadPic().equals(repostHolder.avatar.getTag())) {
                    repostHolder.avatar.setTag(audio.getForwardUserHeadPic());
                    ImageLoader.getInstance().displayImage(audio.getForwardUserHeadPic(), repostHolder.avatar, HeadOptions);
                }
            }
            if (audio.getForwardUserIdentify() > 0) {
                repostHolder.avatar.setDrawableBottom_right(R.drawable.ic_badge_follow_v);
            } else {
                repostHolder.avatar.setDrawableBottom_right(0L);
            }

            // The album drawable is set as the background on every bind. The loaded cover image is
            // drawn over it when the item has pictures.
            repostHolder.coverImage
                    .setBackgroundResource(R.drawable.icon_public_voice_album);

            // The tag stores the original URL of the first picture, while the loaded image comes
            // from its thumbnail URL. A later bind with the same first picture therefore skips
            // loading.
            if (audio.getPicList() != null && audio.getPicList().size() > 0) {
                if (audio.getPicList().get(0).equals(repostHolder.coverImage.getTag())) {
                } else {
                    repostHolder.coverImage.setTag(audio.getPicList().get(0));
                    ImageLoader.getInstance().displayImage(AppConfig.getThumbnailUrl(audio.getPicList().get(0)),
                            repostHolder.coverImage, AudioLogoOptions); // 取缩略图加载
                }
            }

            repostHolder.avatar.setOnClickListener(new View.OnClickListener() { // 头像点击事件
                @Override
                public void onClick(View v) {
                    if (!"HomeAudioListFragment".equals(fragmentName)) {
                        Intent intent = new Intent();
                        UserInfo user = new UserInfo();
                        user.setUserId(audio.getForwardUserId());
                        user.setHeadPic(audio.getForwardUserHeadPic());
                        user.setUserName(audio.getForwardUserName());
                        intent.putExtra("user", user);
                        intent.setClass(context, UserHomePageActivity.class);
                        context.startActivity(intent);
                    }
                }
            });

            // 音频播放暂停按钮
            repostHolder.playButton
                    .setImageResource(R.drawable.btn_trends_follow_play);
            // The button is reset to idle, enabled and not animating before the player state is
            // matched, for the same recycling reason as original rows.
            repostHolder.playButton.setEnabled(true);
            repostHolder.playButton.clearAnimation();
            if (AudioPlayService.playIngAudio != null
                    && AudioPlayService.playIngAudio.getAudioId() == audio
                    .getAudioId()
                    && AudioPlayService.playIngAudio.getForwardUserId() == audio
                    .getForwardUserId() && AudioPlayService.playType == 0) {
                // While playing the button shows the stop image. In state 0 it is disabled and
                // spins the small waiting image.
                if (AudioPlayService.playState == 1) {
                    repostHolder.playButton.setImageResource(R.drawable.btn_trends_follow_stop);
                    repostHolder.playButton.clearAnimation();// 播放
                } else if (AudioPlayService.playState == 0) {
                    repostHolder.playButton.setEnabled(false);
                    repostHolder.playButton.setImageResource(R.drawable.icon_audiolist_playaudi_wait_small);
                    if (animation != null) {
                        repostHolder.playButton.startAnimation(animation);// 缓冲
                    }
                }
            }

            // Repost play buttons handle their own clicks instead of going through the adapter's
            // onClick.
            repostHolder.playButton.setTag(position);
            repostHolder.playButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Reads the position from the tag set at bind time, not from the position
                    // captured by the enclosing getView call.
                    int position = (Integer) v.getTag();
                    // Blocks play for paid audio (type 1) that is neither bought nor free and not
                    // the current user's own. Unlike the iv_paly_state case, isFree() also exempts
                    // the item here. AppApplication.user must be non-null for this check.
                    if (audioList.get(position).getAudioType() == 1
                            && !audioList.get(position).isBought()
                            && !audioList.get(position).isFree()
                            && audioList.get(position).getUserId() != AppApplication.user
                            .getUserId()) {
                        // 没有购买该声音
                        ToastUtil.show(context, "请先购买该声音");
                        return;
                    }
                    // Tapping the item already in the player toggles it: state 1 stops, any other
                    // state resumes.
                    if (AudioPlayService.playIngAudio != null
                            && AudioPlayService.playIngAudio.getAudioId() == audioList
                            .get(position).getAudioId()
                            && AudioPlayService.playIngAudio.getForwardUserId() == audioList
                            .get(position).getForwardUserId()
                            && AudioPlayService.playType == 0) {
                        if (AudioPlayService.playState == 1) {
                            AppApplication.playService.stopPlay();
                        } else {
                            AppApplication.playService.goOnPlay();
                        }

                    } else {
                        // For a new item, playList is first replaced with the list's non-live
                        // entries and auto-next is turned on, then the tapped item is played.
                        // Example: a list of types 0, 2 and 1 gives a play list of the first and
                        // third items.
                        AudioPlayService.playList.clear();
                        List<AudioItem> normalAudioList = new ArrayList<AudioItem>();
                        for (int i = 0; i < audioList.size(); i++) {
                            if (audioList.get(i).getAudioType() != 2) {
                                normalAudioList.add(audioList.get(i));
                            }
                        }
                        AudioPlayService.playList.addAll(normalAudioList);

                        AudioPlayService.is_auto_play_next = true;

                        AppApplication.playService.play(audioList.get(position),
                                0);

                    }
                    // Redraws the rows so every play button reflects the new static player state.
                    refresh();
                }
            });
        }

        return convertView;
    }

    /**
     * Serves the original rows' play icon and the like icon of both row types, told apart by view
     * id. Each case reads the row position from the tag set in getView.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_paly_state:

                // Blocks play for paid audio (type 1) that is not bought and not the current
                // user's own. isFree() is not checked in this case.
                int pos = (Integer) v.getTag();
                if (audioList.get(pos).getAudioType() == 1
                        && !audioList.get(pos).isBought()
                        && audioList.get(pos).getUserId() != AppApplication.user
                        .getUserId()) {
                    // 没有购买该声音
                    ToastUtil.show(context, "请先购买该声音");
                    return;
                }
                // Same match rule as in getView: audio id, forward user id and playType 0. In
                // state 1 the tap stops playback.
                if (AudioPlayService.playIngAudio != null
                        && AudioPlayService.playIngAudio.getAudioId() == audioList
                        .get(pos).getAudioId()
                        && AudioPlayService.playIngAudio.getForwardUserId() == audioList
                        .get(pos).getForwardUserId()
                        && AudioPlayService.playType == 0) {
                    if (AudioPlayService.playState == 1) {
                        AppApplication.playService.stopPlay();
                    } else {
                        // Before resuming, playList is rebuilt from the current non-live entries,
                        // so it follows any change made to the list since playback began.
                        if (!audioList.isEmpty()) { // 保证每次列表有变化都更新新的播放列表
                            AudioPlayService.playList.clear();
                            List<AudioItem> normalAudioList = new ArrayList<AudioItem>();
                            for (int i = 0; i < audioList.size(); i++) {
                                if (audioList.get(i).getAudioType() != 2) {
                                    normalAudioList.add(audioList.get(i));
                                }
                            }
                            AudioPlayService.playList.addAll(normalAudioList);
                        }

                        AppApplication.playService.goOnPlay();
                    }
                } else {
                    // A new item is started first and playList is rebuilt afterwards. The live
                    // entry itself is excluded from the list, and auto-next is turned off when the
                    // tapped item is live (type 2).
                    AppApplication.playService.play(audioList.get(pos), 0);
                    if (!audioList.isEmpty()) { // 保证每次列表有变化都更新新的播放列表
                        AudioPlayService.playList.clear();
                        List<AudioItem> normalAudioList = new ArrayList<AudioItem>();
                        for (int i = 0; i < audioList.size(); i++) {
                            if (audioList.get(i).getAudioType() != 2) {
                                normalAudioList.add(audioList.get(i));
                            }
                        }
                        AudioPlayService.playList.addAll(normalAudioList);

                        if (audioList.get(pos).getAudioType() == 2) {
                            AudioPlayService.is_auto_play_next = false;
                        } else {
                            AudioPlayService.is_auto_play_next = true;
                        }
                    }
                }
                refresh();
                break;
            case R.id.iv_love_state: // 喜欢按钮
                // Returns right away if the login screen was opened, so the like state is not
                // changed.
                if (needLogin()) {
                    return;
                }
                int position = (Integer) v.getTag();
                AudioItem audio = audioList.get(position);
                // love is 1 when removing an existing like and 0 when adding one. The liked flag
                // flips only for items that are bought, free, or not paid audio (type other than
                // 1). Example: a paid, unbought, already liked item keeps its flag and sends love
                // 0.
                int love = 0;
                if (audio.isBought() || audio.isFree()
                        || audio.getAudioType() != 1) {
                    if (audio.isLiked()) {
                        love = 1;
                        // 取消赞
                        audio.setLiked(false);
                    } else {
                        love = 0;
                        // 点赞
                        audio.setLiked(true);
                    }
                }

                // Reposted items send the forward audio id and need the item to be bought or free,
                // otherwise a purchase toast is shown. Items without a forward audio id send the
                // record id.
                if (audio.getForwardAudioId() != null) {

                    if ((audio.isBought() || audio.isFree())) {
                        likePresenter
                                .updateLikeStateLocal(audio.getForwardAudioId(),
                                        AppApplication.user.getUserId(),
                                        audio, love, position);
                    } else {
                        ToastUtil.show(context, "请先购买该声音");
                    }
                } else {
                    likePresenter.updateLikeStateLocal(audio.getRecordId(),
                            AppApplication.user.getUserId(), audio, love,
                            position);
                }

                // Redraws the like icon and text from the liked flag that was just changed.
                refresh();
                break;
            default:
                break;
        }
    }

    /**
     * Remembers which picture slot and which list row were bound. On click it opens the picture
     * viewer on the item's big pictures, starting at that slot.
     */
    class PicClickListener implements View.OnClickListener {
        private int audioPicListPostion; // 第几个图片
        private int audioListPosition; // 查看声音在list中的 position

        public PicClickListener(int audioPicListPostion, int audioListPosition) {
            this.audioPicListPostion = audioPicListPostion;
            this.audioListPosition = audioListPosition;
        }

        @Override
        public void onClick(View v) {
            // The viewer uses getBigPicList, while the row shows getPicList, so slot index i in
            // the row stands for entry i of the big-picture list.
            List<String> picList = audioList.get(audioListPosition)
                    .getBigPicList();
            ArrayList<PicItem> alPic = new ArrayList<PicItem>();

            for (int i = 0; i < picList.size(); i++) {
                PicItem pItem = new PicItem();
                pItem.setUrl((picList.get(i)));
                alPic.add(pItem);
            }
            // The viewer receives the start index under "onclickPos" and the picture list as
            // PicItem entries under "picList".
            Intent intent = new Intent(context, LookPictureActivity.class);
            intent.putExtra("onclickPos", audioPicListPostion);
            intent.putExtra("picList", alPic);
            context.startActivity(intent);
        }

    }

    /**
     * Returns true and opens LoginActivity with into_type 1 when the app is not logged in or the
     * user id is 0. The id is read only when isLogin is true, because the || stops at the first
     * true condition.
     */
    private boolean needLogin() { // 未登录时跳转到登录界面
        if (!AppConfig.isLogin || 0 == AppApplication.user.getUserId()) {
            Intent intent2 = new Intent();
            intent2.putExtra("into_type", 1);
            intent2.setClass(context,
                    LoginActivity.class);
            context.startActivity(intent2);
            return true;
        }
        return false;

    }

    /**
     * Makes the list call getView again for the visible rows, which re-reads the item fields and
     * the static AudioPlayService state.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Holds the original-audio row's views, stored under the R.id.trends_oringin tag. picOne is
     * the single-picture view, and the three picTwoLayout views are the slots inside picLayout.
     * Each image view's own tag holds the last URL loaded into it.
     */
    private class VoiceHolder {
        TextView durationText; // 播放时长
        TextView authorName; // 作者名
        TextView playbackText; // 直播回放
        TextView playbackBackground; // 直播回放背景
        TextView loveText; // 喜欢
        TextView titleText; // 标题
        TextView createTimeText; // 创建时间
        TextView descText; // 内容

        ImageView picTwoLayoutOne;
        ImageView picTwoLayoutTwo;
        ImageView picTwoLayoutThree;

        ImageView playIcon; // 播放按钮
        ImageView loveIcon; // 喜欢收藏图标
        ImageView playbackIcon; // 播放回放图标
        ImageView picOne;
        LinearLayout picLayout;

        CircleImageView avatar; // 头像
    }

    /**
     * Holds the repost row's views, stored under the itemview_trends_follow_repost tag key. The
     * cover and avatar image views keep their last loaded URL in their own tags.
     */
    class RepostHolder {
        TextView titleText;
        TextView descText;
        TextView createTimeText;
        TextView durationText; // 播放时长
        TextView authorName;
        TextView liveStateText; // 直播状态
        TextView loveText; // 喜欢

        ImageView coverImage;
        ImageView loveIcon; // 喜欢收藏图标
        ImageView playButton;
        ImageView playbackButton;

        CircleImageView avatar; // 头像

        RelativeLayout infoLayout;

    }
}
