/*
 * Loads the hot-topic list for a finding-page presenter, first from a locally stored byte blob and
 * then from the socket server, and passes each parsed list to the presenter callback. loadCache
 * creates the BoldDao lazily. saveLocalData writes only once that DAO exists, so loadCache must
 * run before server replies can be cached. Cached bytes and server bytes go through the same
 * parser, getDiscoverData, which turns a state-200 response into TopicList items. The isLoad flag
 * is set once a cached blob has been parsed. It keeps a later empty result from replacing the
 * shown list with the fixed fallback topics from deadData.
 */
package com.galvivan.models.Find;

import Jjd.messagePush.vo.discover.resp.PopularTopicsResp;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.TopicList;
import com.galvivan.db.BoldDao;
import com.galvivan.library.utils.NetworkUtil;
import com.galvivan.presenters.find.FindingFragmentFindInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description 热门话题的缓存与网络加载
 */

public class FindTwoCacheModel {

    /**
     * Receives every topic list, whether it comes from the cache, the server or the fallback, and
     * also receives server failures.
     */
    private FindingFragmentFindInterface findingFragmentFindInterface;
    /**
     * Set to true once a cached blob has been parsed and never reset in this class. After that, an
     * empty parse no longer falls back to deadData.
     */
    private boolean isLoad;
    /**
     * Created lazily in loadCache. Until then, saveLocalData skips writing without any error.
     */
    private BoldDao boldDao;
    private Context context;
    /**
     * Replaced by a new list on each parse or fallback, then handed to the presenter.
     */
    private ArrayList<TopicList> topicList;

    public FindTwoCacheModel(FindingFragmentFindInterface findingFragmentFindInterface, Context context) {
        this.findingFragmentFindInterface = findingFragmentFindInterface;
        this.context = context;
    }

    /**
     * Ensures the DAO exists, then shows cached data and, when online, also asks the server for
     * fresh data.
     */
    public void loadCache(int updateTime, int page, int pageCount) {
        if (boldDao == null) {
            boldDao = new BoldDao(context);
        }
        loadLocalData(updateTime, page, pageCount);
    }

    private void loadLocalData(int updateTime, int page, int pageCount) {
        // The network state decides whether the server is asked at all. Offline, only the cache or
        // the fixed fallback list is shown.
        final boolean state = NetworkUtil.checkNetworkState(AppApplication.context);
        if (!state) {
            byte[] bold = boldDao.getBlobByTypeID(-268242941, 0);
            if (bold != null) {
                isLoad = true;
                getDiscoverData(bold);
            } else {
                deadData();
            }
        } else {
            // Online with no cached blob, nothing is shown until the server replies, and deadData
            // is not called on this path.
            if (boldDao != null) {
                byte[] bold = boldDao.getBlobByTypeID(-268242941, 0);
                if (bold != null) {
                    isLoad = true;
                    getDiscoverData(bold);
                }
            }
            // Always called when online, even after a cached list was shown, so the server reply
            // can replace it.
            loadServer(updateTime, page, pageCount);
        }
    }

