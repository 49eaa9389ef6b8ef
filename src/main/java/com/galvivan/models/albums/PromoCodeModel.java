/*
 * Fetches a user's promo codes and redeems a typed code over the shared socket connection, turning
 * the protobuf replies into PromoCode entities for the view. loadSubject and loadSubjectByName
 * each build a request, send it under its own message type, and pass a successful reply to
 * handlePromoResponse. That handler switches on the reply's message type to decide how to parse
 * it. The callback is stored in a field by loadSubject, and the redeem path reports through that
 * same field, so a list load has to run before a redemption result can reach the view.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.payservice.req.ExcPromoCodeReq;
import Jjd.messagePush.vo.payservice.req.PromoCodeListReq;
import Jjd.messagePush.vo.payservice.resp.ExcPromoCodeResp;
import Jjd.messagePush.vo.payservice.resp.PromoCodeListResp;

import android.content.Context;

import com.galvivan.entity.PromoCode;
import com.galvivan.activities.album.AlbumOrdersActivity;
import com.galvivan.contract.SubjectContract;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PromoCodeModel implements SubjectContract.Presenter {

    private Context context;

    /**
     * Assigned only in loadSubject, and read by handlePromoResponse for both the list result and
     * the redeem result.
     */
    private SubjectContract.Callback callback;

    public PromoCodeModel(Context context) {
        this.context = context;
    }

    @Override
    public void loadSubject(long userId, int status, int page, int pageSize,
                             SubjectContract.Callback callback) {
        // Stored before sending because the reply arrives later, through the anonymous callback,
        // and must reach whoever made the latest load.
        this.callback = callback;

        // The status argument goes into the request's type field; page and pageSize are passed
        // through unchanged.
        PromoCodeListReq promoCodeListReq =
                new PromoCodeListReq.Builder()
                        .userId(userId)
                        .type(status)
                        .page(page)
                        .pageSize(pageSize)
                        .build();

        // The same message type value is matched again in handlePromoResponse to choose the list
        // branch.
        SocketManager.getInstance(context)
                .sendRequest(
                        -267128716,
                        promoCodeListReq.toByteArray(),
                        new OnMinaCallBackInterface() {

                            @Override
                            public void loading() {
                            }

                            @Override
                            public void success(MsgCmdVo msgCmdVo) {
                                // A parse error is only printed here, so the view gets neither a
                                // list nor an error.
                                try {
                                    handlePromoResponse(msgCmdVo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void failed(int code) {
                                // Transport failures pass on the raw code with an empty message.
                                callback.showError(code, "");
                            }
                        });
    }

    @Override
    public void loadSubjectByName(long userId, String promoCodeStr) {
        ExcPromoCodeReq excPromoCodeReq =
                new ExcPromoCodeReq.Builder().userId(userId).promoCode(promoCodeStr).build();

        SocketManager.getInstance(context)
                .sendRequest(
                        -267128764,
                        excPromoCodeReq.toByteArray(),
                        new OnMinaCallBackInterface() {

                            @Override
                            public void loading() {
                            }

                            @Override
                            public void success(MsgCmdVo msgCmdVo) {
                                // A parse error is printed, and the user sees the same failure
                                // toast as for a transport failure.
                                try {
                                    handlePromoResponse(msgCmdVo);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtil.show(context, "兑换失败");
                                }
                            }

                            @Override
                            public void failed(int code) {
                                ToastUtil.show(context, "兑换失败");
                            }
                        });
    }

    @Override
    public void onStart() {

    }

    // 处理返回的结果
    private void handlePromoResponse(MsgCmdVo msgCmdVo) throws IOException {
        // Dispatches on the reply's own message type, so one handler serves both requests; any
        // other type falls through with no effect.
        switch (msgCmdVo.getMsgType()) {
            case -267128716:
                PromoCodeListResp promoCodeListResp =
                        IoHandler.getInstance()
                                .wire
                                .parseFrom(msgCmdVo.getMsg(), PromoCodeListResp.class);

                // Only state 200 produces output; any other state on the list reply is dropped
                // without a callback.
                if (promoCodeListResp.state == 200) {
                    List<PromoCode> promoCodeList1 = new ArrayList<>();
                    List<PromoCodeListResp.Result.ObjPromo> promoCodeList =
                            promoCodeListResp.result.objPromo;
                    PromoCode promoCode = null;
                    // Each server entry is copied field by field into a new PromoCode, keeping the
                    // server's order.
                    for (int i = 0; i < promoCodeList.size(); i++) {
                        promoCode = new PromoCode();
                        promoCode.setBeginTime(promoCodeList.get(i).beginTime);
                        promoCode.setEndTime(promoCodeList.get(i).endTime);
                        promoCode.setLimitPrice(promoCodeList.get(i).limitPrice);
                        promoCode.setPromoCode(promoCodeList.get(i).promoCode);
                        promoCode.setPromoId(promoCodeList.get(i).promoId);
                        promoCode.setPromoPrice(promoCodeList.get(i).promoPrice);
                        promoCode.setPromoType(promoCodeList.get(i).promoType);
                        promoCode.setStatus(promoCodeList.get(i).status);
                        promoCode.setAlbumId(promoCodeList.get(i).albumId);
                        // Marks the entry whose promoId equals the code already chosen on the
                        // order screen, which is held in a static field there, so the list shows
                        // the current choice. When nothing is chosen, no entry is marked.
                        if (AlbumOrdersActivity.selectedPromoCode != null
                                && promoCodeList.get(i).promoId
                                        == AlbumOrdersActivity.selectedPromoCode.getPromoId()) {
                            promoCode.setSelected(true);
                        }
                        promoCodeList1.add(promoCode);
                    }
                    callback.showSubjects(promoCodeList1);
                }
                break;
            case -267128764: {
                ExcPromoCodeResp excPromoCodeResp =
                        IoHandler.getInstance()
                                .wire
                                .parseFrom(msgCmdVo.getMsg(), ExcPromoCodeResp.class);
                // A successful redemption hands the single redeemed code, along with the state, to
                // the callback. Any other state shows the server's msg text as a toast instead of
                // calling the callback.
                if (excPromoCodeResp.state == 200) {
                    PromoCode promoCode = new PromoCode();
                    promoCode.setBeginTime(excPromoCodeResp.result.beginTime);
                    promoCode.setEndTime(excPromoCodeResp.result.endTime);
                    promoCode.setLimitPrice(excPromoCodeResp.result.limitPrice);
                    promoCode.setPromoCode(excPromoCodeResp.result.promoCode);
                    promoCode.setPromoId(excPromoCodeResp.result.promoId);
                    promoCode.setPromoPrice(excPromoCodeResp.result.promoPrice);
                    promoCode.setPromoType(excPromoCodeResp.result.promoType);
                    promoCode.setStatus(excPromoCodeResp.result.status);
                    promoCode.setAlbumId(excPromoCodeResp.result.albumId);
                    callback.showSubject(excPromoCodeResp.state, promoCode);
                } else {
                    ToastUtil.show(context, excPromoCodeResp.msg);
                }

                break;
            }
        }
    }
}
