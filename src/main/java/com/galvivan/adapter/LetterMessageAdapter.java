/*
 * Renders a private-letter conversation in reverse list order, so the last letter in the list
 * becomes the first row. Each row uses the sent or received layout, chosen by comparing the
 * letter's user id with that of AppApplication.consumer. A row shows text or emoji, a voice
 * letter, or a forwarded shared voice. Read-state updates, voice-letter playback and deletion go
 * to the presenter, while shared voices play directly through the application media player. Static
 * playback fields in AudioPlayService decide which play, stop or wait look a rebuilt row gets.
 * getView reads time-tag flags that only notifyDataSetChanged sets on the letters.
 */
package com.galvivan.adapter;

import android.annotation.SuppressLint;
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
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.bean.LetterMessage;
import com.galvivan.bean.Users;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.HttpTextView;
import com.galvivan.customview.dialog.CustomDialog;
import com.galvivan.library.utils.ScreenUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.message.PrivateLetterPresenter;
import com.galvivan.service.AudioPlayService;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.FaceConversionUtil;
import com.galvivan.util.TimeUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 *
 * 类名称：LetterMessageAdapter
 * 功能描述：私信消息的适配器
 */
public class LetterMessageAdapter extends BaseAdapter {
    /**
     * Receives read-state updates, voice-letter play or stop requests, playing-look restores and
     * deletions coming from rows.
     */
    private PrivateLetterPresenter presenter;
    //私信内容
    private List<LetterMessage> list;
    //上下文对象
    private Context context;
    //私信内容最大宽度
    private int letterMaxWidth;
    //删除私信点击事件
    private DeleteLetterAction deleteLetter;
    //进入用户主页点击事件
    private IntoUserHomeOnClick intoUserHomeOnClick;


    //转发语音等待播放时的旋转动画
    private Animation operatingAnim;
    private LayoutInflater inflater;

    /**
     * The list is kept by reference, so changes made by its owner appear after
     * notifyDataSetChanged, and deletion casts it to LinkedList.
     */
    public LetterMessageAdapter(List<LetterMessage> list, Context context, PrivateLetterPresenter presenter, int screenWidth) {
        super();
        this.list = list;
        this.context = context;
        this.presenter = presenter;
        deleteLetter = new DeleteLetterAction();
        intoUserHomeOnClick = new IntoUserHomeOnClick();
        // Text bubbles wrap at 60% of the given width, e.g. 1080 gives 648 after the cast
        // truncates.
        letterMaxWidth = (int) (screenWidth * 0.6);

        //资源初始化
        inflater = LayoutInflater.from(context);
        if (operatingAnim == null) {
            operatingAnim = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
        }
        LinearInterpolator lin = new LinearInterpolator(); //匀速旋转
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
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Declares two row kinds, sent and received, matching the two layouts getView inflates.
        return 2;
    }

