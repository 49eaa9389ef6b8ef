package com.galvivan.gif;

/**
 * Gif动画监听接口
 */
public interface AnimationListener {
    /**
     * Gif动画完成时回调
     */
    void onAnimationCompleted();
}
