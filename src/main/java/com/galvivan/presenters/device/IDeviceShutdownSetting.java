package com.galvivan.presenters.device;

import android.content.Context;

/**
 * 设备自动关机设置
 */
public interface IDeviceShutdownSetting {

    /**
     * 音频结束后关机
     */
    int SHUTDOWN_AFTER_AUDIAO_END = -1;
    /**
     * 关机
     */
    int SHUTDOWN_NOW = 0;
    /**
     * 取消关机
     */
    int CANCLE_SHUTDOWN = -2;
    /**
     * 音频结束后关机
     */
    long TIME_AFTER_AUDIO_END = -1;
    /**
     * 不关机
     */
    long TIME_NO_OPEN = -2;
    /**
     * 20分钟后关机
     */
    long TIME_TWENTY_MINUTE = 1000 * 60 * 20;
    /**
     * 30分钟后关机
     */
    long TIME_THIRTY_MINUTE = 1000 * 60 * 30;
    /**
     * 60分钟后关机
     */
    long TIME_SIXTY_MINUTE = 1000 * 60 * 60;
    /**
     * 90分钟后关机
     */
    long TIME_NINETY_MINUTE = 1000 * 60 * 90;

    /**
     * TIME values are milliseconds, for example 1000 * 60 * 10 = 600000 for ten minutes and
     * 5,400,000 for ninety. They are computed in int before widening to long and stay far below
     * Integer.MAX_VALUE. Negative values are sentinels, not durations: -1 after the audio ends, -2
     * never. The int codes reuse -1 and -2 that way, and 0 means shut down now.
     */
    long TIME_TEN_MINUTE = 1000 * 60 * 10;


    /**
     * 设备关机设置模块
     */
    interface Model {
        /**
         * 设置设备关机时间
         *
         * @param context
         * @param serialNum   设备串号
         * @param optUserId   操作者userId
         * @param cancleShutdown   关机设置值
         */
        void setShutdownTime(Context context, String serialNum, long optUserId,int cancleShutdown, SettingCallback callback);
    }

    /**
     * 设备关机表现层
     */
    interface Presenter {

        /**
         * 设置设备关机
         *  @param serialNum    设备串号
         * @param optUserId    操作者userId
         * @param time         设置多少时间之后关机
         */
        void shutdown(String serialNum, final long optUserId, final int time);

        /**
         * 设置设备音频结束后关机
         * @param serialNum    设备串号
         * @param optUserId    操作者userId
         */
        void shutdownAfterAudioEnd(String serialNum, final long optUserId);

        /**
         * 设置设备立刻关机
         * @param serialNum    设备串号
         * @param optUserId    操作者userId
         */
        void shutdownNow(String serialNum, final long optUserId);


        /**
         * 取消关机设置
         * @param serialNum    设备串号
         * @param optUserId    操作者userId
         */
        void cancel(String serialNum, final long optUserId);
    }

    /**
     * 设置回调接口
     */
    interface SettingCallback {
        /**
         * 成功
         */
        void onSuccess();

        /**
         * 失败
         */
        void onFailure();

        /**
         * 失败
         */
        void onFailure(String errString);
    }

    /**
     * 表现层接口
     */
    interface View {
        /**
         * 设置成功
         */
        void setSuccess();

        /**
         * 设置失败
         */
        void setFail();

        /**
         * 设置失败
         */
        void setFail(String errString);
    }
}
