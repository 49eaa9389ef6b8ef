/*
 * Fetches one page of another user's albums over the socket connection and delivers it to a
 * RecordCallback. load stores the view, page and user, then sends the request. The socket
 * callbacks turn progress, replies and failures into Handler messages. A successful reply is
 * parsed and mapped to Album entities on a new thread, then posted to the Handler as message 200.
 * The view is always called on the Handler's thread. lastReqTime and totalCount persist between
 * loads, so each request carries the time returned by the previous reply.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.album.req.AlbumListReq;
import Jjd.messagePush.vo.album.resp.AlbumListResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Album;
import com.galvivan.application.AppApplication;
import com.galvivan.presenters.activity.RecordCallbacks;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumListPresenter implements RecordCallbacks.RecordLoader {
    /**
     * Used to reach the socket manager and to resolve error strings from resources.
     */
    private Context context;
    /**
     * Replaced on every load. The handler reads it without a null check, so load must run before
     * any message can arrive.
     */
    private RecordCallbacks.RecordCallback view;
    private Handler handler;
    /**
     * Zero until the first successful reply. After that it holds the server's value, which the
     * next load sends back.
     */
    private long lastReqTime = 0;
    /**
     * pageCount is overwritten by each reply. totalCount only grows: replies of 40 and then 35
     * leave it at 40.
     */
    private long pageCount, totalCount;
    private int page;
    private int pageSize;
    /**
     * Reused holder for error messages built both in failed and on the response thread.
     */
    Message lastMessage;
    private ArrayList<Album> albums = new ArrayList<Album>();
    /**
     * The user whose albums are listed. handleResponse compares each album's owner with it to
     * decide the ordered flag.
     */
    private long userId;

    public AlbumListPresenter(Context context){
        this.context = context;

        // The no-argument Handler binds to the Looper of the thread running the constructor. The
        // presenter must therefore be built on a thread with a Looper, such as the main thread,
        // and every view callback runs there.
        handler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                // A what of 100 means the request is in flight, and 200 means obj holds a fresh
                // page. Any other what is an error code whose obj is the message text, which may
                // be null.
                switch (msg.what) {
                    case 100:
                        view.finish();
                        break;
                    case 200:
                        // The cast relies on handleResponse always posting an ArrayList<Album>
                        // with what 200.
                        albums = (ArrayList<Album>) msg.obj;
                        view.onRecords(page, pageCount, totalCount, albums);
                        break;
                    default:
                        String errMes = (String) msg.obj;
                        view.onFailure(msg.what, errMes);
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Sends the current user as userId and the argument as otherUserId, then returns at once. The
     * result arrives later through the handler.
     */
    @Override
    public void load(long userId, int page, int pageSize,RecordCallbacks.RecordCallback view) {
        this.view = view;
        this.userId = userId;
        this.page = page;
        this.pageSize = pageSize;
        AlbumListReq albumListReq = new AlbumListReq.Builder()
                .userId(AppApplication.currentUser.getUserId())
                .otherUserId(userId)
                .lastReqTime(lastReqTime)
                .page(page)
                .pageSize(pageSize)
                .build();

        // The reply is accepted only if its message type equals this same constant.
        SocketManager.getInstance(context).sendRequest(-267849722, albumListReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                if(handler != null){
                    handler.sendEmptyMessage(100);
                }
            }

            @Override
            public void success(MsgCmdVo msg) {
                handleResponse(msg);
            }

            @Override
            public void failed(int errorMsg) {
                if (handler != null) {
                    lastMessage = handler.obtainMessage();
                    lastMessage.what = errorMsg;
                    // Only 503, 504 and 501 get a text. Any other code reaches the view with a
                    // null message.
                    if (errorMsg == 503) {
                        lastMessage.obj = context.getResources().getString(R.string.overTime);
                    } else if (errorMsg == 504) {
                        lastMessage.obj = context.getResources().getString(R.string.noNetwork);
                    } else if (errorMsg == 501) {
                        lastMessage.obj = context.getResources().getString(R.string.connectFail);
                    }
                    handler.sendMessage(lastMessage);
                }
            }
        });
    }

    /**
     * Nothing needs preparing before load, so this is empty.
     */
    @Override
    public void onStart() {

    }

    /**
     * A null reply is ignored and produces no callback. Otherwise parsing and mapping run on a
     * fresh thread, and results return only through the handler.
     */
    private void handleResponse(final MsgCmdVo msg) {
        if (msg != null) {
            new Thread() {
                @Override
                public void run() {
                    AlbumListResp albumListResp;
                    try {
                        // Responses of any other message type are dropped, so the view gets no
                        // callback for them. A reply that fails to parse reaches onFailure as 501.
                        if (msg.getMsgType() == -267849722) {
                            albumListResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), AlbumListResp.class);
                            long state = albumListResp.state;
                            if (state == 200) {
                                long tempTotalCount = albumListResp.result.totalCount;
                                // Keeps the larger of the stored and reported totals. For example,
                                // stored 12 and reported 15 gives 15.
                                totalCount = totalCount >= tempTotalCount ? totalCount : tempTotalCount;

                                pageCount = albumListResp.result.pageCount;
                                lastReqTime = albumListResp.result.lastReqTime;
                                final List<AlbumListResp.ObjAlbum> objAlbum = albumListResp.result.objAlbum;
                                // A new list is built for each response, so the view sees only
                                // the latest page, never an accumulation.
                                final ArrayList<Album> newAlbums = new ArrayList<Album>();
                                for (AlbumListResp.ObjAlbum albumTemp : objAlbum) {
                                    Album a = new Album();
                                    a.setAlbumId(albumTemp.albumId);
                                    a.setAlbumName(albumTemp.albumName);

                                    a.setAlbumDesc(albumTemp.albumDesc);
                                    a.setUserId(albumTemp.userId);
                                    a.setNickname(albumTemp.nickname);
                                    a.setAvatar(AppConfig.getFullUrl(albumTemp.avatar));
                                    a.setCreateTime(albumTemp.createTime);
                                    a.setUpdateTimeText(TimeUtil.formatTime(albumTemp.lastUpdTime));
                                    a.setAlbumType(albumTemp.albumType);
                                    a.setSubscribeCount(albumTemp.subscribeCount);
                                    a.setVoiceCount(albumTemp.albumVoiceCount);
                                    a.setSubscribed(albumTemp.subscribeState);
                                    // Albums owned by the viewed user are always marked ordered.
                                    // All other albums take the server's isOrder.
                                    if(albumTemp.userId == userId){
                                        a.setOrdered(true);
                                    }
                                    else{
                                        a.setOrdered(albumTemp.isOrder);
                                    }

                                    // Type 2 covers get a fixed path prefix instead of
                                    // AppConfig.getFullUrl.
                                    if(a.getAlbumType() != 2){
                                        a.setAlbumCover(AppConfig.getFullUrl(albumTemp.albumCover));
                                    }else {
                                        a.setAlbumCover("http://cdn.example/uploads/audio/voice_album/" + albumTemp.albumCover);
                                    }

                                    newAlbums.add(a);
                                }
                                if (handler != null) {
                                    handler.sendMessage(handler.obtainMessage(200, newAlbums));
                                }

                            } else {
                                String errMes = albumListResp.msg;
                                if (handler != null) {
                                    lastMessage = handler.obtainMessage();
                                    // The server state becomes the message's what, so the
                                    // handler's default branch passes it to onFailure with the
                                    // server text.
                                    lastMessage.what = (int) state;
                                    lastMessage.obj = errMes;
                                    handler.sendMessage(lastMessage);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (handler != null) {
                            // Any exception inside the try also lands here as 501, not only a
                            // parse failure. A missing result field is one example.
                            handler.sendMessage(handler.obtainMessage(501, context.getResources().getString(R.string.connectFail)));
                        }
                    }
                }
            }.start();
        }
    }
}
