/*
 * Drives a fly-to-target head animation and forwards like-state updates to FriendVoiceModel.
 * animateToTarget shows headSrc, then moves and shrinks headDst onto liveView over 2000 ms. When
 * that ends it hides headSrc and, unless shouldScale was cleared during the run, grows liveView
 * once. Callers share the public flags animating and shouldScale, which let them see whether the
 * move is running and cancel the follow-up grow.
 */
package com.galvivan.presenters.audio;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.galvivan.entity.AudioItem;
import com.galvivan.application.AppApplication;
import com.galvivan.models.feed.FriendVoiceModel;
import com.galvivan.presenters.BasePresenter;

public class AnimationPresenter extends BasePresenter {
    private AudioView view;
    private FriendVoiceModel model;
    /**
     * True only between the start and end callbacks of the move animation.
     */
    public boolean animating = false;
    /**
     * Reset to true when each move starts, so clearing it only has effect while the move is
     * running; if it is false at the end, the liveView grow is skipped.
     */
    public boolean shouldScale = true;
    public AnimationSet animationSet;

    public AnimationPresenter(AudioView view, Context context) {
        super();
        this.view = view;
        model = new FriendVoiceModel(context);
    }

    public void loadAudio(long voiceId, final int position, final AudioItem carrier) {
        // Passes the current account's user id and the flag 0x04 to the model, with the position
        // and item passed along unchanged.
        model.updateLikeStateLocal(voiceId, AppApplication.account.getUserId(), carrier, position, 0x04);
    }

    public void loadAudioByUrl(String url, final int position, final AudioItem carrier) {
        // Same as loadAudio but keyed by url and using the model's non-local update.
        model.updateLikeState(url, AppApplication.account.getUserId(), carrier, position, 0x04);
    }

    /**
     * 把headDst平移并缩小到liveView的位置，结束后隐藏headSrc并让liveView做一次缩放动画
     */
    public void animateToTarget(final ImageView headSrc, final ImageView headDst, final ImageView liveView) {
        headSrc.setVisibility(View.VISIBLE);
        int[] location1 = new int[2];
        // Both positions are screen coordinates, so the delta holds even when the two views sit in
        // different parents.
        headDst.getLocationOnScreen(location1);
        int startX = location1[0];
        int startY = location1[1];

        final int[] location2 = new int[2];
        liveView.getLocationOnScreen(location2);
        int endX = location2[0];
        int endY = location2[1];

        // Passing true makes both child animations share the set's interpolator.
        animationSet = new AnimationSet(true);
        // The move is the pixel delta plus 22 on each axis; e.g. headDst at (100, 300) and
        // liveView at (400, 50) gives 400-100+22 = 322 right and 50-300+22 = -228, i.e. 228 up.
        TranslateAnimation translate = new TranslateAnimation(0.0f, endX - startX + 22, 0.0f, endY - startY + 22);
        //缩放动画，其中前面两个参数是X方向的起始缩放比例和终止缩放比例，后面两个参数是Y方向的起始缩放比例和终止缩放比例
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f);
        //讲scale的动画放入其中
        animationSet.addAnimation(scale);
        //将translate动画放入集合
        animationSet.addAnimation(translate);
        //设置这个移动动画的时长
        animationSet.setDuration(2000);

        // The 2000 ms set on the set applies to both the shrink and the move, so they run
        // together.
        headDst.setAnimation(animationSet);
        headDst.startAnimation(animationSet);
        // The listener performs the hand-off, so headSrc stays visible until the move has ended.
        animationSet.setAnimationListener(new Animation.AnimationListener() {
                                              @Override
                                              public void onAnimationStart(Animation animation) {
                                                  animating = true;
                                                  shouldScale = true;
                                              }

                                              @Override
                                              public void onAnimationRepeat(Animation animation) {
                                              }

                                              @Override
                                              public void onAnimationEnd(Animation animation) {
                                                  animating = false;
                                                  // Removes the finished set so headDst draws at its
                                                  // own layout position again.
                                                  headDst.clearAnimation();
                                                  headSrc.setVisibility(View.GONE);
                                                  if (shouldScale) {
                                                      //放大缩小动画
                                                      ScaleAnimation scaleAnimation = new ScaleAnimation(
                                                              1.0f, 1.3f, 1.0f, 1.3f);
                                                      scaleAnimation.setDuration(2000);//设置动画持续时间
                                                      // Without fill-after, liveView returns to normal
                                                      // size once the 1.3x grow finishes.
                                                      scaleAnimation.setFillAfter(false);
                                                      scaleAnimation.setRepeatMode(Animation.REVERSE);
                                                      liveView.setAnimation(scaleAnimation);
                                                      liveView.startAnimation(scaleAnimation);
                                                  }
                                              }
                                          }

        );
    }
    public void onDestroy() {

    }


}
