package com.galvivan.presenters;

/**
 * 加载过程的回调方法
 */
public interface LoadCallback {

    /**
     * 开始加载
     */
    public void onLoadStart();

    /**
     * 结束加载
     */
    public void onLoadEnd();

}
