/*
 * Serves the MINA keep-alive filter. Messages of one fixed type count as heartbeat requests, and
 * their sequence number is recorded. The reply echoes that number with the session's uid. When the
 * filter wants to send its own request, the session is closed instead. Replying also merges the
 * server's update flags into the stored account.
 */
package com.galvivan.protocol;

import android.util.Log;

import com.galvivan.application.AppApplication;
import com.galvivan.db.AccountDao;
import com.galvivan.library.log.Logger2;
import com.galvivan.protocol.bean.MessageBean;
import com.galvivan.protocol.bean.MsgCmdVo;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

/**
 * 心跳实现
 */
public class KeepAliveMessageFactoryImpl implements KeepAliveMessageFactory {

    /**
     * Holds the last recognized heartbeat's sequence number across calls, so getResponse replies
     * with whatever isRequest stored most recently.
     */
    private int sn = 0;

    @Override
    public boolean isRequest(IoSession session, Object message) {
        if (message instanceof MsgCmdVo) {
            MsgCmdVo msgVo = (MsgCmdVo) message;
            int type = msgVo.getMsgType();
            if (type == -1342132224) {
                sn = msgVo.getSn();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isResponse(IoSession session, Object message) {
        // No incoming message is treated as a heartbeat reply.
        return false;
    }

    @Override
    public Object getRequest(IoSession session) {
        session.closeNow(); //死连接关闭当前session
        return null;
    }

    @Override
    public Object getResponse(IoSession session, Object request) {
        // This assumes the request is the MsgCmdVo that isRequest accepted.
        MsgCmdVo msgCmdVo = (MsgCmdVo)request;
        MessageBean msgbean = new MessageBean();
        msgbean.setSn(sn);
        msgbean.setUid(session.getAttribute("uid") + "");
        msgbean.setType(-1342132224);
        Logger2.log("心跳测试返回+" + session.getAttribute("uid"), new Object[0]);
        updateFlags(msgCmdVo);
        return msgbean;
    }

    //将服务端下发的更新标志合并到本地账户记录
    private void updateFlags(MsgCmdVo retMsg) {
        int newflags = 0;
        newflags = retMsg.getUpdFlags();
        Log.d("IoHandler", "插入数据库成功" + newflags);
        AccountDao dao = AccountDao.getInstance(AppApplication.appContext);
        int oldflags = dao.getAccount().getUpdateFlags();
        // Bitwise OR keeps the flags already set locally; for example, old 0b0101 with new 0b0011
        // gives 0b0111.
        newflags |= oldflags;
        dao.update(AppApplication.account.getUid() + "", new String[]{"updateFlags"}, new String[]{newflags + ""});
    }
}
