/*
 * Records mono 16-bit microphone audio on a background thread, encodes it to MP3 through the
 * native SimpleLame encoder and appends it to a file. The shared mIsRecording flag drives the
 * capture loop: startRecording checks and sets it, and stopRecording clears it. Once the flag is
 * cleared, the loop ends, the encoder is flushed, and the file, recorder and encoder are closed.
 * Each pass also runs a 256-point FFT, broadcasts the peak value every second read and reports
 * progress and errors as Handler messages. The three-argument startRecording can also queue raw
 * PCM samples in inBuf for a writer thread from startGetPcm, which appends them to a second file.
 */
package com.galvivan.audiorecorder;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import com.galvivan.util.lfftpack.RealDoubleFFT;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 保存的mp3声音格式
 */
public class Mp3Recorder {

    /**
     * Message codes sent through mHandler; an error code is sent where the fault is detected, and
     * MSG_REC_STOPPED only after the capture block ends without an exception.
     */
    public static final int MSG_REC_STARTED = 0;
    public static final int MSG_REC_STOPPED = 1;
    public static final int MSG_ERROR_GET_MIN_BUFFERSIZE = 2;
    public static final int MSG_ERROR_CREATE_FILE = 3;
    public static final int MSG_ERROR_REC_START = 4;
    public static final int MSG_ERROR_AUDIO_RECORD = 5;
    public static final int MSG_ERROR_AUDIO_ENCODE = 6;
    public static final int MSG_ERROR_WRITE_FILE = 7;
    public static final int MSG_ERROR_CLOSE_FILE = 8;


    private Intent intent;//用于广播声音的大小
    /**
     * 快速变化FFT
     */
    private double[] toTransform = new double[256];//对声音大小进行快速变化
    private RealDoubleFFT transformer = new RealDoubleFFT(256);


    private static Mp3Recorder instance;
    
    public volatile boolean mIsRecording = false;//是否录制
    private String mp3FilePath;

    static{
    	// Loads the native lame library and creates the singleton when the class is first used.
    	System.loadLibrary("mp3lame");//加载lame动态库
    	instance = new Mp3Recorder();
    }
    
    /**
     * 录音单例
     */
    public static synchronized Mp3Recorder getInstance() {
        if (instance == null)
            instance = new Mp3Recorder();
        return instance;
    }
    
    /**
     * 停止录音
     */
    public void stopRecording() {
        // Only clears the flag; the capture thread sees it at its next loop test, then flushes and
        // closes everything itself.
        mIsRecording = false;
    }

    /**
     * 获得当前状态
     */
    public boolean getRecordState() {
        return mIsRecording;
    }

    /**
     * Stays 0 until the first successful probe; later recordings reuse the rate and buffer size
     * found then.
     */
    private int mSampleRate;
    private int minBufferSize = 0;
    
    private Handler mHandler;
    
