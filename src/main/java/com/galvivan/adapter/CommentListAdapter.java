/*
 * Shows a conversation of private messages in a ListView, mapping the newest-first LinkedList in
 * reverse so the newest row is at the bottom. Each row is inflated from one of two layouts, chosen
 * by whether the sender is the current user, and one of three sections is made visible by message
 * type: text, a voice bubble or a shared audio card. Playback state is read from static fields of
 * AudioPlayService when a row is bound, so rows redrawn during playback show the matching
 * animation or button. Taps go to the presenter or the play service, and the shared-audio button
 * ends with notifyDataSetChanged, which also recomputes which rows show a time. A long press on
 * any message section asks for confirmation and hands the deletion to the presenter with this same
 * list.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.PrivateMessage;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.HttpTextView;
import com.galvivan.customview.dialog.MessageDialog;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.UserInfo;
import com.galvivan.library.util.DensityUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.message.PrivateLetterPresenter;
import com.galvivan.service.AudioPlayService;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TextFormatter;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 私信和讨论组消息的适配器. The newest message is first in the list and drawn last, at the bottom.
 * Own messages use the right-hand layout; voice playback, its bubble animation and deleting go
 * through the presenter.
 */
public class CommentListAdapter extends BaseAdapter {

    /**
     * Newest message at index 0; held by reference, so the presenter's deletion and the adapter
     * work on one list object.
     */
    private LinkedList<PrivateMessage> list;
    private Context context;
    private PrivateLetterPresenter presenter;
    //文字消息的最大宽度
    private int letterMaxWidth;
    private LayoutInflater inflater;
    /**
     * Single instances shared by every row; each reads its message from the tag of the view it is
     * attached to.
     */
    private DeleteLetterAction deleteLetter;
    private IntoUserHomeOnClick intoUserHomeOnClick;
    //分享的声音等待播放时的旋转动画
    private Animation operatingAnim;

