/*
 * Loads one page of the user's wish list over the socket and converts each returned relation into
 * an Album for the view. loadClasses stores the callback and sends a request carrying the last
 * lastReqTime seen. On a matching reply, handleWishListResponse parses it, saves the new
 * lastReqTime and total count, and passes the built list and the total to the callback. Transport
 * failures are turned into localized messages before they reach the same callback.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.payservice.req.WishListReq;
import Jjd.messagePush.vo.payservice.resp.WishListResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Album;
import com.galvivan.contract.ClassContract;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class WishListModel implements ClassContract.Presenter {

    /**
     * Starts at 0 and is replaced by each successful reply's value, then sent with the next
     * request, so the server receives the time of the previous fetch.
     */
    private long lastReqTime = 0;
    private long totalCount;
    private Context context;
    /**
     * Rebuilt as a new list on every successful reply, so it holds only the latest page.
     */
    private List<Album> wishItems;
    private ClassContract.Callback callback;

    public WishListModel(Context context) {
        this.context = context;
    }

    @Override
    public void loadClasses(long userId, int page, int pageSize,
                            ClassContract.Callback callback) {
        this.callback = callback;

        WishListReq wishListReq =
                new WishListReq.Builder()
                        .userId(userId)
                        .lastReqTime(lastReqTime)
                        .page(page)
                        .pageSize(pageSize)
                        .build();

        SocketManager
                .getInstance(context)
                .sendRequest(
                        -267128824,
                        wishListReq.toByteArray(),
                        new OnMinaCallBackInterface() {

                            @Override
                            public void loading() {

                            }

                            @Override
                            public void success(MsgCmdVo msgCmdVo) {
                                // Null replies and replies of any other message type are ignored,
                                // so the view gets no callback for them.
                                if (msgCmdVo != null) {
                                    switch (msgCmdVo.getMsgType()) {
                                        case -267128824:
                                            handleWishListResponse(msgCmdVo);
                                            break;
                                    }
                                }
                            }

                            @Override
                            public void failed(int code) {
                                // Only 501, 503 and 504 map to a string resource; any other code
                                // is passed on with an empty message.
                                String error = "";
                                if (code == 503) {
                                    error = context.getResources().getString(
                                            R.string.overTime);
                                } else if (code == 504) {
                                    error = context.getResources().getString(
                                            R.string.noNetwork);
                                } else if (code == 501) {
                                    error = context.getResources().getString(
                                            R.string.connectFail);
                                }
                                WishListModel.this.callback.showError(code, error);
                            }
                        });
    }

    private void handleWishListResponse(MsgCmdVo msgCmdVo) {
        try {
            WishListResp wishListResp =
                    IoHandler.getInstance()
                            .wire
                            .parseFrom(msgCmdVo.getMsg(), WishListResp.class);
            // A state other than 200 produces no callback at all.
            if (wishListResp.state == 200) {

                // Stored before the items are mapped, so an exception in the loop still advances
                // lastReqTime and the callback gets an error.
                lastReqTime = wishListResp.result.lastReqTime;
                totalCount = wishListResp.result.totalCount;

                wishItems = new ArrayList<>();

                List<WishListResp.Result.ObjRel> wishItemList = wishListResp.result.objRel;
                for (int i = 0; i < wishItemList.size(); i++) {
                    Album album = new Album();
                    album.setAlbumId(wishItemList.get(i).relId);
                    album.setAlbumName(wishItemList.get(i).relName);
                    album.setAlbumDesc(wishItemList.get(i).relDesc);
                    album.setVoiceCount(wishItemList.get(i).relVoiceCount);
                    // The cover address is a fixed upload path with relPic appended directly; no
                    // separator is added.
                    album.setCoverUrl("http://www.voiceapp.example/uploads/audio/voice_album/"
                            + wishItemList.get(i).relPic);
                    // Both prices go through AppConfig.formatPrice, so the Album stores the
                    // formatted values rather than the raw ones.
                    album.setPrice(AppConfig.formatPrice(wishItemList.get(i).relPrice));
                    album.setSpecialPrice(AppConfig.formatPrice(wishItemList.get(i).relSpecial));
                    album.setSpecial(wishItemList.get(i).isSpecial);
                    album.setFine(wishItemList.get(i).isFine);
                    album.setFinishedStatus(wishItemList.get(i).finishedStatus);
                    album.setOff(wishItemList.get(i).isOff);
                    album.setUpdateCount(wishItemList.get(i).updCount);
                    album.setOnSalesCount(wishItemList.get(i).onsalesCount);
                    album.setExpectedCount(wishItemList.get(i).expectedCount);
                    album.setIntro(wishItemList.get(i).intro);
                    wishItems.add(album);
                }
                // totalCount arrives as a long in the reply and is narrowed to int here.
                callback.showClasses(wishItems, (int) totalCount);
            }
        } catch (Exception e) {
            // Errors are printed and passed on to the callback.
            e.printStackTrace();
            // The code -1 marks a parse or mapping error, kept apart from the transport codes
            // handled in failed.
            callback.showError(-1, e.toString());
        }
    }

    @Override
    public void onStart() {
    }
}
