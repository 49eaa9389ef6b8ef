/*
 * Builds the socket's codec from one charset and hands the same encoder and decoder to every
 * session that asks.
 */
package com.galvivan.protocol.decode;

import java.nio.charset.Charset;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * The codec of the socket: request frames out through JjdMinaEncoder, reply and push frames in
 * through JjdMinaDecoder.
 */
public class JjdMinaFactory implements ProtocolCodecFactory {

	/**
	 * Both are created once in the constructor, so the session argument is ignored and each
	 * max-line-length setter changes the limit for every session at once.
	 */
	private final JjdMinaEncoder encoder;
	private final JjdMinaDecoder decoder;

	public JjdMinaFactory(Charset charset) {
		encoder = new JjdMinaEncoder(charset);
		decoder = new JjdMinaDecoder(charset);
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) {
		return encoder;
	}

	@Override
	public ProtocolDecoder getDecoder(IoSession session) {
		return decoder;
	}

	public void setEncoderMaxLineLength(int maxLineLength) {
		encoder.setMaxLineLength(maxLineLength);
	}

	public void setDecoderMaxLineLength(int maxLineLength) {
		decoder.setMaxLineLength(maxLineLength);
	}
}
