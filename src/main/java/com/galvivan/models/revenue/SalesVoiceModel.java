/*
 * Sends a request for one page of voice sales. On a successful reply, it reports a fixed list of
 * ten Audio entries after a two-second delay. The reply handler checks the message type and parses
 * a VoiceSalesListResp, but it reads only the state. The totals and items come from constants in
 * the delayed Runnable. Failures, whether from the server state or from parsing, go through
 * failed, which maps the code to text for the ISalesVoice callback.
 */
package com.galvivan.models.revenue;

import Jjd.messagePush.vo.payservice.req.VoiceSalesListReq;
import Jjd.messagePush.vo.payservice.resp.VoiceSalesListResp;

import android.content.Context;
import android.os.Handler;

import com.melrorio.galvivan.R;
import com.galvivan.bean.Audio;
import com.galvivan.contracts.ISalesVoice;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SalesVoiceModel implements ISalesVoice.Model {
    /**
     * Sent as lastReqTime with each request; it starts at 0 and is not changed in this class.
     */
    private long lastReqTime = 0;
    private Context context;

    public SalesVoiceModel(Context context) {
        this.context = context;
    }

    @Override
    public void getSalesVoiceList(long userId, long timeType, final int page, final int pageSize, final ISalesVoice.GetSalesVoiceCallback callback) {
        VoiceSalesListReq req = new VoiceSalesListReq.Builder()
                .userId(userId)
                .timeType(timeType)
                .lastReqTime(lastReqTime)
                .page(page)
                .pageSize(pageSize)
                .build();
        SocketManager.getInstance(context).sendRequest(-267128777, req.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void loading() {
                callback.onLoading();
            }

            @Override
            public void success(MsgCmdVo msgCmdVo) {
                if (msgCmdVo != null) {
                    // A reply of any other message type gets no callback.
                    if (msgCmdVo.getMsgType() == -267128777) {
                        try {
                            VoiceSalesListResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), VoiceSalesListResp.class);
                            if (resp.state == 200) {
                                // This list is final so the Runnable posted below can fill it.
                                // That Runnable goes through a Handler created on the thread
                                // delivering this reply; a no-argument Handler needs a Looper on
                                // that thread. It runs after 2000 ms.
                                final List<Audio> audioList = new ArrayList<Audio>();
                                // 模拟音频列表
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The delayed task does not read resp: the total of 40,
                                        // the ten items per call and totalPay 800 are constants,
                                        // so every page reports the same entries.
                                        long totalCount = 40;
                                        for (int i = 0; i < 10; i++) {
                                            Audio audio = new Audio();
                                            // IDs run from 1 to 10 on every call, whatever page
                                            // was requested.
                                            audio.setVoiceId(i + 1);
                                            audio.setVoiceName("希斯梅里传奇 第五章");
                                            audio.setVoiceLength(180);
                                            audio.setPlayCount(50);
                                            audio.setAudioImage("");
                                            audio.setVoicePrice(45);
                                            audio.setPayCount(20);
                                            audioList.add(audio);
                                        }
                                        // This is 40 divided by pageSize, rounded up: pageSize 10
                                        // gives 4, and pageSize 15 gives 2.67, rounded up to 3.
                                        long pageCount =(int) Math.ceil((double)totalCount/pageSize);
                                        long totalPay = 800;
                                        callback.onSuccess(page, totalCount, pageCount, totalPay, audioList);
                                    }
                                }, 2000);
                            } else {
                                failed(resp.state.intValue());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // A parse error reports 301, which is shown as "failed to fetch data".
                            failed(301);
                        }
                    }
                }
            }

            @Override
            public void failed(int signCode) {
                // Any unlisted code is passed on with an empty message.
                String msg = "";
                switch (signCode) {
                    case 301:
                        msg = "数据获取失败";
                        break;
                    case 504:
                        msg = context.getResources().getString(R.string.noNetwork);
                        break;
                    case 503:
                        msg = context.getResources().getString(R.string.overTime);
                        break;
                    case 501:
                        msg = context.getResources().getString(R.string.connectFail);
                        break;
                }
                callback.onFailure(signCode, msg);
            }
        });
    }
}
