/*
 * Fetches one page of a topic's voices on a background thread and hands it to
 * TopicDetailsActivity. run only starts the SocketManager request; the rest happens in the
 * callback. The callback writes the page straight into the activity's fields (totalPages,
 * topicName, tempsList) and then signals the activity's handler. A response of another message
 * type is dropped without any signal, so only a matching response or a failure ends a load.
 */
package com.galvivan.activities.topic;

import Jjd.messagePush.vo.topic.resp.TopicVoiceListResp;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.util.ArrayList;

/**
 * Requests page currentPage of the topic's voices into tempsList, sets totalPages (and the topic
 * name when the screen had none) and tells the handler (TopicHandler.LOADED or FAILED).
 */
class TopicLoaderThread extends Thread {
    private static final int TOPIC_VOICE_LIST = -267915263;
    private final TopicDetailsActivity activity;

    TopicLoaderThread(TopicDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The activity's currentPage and pageSize are read when run starts, so they must be set
        // before the thread is started.
        SocketManager.getInstance(activity).getToic_Voice_List(AppApplication.currentUser.getUserId(), activity.topicId,
                0L, activity.currentPage, activity.pageSize, new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {
                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        // Responses of any other type return here without sending LOADED or FAILED
                        // to the handler.
                        if (msg.getMsgType() != TOPIC_VOICE_LIST) {
                            return;
                        }
                        try {
                            TopicVoiceListResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), TopicVoiceListResp.class);
                            // state is a boxed Long, so the null check comes first; comparing a
                            // null with 200L would throw while unboxing. Any other state, or a
                            // missing result, falls through to FAILED.
                            if (resp.state != null && resp.state == 200L && resp.result != null) {
                                // The double cast unboxes the Long and then narrows it. A null
                                // pageCount throws NullPointerException here, which the catch
                                // turns into FAILED.
                                activity.totalPages = (int) (long) resp.result.pageCount;
                                // The name is taken only while the screen has none, so the first
                                // page that loads sets it and later pages keep it.
                                if (activity.topicName == null) {
                                    activity.topicName = resp.result.topicName;
                                }
                                // The whole page is appended while holding the list's lock, so
                                // code that synchronizes on tempsList sees either none or all of
                                // it.
                                synchronized (activity.tempsList) {
                                    for (TopicVoiceListResp.ObjVoice voice : resp.result.objVoice) {
                                        Audio audio = new Audio();
                                        audio.setVoiceId(voice.voiceId);
                                        audio.setVoiceName(voice.voiceName);
                                        audio.setVoicePath(BasicUtil.getVoiceAddress(voice.voicePath));
                                        audio.setVoiceLength(voice.voiceLength);
                                        ArrayList<String> pics = new ArrayList<String>();
                                        for (String pic : voice.voicePic) {
                                            pics.add(BasicUtil.getPictureAddress(pic));
                                        }
                                        audio.setSmallPic(pics);
                                        // The first picture becomes the cover; a voice with no
                                        // pictures gets no cover image set.
                                        if (!pics.isEmpty()) {
                                            audio.setAudioImage(pics.get(0));
                                        }
                                        audio.setFormPageName("TopicDetailsActivity");
                                        activity.tempsList.add(audio);
                                    }
                                }
                                activity.handler.sendEmptyMessage(TopicHandler.LOADED);
                                // Returning here keeps the FAILED message below from following
                                // LOADED.
                                return;
                            }
                        } catch (Exception e) {
                            // A parse error or any exception while building the page ends in
                            // FAILED below.
                            e.printStackTrace();
                        }
                        activity.handler.sendEmptyMessage(TopicHandler.FAILED);
                    }

                    @Override
                    public void failed(int code) {
                        // The failure code is not passed on; every transport failure is reported
                        // as the same FAILED message.
                        activity.handler.sendEmptyMessage(TopicHandler.FAILED);
                    }
                });
    }
}
