/*
 * Holds one decoded protocol frame: message type, sequence number, update flags, response code,
 * body length, body bytes and checksum. JjdMinaDecoder fills these fields and only emits the
 * object after its length, type and checksum checks pass.
 */
package com.galvivan.protocol.bean;

import java.util.Arrays;

/**
 * 1) 协议：消息类型TYPE(4Byte) + 包序号SN（4Byte）+更新标志UPD_FLAGS(4Byte)+应答码RESP_CODE(2B)+消息内容长度LENGTH(2Byte)+消息内容MSG(变长)+校验ADLER32(8Byte)+消息类型TYPE（4Byte）
 <p/>
 协议长度：28+长度（MSG）
 </p>
 2) 使用Adler32校验
 */
public class MsgCmdVo {
    // 消息类型
    private int msgType;
    // 应答码
    private short respCode;
    // 消息内容
    private byte[] msg;
    // 消息内容的长度
    private short length;
    // 包序号
    private int sn;
    // 更新标志
    private int updFlags;
    // 校验
    private long adler32;

    public int getMsgType() {
        return msgType;
    }

    public short getRespCode() {
        return respCode;
    }

    public void setRespCode(short respCode) {
        this.respCode = respCode;
    }

    public int getSn() { return sn; }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public byte[] getMsg() {
        return msg;
    }

    /**
     * Stores the caller's array reference as is, so later changes to that array show here.
     */
    public void setMsg(byte[] msg) {
        this.msg = msg;
    }

    public long getAdler32() {
        return adler32;
    }

    /**
     * Holds the checksum read from the frame, which covers only the msg bytes and not the header.
     */
    public void setAdler32(long adler32) {
        this.adler32 = adler32;
    }

    public short getLength() {
        return length;
    }

    /**
     * Nothing here ties this to msg.length.
     */
    public void setLength(short length) {
        this.length = length;
    }

    public int getUpdFlags() {
        return updFlags;
    }

    public void setUpdFlags(int updFlags) {
        this.updFlags = updFlags;
    }

    @Override
    public String toString() {
        // Prints the msg contents, or "null" when msg is unset; sn and updFlags are left out.
        return "msgType="+ msgType
                +";\tmsg="+ Arrays.toString(msg)
                +";\trespCode="+ respCode+";length="+length
                +";adler32="+adler32;
    }
}
