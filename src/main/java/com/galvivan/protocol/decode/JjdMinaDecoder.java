package com.galvivan.protocol.decode;

import com.netease.nim.uikit.common.util.log.LogUtil;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.protocol.util.MessageUtils;

import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.util.logging.Logger;
import java.util.zip.Adler32;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.AttributeKey;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.RecoverableProtocolDecoderException;
import org.apache.mina.filter.codec.textline.LineDelimiter;

/**
 * 解析协议
 *
 */
public class JjdMinaDecoder implements ProtocolDecoder {

    /**
     * The header is 16 bytes (4+4+4+2+2) and the trailer 12 (type 4 + checksum 8), so a frame is
     * body length + 28.
     */
    private static final int TYPE = 4;
    private static final int UPD_FLAGS = 4;
    private static final int SN = 4;
    private static final int RESP_CODE = 2;
    /**长度**/
    private static final int LENGTH = 2;
    private static final int ADLER32 = 8;
    private static Logger logger = Logger.getLogger(JjdMinaDecoder.class.getName());
    /**  The context attribute  */
    private final AttributeKey CONTEXT = new AttributeKey(getClass(), "context");
    private int maxLineLength = 20000;
	private final Charset charset;
	
	/**
	 * Framing comes from the length field. The delimiter is only checked for null.
	 */
	public JjdMinaDecoder(Charset charset, LineDelimiter delimiter) {
        if (charset == null) {
            throw new NullPointerException("charset");
        }

        if (delimiter == null) {
            throw new NullPointerException("delimiter");
        }
        
        this.charset = charset;
    }
	
	/**
     * Creates a new instance with the current default {@link Charset}, <tt>AUTO</tt>
     * {@link LineDelimiter}, and <tt>20000</tt> as the default value of
     * {@link #getMaxLineLength()}.
     */
	public JjdMinaDecoder() {
        this(LineDelimiter.AUTO);
    }
	
	/**
     * Creates a new instance with the current default {@link Charset}, the specified
     * <code>delimiter</code>, and <tt>20000</tt> as the default value of
     * {@link #getMaxLineLength()}.
     */
    public JjdMinaDecoder(String delimiterText) {
        this(new LineDelimiter(delimiterText));
    }
	
	/**
     * Creates a new instance with the current default {@link Charset}, the specified
     * <code>delimiter</code>, and <tt>20000</tt> as the default value of
     * {@link #getMaxLineLength()}.
     */
    public JjdMinaDecoder(LineDelimiter delimiter) {
        this(Charset.defaultCharset(), delimiter);
    }
	
	/**
     * Creates a new instance with <tt>AUTO</tt> {@link LineDelimiter}, the
     * specified <code>encoding</code>, and <tt>20000</tt> as the default value of
     * {@link #getMaxLineLength()}.
     */
    public JjdMinaDecoder(Charset charset) {
        this(charset, LineDelimiter.AUTO);
    }
	
	 /**
     * Creates a new instance with the specified <tt>encoding</tt> and
     * <tt>delimiter</tt>, and <tt>20000</tt> as the default value of
     * {@link #getMaxLineLength()}.
     */
    public JjdMinaDecoder(Charset charset, String delimiterText) {
        this(charset, new LineDelimiter(delimiterText));
    }
 
	
	/**
     * Returns the allowed maximum size of the message to be decoded.
     * If the size of the message to be decoded exceeds this value, the
     * decoder will throw a {@link RecoverableProtocolDecoderException}.  The default
     * value is <tt>20000</tt>.
     */
    public int getMaxLineLength() {
        return maxLineLength;
    }

    /**
     * Sets the allowed maximum size of the message to be decoded.
     * If the size of the message to be decoded exceeds this value, the
     * decoder will throw a {@link RecoverableProtocolDecoderException}.  The default
     * value is <tt>20000</tt>.
     */
    public void setMaxLineLength(int maxLineLength) {
        // The limit bounds both the body length field and the size of the cached frame.
        if (maxLineLength <= 0) {
            throw new IllegalArgumentException("maxLineLength: " + maxLineLength);
        }
        this.maxLineLength = maxLineLength;
    }
    
	//  ProtocolDecoder methods



