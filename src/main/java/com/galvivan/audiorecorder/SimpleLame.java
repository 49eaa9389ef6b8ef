package com.galvivan.audiorecorder;

/**
 * The LAME MP3 encoder in the native library mp3lame, which Mp3Recorder loads.
 */
public class SimpleLame {

    /** Starts an encoder for the input rate and channels to the output rate and bit rate (kbps). */
    public static native void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate);

    /** Encodes samples of the left and right buffers; returns the MP3 bytes written, or < 0. */
    public static native int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf);

    /** Writes the encoder's last frames; returns the bytes written, or < 0. */
    public static native int flush(byte[] mp3buf);

    public static native void close();
}
