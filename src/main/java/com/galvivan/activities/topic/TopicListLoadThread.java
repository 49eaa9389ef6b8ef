/*
 * Requests one page of popular topics off the main thread and hands the outcome to the activity's
 * handler. It reads currentPage and pageSize from the activity when run starts. A good reply sets
 * pageCount, fills pendingItems under its lock and sends LOADED. A bad reply, a parse error or a
 * transport failure sends FAILED.
 */
package com.galvivan.activities.topic;

import Jjd.messagePush.vo.discover.resp.PopularTopicsResp;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.Notice;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

/**
 * Requests page currentPage of the popular topics into pendingItems, sets pageCount and tells the
 * handler (TopicListHandler.LOADED or FAILED).
 */
class TopicListLoadThread extends Thread {
    /**
     * Replies of any other type return without sending either message.
     */
    private static final int DISCOVER_POPULARTOPICS = -268242941;
    private final TopicListActivity activity;

    TopicListLoadThread(TopicListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SocketManager.getInstance(activity).getDiscover_Populartopics(AppApplication.currentUser.getUserId(), 0L,
                activity.currentPage, activity.pageSize, new OnMinaCallBackInterface() {
                    @Override
                    public void loading() {
                    }

                    @Override
                    public void success(MsgCmdVo msg) {
                        if (msg.getMsgType() != DISCOVER_POPULARTOPICS) {
                            return;
                        }
                        try {
                            PopularTopicsResp resp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), PopularTopicsResp.class);
                            // Only state 200 with a result counts; a null state or result falls
                            // through to FAILED.
                            if (resp.state != null && resp.state == 200L && resp.result != null) {
                                // pageCount arrives as a Long and is narrowed to int.
                                activity.pageCount = (int) (long) resp.result.pageCount;
                                synchronized (activity.pendingItems) {
                                    for (PopularTopicsResp.ObjTopic item : resp.result.objTopic) {
                                        Notice topic = new Notice();
                                        topic.setTopicId(item.topicId);
                                        topic.setTopicName(item.topicName);
                                        topic.setTopicDesc(item.topicDesc);
                                        topic.setTopicPic(BasicUtil.getPictureAddress(item.topicPic));
                                        topic.setHeatStatus(item.heatStatus);
                                        activity.pendingItems.add(topic);
                                    }
                                }
                                // return skips the FAILED send below, so success sends one
                                // message.
                                activity.handler.sendEmptyMessage(TopicListHandler.LOADED);
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        activity.handler.sendEmptyMessage(TopicListHandler.FAILED);
                    }

                    @Override
                    public void failed(int code) {
                        // A transport failure is reported the same way as a bad reply.
                        activity.handler.sendEmptyMessage(TopicListHandler.FAILED);
                    }
                });
    }
}