	@Override
	public void decode(IoSession session, IoBuffer in, ProtocolDecoderOutput out)
			throws RecoverableProtocolDecoderException {
		  // Per-session state lives in a session attribute, so one decoder instance can serve
		  // several sessions.
		  decodeAuto(getContext(session), session, in, out);
	}
	
	
	 /**
     * {@inheritDoc}
     */
	@Override
	public void finishDecode(IoSession session, ProtocolDecoderOutput out) {
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public void dispose(IoSession session) {
		   // Dropping the attribute discards any partly received frame for the session.
		   Context ctx = (Context) session.getAttribute(CONTEXT);

	        if (ctx != null) {
	            // Clear and dispose the CONTEXT attribute
	            session.removeAttribute(CONTEXT);
	        }

	}
	
	private Context getContext(IoSession session) {
        Context ctx;
        ctx = (Context) session.getAttribute(CONTEXT);

        if (ctx == null) {
            ctx = new Context();
            session.setAttribute(CONTEXT, ctx);
        }

        return ctx;
    }
	
    private void decodeAuto(Context ctx, IoSession session, IoBuffer in, ProtocolDecoderOutput out)
            throws RecoverableProtocolDecoderException {
    	// The remote address must be an InetSocketAddress or the cast throws.
    	InetSocketAddress address = (InetSocketAddress) session.getRemoteAddress();

		logger.info(address.getAddress().getHostAddress());

        int oldPos = in.position();
        int oldLimit = in.limit();
        int contactPos;
        int contactLength;
        do {
        	// contactPos counts bytes already cached from earlier calls. oldLimit - oldPos counts
        	// the new ones.
        	contactPos = ctx.getBuffer().position();
            contactLength = ctx.getLength();
            // 读取消息头中的消息内容长度
            if ((contactPos + oldLimit - oldPos) >= (TYPE+UPD_FLAGS+SN+RESP_CODE+LENGTH) && ctx.getMatchCount() == 0) {
                short bodyLength;
                // With at most 14 bytes cached, the whole length field (frame bytes 14-15) is
                // still in the new input, at oldPos + 14 - contactPos. This reads in's backing
                // array, so in must be heap-backed.
                if (contactPos <= 14) {
                	bodyLength = MessageUtils.recoverNetworkBytesOrderShort(in.array(), oldPos + (TYPE+UPD_FLAGS+SN+RESP_CODE) - contactPos);
                	ctx.setMatchCount(bodyLength);
                	contactLength = ctx.getLength();
                }else if(contactPos>14 && contactPos<16){
                	// 长度字段被拆分在缓存内容和新到的字节流之间
                	int con = 0;
                	byte [] lengthBytes = new byte[2];
                	// With 15 bytes cached, byte 14 comes from the cache and byte 15 is the first
                	// new byte.
                	for(int i=0;i<contactPos-(TYPE+UPD_FLAGS+SN+RESP_CODE);i++){
                		lengthBytes[i] = ctx.getBuffer().get(i+(TYPE+UPD_FLAGS+SN+RESP_CODE));
                		con = i;
                	}
                	for (int i = 0; i < 16-contactPos; i++) {
                		  ++con;
								lengthBytes[con] =  in.get(i+oldPos);
					}
                	bodyLength = MessageUtils.recoverNetworkBytesOrderShort(lengthBytes, 0);
                	ctx.setMatchCount(bodyLength);
                	contactLength = ctx.getLength();
                }else{
                	// Reached when 16 or more bytes are cached while matchCount is 0, which is
                	// also how an empty body is recorded. The frame is then taken as 28 bytes.
                	logger.info("消息内容为空");
                	LogUtil.d("DECODE","消息内容为空");
                    bodyLength = 0;
                }
                
                // An invalid length discards the cache and all remaining input before throwing, so
                // decoding restarts with the next bytes received.
                if (bodyLength < 0 || bodyLength > maxLineLength) {
                    ctx.setMatchCount(0x0000);
                    ctx.getBuffer().clear();
                    in.position(oldLimit);
                    throw new RecoverableProtocolDecoderException(
                            "byte is read byte length: " + bodyLength);
                }
            }
            // There is not enough for a full frame yet. Leave the loop so the append below caches
            // the rest.
            if ((contactPos + oldLimit - oldPos) < contactLength) {
            	logger.info("消息长度不够问题");
                LogUtil.d("DECODE","消息长度不够");
				break;
			}
            // if we reach here, we have a whole package
            int readBytes = contactLength-contactPos;
            in.limit(oldPos + readBytes);
            ctx.append(in);
            oldPos = oldPos + readBytes;
            in.position(oldPos);
            in.limit(oldLimit);

            // append sets this when the cache would exceed maxLineLength. reset clears the counter
            // so a later frame can be accepted.
            if (ctx.getOverflowPosition() != 0) {
                int overflowPosition = ctx.getOverflowPosition();
                ctx.reset();
                throw new RecoverableProtocolDecoderException("byte is too long: " + overflowPosition);
            }
            // Errors in one frame are swallowed so the loop goes on. The finally empties the cache
            // so the next frame starts at offset 0.
            try {
                processStream(out, ctx, session);
            } catch (Exception e) {
               e.printStackTrace();
            }finally{
            	//处理一包后则重置 匹配条件和ctx 内容
                ctx.setMatchCount(0x0000);
                ctx.getBuffer().clear();
            }
        } while (oldLimit - oldPos > 0);
        // This caches whatever is left between oldPos and oldLimit, possibly a partial frame.
        ctx.append(in);
    }

	 /**
		 * 处理一个包 
		 * 
		 * @param out
		 * @param ctx
		 */
		private void processStream(ProtocolDecoderOutput out, Context ctx, IoSession session) {
			// The cache holds exactly one frame here, and flip makes its bytes readable from
			// offset 0.
			byte[] buffer = new byte[ctx.getBuffer().position()];
			ctx.getBuffer().flip();
			ctx.getBuffer().get(buffer, 0, buffer.length);
			int type = 0;
			int pos = 0;
			MsgCmdVo vo = new MsgCmdVo();
			try{
				if (buffer.length < (TYPE+UPD_FLAGS+SN+RESP_CODE+LENGTH+TYPE+ADLER32)) {
					// 出现格式不正确的包
	    			logger.info("协议格式错误，长度不符合,小于32位");
	    			LogUtil.d("DECODE", "协议格式错误，长度不符合,小于32位");
	    			return;
				}
				pos = 0;
				vo.setMsgType(MessageUtils.recoverNetworkBytesOrderInt(buffer, pos));
				pos += TYPE;
				vo.setSn(MessageUtils.recoverNetworkBytesOrderInt(buffer, pos));
				pos += SN;
				vo.setUpdFlags(MessageUtils.recoverNetworkBytesOrderInt(buffer, pos));
				pos += UPD_FLAGS;
				vo.setRespCode(MessageUtils.recoverNetworkBytesOrderShort(buffer, pos));
				pos += RESP_CODE;
				vo.setLength(MessageUtils.recoverNetworkBytesOrderShort(buffer, pos));
				pos += LENGTH;
				// The frame must end with the same type value it starts with. A mismatch drops the
				// frame silently.
				type = MessageUtils.recoverNetworkBytesOrderInt(buffer, buffer.length- TYPE);
				// 消息的类型不同
				if (vo.getMsgType() != type)
					return;
				
				// The length field must equal the bytes between the 16-byte header and the 12-byte
				// trailer.
				if (vo.getLength() != buffer.length-(TYPE+UPD_FLAGS+SN+RESP_CODE+LENGTH+TYPE+ADLER32)) {
	    			logger.info("协议解析出来的长度和接收的长度不符合");
	    			LogUtil.d("DECODE", "协议解析出来的长度和接收的长度不符合");
					return;
				}
				
				byte[] msg = new byte[vo.getLength()];
				System.arraycopy(buffer, pos, msg, 0,vo.getLength());
				vo.setMsg(msg);
				// The checksum is the 8 bytes before the final type and covers only the body, not
				// the header.
				vo.setAdler32(MessageUtils.recoverNetworkBytesOrderLong(buffer,buffer.length-8-TYPE));
				Adler32 adler = new Adler32();
				adler.update(buffer, pos, vo.getLength());
				if (vo.getAdler32() != adler.getValue()) {
	    			logger.info("数据验证未通过！");
	    			LogUtil.d("DECODE", "数据验证未通过！");
					return;
				}
				logger.info("接收消息:\n" + vo+"\n");
			}catch (Exception e){
				e.printStackTrace();
				logger.info("解析协议时，出现异常信息");
				LogUtil.d("DECODE", "解析协议时，出现异常信息");
				return;
			}
			// Only frames that pass every check reach the output. All failures return earlier.
			out.write(vo);
		}
    
    
  
    
	/**
	 * The class is non-static so append can read the decoder's current maxLineLength.
	 */
	private class  Context{
		private final IoBuffer buf;
	     // 消息内容长度，0 表示尚未读取
        private int matchCount = 0;
        /** Overflow position */
        private int overflowPosition = 0;

        private Context() {
            //缓存消息内容
            buf = IoBuffer.allocate(80).setAutoExpand(true);
        }

        public IoBuffer getBuffer() {
            return buf;
        }

        public int getOverflowPosition() {
            return overflowPosition;
        }

        public int getMatchCount() {
            return matchCount;
        }

        public void setMatchCount(int matchCount) {
            this.matchCount = matchCount;
        }

        /**
         * This is the full frame size for the current body length; for example, 10 gives 38.
         */
        public int getLength(){
            return matchCount+TYPE+UPD_FLAGS+SN+RESP_CODE+LENGTH+TYPE+ADLER32;
        }
        public void reset() {
            overflowPosition = 0;
            matchCount = 0;
        }

        public void append(IoBuffer in) {
            // Once overflowed, all further input is discarded and counted until reset.
            if (overflowPosition != 0) {
                discard(in);
            }  else if (buf.position() > maxLineLength - in.remaining()) {
                overflowPosition = buf.position();
                buf.clear();
                discard(in);
            }  else {
                getBuffer().put(in);
            }
        }

        private void discard(IoBuffer in) {
            // The count saturates at Integer.MAX_VALUE instead of wrapping negative.
            if (Integer.MAX_VALUE - in.remaining() < overflowPosition) {
                overflowPosition = Integer.MAX_VALUE;
            } else {
                overflowPosition += in.remaining();
            }

            in.position(in.limit());
        }
    }

}
