/*
 * Sends subscribe and unsubscribe requests for one album and reports each outcome to a
 * SubscribeCallback while keeping the local album table in step. subscribe and cancelSubscribe
 * record their argument in a field before sending, and handleResponse reads that field when the
 * reply comes back. Two overlapping calls of the same kind therefore share that field. The
 * callback's first argument is 0 for subscribe and 1 for cancel. Its text is the fixed success
 * string, the server's message on a rejection, or an empty string when the send fails. Each
 * success also raises MainPage_TrendsFragment.GLOBE_REFRESH_SUBSCRIBE.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.album.req.CancelSubscriptionReq;
import Jjd.messagePush.vo.album.req.SubscribeAlbumReq;
import Jjd.messagePush.vo.album.resp.CancelSubscriptionResp;
import Jjd.messagePush.vo.album.resp.SubscribeAlbumResp;

import android.content.Context;

import com.galvivan.entity.Album;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AlbumDao;
import com.galvivan.fragment.MainPage_TrendsFragment;
import com.galvivan.presenters.activity.SubscribeCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

public class SubscribePresenter {
    private AlbumDao albumDao;
    private SubscribeCallback view;
    /**
     * Set by cancelSubscribe and read when the cancel reply succeeds.
     */
    private long albumId;
    /**
     * Set by subscribe and written to the database when the subscribe reply succeeds.
     */
    private Album album;

	public SubscribePresenter(SubscribeCallback view, Context context) {
		this.view = view;
        albumDao = new AlbumDao(context);
	}
	
	/**
	 * Routes by message type, and any other type is ignored. Every exception, including one from a
	 * null vo, is only printed, and the view gets no callback.
	 */
	public void handleResponse(final MsgCmdVo vo) {
		try {
			SubscribeAlbumResp subscribeResp;
			CancelSubscriptionResp cancelSubscribeResp;
			if (vo.getMsgType() == -267849719) {//订阅回调处理
				subscribeResp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), SubscribeAlbumResp.class);
				// state is a boxed Long, and comparing it with 200 unboxes it. A missing state
				// therefore ends in the catch with no callback.
				Long state = subscribeResp.state;
				if (state == 200) {
                    MainPage_TrendsFragment.GLOBE_REFRESH_SUBSCRIBE = true;
                    view.getSubscribeData(0,"成功");
                    // Stamps the current user as subscriber before saving. The cancel path deletes
                    // by the same album-and-user pair.
                    album.setSubscriberId(AppApplication.currentUser.getUserId());
                    albumDao.saveAlbum(album);
				}
				else {
					String errMes = subscribeResp.msg;
					view.getSubscribeData(0, errMes);
				}
			} else if (vo.getMsgType() == -267849712) { //取消订阅回调处理
				cancelSubscribeResp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), CancelSubscriptionResp.class);
				Long state = cancelSubscribeResp.state;
				if (state == 200) {
                    MainPage_TrendsFragment.GLOBE_REFRESH_SUBSCRIBE = true;
                    view.getSubscribeData(1,"成功");
                    // Both keys are passed to the DAO as strings.
                    albumDao.deleteAlbum("" + albumId, "" + AppApplication.currentUser.getUserId());
				}
				else {
					String errMes = cancelSubscribeResp.msg;
					view.getSubscribeData(1, errMes);
				}
			}
		} catch (Exception e) {e.printStackTrace(); }
    }

    /**
     * The album is stored before sending, so handleResponse has it when the reply arrives.
     */
    public void subscribe(Album album) {
        this.album = album;
        SubscribeAlbumReq subscribeAlbumReq = new SubscribeAlbumReq.Builder()
                .userId(AppApplication.currentUser.getUserId())
                .albumId(album.getAlbumId())
                .build();
        SocketManager.getInstance(AppApplication.appContext).sendRequest(-267849719, subscribeAlbumReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                handleResponse(msg);
            }

            @Override
            public void failed(int errorMsg) {
                // A failed send reports code 0 with empty text. Only the text tells it apart from
                // a server rejection.
                view.getSubscribeData(0, "");
            }
        });
    }

    /**
     * Stores the id for handleResponse's delete, then sends the cancel request.
     */
    public void cancelSubscribe(long albumId) {
        this.albumId = albumId;
        CancelSubscriptionReq cancelSubscribeReq = new CancelSubscriptionReq.Builder()
                .userId(AppApplication.currentUser.getUserId())
                .albumId(albumId)
                .build();
        SocketManager.getInstance(AppApplication.appContext).sendRequest(-267849712, cancelSubscribeReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
            }

            @Override
            public void success(MsgCmdVo msg) {
                handleResponse(msg);
            }

            @Override
            public void failed(int errorMsg) {
                // Same failure shape as subscribe, but with code 1.
                view.getSubscribeData(1, "");
            }
        });
    }
}
