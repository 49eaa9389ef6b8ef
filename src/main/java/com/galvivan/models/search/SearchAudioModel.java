/*
 * Runs paged keyword searches for audio items over the socket and reports each page to the view
 * through a handler. loadWithFlag sends the request. onEventMainThread(MsgCmdVo) parses the reply
 * into the audios list and page fields. The handler turns code 200 into view.onMap or hideLoading,
 * 400 into showLoading and 1 into a toast. load only keeps a Refresher, which the AudioUpdateEvent
 * overload calls when an item update arrives.
 */
package com.galvivan.models.search;

import Jjd.messagePush.vo.voice.req.SearchVoiceReq;
import Jjd.messagePush.vo.voice.resp.SearchVoiceResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.presenters.activity.MapActions.MapPageLoader;
import com.galvivan.presenters.activity.MapActions.MapResultCallback;
import com.galvivan.presenters.activity.MapActions.Refresher;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.FriendConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchAudioModel implements MapPageLoader {
    private int page = 0;
    private int pageSize = 20;
    private long pageCount;
    private long lastReqTime = 0;

    private Context context;
    private MapResultCallback view;
    /**
     * Set by load; the AudioUpdateEvent handler calls it.
     */
    private Refresher adapter;

    private String keywords;
    private boolean requesting;
    private ArrayList<AudioItem> audios = new ArrayList<AudioItem>();

    public SearchAudioModel(Context context) {
        this.context = context;
    }

    @Override
    public void load(Refresher refresher) {
        this.adapter = refresher;
    }

    @Override
    public void loadWithFlag(String keywords, boolean isRefresh, final MapResultCallback view) {
        // A search started while another is pending is dropped. The offline delay, a failed
        // request and a search response clear the flag.
        if (!requesting) {
            requesting = true;
            this.view = view;
            this.keywords = keywords;

            audios.clear();
            if (isRefresh) {
                page = 0;
                pageCount = 0;
                lastReqTime = 0;
            }

            // Offline, the page stays as it was, no request is sent, and the view is told to show
            // loading 2 s later.
            if (!NetworkUtil2.isNetworkAvailable(context)) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        view.showLoading();
                        requesting = false;
                    }
                }, 2000);
            } else {
                // Example: a refresh resets page to 0, so this request asks for page 1 with
                // lastReqTime 0. The next non-refresh call asks for page 2 with the lastReqTime
                // from the first reply.
                page++;

                SearchVoiceReq req = new SearchVoiceReq.Builder().userId(AppApplication.currentUser.getUserId()).keywords(this.keywords).lastReqTime(lastReqTime).page(page).pageSize(pageSize).build();

                SocketManager.getInstance(context).sendRequest(-268046330, req.toByteArray(), new OnMinaCallBackInterface() {

                    @Override
                    public void success(MsgCmdVo vo) {
                        onEventMainThread(vo);
                    }

                    @Override
                    public void loading() {

                    }

                    @Override
                    public void failed(int statusCode) {
                        // The failed page is not counted, so a retry asks for it again.
                        page--;
                        requesting = false;
                        handler.sendEmptyMessage(400);

                    }
                });

            }
        }
    }

    @Override
    public void onStart() {

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                String errorMsg = (String) msg.obj;
                view.showToast(errorMsg);
                break;
            case 200:
                // An empty first page hides loading; any other page, even an empty one, goes to
                // the view as a map of page, page_count and the list.
                if (page == 1 && audios.isEmpty()) {
                    view.hideLoading();
                } else {

                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("page", page);
                    map.put("page_count", pageCount);
                    map.put("list", audios);

                    view.onMap(map);
                }
                break;
            case 400:
                view.showLoading();
                break;
            }
            super.handleMessage(msg);
        };
    };

    public void onEventMainThread(MsgCmdVo vo) {
        try {
            if (vo != null) {
                switch (vo.getMsgType()) {
                case -268046330:
                    requesting = false;
                    SearchVoiceResp searchVoiceResp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), SearchVoiceResp.class);
                    // Unlike the album and user models, code 200 is posted only for a 200 state. A
                    // refused search gets a toast with the server text and the loading state, but
                    // no map.
                    if (searchVoiceResp.state == 200) {
                        List<SearchVoiceResp.ObjVoice> list = searchVoiceResp.result.objVoice;
                        lastReqTime = searchVoiceResp.result.lastReqTime;
                        pageCount = searchVoiceResp.result.pageCount;
                        audios = FriendConverter.toAudios(list);
                        if (handler != null) {
                            handler.sendEmptyMessage(200);
                        }
                    } else {
                        if (handler != null) {
                            Message message = handler.obtainMessage();
                            message.what = 1;
                            message.obj = searchVoiceResp.msg;
                            handler.sendMessage(message);
                            handler.sendEmptyMessage(400);
                        }
                    }
                    break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A search reply that cannot be parsed is handled as a failed request.
            if (handler != null && vo != null && vo.getMsgType() == -268046330) {
                page--;
                handler.sendEmptyMessage(400);
            }
        }
    }

    public void onEventMainThread(AudioUpdateEvent event) {
        // Other event states are ignored; an update only asks the refresher to redraw and fetches
        // nothing.
        if (event.getState() == AudioUpdateEvent.State.STATE_UPDATA) {
            adapter.refresh();
        }
    }
}