    /**
     * Builds each row from scratch: convertView is ignored, and a new layout and holder are
     * inflated on every call, so no listener or visibility from an earlier letter carries over.
     * The letter is read from the end of the list; with 5 letters, position 0 reads index 4 and
     * position 4 reads index 0.
     */
    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (list == null || list.size() < 1) {
            return null;
        }
        // Filled only in the shared-voice branch and captured by that branch's two click
        // listeners.
        final Audio audio = new Audio();
        //私信的类型
        int type = 0;
        //逆序取出集合里的数据
        int index = list.size() - position - 1;
        // 私信的信息
        final LetterMessage letter = list.get(index);
        // 获取消息类型
        if (letter.getUserId() == AppApplication.consumer.getUserId()) {
            // 发送消息
            type = 0;
        } else {
            // 获取消息
            type = 1;
        }
        // type is 0, the sent layout, when the letter's user id equals the consumer's, and 1
        // otherwise; both layouts fill the same holder fields, so the code after the switch is
        // shared.
        final LetterViewHolder viewHolder = new LetterViewHolder();
        // 加载xml布局
        switch (type) {
            case 0:
                convertView = inflater.inflate(R.layout.itemview_lettermessage_oneselftext, null);
                viewHolder.rlMain = (RelativeLayout) convertView.findViewById(R.id.rl_letter_oneself_main);
                viewHolder.tvLetterTime = (TextView) convertView.findViewById(R.id.tv_letter_oneself_time);
                viewHolder.linearText = (LinearLayout) convertView.findViewById(R.id.layout_letter_oneself_text);
                viewHolder.tvText = (HttpTextView) convertView.findViewById(R.id.tv_letter_oneself_text);
                viewHolder.tvText.setMaxWidth(letterMaxWidth);
                viewHolder.tvNickname = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.rlVoice = (RelativeLayout) convertView.findViewById(R.id.layout_letter_oneself_audio);
                viewHolder.ivVoicePlay = (ImageView) convertView.findViewById(R.id.iv_letter_oneself_voicePlay);
                viewHolder.tvVoiceTime = (TextView) convertView.findViewById(R.id.tv_letter_oneself_voiceTime);
                viewHolder.ivHeadIcon = (CircleImageView) convertView.findViewById(R.id.iv_letter_oneself_headIcon);
                // The default head image stays when the letter has no avatar.
                viewHolder.ivHeadIcon.setImageResource(R.drawable.ic_public_mr_headpicture);
                viewHolder.ivRead = (ImageView) convertView.findViewById(R.id.iv_letter_oneself_read);
                viewHolder.ivVoicePic = (ImageView) convertView.findViewById(R.id.iv_letter_oneself_voice_to_pic);
                viewHolder.rlSharedVoice = (RelativeLayout) convertView.findViewById(R.id.layout_letter_oneself_shared_audio);
                viewHolder.ibtnSharedVoicPlay = (ImageButton) convertView.findViewById(R.id.ibtn_letter_oneself_sharedvoicePlay);
                viewHolder.tvSharedVoiceName = (TextView) convertView.findViewById(R.id.tv_letter_oneself_sharedvoiceName);
                break;
            case 1:
                convertView = inflater.inflate(R.layout.itemview_lettermessage_otherstext, null);
                viewHolder.rlMain = (RelativeLayout) convertView.findViewById(R.id.rl_letter_others_main);
                viewHolder.tvLetterTime = (TextView) convertView.findViewById(R.id.tv_letter_others_time);
                viewHolder.linearText = (LinearLayout) convertView.findViewById(R.id.linear_letter_others_text);
                viewHolder.tvText = (HttpTextView) convertView.findViewById(R.id.tv_letter_others_text);
                viewHolder.tvText.setMaxWidth(letterMaxWidth);
                viewHolder.tvNickname = (TextView) convertView.findViewById(R.id.tv_name);
                viewHolder.rlVoice = (RelativeLayout) convertView.findViewById(R.id.rl_letter_others_voice);
                viewHolder.ivVoicePlay = (ImageView) convertView.findViewById(R.id.iv_letter_others_voicePlay);
                viewHolder.tvVoiceTime = (TextView) convertView.findViewById(R.id.tv_letter_others_voiceTime);
                viewHolder.ivHeadIcon = (CircleImageView) convertView.findViewById(R.id.iv_letter_others_headIcon);
                viewHolder.ivHeadIcon.setImageResource(R.drawable.ic_public_mr_headpicture);
                viewHolder.ivRead = (ImageView) convertView.findViewById(R.id.iv_letter_others_read);
                viewHolder.ivVoicePic = (ImageView) convertView.findViewById(R.id.iv_letter_others_voice_to_pic);
                viewHolder.rlSharedVoice = (RelativeLayout) convertView.findViewById(R.id.layout_letter_others_shared_audio);
                viewHolder.ibtnSharedVoicPlay = (ImageButton) convertView.findViewById(R.id.ibtn_letter_others_sharedvoicePlay);
                viewHolder.tvSharedVoiceName = (TextView) convertView.findViewById(R.id.tv_letter_others_sharedvoiceName);
                break;
        }

        //判断是否有头像
        if (letter.getAvatar() != null && letter.getAvatar().length() > 0) {
            //头像地址不为空时加载头像
            viewHolder.ivHeadIcon.setTag(letter.getAvatar());
            // The stored avatar value is turned into a full address by BasicUtil before loading,
            // with the default head image as fallback.
            ImageLoader.getInstance().displayImage(BasicUtil.getPictureAddress(letter.getAvatar()), viewHolder.ivHeadIcon, R.drawable.ic_public_mr_headpicture);
        }

