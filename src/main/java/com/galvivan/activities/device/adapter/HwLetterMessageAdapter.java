/*
 * Builds the rows of a private-message conversation list and wires their clicks to the presenter,
 * the audio player service and other screens. getView maps positions in reverse, so the last
 * element of the backing list is shown first. It inflates one of two layouts depending on whether
 * the sender is the current user, then fills the row as text, a voice message or a shared audio
 * item according to the message type. Which play indicator a row shows is read from static fields
 * of AudioPlayService. notifyDataSetChanged recomputes each message's show-time flag before
 * refreshing, and getView only reads that flag, so list changes should be followed by this
 * adapter's notifyDataSetChanged. Long presses open a confirmation dialog that hands the shared
 * list and the message to the presenter for deletion.
 */
package com.galvivan.activities.device.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.bean.PrivateMessage;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.HttpTextView;
import com.galvivan.customview.dialog.MessageDialog;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.util.DensityUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.device.HwGroupDiscussPresenter;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TextFormatter;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over a list owned by the caller; the presenter receives this same list on delete, so
 * both sides work on one instance.
 */
public class HwLetterMessageAdapter extends BaseAdapter {

    private Context context;
    private HwGroupDiscussPresenter presenter;
    private int letterMaxWidth;//文字消息的最大宽度
    private List<PrivateMessage> list;
    private LayoutInflater inflater;
    private DeleteLetterAction deleteLetter;
    private IntoUserHomeOnClick intoUserHomeOnClick;
    /**
     * One rotating animation shared by every row, started on a shared-audio play button while that
     * audio is in play state 0.
     */
    private Animation operatingAnim;

