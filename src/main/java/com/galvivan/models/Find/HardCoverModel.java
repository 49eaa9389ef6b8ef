/*
 * Fetches the paid-content banner list and the section summary over the socket and turns the
 * protobuf replies into Banner and FindMoreType beans for an IHardCover callback. getHardcover
 * sends two independent requests one after the other without waiting, so their replies may reach
 * the callback in either order. Each reply is matched by message type, parsed with the shared Wire
 * instance and delivered only when its state is 200. Only the banner request reports loading and
 * failure; the section request stays silent on errors.
 */
package com.galvivan.models.Find;

import Jjd.messagePush.vo.payservice.req.PayBannerReq;
import Jjd.messagePush.vo.payservice.req.SectionSummaryReq;
import Jjd.messagePush.vo.payservice.resp.PayBannerResp;
import Jjd.messagePush.vo.payservice.resp.SectionSummaryResp;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.bean.Album;
import com.galvivan.bean.Audio;
import com.galvivan.bean.Banner;
import com.galvivan.bean.FindMoreType;
import com.galvivan.contracts.IHardCover;
import com.galvivan.library.utils.LogUtil;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HardCoverModel implements IHardCover.Model {

    /**
     * Used to reach the SocketManager and to look up failure messages in string resources.
     */
    private Context context;


    public HardCoverModel(Context context) {
        this.context = context;
    }

    @Override
    public void getHardcover(long userId, long loginType, final IHardCover.HardCoverCallback callback) {
        // The banner request carries the user id and login type, while the section request below
        // carries only the user id.
        PayBannerReq build = new PayBannerReq.Builder().userId(userId).loginType(loginType).build();

        // The reply is expected under the same message type that is sent, so success checks
        // getMsgType against this value.
        SocketManager.getInstance(context).sendRequest(-267128831, build.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                // Only the banner request forwards the loading signal.
                callback.onLoading();
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // A null reply, or one of another message type, is dropped without any callback.
                if (msgCmdVo != null) {
                    if (msgCmdVo.getMsgType() == -267128831) {
                        try {
                            PayBannerResp payBannerResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), PayBannerResp.class);
                            // A non-200 state calls back neither success nor failure; a parse
                            // error reports failure.
                            if (payBannerResp.state == 200) {
                                List<Banner> bannerList = new ArrayList<>();

                                // Each ObjBanner maps field by field onto a Banner. An empty
                                // objBanner list still calls onSuccessBanner, with an empty list.
                                List<PayBannerResp.Result.ObjBanner> objBanner = payBannerResp.result.objBanner;
                                for (PayBannerResp.Result.ObjBanner banner1 : objBanner) {
                                    Banner banner = new Banner();
                                    banner.setType(banner1.bannerType);
                                    banner.setPath(banner1.bannerPic);
                                    banner.setRel_id(banner1.relId);
                                    banner.setBannerId(banner1.bannerId);
                                    banner.setBannerUrl(banner1.bannerUrl);
                                    bannerList.add(banner);
                                }
                                callback.onSuccessBanner(bannerList);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Parse errors reuse the failure path with code 501, so the caller
                            // sees the connect-failure message.
                            failed(501);
                        }
                    }
                }
            }

            @Override
            public void failed(int error) {
                // Maps known codes to localized text: 501 means connect failure, 503 means timeout
                // and 504 means no network. Any other code passes an empty message.
                String msg = "";
                switch (error) {
                    case 501:
                        msg = HardCoverModel.this.context.getResources().getString(R.string.connectFail);
                        break;
                    case 503:
                        msg = HardCoverModel.this.context.getResources().getString(R.string.overTime);
                        break;
                    case 504:
                        msg = HardCoverModel.this.context.getResources().getString(R.string.noNetwork);
                        break;

                }
                // onFailure is called for every code, including codes with no mapped text.
                callback.onFailure(error, msg);
            }
        });

        // Sent right after the banner request without waiting for it, so the two replies are
        // handled independently.
        SectionSummaryReq build1 = new SectionSummaryReq.Builder().userId(userId).build();
        SocketManager.getInstance(context).sendRequest(-267128830, build1.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {

            }

            @Override
            public void success(MsgCmdVo msg) {
                if (msg != null) {
                    if (msg.getMsgType() == -267128830) {
                        try {
                            SectionSummaryResp sectionSummaryResp = IoHandler.getInstance().wire.parseFrom(msg.getMsg(), SectionSummaryResp.class);

                            LogUtil.d(sectionSummaryResp +"==");

                            // A non-200 state or a parse error leaves the callback silent.
                            if (sectionSummaryResp.state == 200) {
                                List<FindMoreType> findMoreTypes = new ArrayList<>();

                                // Each section becomes one FindMoreType, and its related items are
                                // split into albums and audio by secRelType.
                                List<SectionSummaryResp.Result.ObjSec> objSec = sectionSummaryResp.result.objSec;

                                for (int i = 0; i < objSec.size(); i++) {
                                    FindMoreType findMoreType = new FindMoreType();
                                    findMoreType.setSecType(objSec.get(i).secType);
                                    findMoreType.setSection_name(objSec.get(i).secName);
                                    findMoreType.setSpecial(objSec.get(i).isSpecial);
                                    List<SectionSummaryResp.Result.ObjSec.ObjSecRel> objSecRel = objSec.get(i).objSecRel;

                                    List<Album> albumList = new ArrayList<>();
                                    List<Audio> audioList = new ArrayList<>();

                                    for (int j = 0; j < objSecRel.size(); j++) {
                                        // Type 0 becomes an album and every other value becomes an
                                        // audio item, so an unknown type is treated as audio.
                                        // Example: secRelType values 0, 1, 0 give two albums and
                                        // one audio item.
                                        if (objSecRel.get(j).secRelType == 0) {
                                            Album album = new Album();
                                            album.setAlbum_id(objSecRel.get(j).secRelId);
                                            album.setAlbum_name(objSecRel.get(j).secRelName);
                                            // Picture names are turned into full addresses by
                                            // BasicUtil.getPictureAddress. Price and special price
                                            // are copied as received.
                                            album.setAlbum_cover(BasicUtil.getPictureAddress(objSecRel.get(j).secRelPic));
                                            album.setAlbumPrice(objSecRel.get(j).secRelPrice);
                                            album.setAlbumSpecial(objSecRel.get(j).secRelSpecial);
                                            albumList.add(album);
                                        } else {
                                            Audio audio = new Audio();
                                            audio.setVoiceId(objSecRel.get(j).secRelId);
                                            audio.setVoiceName(objSecRel.get(j).secRelName);
                                            audio.setAudioImage(BasicUtil.getPictureAddress(objSecRel.get(j).secRelPic));
                                            audio.setVoicePrice(objSecRel.get(j).secRelPrice);
                                            audio.setSpecialPrice(objSecRel.get(j).secRelSpecial);
                                            audioList.add(audio);
                                        }
                                    }

                                    // Both lists are always set, so a section with no items of one
                                    // kind carries an empty list rather than null.
                                    findMoreType.setAlbum(albumList);
                                    findMoreType.setAudio(audioList);
                                    findMoreTypes.add(findMoreType);
                                }
                                callback.onSuccessSectionSummary(findMoreTypes);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // Section request failures are ignored, so the caller gets neither onFailure nor a
            // loading event for this request.
            @Override
            public void failed(int i) {

            }
        });
    }
}
