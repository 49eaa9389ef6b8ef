package com.galvivan.models.earnings;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.bean.MsgCmdVo;

import java.io.IOException;

/**
 * The reply handling the sales list models share. A reply of the request's own type with state
 * 200 goes to loaded; any other state takes the path of transport errors, which reach showError
 * with the tip for the code (empty for codes without one). A reply that cannot be parsed is only
 * logged.
 */
abstract class SalesListReply implements OnMinaCallBackInterface {

    private Context context;
    private int msgType;

    SalesListReply(Context context, int msgType) {
        this.context = context;
        this.msgType = msgType;
    }

    /**
     * Parses the reply body and returns its state.
     */
    abstract Long parseState(byte[] msg) throws IOException;

    abstract void loaded();

    abstract void showError(int code, String tips);

    @Override
    public void success(MsgCmdVo cmdVo) {
        if (cmdVo != null && cmdVo.getMsgType() == msgType) {
            try {
                Long state = parseState(cmdVo.getMsg());
                if (state.longValue() == 200L) {
                    loaded();
                } else {
                    failed(state.intValue());
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void failed(int i) {
        String tips = "";
        switch (i) {
            case 301:
                tips = "数据获取失败";
                break;
            case 501:
                tips = context.getResources().getString(R.string.connectFail);
                break;
            case 503:
                tips = context.getResources().getString(R.string.overTime);
                break;
            case 504:
                tips = context.getResources().getString(R.string.noNetwork);
                break;
        }
        showError(i, tips);
    }
}