    // 客户端发送热门话题请求
    public void loadServer(int updateTime, int page, int pageCount) {
        // 从服务器获取
        SocketManager.getInstance(context).getDiscover_Populartopics(AppApplication.consumer.getUserId(), updateTime, page, pageCount, new OnMinaCallBackInterface() {

            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // Replies of any other message type are ignored.
                if (msgCmdVo.getMsgType() == -268242941) {
                    getDiscoverData(msgCmdVo.getMsg());
                    // The raw bytes are stored only when they parse with state 200. Page 0 makes
                    // saveLocalData accept it.
                    if (isStateOk(msgCmdVo.getMsg())) {
                        saveLocalData(msgCmdVo.getMsg(), 0);
                    }
                }
            }

            @Override
            public void failed(int error) {
                // Server errors go to requestFailureTwo with the raw error code, and any list
                // already shown stays in place.
                if (findingFragmentFindInterface != null) {
                    findingFragmentFindInterface.requestFailureTwo(error);
                }

            }
        });
    }

    /**
     * Parses the bytes a second time only to read the state. A null array or a parse failure
     * counts as not OK.
     */
    private boolean isStateOk(byte[] msg) {
        try {
            return msg != null && IoHandler.getInstance().wire
                    .parseFrom(msg, PopularTopicsResp.class).state == 200;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Converts PopularTopicsResp bytes into TopicList items. Null bytes, a non-200 state or a
     * parse error all return without calling the presenter. Example: a state-200 reply with three
     * topics yields three TopicList entries sent with the flag false. With zero topics, the
     * fallback is shown only if no cached blob was parsed earlier.
     */
    private void getDiscoverData(byte[] msg) {
        if (msg != null) {
            try {
                PopularTopicsResp popularTopicsResp = IoHandler.getInstance().wire.parseFrom(msg, PopularTopicsResp.class);
                if (popularTopicsResp.state == 200) {
                    List<PopularTopicsResp.ObjTopic> objTopic = popularTopicsResp.result.objTopic;
                    topicList = new ArrayList<>();
                    if (topicList.size() > 0) {
                        topicList.clear();
                    }
                    for (int i = 0; i < objTopic.size(); i++) {
                        TopicList topic1 = new TopicList();
                        topic1.setTopic_id(objTopic.get(i).topicId);
                        topic1.setTopic_name(objTopic.get(i).topicName);
                        topic1.setHeatStatus(objTopic.get(i).heatStatus);
                        // The picture is set only when the topic has a non-empty image name, which
                        // is appended to a fixed upload path. Otherwise the picture stays unset.
                        if (objTopic.get(i).topicPic != null && objTopic.get(i).topicPic.length() > 0) {
                            topic1.setTopic_pic("http://www.media-host.example/uploads/images/topic/md5/" + objTopic.get(i).topicPic);
                        }
                        topicList.add(topic1);
                    }
                    if (topicList != null && topicList.size() > 0) {
                        findingFragmentFindInterface.successDataFromHttpSocketTwo(topicList, false);
                    } else {
                        if (!isLoad) {
                            deadData();
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a fixed list of six topics with known IDs, all with heat status false, and sends it
     * exactly like loaded data. Reached offline when no blob is cached, or when a parsed reply has
     * no topics and no cache was shown before.
     */
    private void deadData() {
        // 没有网络的时候，没有网络缓存的时候出现
        topicList = new ArrayList<>();
        TopicList topic1 = new TopicList();
        topic1.setTopic_id(13237L);
        topic1.setTopic_name("程一电台");
        topic1.setHeatStatus(false);
        TopicList topic2 = new TopicList();
        topic2.setTopic_id(13238L);
        topic2.setTopic_name("岚岚の电台");
        topic2.setHeatStatus(false);
        TopicList topic3 = new TopicList();
        topic3.setTopic_id(13240L);
        topic3.setTopic_name("奥运");
        topic3.setHeatStatus(false);
        TopicList topic4 = new TopicList();
        topic4.setTopic_id(13242L);
        topic4.setTopic_name("青云志");
        topic4.setHeatStatus(false);
        TopicList topic5 = new TopicList();
        topic5.setTopic_id(13241L);
        topic5.setTopic_name("盗墓笔记");
        topic5.setHeatStatus(false);
        TopicList topic6 = new TopicList();
        topic6.setTopic_id(13244L);
        topic6.setTopic_name("3D音乐");
        topic6.setHeatStatus(false);
        topicList.add(topic1);
        topicList.add(topic2);
        topicList.add(topic3);
        topicList.add(topic4);
        topicList.add(topic5);
        topicList.add(topic6);
        findingFragmentFindInterface.successDataFromHttpSocketTwo(topicList, false);
    }

    // 保存本地数据
    public void saveLocalData(byte[] msg, int page) {
        // Only pages 0 and 1 are stored, under the same type and id key that loadLocalData reads.
        // Later pages therefore never overwrite the cached first page. The current time is saved
        // with the bytes.
        if (page == 1 || page == 0) {
            if (boldDao != null) {
                boldDao.insertBoldAndId(-268242941, msg, System.currentTimeMillis(), 0);
            }
        }
    }
}