    /**
     * Receives the MSG_ codes; every send checks the handler for null, so recording also works
     * without one.
     */
    public void setHandle(Handler mHandler) {
    	this.mHandler = mHandler;
    }
    
    
    /**
     * 输出文件
     */
    public void startRecording(final String path,final Context context) {
    	// A call made while recording is ignored; because the flag is set before the thread
    	// starts, an immediate repeat call also returns here.
    	if (mIsRecording)
    		return;
    	if(path == null)
    		return;
    	mp3FilePath = path;
    	mIsRecording = true;
    	//开始录制
        new Thread() {
        	@Override
        	public void run() {

				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				AudioRecord audioRecord = null;
				// Probes the rates in array order and keeps the first whose AudioRecord reaches
				// STATE_INITIALIZED; if none does, mSampleRate stays 0 and the next call probes
				// again.
				if (mSampleRate == 0) {
					// 采样频率一般共分为22.05KHz、44.1KHz、48KHz三个等级
					int simpleRates[] = { 16000, 8000, 11025, 22050, 44100 };
					for (int rate : simpleRates) {
						// PCM_8BIT: 每个样本要求1个byte的存储空间、PCM_16BIT，
						//每个样本要求2个byte的存储空间
						int bufferSize = AudioRecord.getMinBufferSize(rate,
								AudioFormat.CHANNEL_IN_MONO,
								AudioFormat.ENCODING_PCM_16BIT);
						// The previous attempt did not initialize, so it is released here.
						if (audioRecord != null) {
							audioRecord.release();
						}
						try {
							audioRecord = new AudioRecord(
									// 从MIC采集声音
									MediaRecorder.AudioSource.MIC,
									// 设置每秒采集的音频样本数
									rate,
									// 设置输入音频的声道
									AudioFormat.CHANNEL_IN_MONO,
									// 设置采集音频的格式
									AudioFormat.ENCODING_PCM_16BIT,
									// 设置数据缓冲区的大小
									bufferSize * 2);//乘以2，以防不足
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 判断AudioRecord对象是出于初始化状态，则退出该循环
						if (audioRecord != null
								&& audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
							mSampleRate = rate;
							minBufferSize = bufferSize;
							// getMinBufferSize returns a negative error code for unsupported
							// settings, and this ends the attempt.
							if (minBufferSize < 0) {
								if (mHandler != null) {
									mHandler
											.sendEmptyMessage(MSG_ERROR_GET_MIN_BUFFERSIZE);
								}
								mIsRecording = false;
								return;
							}
							break;
						}
					}
				} else {
					audioRecord = new AudioRecord(
							// 从MIC采集声音
							MediaRecorder.AudioSource.MIC,
							// 设置每秒采集的音频样本数
							mSampleRate,
							// 设置输入音频的声道
							AudioFormat.CHANNEL_IN_MONO,
							// 设置采集音频的格式
							AudioFormat.ENCODING_PCM_16BIT,
							// 设置数据缓冲区的大小
							minBufferSize * 2);
				}

				// Sized for five seconds of 16-bit mono samples; for example, 16000 Hz gives
				// 16000*2*1*5 = 160000 shorts, though each read fills at most 256 of them.
				short[] buffer = new short[mSampleRate * (16 / 8) * 1 * 5];// 缓存区,
				
				// Output space for the encoder is 7200 plus 1.25 bytes per input byte; for 160000
				// shorts that is 7200 + 160000*2*1.25 = 407200 bytes.
				byte[] mp3buffer = new byte[(int) (7200 + (double)buffer.length
								* 2 * 1.25)];

				FileOutputStream output;
				try {
					// Opened in append mode, so a new recording to the same path is added after
					// the existing content.
					output = new FileOutputStream(mp3FilePath, true);
				} catch (FileNotFoundException e1) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(MSG_ERROR_CREATE_FILE);
					}
					if (audioRecord != null) {
						audioRecord.release();
					}
					mIsRecording = false;
					return;
				}

				// The encoder is set up just before the try whose finally calls SimpleLame.close,
				// so every path past here closes it.
				SimpleLame.init(mSampleRate, 1, mSampleRate, 32);
				// mIsRecording was set before this thread started. A stopRecording call made
				// before this point is kept, and the capture loop does not run.
				try {
					try {
						audioRecord.startRecording();//开始录制
					} catch (IllegalStateException e) {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(MSG_ERROR_REC_START);
						}
						// Here the recorder and file are released directly; the outer finally
						// still closes the encoder and clears mIsRecording, and MSG_REC_STOPPED is
						// not sent.
						audioRecord.release();
						try {
							output.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
						return;
					}
					try {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(MSG_REC_STARTED);
						}

						while (mIsRecording) {
							// A negative read result is an AudioRecord error code and ends the
							// loop; zero just retries.
							int bufferReadResult = audioRecord.read(buffer, 0, toTransform.length);
							if (bufferReadResult < 0) {
								if (mHandler != null) {
									mHandler
											.sendEmptyMessage(MSG_ERROR_AUDIO_RECORD);
								}
								break;
							} else if (bufferReadResult == 0) {
								continue;
							}

							//添加声音大小变化
							// 视频界面 -- 声音大小变化
							for (int i = 0; i < bufferReadResult; i++) {
								// When PCM capture is on and a thread started by startGetPcm holds
								// the PCM stream, each sample is queued as two little-endian bytes
								// for that thread. The lock is shared with that thread.
								if(stopGetPCMControl && outputPCM != null){
									synchronized(inBuf){
										inBuf.add(getBytes(buffer[i]));
									}
								}
								// Scales each sample to roughly -1.0..1.0; for example, 16384
								// becomes about 0.5.
								toTransform[i] = (double) buffer[i] / 0x7fff;
							}
							transformer.ft(toTransform);//开始频率变化
							double max = 0;
							// space counts reads with data; the broadcast fires when the count is
							// even and then resets it, so it goes out every second read. max
							// starts at 0, so all-negative coefficients broadcast 0.
							space++;
							for (int i = 0; i < toTransform.length; i++) {
								if(max<toTransform[i])
									max = toTransform[i];
							}
							if(space%2==0){
								intent = new Intent("com.click.audio.por");
								intent.putExtra("maxpor", max);//广播当前声音的最大值
								context.sendBroadcast(intent);
								space = 0;
							}
							
							// encodedSize is the count of MP3 bytes produced; when it is zero,
							// nothing is written for this pass.
							int encodedSize = SimpleLame.encode(buffer, buffer,
									bufferReadResult, mp3buffer);
							if (encodedSize < 0) {
								if (mHandler != null) {
									mHandler
											.sendEmptyMessage(MSG_ERROR_AUDIO_ENCODE);
								}
								break;
							} else if (encodedSize == 0) {
								continue;
							}
							try {
								output.write(mp3buffer, 0, encodedSize);
							} catch (IOException e) {
								if (mHandler != null) {
									mHandler.sendEmptyMessage(MSG_ERROR_WRITE_FILE);
								}
								break;
							}

						}

						// After the loop, flush emits what the encoder still holds, so the file
						// ends with the last frames.
						int flushResult = SimpleLame.flush(mp3buffer);
						if (flushResult < 0) {
							if (mHandler != null) {
								mHandler.sendEmptyMessage(MSG_ERROR_AUDIO_ENCODE);
							}
						}
						if (flushResult != 0) {
							try {
								output.write(mp3buffer, 0, flushResult);
							} catch (IOException e) {
								if (mHandler != null) {
									mHandler.sendEmptyMessage(MSG_ERROR_WRITE_FILE);
								}
							}
						}
						try {
							output.close();
						} catch (IOException e) {
							if (mHandler != null) {
								mHandler.sendEmptyMessage(MSG_ERROR_CLOSE_FILE);
							}
						}
					} catch (Exception e) {
						// 录制过程出错时不发送停止消息
						return;
					} finally {
						// Runs on every exit from the capture block, including the error return,
						// so the microphone is released on those paths too.
						audioRecord.stop();
						audioRecord.release();
					}

				} finally {
					SimpleLame.close();
					// Clearing the flag here lets a later startRecording call begin, even after a
					// failed one.
					mIsRecording = false;
				}
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_REC_STOPPED);
				}
        	}
        }.start();
    }
    
    
    
    
    /**
     * Shared across recordings; both capture loops reset it to 0 when they broadcast.
     */
    private int space = 0;
    
    
    
    /**
     * Queue of 2-byte samples, filled by the capture thread and drained by the PCM writer thread;
     * every access holds its lock.
     */
    private ArrayList<byte[]> inBuf = new ArrayList<byte[]>();
    /**
     * stopGetPCMControl turns sample queuing on in the capture loop; wirtePcmData keeps the writer
     * thread's loop running.
     */
    private boolean stopGetPCMControl;
    private boolean wirtePcmData;
    
    
    /**
     * Sets both flags together: true arms PCM capture for the next three-argument startRecording,
     * while false ends queuing and lets a running writer drain and close.
     */
    public void setGetPCMState(boolean isStop){
    	stopGetPCMControl = isStop;
    	wirtePcmData = isStop;
    }
    private FileOutputStream outputPCM;
    
    public void startRecording(final String path,final Context context,String pcmPath) {
    	if (mIsRecording)
    		return;
    	if(path == null)
    		return;
    	mp3FilePath = path;
    	
    	// The writer thread starts before the capture thread, so it is already polling inBuf when
    	// the first samples arrive.
    	if(stopGetPCMControl){
    		wirtePcmData = true;
    		startGetPcm(pcmPath);
    	}
    	//开始录制
        new Thread() {
        	@Override
        	public void run() {

				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
				AudioRecord audioRecord = null;
				if (mSampleRate == 0) {
					// 采样频率一般共分为22.05KHz、44.1KHz、48KHz三个等级
					int simpleRates[] = { 16000, 8000, 11025, 22050, 44100 };
					for (int rate : simpleRates) {
						// PCM_8BIT: 每个样本要求1个byte的存储空间、PCM_16BIT，
						//每个样本要求2个byte的存储空间
						int bufferSize = AudioRecord.getMinBufferSize(rate,
								AudioFormat.CHANNEL_IN_MONO,
								AudioFormat.ENCODING_PCM_16BIT);
						try {
							audioRecord = new AudioRecord(
									// 从MIC采集声音
									MediaRecorder.AudioSource.MIC,
									// 设置每秒采集的音频样本数
									rate,
									// 设置输入音频的声道
									AudioFormat.CHANNEL_IN_MONO,
									// 设置采集音频的格式
									AudioFormat.ENCODING_PCM_16BIT,
									// 设置数据缓冲区的大小
									bufferSize * 2);//乘以2，以防不足
						} catch (Exception e) {
							e.printStackTrace();
						}
						// 判断AudioRecord对象是否出于初始化状态,是则退出该循环
						if(audioRecord == null){
							continue;
						}

						if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
							mSampleRate = rate;
							minBufferSize = bufferSize;
							if (minBufferSize < 0) {
								if (mHandler != null) {
									mHandler
											.sendEmptyMessage(MSG_ERROR_GET_MIN_BUFFERSIZE);
								}
								return;
							}
							break;
						}
					}
				} else {
					audioRecord = new AudioRecord(
							// 从MIC采集声音
							MediaRecorder.AudioSource.MIC,
							// 设置每秒采集的音频样本数
							mSampleRate,
							// 设置输入音频的声道
							AudioFormat.CHANNEL_IN_MONO,
							// 设置采集音频的格式
							AudioFormat.ENCODING_PCM_16BIT,
							// 设置数据缓冲区的大小
							minBufferSize * 2);
				}

				short[] buffer = new short[mSampleRate * (16 / 8) * 1 * 5];// 缓存区,
				
				byte[] mp3buffer = new byte[(int) (7200 + (double)buffer.length
								* 2 * 1.25)];

				FileOutputStream output;
				try {
					output = new FileOutputStream(mp3FilePath, true);
				} catch (FileNotFoundException e1) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(MSG_ERROR_CREATE_FILE);
					}
					return;
				}

				SimpleLame.init(mSampleRate, 1, mSampleRate, 32);
				// In this version the flag is set on the capture thread, after the rate probe and
				// the file open; a return before this point leaves it unchanged.
				mIsRecording = true;
				try {
					try {
						audioRecord.startRecording();//开始录制
					} catch (IllegalStateException e) {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(MSG_ERROR_REC_START);
						}
						return;
					}
					try {
						if (mHandler != null) {
							mHandler.sendEmptyMessage(MSG_REC_STARTED);
						}

						while (mIsRecording) {
							int bufferReadResult = audioRecord.read(buffer, 0, toTransform.length);
							if (bufferReadResult < 0) {
								if (mHandler != null) {
									mHandler
											.sendEmptyMessage(MSG_ERROR_AUDIO_RECORD);
								}
								break;
							} else if (bufferReadResult == 0) {
								continue;
							}

							//添加声音大小变化
							// 视频界面 -- 声音大小变化
							for (int i = 0; i < bufferReadResult; i++) {
								// Queuing depends only on stopGetPCMControl, which this recording
								// clears when the loop ends.
								if(stopGetPCMControl){
									synchronized(inBuf){
										inBuf.add(getBytes(buffer[i]));
									}
								}
								toTransform[i] = (double) buffer[i] / 0x7fff;
							}
							transformer.ft(toTransform);//开始频率变化
							double max = 0;
							space++;
							for (int i = 0; i < toTransform.length; i++) {
								if(max<toTransform[i])
									max = toTransform[i];
							}
							if(space%2==0){
								intent = new Intent("com.click.audio.por");
								intent.putExtra("maxpor", max);//广播当前声音的最大值
								context.sendBroadcast(intent);
								space = 0;
							}
							
							int encodedSize = SimpleLame.encode(buffer, buffer,
									bufferReadResult, mp3buffer);
							if (encodedSize < 0) {
								if (mHandler != null) {
									mHandler
											.sendEmptyMessage(MSG_ERROR_AUDIO_ENCODE);
								}
								break;
							} else if (encodedSize == 0) {
								continue;
							}
							try {
								output.write(mp3buffer, 0, encodedSize);
							} catch (IOException e) {
								if (mHandler != null) {
									mHandler.sendEmptyMessage(MSG_ERROR_WRITE_FILE);
								}
								break;
							}

						}
						// Clearing both flags stops queuing and ends the writer's loop; the writer
						// then writes what is left in inBuf and closes the PCM file.
						wirtePcmData = false;
						stopGetPCMControl = false;
						int flushResult = SimpleLame.flush(mp3buffer);
						if (flushResult < 0) {
							if (mHandler != null) {
								mHandler.sendEmptyMessage(MSG_ERROR_AUDIO_ENCODE);
							}
						}
						if (flushResult != 0) {
							try {
								output.write(mp3buffer, 0, flushResult);
							} catch (IOException e) {
								if (mHandler != null) {
									mHandler.sendEmptyMessage(MSG_ERROR_WRITE_FILE);
								}
							}
						}
						try {
							output.close();
						} catch (IOException e) {
							if (mHandler != null) {
								mHandler.sendEmptyMessage(MSG_ERROR_CLOSE_FILE);
							}
						}
					} catch (Exception e) {
						// 录制过程出错时不发送停止消息
						return;
					} finally {
						// Cleared again here so the error-return path also stops queuing.
						stopGetPCMControl = false;
						audioRecord.stop();
						audioRecord.release();
					}

				} finally {
					SimpleLame.close();
					mIsRecording = false;
				}
				if (mHandler != null) {
					mHandler.sendEmptyMessage(MSG_REC_STOPPED);
				}
        	}
        }.start();
    }
    
    
    /**
     * Splits a sample into two bytes, low byte first; for example, 0x1234 gives {0x34, 0x12}. The
     * arithmetic shift keeps the sign, so -2 gives {0xFE, 0xFF}.
     */
    private byte[] getBytes(short s) {
        byte[] buf = new byte[2];
        for (int i = 0; i < buf.length; i++) {
            buf[i] = (byte) (s & 0x00ff);
            s >>= 8;
        }
        return buf;
    }
    
    
    /**
     * Opens the PCM file in append mode only if no stream is open yet; if opening fails, no writer
     * thread starts.
     */
    private void startGetPcm(String pcmPath){
    	try {
    		if(outputPCM==null)
    			outputPCM = new FileOutputStream(pcmPath, true);
		} catch (IOException e1) {
			return;
		}
    	new Thread(){
    		@Override
    		public void run() {
    			// Each pass swaps the queued samples out under the lock and writes them after
    			// releasing it, so file writes do not hold up the capture thread's add; an empty
    			// queue goes straight back to testing wirtePcmData.
    			while (wirtePcmData) {
    				ArrayList<byte[]> buf = new ArrayList<byte[]>();
    				synchronized(inBuf){
    					if(inBuf.size()==0)
    						continue;
    					buf = (ArrayList<byte[]>) inBuf.clone();
    					inBuf.clear();
    				}
    				writePcm(buf);
    			}
    			// Samples still queued when the loop ends are written before the stream closes.
    			synchronized(inBuf){
    				writePcm(inBuf);
    				inBuf.clear();
    			}
    			try {
    				if(outputPCM!=null){
    					outputPCM.close();
    					// Nulling the stream lets the next startGetPcm open a new one.
    					outputPCM = null;
    				}
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    			super.run();
    		}
    	}.start();
    }
    
    /**
     * Writes the queued samples to the PCM stream, stopping early if the stream is gone.
     */
    private void writePcm(ArrayList<byte[]> samples) {
    	for(int i=0;i<samples.size();i++){
    		if(outputPCM==null)
    			break;
    		try {
    			outputPCM.write(samples.get(i));
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    }
}