        //用户的昵称
        viewHolder.tvNickname.setText(letter.getNickname());
        viewHolder.rlMain.setTag(letter);
        // This replaces the avatar string tagged above, and IntoUserHomeOnClick casts the tag to
        // LetterMessage, so the letter must be the final tag.
        viewHolder.ivHeadIcon.setTag(letter);
        viewHolder.ivHeadIcon.setOnClickListener(intoUserHomeOnClick);
        // The unread dot starts hidden and is shown only for a received voice letter whose read
        // state is 0.
        viewHolder.ivRead.setVisibility(View.GONE);
        //判断私信的类型：0 文字，2 表情
        if (letter.getType() == 0L || letter.getType() == 2L) {
            // Each layout holds all three content kinds, so every branch shows one and hides the
            // other two.
            viewHolder.rlVoice.setVisibility(View.GONE);
            viewHolder.linearText.setVisibility(View.VISIBLE);
            viewHolder.rlSharedVoice.setVisibility(View.GONE);
            SpannableString spannableString = null;
            if (letter.getType() == 0L) {
                spannableString = FaceConversionUtil.getInstace().getExpressionString(context, letter.getMessage(), 0);
            } else {
                // Emoji letters pass 1 instead of 0 to the expression converter and make the
                // bubble background transparent.
                spannableString = FaceConversionUtil.getInstace().getExpressionString(context, letter.getMessage(), 1);
                viewHolder.linearText.setBackgroundResource(R.color.swipe_transparent);
            }
            viewHolder.tvText.setUrlText(spannableString);
            // The bubble and the text view both carry the letter and the delete listener, so a
            // long press on either opens the delete dialog.
            viewHolder.linearText.setTag(letter);
            viewHolder.linearText.setOnLongClickListener(deleteLetter);
            viewHolder.tvText.setTag(letter);
            viewHolder.tvText.setOnLongClickListener(deleteLetter);
        } else if (letter.getType() == 1L) {// 语音
            //判断私信是否已读
            if (letter.getReadState() == 0 && type == 1) {
                viewHolder.ivRead.setVisibility(View.VISIBLE);
            }
            //初始化默认语音图片
            initDefaultImage(viewHolder.rlVoice, viewHolder.ivVoicePlay, type);
            viewHolder.rlVoice.setVisibility(View.VISIBLE);
            viewHolder.linearText.setVisibility(View.GONE);
            viewHolder.rlSharedVoice.setVisibility(View.GONE);

            long length = letter.getMessage_length();
            // The length is shown followed by a double quote, e.g. 12 becomes 12".
            viewHolder.tvVoiceTime.setText(length + "\"");

            ViewGroup.LayoutParams params = viewHolder.rlVoice.getLayoutParams();
            // Bubble width grows with length in long integer arithmetic as 70 + 130 × length / 60
            // dp: 0 gives 70, 30 gives 135, 60 gives 200, and 10 gives 91 because 1300 / 60
            // truncates to 21. Lengths above 60 keep widening, with no cap.
            params.width = ScreenUtil.dpToPxInt(context, 70L + 130L * length / 60L);
            viewHolder.rlVoice.setLayoutParams(params);

            viewHolder.rlVoice.setTag(letter);
            viewHolder.rlVoice.setOnLongClickListener(deleteLetter);

            // Copied into a final local so the click listener can pass the row side to the
            // presenter.
            final int i = type;
            viewHolder.rlVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolder.ivRead.getVisibility() == View.VISIBLE) {
                        //设置私信已读
                        viewHolder.ivRead.setVisibility(View.GONE);
                    }
                    // Setting read state 1 on the letter itself keeps the dot hidden when the row
                    // is rebuilt, since getView shows it only for read state 0.
                    letter.setReadState(1L);
                    //更新私信的已读状态
                    presenter.updateReadState(letter);
                    //播放或停止私信语音
                    presenter.playOrStopAudio(letter, viewHolder.ivVoicePlay, viewHolder.rlVoice, i);
                }
            });
            // When the voice letter's address equals the service's current URL, playType is 1 and
            // playState is 1 or 0, the presenter reapplies its playing look to the freshly
            // inflated views.
            if (BasicUtil.getPictureAddress(letter.getMessage()).equals(
                    AudioPlayService.playIngUrl)
                    && AudioPlayService.playType == 1
                    && (AudioPlayService.playState == 1 || AudioPlayService.playState == 0)) {

                presenter.onPlaying(viewHolder.ivVoicePlay, viewHolder.rlVoice, i);
            }
        } else {

            // Copies the forwarded voice into the captured Audio; the letter's index id becomes
            // msgId, so the same voice forwarded in two letters counts as two different items
            // during playback matching.
            audio.setVoiceName(letter.getVoiceName());
            audio.setVoicePath(BasicUtil.getVoiceAddress(letter.getVoicePath()));
            audio.setVoiceId(letter.getVoiceId());
            audio.setMsgId(letter.getIndex_id());
            audio.setForwardUserId(letter.getUserId());
            audio.setPublic(true);
            viewHolder.rlVoice.setVisibility(View.GONE);
            viewHolder.linearText.setVisibility(View.GONE);
            viewHolder.rlSharedVoice.setVisibility(View.VISIBLE);

            viewHolder.rlSharedVoice.setTag(letter);
            viewHolder.rlSharedVoice.setOnLongClickListener(deleteLetter);
            //点击跳转到声音播放界面
            viewHolder.rlSharedVoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A letter without a voice name only shows a toast; otherwise the play screen
                    // opens with this audio, a one-item play list and orderPlay false.
                    if (audio.getVoiceName() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("audio", audio);
                        ArrayList<Audio> playList = new ArrayList<Audio>();
                        playList.add(audio);
                        intent.putExtra("playList", playList);
                        intent.putExtra("orderPlay", false);
                        intent.setClass(context, AudioPlayActivity.class);
                        context.startActivity(intent);
                    } else {
                        ToastUtil.show(context, "声音不存在或已删除");
                    }
                }
            });

            // The voice picture loads only when set, using a loader option built from
            // icon_audio_default.
            if (letter.getVoicePic() != null && !letter.getVoicePic().equals("")) {
                ImageLoader.getInstance().displayImage(BasicUtil.getPictureAddress(letter.getVoicePic()),
                        viewHolder.ivVoicePic, ImageLoader.getInstance().getPictrueOption(R.drawable.icon_audio_default));
            }

            // The button is reset to the enabled play image with no animation, then changed only
            // when this row's voice is the audio AudioPlayService holds.
            viewHolder.ibtnSharedVoicPlay.setImageResource(R.drawable.btn_trends_follow_play);
            viewHolder.ibtnSharedVoicPlay.setEnabled(true);
            viewHolder.ibtnSharedVoicPlay.clearAnimation();
            // A match needs the same voice id, the same message id and playType 0. State 1 shows
            // the stop image, state 0 disables the button and spins the wait image, and any other
            // state keeps the play image.
            if (AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getVoiceId() == audio.getVoiceId()
                    && AudioPlayService.playType == 0 && AudioPlayService.playIngAudio.getMsgId() == letter.getIndex_id()) {
                if (AudioPlayService.playState == 1) {
                    viewHolder.ibtnSharedVoicPlay.setImageResource(R.drawable.btn_trends_follow_stop);
                    viewHolder.ibtnSharedVoicPlay.clearAnimation();
                } else if (AudioPlayService.playState == 0) {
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
                    // Uses the same match as when drawing. Pressing the current voice stops it
                    // when playState is 1 and resumes it otherwise. Any other voice replaces the
                    // service's play list with this one audio, turns off auto-advance and is
                    // passed to play with 0.
                    if (AudioPlayService.playIngAudio != null && AudioPlayService.playIngAudio.getVoiceId() == letter.getVoiceId()
                            && AudioPlayService.playType == 0 && AudioPlayService.playIngAudio.getMsgId() == letter.getIndex_id()) {
                        if (AudioPlayService.playState == 1) {
                            AppApplication.mediaPlayer.stopPlay();
                        } else {
                            AppApplication.mediaPlayer.goOnPlay();
                        }
                    } else {
                        AudioPlayService.playList.clear();
                        AudioPlayService.playList.add(audio);
                        AudioPlayService.is_auto_play_next = false;
                        AppApplication.mediaPlayer.play(audio, 0);
                    }
                    // Redraws every row so each play button reflects the new state, and also
                    // recomputes the time tags.
                    notifyDataSetChanged();
                }
            });
            viewHolder.tvSharedVoiceName.setText(letter.getVoiceName());

        }

        // showTimeTag comes from notifyDataSetChanged; the time text below is set even when the
        // view is hidden.
        if (letter.isShowTimeTag()) {
            viewHolder.tvLetterTime.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvLetterTime.setVisibility(View.GONE);
        }
        //设置私信的时间
        viewHolder.tvLetterTime.setText(TimeUtils.timestampReTime(letter.getCreate_time()));

        convertView.setTag(viewHolder);
        return convertView;
    }


    /**
     * Sets each letter's time-tag flag before the base class redraws. Rows are shown in reverse,
     * so letter i+1 is the row directly above letter i. A row shows its time when its time differs
     * by more than 120 from the row above, and the last letter, drawn on top, always does. E.g.
     * 1000 and 1100 differ by 100, so no tag; 1000 and 1200 differ by 200, so the tag shows.
     */
    @Override
    public void notifyDataSetChanged() {
        //相邻私信间隔超过120秒时显示时间
        for (int i = 0; i < list.size(); i++) {
            // The i == size - 1 test comes first, so get(i + 1) is never read past the end; an
            // empty list skips the loop.
            if (i == list.size() - 1 || Math.abs(list.get(i).getCreate_time() - list.get(i + 1).getCreate_time()) > 120L) {
                list.get(i).setShowTimeTag(true);
            } else {
                list.get(i).setShowTimeTag(false);
            }
        }
        super.notifyDataSetChanged();
    }

    //初始化默认的语音图片和背景
    private void initDefaultImage(RelativeLayout relativeLayout, ImageView imageView, int type) {
        // Type 0 gets the sent icon and bubble, and any other value gets the received ones, so a
        // new row starts from the idle voice look before getView checks for playback.
        if (type == 0) {
            imageView.setBackgroundResource(R.drawable.icon_lettermessage_oneselfvoice_01);
            relativeLayout.setBackgroundResource(R.drawable.bg_lettermessage_oneself_normal);
        } else {
            imageView.setBackgroundResource(R.drawable.icon_lettermessage_othersvoice_01);
            relativeLayout.setBackgroundResource(R.drawable.bg_lettermessage_others_normal);
        }
    }

    //长按删除私信功能
    private class DeleteLetterAction implements android.view.View.OnLongClickListener {

        /**
         * Reads the letter from the pressed view's tag, which getView sets on every view given
         * this listener, and asks for confirmation. Only the neutral button deletes: it dismisses
         * the dialog first, then passes the list and letter to the presenter.
         */
        @Override
        public boolean onLongClick(View v) {
            final LetterMessage letter = (LetterMessage) v.getTag();
            final CustomDialog customdialog = new CustomDialog(context);
            customdialog.setTitle("提示");
            customdialog.setMessage("确定删除该条私信？");
            customdialog.setButtonNeutralOnClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    customdialog.dismiss();
                    // The cast needs the list given to the constructor to be a LinkedList,
                    // otherwise it throws ClassCastException.
                    presenter.deleteLetterForAdapter((LinkedList<LetterMessage>) list, letter);
                }
            });
            customdialog.show();
            // Returning true consumes the long press, so the view's click listener does not run
            // when the press ends.
            return true;
        }
    }

    //进入个人主页
    class IntoUserHomeOnClick implements View.OnClickListener {
        /**
         * Opens the user home page with a Users object built only from the letter's user id,
         * nickname and avatar, passed as the "user" extra. Sent letters open the consumer's own
         * page the same way.
         */
        @Override
        public void onClick(View v) {
            LetterMessage letter = (LetterMessage) v.getTag();
            // 跳转到用户主页
            Intent intent = new Intent();
            intent.setClass(context, UserHomePageActivity.class);
            Users user = new Users();
            user.setUserId(letter.getUserId());
            user.setNickname(letter.getNickname());
            user.setAvatar(letter.getAvatar());
            intent.putExtra("user", user);
            context.startActivity(intent);
        }

    }

    //私信条目的控件集合
    class LetterViewHolder {
        /**
         * One holder per row; the same fields point at the sent or the received layout's views, so
         * the branches in getView need not know the side.
         */
        private CircleImageView ivHeadIcon;
        private ImageView ivVoicePlay, ivRead, ivVoicePic;
        private LinearLayout linearText;
        private ImageButton ibtnSharedVoicPlay;
        private TextView tvNickname, tvLetterTime, tvVoiceTime, tvSharedVoiceName;
        private HttpTextView tvText;
        private RelativeLayout rlVoice, rlSharedVoice;
        private RelativeLayout rlMain;

    }
}
