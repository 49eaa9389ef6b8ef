/*
 * Loads a list of topics for the home view, preferring cached replies, then the network, then a
 * built-in list. load lazily creates the cache, then loadTopics checks connectivity: offline it
 * parses the cache or shows defaults, online it shows any cache and then requests fresh topics.
 * Fresh replies are parsed and shown, then cached only when their state is 200. The fromCache flag
 * decides whether an empty parsed list falls back to the defaults.
 */
package com.galvivan.models.content;

import Jjd.messagePush.vo.discover.req.PopularTopicsReq;
import Jjd.messagePush.vo.discover.resp.PopularTopicsResp;

import android.content.Context;

import com.galvivan.entity.Notice;
import com.galvivan.application.AppApplication;
import com.galvivan.db.CacheStore;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.presenters.home.HomeView;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 电台主题
 */

public class TopicListModel {


    private Context context;
    private HomeView view;
    private CacheStore cache;

    /**
     * Only ever set to true in this class, so once a cached reply has been parsed, later empty
     * replies on this instance no longer trigger the default topics.
     */
    private boolean fromCache;
    /**
     * Rebuilt on each parse or fallback; its contents are what was last passed to the view.
     */
    private ArrayList<Notice> topics;

    public TopicListModel(HomeView view, Context context) {
        this.view = view;
        this.context = context;
    }

    /**
     * Must run before the other loading methods, because they use the cache it creates.
     */
    public void load(int lastReqTime, int page, int pageSize) {
        if (cache == null) {
            cache = new CacheStore(context);
        }
        loadTopics(lastReqTime, page, pageSize);
    }

    private void loadTopics(int lastReqTime, int page, int pageSize) {
        // Offline: show cached topics if present, otherwise the built-in list.
        if (!NetworkUtil2.isNetworkAvailable(AppApplication.appContext)) {
            byte[] bytes = cache.getCache(-268242941, 0);
            if (bytes != null) {
                fromCache = true;
                parseTopics(bytes);
            } else {
                loadDefaultTopics();
            }
        } else {
            // Online: show any cached topics first, then refresh from the network, so the view may
            // receive two lists.
            if (cache != null) {
                byte[] bytes = cache.getCache(-268242941, 0);
                if (bytes != null) {
                    fromCache = true;
                    parseTopics(bytes);
                }
            }
            requestTopics(lastReqTime, page, pageSize);
        }
    }

    //热门电台列表
    public void requestTopics(int lastReqTime, int page, int pageSize) {
        // The user id comes from the global application user; lastReqTime is widened from int to
        // long for the request.
        PopularTopicsReq req = new PopularTopicsReq.Builder()
                .userId(AppApplication.user.getUserId())
                .lastReqTime((long) lastReqTime)
                .page(page)
                .pageSize(pageSize)
                .build();
        SocketManager.getInstance(context).sendRequest(-268242941, req.toByteArray(), new OnMinaCallBackInterface() {

            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo vo) {
                if (vo.getMsgType() == -268242941) {
                    parseTopics(vo.getMsg());
                    // The raw reply is stored after it has been shown, only if its state is 200.
                    if (isStateOk(vo.getMsg())) {
                        cacheTopics(vo.getMsg(), 0);
                    }
                }
            }

            @Override
            public void failed(int code) {
                // Failures go to the view's second error handler only when a view is attached.
                if (view != null) {
                    view.onErrorTwo(code);
                }
            }
        });
    }

    /**
     * Ignores null input and non-200 replies. For state 200 it maps each topic into a Notice whose
     * picture is a fixed path prefix plus the topic's picture name. A non-empty list is shown; an
     * empty one falls back to the defaults unless cached data was used earlier. Exceptions are
     * only printed.
     */
    private void parseTopics(byte[] bytes) {
        PopularTopicsResp resp;
        if (bytes != null) {
            try {
                resp = IoHandler.getInstance().wire.parseFrom(bytes, PopularTopicsResp.class);
                if (resp.state == 200) {
                    List<Jjd.messagePush.vo.discover.resp.PopularTopicsResp.ObjTopic> objTopic = resp.result.objTopic;
                    topics = new ArrayList<>();
                    if (topics.size() > 0) {
                        topics.clear();
                    }
                    for (int i = 0; i < objTopic.size(); i++) {
                        Notice notice = new Notice();
                        notice.setTopicId(objTopic.get(i).topicId);
                        notice.setTopicName(objTopic.get(i).topicName);
                        notice.setHeatStatus(objTopic.get(i).heatStatus);
                        String path = "http://www.voiceapp.example/uploads/images/topic/md5/" + objTopic.get(i).topicPic;
                        notice.setTopicPic(path);

                        topics.add(notice);
                    }
                    if (topics != null && topics.size() > 0) {
                        view.showSections(topics, false);
                    } else {
                        if (!fromCache) loadDefaultTopics();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Six fixed topics with no pictures and heat status off, shown in the order they are added.
     */
    private void loadDefaultTopics() {
        topics = new ArrayList<>();
        Notice n1 = new Notice();
        n1.setTopicId(13237L);
        n1.setTopicName("程一电台");
        n1.setHeatStatus(false);
        Notice n2 = new Notice();
        n2.setTopicId(13238L);
        n2.setTopicName("岚岚の电台");
        n2.setHeatStatus(false);
        Notice n3 = new Notice();
        n3.setTopicId(13240L);
        n3.setTopicName("奥运");
        n3.setHeatStatus(false);
        Notice n4 = new Notice();
        n4.setTopicId(13242L);
        n4.setTopicName("青云志");
        n4.setHeatStatus(false);
        Notice n5 = new Notice();
        n5.setTopicId(13241L);
        n5.setTopicName("盗墓笔记");
        n5.setHeatStatus(false);
        Notice n6 = new Notice();
        n6.setTopicId(13244L);
        n6.setTopicName("3D音乐");
        n6.setHeatStatus(false);
        topics.add(n1);
        topics.add(n2);
        topics.add(n3);
        topics.add(n4);
        topics.add(n5);
        topics.add(n6);
        view.showSections(topics, false);
    }

    /**
     * Parses the reply a second time only to read its state; any parse failure counts as not OK so
     * nothing is cached.
     */
    private boolean isStateOk(byte[] bytes) {
        try {
            return IoHandler.getInstance().wire.parseFrom(bytes, PopularTopicsResp.class).state == 200;
        } catch (Exception e) {
            return false;
        }
    }

    public void cacheTopics(byte[] bytes, int gnr) {
        // Group values 0 and 1 both write the same cache key with the current time; any other
        // value stores nothing.
        if (gnr == 1 || gnr == 0) {
            if (cache != null) {
                cache.saveCache(-268242941, bytes, System.currentTimeMillis(), 0);
            }
        }
    }
}
