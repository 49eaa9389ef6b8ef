// Stand-in for the buihha Mp3Recorder: records from AudioRecord (16 kHz mono 16-bit) into the caller's file, written as WAV since there is no LAME encoder; a second start on the same file appends. While setGetPCMState(true), the raw PCM also goes to the pcm file.
package com.buihha.audiorecorder;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class Mp3Recorder {

    private static final int SAMPLE_RATE = 16000;

    public volatile boolean isRecording = false;
    private volatile boolean getPCM = false;
    private Thread recordThread;

    public void startRecording(String filePath, Context context) throws IOException {
        startRecording(filePath, context, null);
    }

    public void startRecording(String filePath, Context context, String pcmPath) throws IOException {
        if (isRecording) {
            return;
        }
        final RandomAccessFile file = new RandomAccessFile(filePath, "rw");
        if (file.length() < 44) {
            file.setLength(0);
            file.write(new byte[44]);
        }
        file.seek(file.length());
        final FileOutputStream pcm = pcmPath == null ? null : new FileOutputStream(pcmPath, true);
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 2048);
        final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        audioRecord.startRecording();
        isRecording = true;
        recordThread = new Thread() {
            @Override
            public void run() {
                byte[] buffer = new byte[bufferSize];
                long startTime = System.currentTimeMillis();
                long recorded = 0;
                try {
                    try {
                        while (isRecording) {
                            int read = audioRecord.read(buffer, 0, buffer.length);
                            if (read > 0) {
                                // Keeps to real time where AudioRecord hands over data at once (no microphone).
                                recorded += read;
                                long ahead = startTime + recorded * 1000 / (SAMPLE_RATE * 2) - System.currentTimeMillis();
                                if (ahead > 0) {
                                    try {
                                        Thread.sleep(ahead);
                                    } catch (InterruptedException e) {
                                        break;
                                    }
                                }
                                file.write(buffer, 0, read);
                                if (pcm != null && getPCM) {
                                    pcm.write(buffer, 0, read);
                                }
                            }
                        }
                    } finally {
                        audioRecord.stop();
                        audioRecord.release();
                        // Only here does the file get a valid header, sized from everything in it,
                        // earlier takes included, so it can be played only after stopRecording has
                        // joined this thread; the library's LAME encoder writes MP3 frames
                        // instead.
                        writeWavHeader(file);
                        file.close();
                        if (pcm != null) {
                            pcm.close();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        recordThread.start();
    }

    public void stopRecording() throws IOException {
        isRecording = false;
        if (recordThread != null) {
            try {
                recordThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            recordThread = null;
        }
    }

    public boolean getRecordState() {
        return isRecording;
    }

    public void setGetPCMState(boolean getPCM) {
        this.getPCM = getPCM;
    }

    /** Writes the 44-byte WAV header for the data now in the file. */
    private static void writeWavHeader(RandomAccessFile file) throws IOException {
        // Mono 16-bit at 16 kHz takes 32000 bytes a second, so a 3-second take gives a 96044-byte
        // file, a data length of 96000 and a RIFF size of 96036.
        long dataLength = file.length() - 44;
        int byteRate = SAMPLE_RATE * 2;
        file.seek(0);
        file.writeBytes("RIFF");
        file.writeInt(Integer.reverseBytes((int) (dataLength + 36)));
        file.writeBytes("WAVEfmt ");
        file.writeInt(Integer.reverseBytes(16));
        file.writeShort(Short.reverseBytes((short) 1));
        file.writeShort(Short.reverseBytes((short) 1));
        file.writeInt(Integer.reverseBytes(SAMPLE_RATE));
        file.writeInt(Integer.reverseBytes(byteRate));
        file.writeShort(Short.reverseBytes((short) 2));
        file.writeShort(Short.reverseBytes((short) 16));
        file.writeBytes("data");
        file.writeInt(Integer.reverseBytes((int) dataLength));
    }
}
