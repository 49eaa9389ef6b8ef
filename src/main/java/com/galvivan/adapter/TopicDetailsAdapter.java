/*
 * Binds a list of Audio items to list rows that show an avatar, a name, a duration and a play
 * button whose icon follows the static playback state in AudioPlayService. getView reuses rows
 * through a ViewHolder kept in each row's tag. It also writes the row position into the tags of
 * the button and the row layout, and the two click listeners read it back. A button tap either
 * toggles the item that is already playing or loads this list into the service and plays the
 * tapped item; a row tap opens AudioPlayActivity. After a button tap the rows are redrawn so the
 * icons match the new state.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.entity.AudioItem;
import com.galvivan.service.AudioPlayService;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.TimeUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 话题列表适配器
 */

public class TopicDetailsAdapter extends BaseAdapter{

    private List<Audio> topic_Audio;		//话题数据
    private  Context context;
    private Animation operatingAnim;//动画

    public TopicDetailsAdapter(List<Audio> topic_Audio,Context context) {
        this.topic_Audio = topic_Audio;
        this.context=context;

        // The rotation is loaded once per adapter and shared by every buffering row; the linear
        // interpolator keeps its spin speed constant.
        if(operatingAnim==null)operatingAnim = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);

        LinearInterpolator lin = new LinearInterpolator();

        operatingAnim.setInterpolator(lin);
    }

    @Override
    public int getCount() {
        return topic_Audio.size();
    }

    @Override
    public Object getItem(int position) {
        return topic_Audio.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so it changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView==null){
            viewHolder=new ViewHolder();
            convertView=LayoutInflater.from(context).inflate(R.layout.itemview_topic_details, null);
            viewHolder.iv_audiophoto=convertView.findViewById(R.id.iv_audiophoto);
            viewHolder.iv_playaudio=convertView.findViewById(R.id.iv_playaudio);
            viewHolder.audio_describe=convertView.findViewById(R.id.audio_describe);
            viewHolder.audio_time=convertView.findViewById(R.id.audio_time);
            viewHolder.rl_item=convertView.findViewById(R.id.rl_item);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ViewHolder) convertView.getTag();
        }
        Audio topicAudio=topic_Audio.get(position);
        if(topicAudio.getAvatar()!=null && topicAudio.getAvatar().length()>0)ImageLoader.getInstance().displayImage(topicAudio.getAvatar(), viewHolder.iv_audiophoto);
        else ImageLoader.getInstance().displayImage(null, viewHolder.iv_audiophoto, R.drawable.ic_public_mr_audiopicture);
        viewHolder.audio_describe.setText(topicAudio.getVoiceName());		//显示描述
        viewHolder.audio_time.setText("时长："+TimeUtils.showAudioLengthTime(topicAudio.getVoiceLength()));	//时长
        // Reset icon, enabled state and animation first, because a recycled row may still carry
        // the stop or waiting look of another item.
        viewHolder.iv_playaudio.setImageResource(R.drawable.btn_trends_follow_play); //播放音频

        viewHolder.iv_playaudio.setEnabled(true);
        viewHolder.iv_playaudio.clearAnimation();


        // 播放状态：1 为播放中，0 为缓冲中
        if(AudioPlayService.playIngAudio!=null && AudioPlayService.playIngAudio.getVoiceId()==topicAudio.getVoiceId() && AudioPlayService.playType==0){
            // Only reached when this row's voice id matches the playing audio and playType is 0.
            // State 1 shows the stop icon, while state 0 (buffering) disables the button and spins
            // the wait icon. Any other state keeps the plain play icon.
            if(AudioPlayService.playState==1){
                viewHolder.iv_playaudio.setImageResource(R.drawable.btn_trends_follow_stop);
                viewHolder.iv_playaudio.clearAnimation();
            }else if(AudioPlayService.playState==0){
                viewHolder.iv_playaudio.setEnabled(false);
                viewHolder.iv_playaudio.setImageResource(R.drawable.icon_audiolist_playaudi_wait_middle);
                if(operatingAnim!=null)viewHolder.iv_playaudio.startAnimation(operatingAnim);//开始旋转动画
            }
        }


        // Each bind attaches a fresh listener, which finds its item through this position tag.
        viewHolder.iv_playaudio.setTag(position);
        viewHolder.iv_playaudio.setOnClickListener(new PlayAndStopOnClick());

        viewHolder.rl_item.setTag(position);
        viewHolder.rl_item.setOnClickListener(new InToPlayPageOnClick());

        return convertView;
    }

    class ViewHolder{
        private ImageView iv_audiophoto;
        private ImageView iv_playaudio; // 播放
        private TextView audio_describe;
        private TextView audio_time;

        private RelativeLayout rl_item;

    }

    /**
     * Redraws the visible rows, which re-read the service's static state.
     */
    public void updataView(){
        notifyDataSetChanged();
    }



    //启动播放界面
    class InToPlayPageOnClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            int position=(Integer)v.getTag();

            Intent intent=new Intent();
            intent.putExtra("audio", (Serializable) topic_Audio.get(position));		//当前点击的音频

            ArrayList<Audio> playList=new ArrayList<Audio>();
            // The activity receives its own ArrayList copy of the list, with the tapped item
            // passed separately and ordered playback requested.
            playList.addAll(topic_Audio);

            intent.putExtra("playList", playList);		//设置播放列表
            intent.putExtra("orderPlay", true);			//顺序播放
            // If AudioPlayActivity is already in the task, the activities above it are cleared
            // instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, AudioPlayActivity.class);
            context.startActivity(intent);
        }

    }


    //播放与暂停点击事件
    class PlayAndStopOnClick implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            int position=(Integer)v.getTag();
            //如果是当前播放的话，则可以进行播放或暂停
            if(AudioPlayService.playIngAudio!=null && AudioPlayService.playType==0 && AudioPlayService.playIngAudio.getVoiceId()== topic_Audio.get(position).getVoiceId()){
                // For the current item, state 1 stops playback; any other state, including
                // buffering, calls goOnPlay.
                if(AudioPlayService.playState==1)AppApplication.mediaPlayer.stopPlay();
                else AppApplication.mediaPlayer.goOnPlay();
            }else{
                // A different item replaces the shared service play list with this whole list and
                // turns on auto-advance. It then plays the tapped item with type 0, the same type
                // the icon check in getView requires.
                AudioPlayService.playList.clear();
                AudioPlayService.playList.addAll(AudioItem.from(topic_Audio));
                AudioPlayService.is_auto_play_next=true;
                AppApplication.mediaPlayer.play(topic_Audio.get(position), 0);
            }

            // The icons change at once here, before the player's own state updates arrive.
            updataView();
        }

    }

}
