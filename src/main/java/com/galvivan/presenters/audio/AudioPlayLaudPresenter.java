/*
 * Sends like requests for an audio item through MainPageHomeFriendVoiceModel and plays the like
 * animation on screen. laudAnimationSet moves iv_laudaction from its own screen position toward
 * iv_laud while shrinking it, then pulses iv_laud. The public flags is_animation_end and
 * is_hand_end record whether the flight is running and whether the pulse should follow it.
 * getLaudData forwards like counts to the AudioPlayInterface view.
 */
package com.galvivan.presenters.audio;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.galvivan.application.AppApplication;
import com.galvivan.models.audios.MainPageHomeFriendVoiceModel;
import com.galvivan.presenters.BasePresenter;

/**
 * 音轨点赞
 */
public class AudioPlayLaudPresenter extends BasePresenter implements AudioPlayLaudInterface {
	public AnimationSet set;
	public boolean is_animation_end = false;
	public boolean is_hand_end = true;

	private AudioPlayInterface audioPlayInterface;
	private MainPageHomeFriendVoiceModel mainPageHomeFriendVoiceModel;

	public AudioPlayLaudPresenter(AudioPlayInterface audioPlayInterface, Context context) {
		this.audioPlayInterface = audioPlayInterface;
		mainPageHomeFriendVoiceModel = new MainPageHomeFriendVoiceModel(context);
	}

	/***
	 * 点赞
	 */
	public void sendLaud(long belong_id, int laudType, long fromActivity) {
		// Both overloads pass the current user's id and the fixed last argument 4; only the type
		// of belong_id differs.
		mainPageHomeFriendVoiceModel.doLikeState(belong_id, AppApplication.consumer.getUserId(), fromActivity, laudType, 4);
	}

	public void sendLaud(String belong_id, int laudType, long fromActivity) {
		mainPageHomeFriendVoiceModel.doLikeState(belong_id, AppApplication.consumer.getUserId(), fromActivity, laudType, 4);
	}

	/***
	 * 点赞动画
	 */
	public void laudAnimationSet(final ImageView iv_laudaction1, final ImageView iv_laudaction, final ImageView iv_laud) {
		iv_laudaction1.setVisibility(View.VISIBLE);
		int startX = 0;
		int startY = 0;
		// 起始位置
		int[] start_location1 = new int[2];
		iv_laudaction.getLocationOnScreen(start_location1);// 获取位置，其实就是相对手机屏幕左上角的一个坐标
		startX = start_location1[0]; // 控件位置x坐标
		startY = start_location1[1]; // 控件位置y坐标

		// 终点位置
		int endX = 0;
		int endY = 0;
		int[] end_location1 = new int[2];
		iv_laud.getLocationOnScreen(end_location1);
		endX = end_location1[0];
		endY = end_location1[1];

		set = new AnimationSet(true);
		// Offsets are end minus start screen position plus 22 pixels on each axis; e.g. start
		// (100, 500) and end (300, 200) give a move of 222 by -278, applied while the image
		// shrinks to a tenth.
		TranslateAnimation animation = new TranslateAnimation(0, endX - startX + 22, 0, endY - startY + 22);
		ScaleAnimation scale = new ScaleAnimation(1, 0.1f, 1, 0.1f);
		set.addAnimation(scale);
		set.addAnimation(animation);
		set.setDuration(2000);
		iv_laudaction.setAnimation(set);
		iv_laudaction.startAnimation(set);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				// Marks the flight as running and resets is_hand_end, so the pulse plays at the
				// end unless another caller sets it false meanwhile.
				is_animation_end = true;
				is_hand_end = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Clearing the animation and hiding iv_laudaction1 leave the screen as it was
				// before the flight.
				is_animation_end = false;
				iv_laudaction.clearAnimation();
				iv_laudaction1.setVisibility(View.GONE);

				if (is_hand_end) {
					ScaleAnimation scale_animation = new ScaleAnimation(1, 1.3f, 1, 1.3f);//这个是手型按钮的缩放动画
					scale_animation.setDuration(2000);   //动画时间
					scale_animation.setFillAfter(false);  //动画结束后图像不维持在该状态
					scale_animation.setRepeatMode(Animation.REVERSE);
					iv_laud.setAnimation(scale_animation);
					iv_laud.startAnimation(scale_animation);
				}
			}
		});
	}

	@Override
	public void destroy() {
	}

	@Override
	public void getLaudData(int laudCount, int type) {
		// Passes the like result straight to the playback view.
		audioPlayInterface.getLaudData(laudCount, type);
	}
}