    public HwLetterMessageAdapter(List<PrivateMessage> list, Context context,
                                HwGroupDiscussPresenter presenter,
                                int screenWidth) {
        this.list = list;
        this.context = context;
        this.presenter = presenter;
        deleteLetter = new DeleteLetterAction();
        intoUserHomeOnClick = new IntoUserHomeOnClick();
        // Text bubbles are capped at 60% of the screen width, e.g. a 1080 px screen gives 648 px.
        letterMaxWidth = (int) (screenWidth * 0.6);
        inflater = LayoutInflater.from(context);
        if (operatingAnim == null) {
            operatingAnim = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
        }
        // A linear interpolator keeps the rotation at constant speed, so the wait icon spins
        // evenly instead of easing in and out.
        LinearInterpolator lin = new LinearInterpolator();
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
        // The id is the position, not a message id, so ids shift whenever messages are added or
        // removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, matching the own-message and others-message layouts chosen in getView.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        int type = -1;
        if (list == null || list.size() < 1) return null;

        final AudioItem audio = new AudioItem();
        // Reverse mapping: with 5 messages, position 0 reads index 4 and position 4 reads index 0.
        int index = list.size() - position - 1;
        final PrivateMessage letter = list.get(index);//列表逆序排列
        // Type 0 selects the current user's layout and type 1 the other party's; the type also
        // decides the voice bubble style and the unread dot.
        if (letter.getUserId() == AppApplication.currentUser.getUserId()) {
            type = 0;
        } else {
            type = 1;
        }

        // Every call inflates a fresh row and holder; the convertView passed in is not reused, so
        // no state from an earlier row has to be reset.
        final LetterViewHolder viewHolder = new LetterViewHolder();
        switch (type) {
            case 0:
                view = inflater.inflate(R.layout.itemview_lettermessage_oneselftext, null);
                viewHolder.rlMain = view.findViewById(R.id.rl_letter_oneself_main);
                viewHolder.tvLetterTime = view.findViewById(R.id.tv_letter_oneself_time);
                viewHolder.linearText = view.findViewById(R.id.layout_letter_oneself_text);
                viewHolder.tvText = view.findViewById(R.id.tv_letter_oneself_text);
                // Applies the width cap so long text wraps instead of stretching the bubble across
                // the row.
                viewHolder.tvText.setMaxWidth(letterMaxWidth);
                viewHolder.tvNickname = view.findViewById(R.id.tv_name);
                viewHolder.rlVoice = view.findViewById(R.id.layout_letter_oneself_audio);
                viewHolder.ivVoicePlay = view.findViewById(R.id.iv_letter_oneself_voicePlay);
                viewHolder.tvVoiceTime = view.findViewById(R.id.tv_letter_oneself_voiceTime);
                viewHolder.ivHeadIcon = view.findViewById(R.id.iv_letter_oneself_headIcon);
                viewHolder.ivHeadIcon.setImageResource(R.drawable.ic_public_mr_headpicture);
                viewHolder.ivRead = view.findViewById(R.id.iv_letter_oneself_read);
                viewHolder.ivVoicePic = view.findViewById(R.id.iv_letter_oneself_voice_to_pic);
                viewHolder.rlSharedVoice = view.findViewById(R.id.layout_letter_oneself_shared_audio);
                viewHolder.ibtnSharedVoicPlay = view.findViewById(R.id.ibtn_letter_oneself_sharedvoicePlay);
                viewHolder.tvSharedVoiceName = view.findViewById(R.id.tv_letter_oneself_sharedvoiceName);
                break;
            case 1:
                view = inflater.inflate(R.layout.itemview_lettermessage_otherstext, null);
                viewHolder.rlMain = view.findViewById(R.id.rl_letter_others_main);
                viewHolder.tvLetterTime = view.findViewById(R.id.tv_letter_others_time);
                viewHolder.linearText = view.findViewById(R.id.linear_letter_others_text);
                viewHolder.tvText = view.findViewById(R.id.tv_letter_others_text);
                viewHolder.tvText.setMaxWidth(letterMaxWidth);
                viewHolder.tvNickname = view.findViewById(R.id.tv_name);
                viewHolder.rlVoice = view.findViewById(R.id.rl_letter_others_voice);
                viewHolder.ivVoicePlay = view.findViewById(R.id.iv_letter_others_voicePlay);
                viewHolder.tvVoiceTime = view.findViewById(R.id.tv_letter_others_voiceTime);
                viewHolder.ivHeadIcon = view.findViewById(R.id.iv_letter_others_headIcon);
                viewHolder.ivHeadIcon.setImageResource(R.drawable.ic_public_mr_headpicture);
                viewHolder.ivRead = view.findViewById(R.id.iv_letter_others_read);
                viewHolder.ivVoicePic = view.findViewById(R.id.iv_letter_others_voice_to_pic);
                viewHolder.rlSharedVoice = view.findViewById(R.id.layout_letter_others_shared_audio);
                viewHolder.ibtnSharedVoicPlay = view.findViewById(R.id.ibtn_letter_others_sharedvoicePlay);
                viewHolder.tvSharedVoiceName = view.findViewById(R.id.tv_letter_others_sharedvoiceName);
                break;
        }

        // A placeholder head picture is shown until the loader fills in the full URL, and it stays
        // when the message has no icon.
        if (letter.getHeadIcon() != null && letter.getHeadIcon().length() > 0) {
            viewHolder.ivHeadIcon.setTag(letter.getHeadIcon());
            ImageLoader.getInstance().displayImage(AppConfig.getFullUrl(letter.getHeadIcon()), viewHolder.ivHeadIcon, R.drawable.ic_public_mr_headpicture);
        }

        viewHolder.tvNickname.setText(letter.getNickname());
        viewHolder.rlMain.setTag(letter);
        // The tag must be the PrivateMessage because IntoUserHomeOnClick casts it; this replaces
        // the URL tag set above.
        viewHolder.ivHeadIcon.setTag(letter);
        viewHolder.ivHeadIcon.setOnClickListener(intoUserHomeOnClick);
        //默认不显示已阅读小红点
        viewHolder.ivRead.setVisibility(View.GONE);
        // Types 0 and 2 are shown as text, type 1 as a voice message, and every other value as a
        // shared audio item.
        if (letter.getMessageType() == 0 || letter.getMessageType() == 2) {//text
            viewHolder.rlVoice.setVisibility(View.GONE);
            viewHolder.linearText.setVisibility(View.VISIBLE);
            viewHolder.rlSharedVoice.setVisibility(View.GONE);
            SpannableString spannableString = null;
            // Type 0 is formatted in mode 0 inside the normal bubble; type 2 uses mode 1 and a
            // transparent background.
            if (letter.getMessageType() == 0) {
                spannableString = TextFormatter.getInstance().formatText(context, letter.getContent(), 0);
            } else {
                spannableString = TextFormatter.getInstance().formatText(context, letter.getContent(), 1);
                viewHolder.linearText.setBackgroundResource(R.color.swipe_transparent);
            }
            viewHolder.tvText.setUrlText(spannableString);
            viewHolder.linearText.setTag(letter);
            // The same delete listener is put on both the container and the text view, so a long
            // press on either opens the dialog.
            viewHolder.linearText.setOnLongClickListener(deleteLetter);
            viewHolder.tvText.setTag(letter);
            viewHolder.tvText.setOnLongClickListener(deleteLetter);
        } else if (letter.getMessageType() == 1) {//音频
            // The unread dot appears only on the other party's voice messages that still have read
            // state 0.
            if (letter.getReadState() == 0 && type == 1) {//未阅读，显示小红点
                viewHolder.ivRead.setVisibility(View.VISIBLE);
            }
            initDefaultImage(viewHolder.rlVoice, viewHolder.ivVoicePlay, type);
            viewHolder.rlVoice.setVisibility(View.VISIBLE);
            viewHolder.linearText.setVisibility(View.GONE);
            viewHolder.rlSharedVoice.setVisibility(View.GONE);
            final int fType = type;
            long voiceTime = letter.getVoiceDuration();
            viewHolder.tvVoiceTime.setText(voiceTime + "\"");
            ViewGroup.LayoutParams params = viewHolder.rlVoice.getLayoutParams();
            // Bubble width grows with duration: 30 s gives 30*130/60+70 = 135 dp, 60 s gives 200
            // dp and 0 s gives 70 dp (integer division).
            params.width = DensityUtil.dip2px(context, voiceTime * 130L / 60L + 70L);
            viewHolder.rlVoice.setLayoutParams(params);
            viewHolder.rlVoice.setTag(letter);
            viewHolder.rlVoice.setOnLongClickListener(deleteLetter);
            // A tap hides the dot, marks the message read locally, persists that through the
            // presenter and then asks the presenter to start or stop playback for this bubble.
            viewHolder.rlVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (viewHolder.ivRead.getVisibility() == View.VISIBLE) {
                        viewHolder.ivRead.setVisibility(View.GONE);
                    }
                    letter.setReadState(1);//记录已阅读
                    presenter.updateReadState(letter);
                    presenter.playOrStopAudio(letter, viewHolder.ivVoicePlay, viewHolder.rlVoice, fType);
                }
            });

            // When this row's full URL is the one the service is playing with playType 1 and
            // playState is 0 or 1, the presenter restores the playing look on the new row view.
            if (AppConfig.getFullUrl(letter.getContent()).equals(AudioPlayService.playIngUrl) &&
                    AudioPlayService.playType == 1) {
                if (AudioPlayService.playState == 1 ||
                        AudioPlayService.playState == 0) {
                    presenter.onPlaying(viewHolder.ivVoicePlay, viewHolder.rlVoice, type);
                }
            }
        } else {
            //分享的音频
            audio.setTitle(letter.getAudioTitle()); //title
            // Builds the AudioItem that the player screen and the service receive; it is captured
            // by both click listeners below.
            audio.setDuration(AppConfig.convertDuration(letter.getAudioDuration()));  //duration
            audio.setAudioId(letter.getAudioId());
            audio.setAlbumId(letter.getAlbumId());
            audio.setVoicePath(letter.getObjPath());
            audio.setUserId(letter.getUserId()); // userId
            audio.setShared(true);
            viewHolder.rlVoice.setVisibility(View.GONE);
            viewHolder.linearText.setVisibility(View.GONE);
            viewHolder.rlSharedVoice.setVisibility(View.VISIBLE);
            viewHolder.rlSharedVoice.setTag(letter);
            viewHolder.rlSharedVoice.setOnLongClickListener(deleteLetter);

            viewHolder.rlSharedVoice.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // With a URL present, opens AudioPlayActivity with this item as a one-entry
                    // playlist and ordered play off; otherwise shows a notice that the audio is
                    // missing or deleted.
                    if (audio.getAudioUrl() != null) {
                        Intent it = new Intent();
                        it.putExtra("audio", audio);
                        ArrayList<AudioItem> playList = new ArrayList<AudioItem>();
                        playList.add(audio);
                        it.putExtra("playList", playList);
                        it.putExtra("orderPlay", false);
                        it.setClass(context, AudioPlayActivity.class);
                        context.startActivity(it);
                    } else {
                        ToastUtil.showToast(context, "声音不存在或已删除");
                    }
                }
            });

            // The cover is loaded only for a non-empty path, with a default audio icon as the
            // placeholder.
            if (letter.getAudioCover() != null &&
                    !letter.getAudioCover().equals("")) {
                ImageLoader.getInstance().displayImageWithOptions(
                        AppConfig.getFullUrl(letter.getAudioCover()),
                        viewHolder.ivVoicePic,
                        ImageLoader.getInstance().buildOptions(R.drawable.icon_audio_default));
            }

            // Resets the button to an enabled play icon with no animation before the current
            // playback state is applied.
            viewHolder.ibtnSharedVoicPlay.setImageResource(R.drawable.btn_trends_follow_play);
            viewHolder.ibtnSharedVoicPlay.setEnabled(true);
            viewHolder.ibtnSharedVoicPlay.clearAnimation();
            // This row counts as playing only when audio id and album id both match the service's
            // current audio and playType is 0.
            if (AudioPlayService.playIngAudio != null &&
                    AudioPlayService.playIngAudio.getAudioId() == audio.getAudioId() &&
                    AudioPlayService.playType == 0 &&//播放当前声音
                    AudioPlayService.playIngAudio.getAlbumId() == letter.getAlbumId()) {//播放当前专辑
                if (AudioPlayService.playState == 1) {
                    viewHolder.ibtnSharedVoicPlay.setImageResource(R.drawable.btn_trends_follow_stop);
                    viewHolder.ibtnSharedVoicPlay.clearAnimation();
                } else if (AudioPlayService.playState == 0) {
                    // While waiting in state 0 the button is disabled and spins the wait icon.
                    viewHolder.ibtnSharedVoicPlay.setEnabled(false);
                    viewHolder.ibtnSharedVoicPlay.setImageResource(R.drawable.icon_audiolist_playaudi_wait_small);
                    if (operatingAnim != null) {
                        viewHolder.ibtnSharedVoicPlay.startAnimation(operatingAnim);
                    }
                }
            }
            viewHolder.ibtnSharedVoicPlay.setTag(Integer.valueOf(position));
            viewHolder.ibtnSharedVoicPlay.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // For the current audio, a tap stops it in state 1 and resumes it otherwise;
                    // for other audio it replaces the service playlist with this single item,
                    // turns off auto-advance and plays it from 0.
                    if (AudioPlayService.playIngAudio != null &&
                            AudioPlayService.playIngAudio.getAudioId() == letter.getAudioId() &&
                            AudioPlayService.playType == 0 &&//播放当前声音
                            AudioPlayService.playIngAudio.getAlbumId() == letter.getAlbumId()) {//播放当前声音专辑
                        if (AudioPlayService.playState == 1) {
                            AppApplication.playService.stopPlay();
                        } else {
                            AppApplication.playService.goOnPlay();
                        }
                    } else {
                        AudioPlayService.playList.clear();
                        AudioPlayService.playList.add(audio);
                        AudioPlayService.is_auto_play_next = false;
                        AppApplication.playService.play(audio, 0);
                    }
                    // Redraws all rows so every play button reflects the new service state.
                    notifyDataSetChanged();
                }
            });

            viewHolder.tvSharedVoiceName.setText(letter.getAudioTitle());
        }
        //判断是否显示时间
        if (letter.isShowTime()) {
            viewHolder.tvLetterTime.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvLetterTime.setVisibility(View.GONE);
        }
        // The text is set even when hidden, so only the show-time flag decides visibility.
        viewHolder.tvLetterTime.setText(TimeUtil.formatLetterTime(letter.getSendTime()));
        view.setTag(viewHolder);
        return view;
    }

    /**
     * Compares each message with the next list element, which appears directly above it because of
     * the reversed display. With send times of 1000 and 1100 the gap is 100, not over 120, so the
     * time is hidden; with 1000 and 1200 it is shown. The last element is the top row and always
     * shows its time; handling it separately also keeps get(i + 1) within range.
     */
    @Override
    public void notifyDataSetChanged() {
        //设置是否显示时间
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                list.get(i).setShowTime(true);
            } else {
                if (Math.abs(list.get(i).getSendTime() - list.get(i + 1).getSendTime()) > 2 * 60) {//时间间隔大于2分钟，则显示时间
                    list.get(i).setShowTime(true);
                } else {
                    list.get(i).setShowTime(false);
                }
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Sets the first-frame voice icon and the normal bubble background for the given side, so a
     * row starts in the idle look before any playing state is applied.
     */
    private void initDefaultImage(RelativeLayout layout, ImageView view, int type) {
        if (type == 0) {
            view.setBackgroundResource(R.drawable.icon_lettermessage_oneselfvoice_01);
            layout.setBackgroundResource(R.drawable.bg_lettermessage_oneself_normal);
        } else {
            view.setBackgroundResource(R.drawable.icon_lettermessage_othersvoice_01);
            layout.setBackgroundResource(R.drawable.bg_lettermessage_others_normal);
        }
    }

    /**
     * 进入用户详情页
     */
    class IntoUserHomeOnClick implements View.OnClickListener {

        /**
         * Opens the sender's home page with a UserInfo built from the message; a user id of 0 is
         * ignored.
         */
        @Override
        public void onClick(View v) {
            PrivateMessage p = (PrivateMessage) v.getTag();
            if (p.getUserId() != 0) {
                Intent it = new Intent();
                it.setClass(context, UserHomePageActivity.class);
                UserInfo user = new UserInfo();
                user.setUserId(p.getUserId());
                user.setNickname(p.getNickname());
                user.setHeadIcon(p.getHeadIcon());
                it.putExtra("user", user);
                context.startActivity(it);
            }
        }
    }

    /**
     * 删除当前私信
     */
    private class DeleteLetterAction implements View.OnLongClickListener {

        /**
         * One instance serves all rows and reads the message from the view tag, so every view it
         * is attached to must carry its PrivateMessage as the tag.
         */
        @Override
        public boolean onLongClick(View v) {
            final PrivateMessage letter = (PrivateMessage) v.getTag();
            final MessageDialog customdialog = new MessageDialog(context);
            customdialog.setTitle("提示");
            customdialog.setMessage("确定删除该条私信？");
            customdialog.setPositiveListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first; deletion happens only on the positive button,
                    // and the presenter gets the shared list to remove the message from.
                    customdialog.dismiss();
                    presenter.deleteLetterForAdapter(list, letter);
                }
            });
            customdialog.show();
            // Returning true consumes the long press, so a view that also has a click listener
            // does not receive its click on release.
            return true;
        }
    }

    /**
     * Holds the views of one row; both layouts fill the same fields from their own ids, so the
     * binding code in getView works for either side.
     */
    class LetterViewHolder {
        private RelativeLayout rlMain, rlVoice, rlSharedVoice;
        private CircleImageView ivHeadIcon;
        private LinearLayout linearText;
        private HttpTextView tvText;
        private ImageView ivVoicePlay, ivVoicePic, ivRead;
        private TextView tvVoiceTime, tvLetterTime, tvNickname, tvSharedVoiceName;

        private ImageButton ibtnSharedVoicPlay;
    }
}
