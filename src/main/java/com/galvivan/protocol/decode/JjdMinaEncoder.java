package com.galvivan.protocol.decode;

import com.galvivan.library.log.Logger2;
import com.galvivan.protocol.bean.MessageBean;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.zip.Adler32;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.textline.LineDelimiter;

/**
 * 将消息编码成协议
 */
public class JjdMinaEncoder extends ProtocolEncoderAdapter {

    /**
     * RESP_CODE and LENGTH are used only to size the buffer. No response code is written.
     */
    private static final int TYPE = 4;
    private static final int SN = 4;
    private static final int RESP_CODE = 4;
    private static final int LENGTH = 4;
    private static final int ADLER32 = 8;
	private static final int UUID_LENGTH = 36;

	/*
     * The charset used to encode the string
     */
    private final Charset charset;
    // 编码后消息的最大长度
    private int maxLineLength = Integer.MAX_VALUE;

	public JjdMinaEncoder(Charset charset, LineDelimiter delimiter) {
        if (charset == null) {
            throw new NullPointerException("charset");
        }

        if (delimiter == null) {
            throw new NullPointerException("delimiter");
        }

        // AUTO names no single sequence to write, so it is refused. The delimiter is otherwise
        // only checked, since frames carry no delimiter.
        if (LineDelimiter.AUTO.equals(delimiter)) {
            throw new IllegalArgumentException("AUTO delimiter is not allowed for encoder.");
        }

        this.charset = charset;

    }

    /**
     * Creates a new instance with the current default {@link Charset},
     * {@link LineDelimiter#UNIX}, and {@link Integer#MAX_VALUE} as the default value of
     * {@link #getMaxLineLength()}.
     */
    public JjdMinaEncoder() {
        this(Charset.defaultCharset(), LineDelimiter.UNIX);
    }

    /**
     * Creates a new instance with the current default {@link Charset}, the specified
     * <code>delimiter</code>, and {@link Integer#MAX_VALUE} as the default value of
     * {@link #getMaxLineLength()}.
     */
    public JjdMinaEncoder(String delimiterText) {
        this(new LineDelimiter(delimiterText));
    }

    /**
     * Creates a new instance with the current default {@link Charset}, the specified
     * <code>delimiter</code>, and {@link Integer#MAX_VALUE} as the default value of
     * {@link #getMaxLineLength()}.
     */
    public JjdMinaEncoder(LineDelimiter delimiter) {
        this(Charset.defaultCharset(), delimiter);
    }

    /**
     * Creates a new instance with {@link LineDelimiter#UNIX}, the specified <code>encoding</code>,
     * and {@link Integer#MAX_VALUE} as the default value of {@link #getMaxLineLength()}.
     */
    public JjdMinaEncoder(Charset charset) {
        this(charset, LineDelimiter.UNIX);
    }

    /**
     * Creates a new instance with the specified <tt>encoding</tt> and
     * <tt>delimiter</tt>, and {@link Integer#MAX_VALUE} as the default value of
     * {@link #getMaxLineLength()}.
     */
    public JjdMinaEncoder(Charset charset, String delimiterText) {
        this(charset, new LineDelimiter(delimiterText));
    }

    /**
     * Returns the allowed maximum size of the encoded line.
     * If the size of the encoded line exceeds this value, the encoder
     * will throw a {@link IllegalArgumentException}.  The default
     * value is {@link Integer#MAX_VALUE}.
     */
    public int getMaxLineLength() {
        return maxLineLength;
    }

    /**
     * Sets the allowed maximum size of the encoded line.
     * If the size of the encoded line exceeds this value, the encoder
     * will throw a {@link IllegalArgumentException}.  The default
     * value is {@link Integer#MAX_VALUE}.
     */
    public void setMaxLineLength(int maxLineLength) {
        if (maxLineLength <= 0) {
            throw new IllegalArgumentException("maxLineLength: " + maxLineLength);
        }
        this.maxLineLength = maxLineLength;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
        // The frame is written as uid string bytes, type (4), sn (4), body length (4), body,
        // Adler-32 of body (8), type (4). Its size is uid bytes + body + 24.
        MessageBean vo = (MessageBean) message;
        byte[] msg = vo.getMessage();
        // A null message is sent as an empty body, giving length 0 and checksum 1, the Adler-32 of
        // no input.
        if (msg == null) {
            msg = new byte[0];
        }
        // If the uid string encodes to 36 bytes, the initial size of body + 60 is exact.
        // Auto-expand covers longer uids.
        IoBuffer buffer = IoBuffer.allocate(msg.length + SN  + LENGTH + UUID_LENGTH + TYPE + ADLER32 + RESP_CODE).setAutoExpand(true);
        int type = vo.getType();
        writeMsg(vo.getUid().toString(), buffer);
        writeInt(type,buffer);
        writeInt(vo.getSn(),buffer);
        writeMsg(msg, buffer);
        writeInt(type, buffer);

        // This is checked after writing, so the limit covers the uid and all fixed fields. The
        // default of Integer.MAX_VALUE never triggers it.
        if (buffer.position() > maxLineLength) {
            throw new IllegalArgumentException("Line length: " + buffer.position());
        }
        buffer.flip();
        out.write(buffer);
    }

    private void writeMsg(byte[] b,IoBuffer buffer){
        writeInt(b.length,buffer);
        buffer.put(b);
        Adler32 adler = new Adler32();
        // The checksum covers only the body bytes, not the length prefix.
        adler.update(b);
        writeLong(adler.getValue(),buffer);
        Logger2.log(Arrays.toString(b), new Object[0]);
    }

	private void writeMsg(String msg,IoBuffer buffer) {
        // The uid is written without a length prefix, so a reader must know its encoded size.
        byte[] b = msg.getBytes(charset);
        buffer.put(b);
        Logger2.log(Arrays.toString(b), new Object[0]);
	}

    /**
     * Bytes go out big-endian, high byte first: 0x01020304 is written as 01 02 03 04.
     */
    private static void writeInt(int l, IoBuffer buffer) {
        byte b;
        for (int i = 0; i < 4; i++) {
            b = (byte) ((l >> ((4 - i - 1) * Byte.SIZE))
                    & 0xff);
            buffer.put(b);
        }
    }

    /**
     * This uses the same big-endian order over 8 bytes. An Adler-32 value leaves the first four
     * bytes zero.
     */
    private static void writeLong(long l, IoBuffer buffer) {
        for (int i = 0; i < 8; i++) {
            byte b = (byte) ((l >> ((8 - i - 1) * Byte.SIZE))
                    & 0xff);
            buffer.put(b);
        }
    }
}