    public CommentListAdapter(LinkedList<PrivateMessage> list, Context context, PrivateLetterPresenter presenter, int screenWidth) {
        this.list = list;
        this.context = context;
        this.presenter = presenter;
        // Text bubbles are capped at 60% of the screen width, e.g. 648 px on a 1080 px screen.
        letterMaxWidth = (int) (screenWidth * 0.6);
        inflater = LayoutInflater.from(context);
        deleteLetter = new DeleteLetterAction();
        intoUserHomeOnClick = new IntoUserHomeOnClick();
        // A linear interpolator keeps the rotation speed constant instead of easing at the start
        // and end of each turn.
        operatingAnim = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
        operatingAnim.setInterpolator(new LinearInterpolator());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Every position-based method goes through this reversal; LinkedList.get walks the chain,
        // so each call costs up to half the list length.
        return list.get(list.size() - position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The id is the displayed position, not a message identity, so it shifts when messages are
        // added or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, 0 and 1, for ListView to recycle rows
        // by layout.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        PrivateMessage letter = (PrivateMessage) getItem(position);
        // Requires AppApplication.currentUser to be set whenever rows are drawn.
        return letter.getUserId() == AppApplication.currentUser.getUserId() ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are shown in reverse list order: with 5 messages, position 0 shows index 4.
        final PrivateMessage letter = (PrivateMessage) getItem(position);
        // 0 is the current user's own message, 1 anyone else's.
        final int type = getItemViewType(position);
        final LetterViewHolder viewHolder;
        // ListView hands back only a view of the same view type, so a recycled view already has
        // the layout matching type.
        if (convertView == null) {
            viewHolder = new LetterViewHolder();
            if (type == 0) {
                convertView = inflater.inflate(R.layout.itemview_lettermessage_oneselftext, null);
                viewHolder.tvLetterTime = convertView.findViewById(R.id.tv_letter_oneself_time);
                viewHolder.linearText = convertView.findViewById(R.id.layout_letter_oneself_text);
                viewHolder.tvText = convertView.findViewById(R.id.tv_letter_oneself_text);
                viewHolder.rlVoice = convertView.findViewById(R.id.layout_letter_oneself_audio);
                viewHolder.ivVoicePlay = convertView.findViewById(R.id.iv_letter_oneself_voicePlay);
                viewHolder.tvVoiceTime = convertView.findViewById(R.id.tv_letter_oneself_voiceTime);
                viewHolder.ivHeadIcon = convertView.findViewById(R.id.iv_letter_oneself_headIcon);
                viewHolder.ivRead = convertView.findViewById(R.id.iv_letter_oneself_read);
                viewHolder.ivVoicePic = convertView.findViewById(R.id.iv_letter_oneself_voice_to_pic);
                viewHolder.rlSharedVoice = convertView.findViewById(R.id.layout_letter_oneself_shared_audio);
                viewHolder.ibtnSharedVoicePlay = convertView.findViewById(R.id.ibtn_letter_oneself_sharedvoicePlay);
                viewHolder.tvSharedVoiceName = convertView.findViewById(R.id.tv_letter_oneself_sharedvoiceName);
            } else {
                convertView = inflater.inflate(R.layout.itemview_lettermessage_otherstext, null);
                viewHolder.tvLetterTime = convertView.findViewById(R.id.tv_letter_others_time);
                viewHolder.linearText = convertView.findViewById(R.id.linear_letter_others_text);
                viewHolder.tvText = convertView.findViewById(R.id.tv_letter_others_text);
                viewHolder.rlVoice = convertView.findViewById(R.id.rl_letter_others_voice);
                viewHolder.ivVoicePlay = convertView.findViewById(R.id.iv_letter_others_voicePlay);
                viewHolder.tvVoiceTime = convertView.findViewById(R.id.tv_letter_others_voiceTime);
                viewHolder.ivHeadIcon = convertView.findViewById(R.id.iv_letter_others_headIcon);
                viewHolder.ivRead = convertView.findViewById(R.id.iv_letter_others_read);
                viewHolder.ivVoicePic = convertView.findViewById(R.id.iv_letter_others_voice_to_pic);
                viewHolder.rlSharedVoice = convertView.findViewById(R.id.layout_letter_others_shared_audio);
                viewHolder.ibtnSharedVoicePlay = convertView.findViewById(R.id.ibtn_letter_others_sharedvoicePlay);
                viewHolder.tvSharedVoiceName = convertView.findViewById(R.id.tv_letter_others_sharedvoiceName);
            }
            // Both layouts use the same id for the nickname, so it is looked up once after either
            // inflate.
            viewHolder.tvNickname = convertView.findViewById(R.id.tv_name);
            viewHolder.tvText.setMaxWidth(letterMaxWidth);
            // The bubble drawable is captured once per inflated view so a recycled row can restore
            // it after a type 2 message cleared it.
            viewHolder.textBackground = viewHolder.linearText.getBackground();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (LetterViewHolder) convertView.getTag();
        }

        // Resetting to the default head first keeps a recycled row from showing the previous
        // sender's picture while loading or when this message has no icon.
        viewHolder.ivHeadIcon.setImageResource(R.drawable.ic_public_mr_headpicture);
        if (letter.getHeadIcon() != null && letter.getHeadIcon().length() > 0) {
            ImageLoader.getInstance().displayImage(AppConfig.getFullUrl(letter.getHeadIcon()), viewHolder.ivHeadIcon, R.drawable.ic_public_mr_headpicture);
        }
        viewHolder.tvNickname.setText(letter.getNickname());
        // IntoUserHomeOnClick and DeleteLetterAction read the message back from the tag.
        viewHolder.ivHeadIcon.setTag(letter);
        viewHolder.ivHeadIcon.setOnClickListener(intoUserHomeOnClick);
        // Hidden on every bind; only the unread incoming voice case below shows it again.
        viewHolder.ivRead.setVisibility(View.GONE);

        // Types 0 and 2 are text, 1 is a voice, anything else a shared audio. Type 2 is formatted
        // in mode 1 and drawn without a bubble.
        if (letter.getMessageType() == 0 || letter.getMessageType() == 2) {
            viewHolder.rlVoice.setVisibility(View.GONE);
            viewHolder.rlSharedVoice.setVisibility(View.GONE);
            viewHolder.linearText.setVisibility(View.VISIBLE);
            SpannableString text;
            if (letter.getMessageType() == 0) {
                text = TextFormatter.getInstance().formatText(context, letter.getContent(), 0);
                // A recycled row may have lost its bubble to a type 2 message.
                viewHolder.linearText.setBackground(viewHolder.textBackground);
            } else {
                text = TextFormatter.getInstance().formatText(context, letter.getContent(), 1);
                viewHolder.linearText.setBackgroundResource(R.color.swipe_transparent);
            }
            viewHolder.tvText.setUrlText(text);
            viewHolder.linearText.setTag(letter);
            viewHolder.linearText.setOnLongClickListener(deleteLetter);
            viewHolder.tvText.setTag(letter);
            viewHolder.tvText.setOnLongClickListener(deleteLetter);
        } else if (letter.getMessageType() == 1) {
            viewHolder.linearText.setVisibility(View.GONE);
            viewHolder.rlSharedVoice.setVisibility(View.GONE);
            viewHolder.rlVoice.setVisibility(View.VISIBLE);
            // An unread voice of someone else shows the red dot.
            if (letter.getReadState() == 0 && type == 1) {
                viewHolder.ivRead.setVisibility(View.VISIBLE);
            }
            initDefaultImage(viewHolder.rlVoice, viewHolder.ivVoicePlay, type);
            long voiceTime = letter.getVoiceDuration();
            viewHolder.tvVoiceTime.setText(voiceTime + "\"");
            // Bubble width grows with the duration: 0 s gives 70dp, 60 s gives 200dp.
            ViewGroup.LayoutParams params = viewHolder.rlVoice.getLayoutParams();
            // Integer arithmetic: 30 s gives 30*130/60 + 70 = 135dp, 1 s gives 2 + 70 = 72dp, and
            // durations above 60 s widen past 200dp with no cap.
            params.width = DensityUtil.dip2px(context, voiceTime * 130L / 60L + 70L);
            viewHolder.rlVoice.setLayoutParams(params);
            viewHolder.rlVoice.setTag(letter);
            viewHolder.rlVoice.setOnLongClickListener(deleteLetter);
            // A new listener per bind captures this row's message, holder and type; it marks the
            // message read in the list and hides the dot before the presenter plays it.
            viewHolder.rlVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.ivRead.setVisibility(View.GONE);
                    letter.setReadState(1);
                    presenter.playVoice(letter, viewHolder.ivVoicePlay, viewHolder.rlVoice, type);
                }
            });
            // A redrawn row of the voice being played gets its animation back.
            if (AppConfig.getAudioUrl(letter.getContent()).equals(AudioPlayService.playIngUrl)
                    && AudioPlayService.playType == 1
                    && (AudioPlayService.playState == 1 || AudioPlayService.playState == 0)) {
                presenter.startAnimation(viewHolder.ivVoicePlay, viewHolder.rlVoice, type);
            }
        } else {
            bindSharedAudio(viewHolder, letter);
        }

        // The time label shows only where notifyDataSetChanged set showTime.
        viewHolder.tvLetterTime.setVisibility(letter.isShowTime() ? View.VISIBLE : View.GONE);
        // The text is set even when the label is hidden, so it is ready if a later pass shows it.
        viewHolder.tvLetterTime.setText(TimeUtil.formatLetterTime(letter.getSendTime()));
        return convertView;
    }

    /**
     * 分享的声音: its cover, name and a play button that plays it alone, or pauses and resumes it
     * when it is the audio being played.
     */
    private void bindSharedAudio(LetterViewHolder viewHolder, final PrivateMessage letter) {
        viewHolder.linearText.setVisibility(View.GONE);
        viewHolder.rlVoice.setVisibility(View.GONE);
        viewHolder.rlSharedVoice.setVisibility(View.VISIBLE);
        // A fresh AudioItem is built from the message fields on every bind and captured by the
        // click listeners below.
        final AudioItem audio = new AudioItem();
        audio.setTitle(letter.getAudioTitle());
        audio.setDuration(AppConfig.convertDuration(letter.getAudioDuration()));
        audio.setAudioId(letter.getAudioId());
        audio.setAlbumId(letter.getAlbumId());
        audio.setVoicePath(letter.getObjPath());
        // userId is the sender of the message, not the owner of the shared audio.
        audio.setUserId(letter.getUserId());
        audio.setShared(true);
        viewHolder.tvSharedVoiceName.setText(letter.getAudioTitle());
        viewHolder.ivVoicePic.setImageResource(R.drawable.icon_audio_default);
        if (letter.getAudioCover() != null && letter.getAudioCover().length() > 0) {
            ImageLoader.getInstance().displayImage(AppConfig.getFullUrl(letter.getAudioCover()),
                    viewHolder.ivVoicePic, R.drawable.icon_audio_default);
        }
        viewHolder.rlSharedVoice.setTag(letter);
        viewHolder.rlSharedVoice.setOnLongClickListener(deleteLetter);
        viewHolder.rlSharedVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The player opens only when the built item yields an audio URL; otherwise a toast
                // says the audio is missing or deleted.
                if (audio.getAudioUrl() != null) {
                    ArrayList<AudioItem> playList = new ArrayList<AudioItem>();
                    playList.add(audio);
                    Intent it = new Intent(context, AudioPlayActivity.class);
                    it.putExtra("audio", audio);
                    it.putExtra("playList", playList);
                    // The player is started with a one-item list and orderPlay false.
                    it.putExtra("orderPlay", false);
                    context.startActivity(it);
                } else {
                    ToastUtil.showToast(context, "声音不存在或已删除");
                }
            }
        });

        // Computed at bind time and captured, so the button's click acts on the state as of the
        // last redraw; it matches only when both the audio id and album id agree and playType is
        // 0.
        final boolean isCurrent = AudioPlayService.playIngAudio != null
                && AudioPlayService.playIngAudio.getAudioId() == letter.getAudioId()
                && AudioPlayService.playIngAudio.getAlbumId() == letter.getAlbumId()
                && AudioPlayService.playType == 0;
        // Every row starts as an enabled play button; only the current audio changes it.
        viewHolder.ibtnSharedVoicePlay.setImageResource(R.drawable.btn_trends_follow_play);
        viewHolder.ibtnSharedVoicePlay.setEnabled(true);
        // Clears a spin left on a recycled button by an earlier row.
        viewHolder.ibtnSharedVoicePlay.clearAnimation();
        if (isCurrent) {
            // Any current state other than 1 or 0 keeps the plain play image set above.
            if (AudioPlayService.playState == 1) {
                viewHolder.ibtnSharedVoicePlay.setImageResource(R.drawable.btn_trends_follow_stop);
            } else if (AudioPlayService.playState == 0) {
                // Waiting for the stream: the button spins and cannot be tapped.
                viewHolder.ibtnSharedVoicePlay.setEnabled(false);
                viewHolder.ibtnSharedVoicePlay.setImageResource(R.drawable.icon_audiolist_playaudi_wait_small);
                viewHolder.ibtnSharedVoicePlay.startAnimation(operatingAnim);
            }
        }
        viewHolder.ibtnSharedVoicePlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCurrent) {
                    // Because the button is disabled in state 0, a tap on the current audio comes
                    // in state 1, which stops it, or in another state, which resumes it.
                    if (AudioPlayService.playState == 1) {
                        AppApplication.playService.stopPlay();
                    } else {
                        AppApplication.playService.goOnPlay();
                    }
                } else {
                    // The play list becomes this one audio and does not go on to another.
                    AudioPlayService.playList.clear();
                    AudioPlayService.playList.add(audio);
                    AudioPlayService.is_auto_play_next = false;
                    AppApplication.playService.play(audio, 0);
                }
                // Redraws every row so each play button is recomputed from the service state at
                // that moment.
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Recomputes which messages show their time before redrawing: the oldest always does, and
     * any other one when more than two minutes lie between it and the message before it.
     */
    @Override
    public void notifyDataSetChanged() {
        // Index size-1 is the oldest message. Other indices compare with the next, older one: send
        // times 1000 and 1100 differ by 100, not over 120, so no time; 1000 and 1121 differ by
        // 121, so the time shows; exactly 120 stays hidden. An empty list skips the loop.
        for (int i = 0; i < list.size(); i++) {
            if (i == list.size() - 1) {
                list.get(i).setShowTime(true);
            } else {
                list.get(i).setShowTime(Math.abs(list.get(i).getSendTime() - list.get(i + 1).getSendTime()) > 2 * 60);
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Resets the voice icon and bubble to their idle images; the presenter's animation may swap
     * them afterwards.
     */
    private void initDefaultImage(RelativeLayout layout, ImageView view, int type) {
        // Type 0 is the current user's own message and uses the right-hand images; any other type
        // uses the other sender's images.
        if (type == 0) {
            view.setBackgroundResource(R.drawable.icon_lettermessage_oneselfvoice_01);
            layout.setBackgroundResource(R.drawable.bg_lettermessage_oneself_normal);
        } else {
            view.setBackgroundResource(R.drawable.icon_lettermessage_othersvoice_01);
            layout.setBackgroundResource(R.drawable.bg_lettermessage_others_normal);
        }
    }

    /**
     * 进入用户主页
     */
    class IntoUserHomeOnClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the message set on the head icon in getView.
            PrivateMessage letter = (PrivateMessage) v.getTag();
            // Messages with user id 0 have no home page.
            if (letter.getUserId() != 0) {
                UserInfo user = new UserInfo();
                user.setUserId(letter.getUserId());
                user.setNickname(letter.getNickname());
                user.setHeadIcon(letter.getHeadIcon());
                Intent it = new Intent(context, UserHomePageActivity.class);
                it.putExtra("user", user);
                context.startActivity(it);
            }
        }
    }

    /**
     * 长按删除当前消息
     */
    private class DeleteLetterAction implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // The tag is the message set on whichever section was long-pressed.
            final PrivateMessage letter = (PrivateMessage) v.getTag();
            final MessageDialog dialog = new MessageDialog(context);
            dialog.setTitle("提示");
            dialog.setMessage("确定删除该条消息？");
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the deletion request is made.
                    dialog.dismiss();
                    // The presenter removes the message from this same list once the server
                    // confirms, and reports through the screen's listener.
                    presenter.deleteMessage(list, letter);
                }
            });
            dialog.show();
            // Consumed, so a view that also has a click listener does not get its click.
            return true;
        }
    }

    /**
     * One holder per inflated row, pointing into whichever of the two layouts it was built from;
     * textBackground is the text bubble drawable saved at inflate time.
     */
    class LetterViewHolder {
        RelativeLayout rlVoice, rlSharedVoice;
        CircleImageView ivHeadIcon;
        LinearLayout linearText;
        HttpTextView tvText;
        ImageView ivVoicePlay, ivVoicePic, ivRead;
        TextView tvVoiceTime, tvLetterTime, tvNickname, tvSharedVoiceName;
        ImageButton ibtnSharedVoicePlay;
        Drawable textBackground;
    }
}
