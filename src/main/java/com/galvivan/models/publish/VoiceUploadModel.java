/*
 * Uploads a recorded voice file and its images over HTTP, then publishes the voice record over the
 * socket connection and reports the outcome to a PublishCallback. uploadVoiceFile hashes the voice
 * and compressed images with MD5 and uploads them in one request keyed by hash.
 * requestSucceedResult maps the returned URLs back through those same hashes, then calls publish.
 * uploadVoiceWithPics starts from an already uploaded voice URL and uploads only images, or
 * publishes at once when there are none. publish picks the hardware or app release from
 * releaseType; failures go through notifyPublishFailed. recognizeVoice separately sends a file to
 * a speech service and returns the text through handler.
 */
package com.galvivan.models.publish;

import Jjd.messagePush.vo.hardware.req.HwReleaseVoiceReq;
import Jjd.messagePush.vo.hardware.resp.HwReleaseVoiceResp;
import Jjd.messagePush.vo.voice.req.AppReleaseVoiceReq;
import Jjd.messagePush.vo.voice.resp.AppReleaseVoiceResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galvivan.application.AppApplication;
import com.galvivan.db.LocalVoiceStore;
import com.galvivan.db.PublishedVoiceDao;
import com.galvivan.bean.ActivityInfo;
import com.galvivan.entity.GroupInfo;
import com.galvivan.library.log.Logger2;
import com.galvivan.models.publish.callback.PublishCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.ApiRequestClient;
import com.galvivan.util.FileUtil;
import com.galvivan.util.HttpError;
import com.galvivan.util.ImageCompressor;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 上传录音文件
 * 
 */
public class VoiceUploadModel implements ApiRequestClient.RequestCallback2 {

	/**
	 * Replies for this path reach requestSucceedResult but match none of its branches, so they
	 * produce no listener callback.
	 */
	private String hashCheckPath = "galvivan/api_web/upload/voice_file_hash_check";// 上传录音文件
																					// hash
																					// 校验

	private ApiRequestClient uploader;

	/**
	 * Read only by the hardware branch of publish, which needs its device serial number.
	 */
	private GroupInfo deviceInfo;
	/**
	 * MD5 of the voice file, and also the key under which the upload reply's data object holds the
	 * voice URL. It is null when only images are uploaded, so requestSucceedResult leaves
	 * uploadedUrl as given.
	 */
	private String fileHash;
	private String voiceName;
	private String voicePath;// 本地上传录音的路径
	private long voiceLength;

	/**
	 * Image hashes in upload order; requestSucceedResult reads the URLs back in this order to
	 * build voicePics.
	 */
	private List<String> fileHashes;
	private List<String> voicePics;
	private String voiceDesc;

	/**
	 * These three are overwritten only when a caller supplies a value, so a value set by one call
	 * stays for the next call unless that call replaces it.
	 */
	private long voiceId = 0;// 录音ID
	private long groupId = 0;// 群组id
	private long activityId = 0;// 活动id
	private String uploadedUrl;
	private int releaseType;// 发表类型, 2=硬件发表, 其他=APP发表
	private PublishCallback listener;

	private Context context;
	/**
	 * Chooses only the code given to publishFail: 1 when true, 2 when false.
	 */
	private boolean retryOnFail;

	public VoiceUploadModel(Context context, PublishCallback listener) {
		voiceDesc = "";
		fileHashes = new ArrayList<String>();
		this.context = context;
		this.listener = listener;
		uploader = new ApiRequestClient(this);
	}

	/**
	 * 检查文件hash值
	 * 
	 * @param filePath
	 */
	public void checkFileHash(String filePath) {
		File file = new File(filePath);
		if (file.exists()) {
			// The MD5 is sent as voice_file_md5; for a missing file nothing is sent.
			String httpFileHash = FileUtil.getFileMd5(file);
			Map<String, String> params = new HashMap<String, String>();
			params.put("voice_file_md5", httpFileHash);
			uploader.postForm(hashCheckPath, params);
		}

	}

	/**
	 * 上传录音文件
	 * 
	 * @param voicePath
	 *            录音文件路径
	 */
	public void uploadVoiceFile(GroupInfo info, ActivityInfo activityInfo, String voicePath, String voiceName,
			int voiceLength, String voiceDesc, ArrayList<String> imagePaths, boolean showProgress, boolean retryOnFail,
			int releaseType) {

		this.releaseType = releaseType;

		if (info != null) {
			groupId = info.getGroupId();
		}
		if (activityInfo != null) {
			activityId = activityInfo.getActivityId();
		}

		this.deviceInfo = info;
		this.voiceName = voiceName;
		this.voiceLength = voiceLength;
		this.voiceDesc = voiceDesc;
		this.retryOnFail = retryOnFail;

		File file = new File(voicePath);
		Logger2.print("录音文件voicePath：" + voicePath);
		// Returns with no callback, so the listener hears nothing when the file is missing.
		if (!file.exists()) {
			Logger2.print("录音文件不存在");
			return;
		}

		this.voicePath = voicePath;

		// The voice hash keys both the files map sent here and the later lookup in the reply's
		// data.
		this.fileHash = FileUtil.getFileMd5(file);
		Map<String, String> files = new HashMap<String, String>();
		files.put(fileHash, voicePath);

		// Becomes the comma list sent as the file parameter, voice hash first; a voice hash a with
		// images b and c gives "a,b,c".
		String fileHashs = this.fileHash;

		fileHashes.clear();

		Map<String, String> picfiles = new HashMap<String, String>();
		if (imagePaths != null && imagePaths.size() > 0) {
			for (int i = 0; i < imagePaths.size(); i++) {
				String imagePath = imagePaths.get(i);

				ImageCompressor bcp = new ImageCompressor();
				// The hash is taken from the compressed copy, so it matches the bytes uploaded. An
				// image whose compressed file does not exist is skipped and gets no URL.
				String path = bcp.compress(imagePath, 100, 800);
				File picfile = new File(path);
				if (picfile.exists()) {
					String httpFileHash = FileUtil.getFileMd5(picfile);
					fileHashs += "," + httpFileHash;
					fileHashes.add(httpFileHash);
					picfiles.put(httpFileHash, path);
				}
			}
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("file", fileHashs);

		if (uploader == null) {
			uploader = new ApiRequestClient(this);
		}

		uploader.uploadFiles("galvivan/api_web/upload/file", voiceName, voiceLength, files, params, picfiles,
				showProgress, retryOnFail);
	}

	/**
	 * Publishes a voice already stored at voiceUrl. A non-zero voiceId is sent with the app
	 * release and, on success, used to update that record in PublishedVoiceDao.
	 */
	public void uploadVoiceWithPics(GroupInfo info, ActivityInfo activityInfo, String voiceUrl, long voiceId,
			String voiceName, int voiceLength, String voiceDesc, ArrayList<String> imagePaths, boolean retryOnFail,
			int releaseType) {
		this.releaseType = releaseType;
		this.voiceId = voiceId;
		if (info != null) {
			groupId = info.getGroupId();
		}
		if (activityInfo != null) {
			activityId = activityInfo.getActivityId();
		}
		this.uploadedUrl = voiceUrl;
		// A null fileHash stops requestSucceedResult from replacing uploadedUrl with a lookup from
		// the reply.
		this.fileHash = null;
		this.deviceInfo = info;
		this.voiceName = voiceName;
		this.voiceLength = voiceLength;
		this.voiceDesc = voiceDesc;
		this.retryOnFail = retryOnFail;

		String fileHashs = null;

		fileHashes.clear();

		Map<String, String> picfiles = new HashMap<String, String>();
		if (imagePaths != null && imagePaths.size() > 0) {
			for (int i = 0; i < imagePaths.size(); i++) {
				String imagePath = imagePaths.get(i);

				ImageCompressor bcp = new ImageCompressor();
				String path = bcp.compress(imagePath, 100, 800);
				File picfile = new File(path);
				if (picfile.exists()) {
					String httpFileHash = FileUtil.getFileMd5(picfile);
					if (imagePaths.size() > 0) {
						// No voice hash leads this list, so the first image hash starts it and
						// later ones are comma-joined. If no compressed file exists, the file
						// parameter is null.
						if (fileHashs != null) {
							fileHashs += "," + httpFileHash;
						} else {
							fileHashs = httpFileHash;
						}
					}
					fileHashes.add(httpFileHash);
					picfiles.put(httpFileHash, path);
				}
			}
			Map<String, String> params = new HashMap<String, String>();
			params.put("file", fileHashs);

			if (uploader == null) {
				uploader = new ApiRequestClient(this);
			}
			uploader.postWithImages("galvivan/api_web/upload/file", params, picfiles);

		} else {
			// With no images, voicePics becomes an empty list and publish runs at once, with no
			// HTTP step.
			voicePics = new ArrayList<String>();
			publish();
		}

	}

	/**
	 * 识别录音文件
	 */
	public void recognizeVoice(String path) {
		if (path != null) {
			final File file = new File(path);
			if (file.exists()) {
				// On a new thread it fetches an access token, then POSTs the raw file bytes as
				// audio/pcm at rate 16000 and takes the first entry of the result array.
				new Thread() {
					public void run() {

						String result = null;
						try {
							URL tokenUrl = new URL(
									"https://openapi.baidu.com/oauth/2.0/token?grant_type=client_credentials&client_id=YOUR_CLIENT_ID&client_secret=YOUR_CLIENT_SECRET");
							HttpURLConnection tokenConn = (HttpURLConnection) tokenUrl.openConnection();
							String tokenJson = readResponse(tokenConn);
							JSONObject tokenObj = new JSONObject(tokenJson);
							String token = tokenObj.getString("access_token");

							URL connectUrl = new URL("http://vop.baidu.com/server_api?cuid=00000000000&token=" + token);
							HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Content-Type", "audio/pcm; rate=16000");

							conn.setDoInput(true);
							conn.setDoOutput(true);

							DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
							byte[] b = readFileBytes(file);
							dos.write(b);
							dos.flush();
							dos.close();

							String json = readResponse(conn);
							JSONObject jsonObj = new JSONObject(json);
							JSONArray arr = jsonObj.getJSONArray("result");
							result = (String) arr.get(0);
						} catch (Exception e) {
							// recognition failed, no result is delivered
						}

						// Only a non-null result is posted, as code 1; any failure above leaves
						// the caller with no callback.
						if (handler != null && result != null) {
							Message message = handler.obtainMessage();
							message.what = 1;
							message.obj = result;
							handler.sendMessage(message);
						}

					};
				}.start();
			}
		}

	}

	/**
	 * Returns an empty string unless the response code is 200; that makes the JSONObject
	 * constructor throw, which recognizeVoice's catch absorbs. Each line is followed by a carriage
	 * return, so the text ends with one.
	 */
	private String readResponse(HttpURLConnection conn) throws IOException {
		String tokenJson = "";
		if (conn != null && conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			InputStream inputStream = conn.getInputStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			StringBuffer result = new StringBuffer();
			while ((line = reader.readLine()) != null) {
				result.append(line);
				result.append('\r');
			}
			reader.close();

			tokenJson = result.toString();
		}

		return tokenJson;
	}

	private byte[] readFileBytes(File file) throws IOException {
		byte[] buffer = null;
		InputStream is = new FileInputStream(file);
		// The array is sized from file.length() cast to int, so the whole file must fit in one
		// int-indexed array.
		buffer = new byte[(int) file.length()];

		int offset = 0;
		int len = 0;
		// Loops because read may return fewer bytes than asked; it stops when the buffer is full
		// or read returns -1.
		while (offset < buffer.length && (len = is.read(buffer, offset, buffer.length - offset)) >= 0) {
			offset += len;
		}

		// A stream that ends before length bytes were read raises IOException instead of returning
		// a partly filled buffer.
		if (offset < buffer.length) {
			is.close();
			throw new IOException("Could not completely read file " + file.getName());
		}

		is.close();
		return buffer;
	}

	@Override
	public void requestSucceedResult(final String path, final String result) {
		Logger2.printf("respond=" + result);
		// Only replies for the upload path are handled, and a null result is dropped with no
		// callback.
		if ("galvivan/api_web/upload/file".equals(path)) {

			if (result != null) {

				try {
					JSONObject json = new JSONObject(result);
					int code = json.getInt("code");
					// A code other than 200 and any JSON exception, including a hash missing from
					// data, both end in notifyPublishFailed.
					if (code == 200) {

						JSONObject data = json.getJSONObject("data");

						if (fileHash != null) {
							uploadedUrl = data.getString(fileHash);
						}

						// URLs are looked up by each image hash, so voicePics keeps the order of
						// the images that survived compression.
						voicePics = new ArrayList<String>();
						if (fileHashes.size() > 0) {
							for (String httpFileHash : fileHashes) {
								String voicePictureUrl = data.getString(httpFileHash);
								voicePics.add(voicePictureUrl);
							}
						}

						publish();
					} else {

						notifyPublishFailed();

					}
				} catch (Exception e) {
					e.printStackTrace();
					notifyPublishFailed();
				}
			}
		}

	}

	/**
	 * 发表录音
	 * 
	 */
	private void publish() {

		Logger2.print("type:" + releaseType);
		// releaseType 2 sends the hardware release with the device serial number; any other value
		// sends the app release with voice, group and activity ids.
		if (releaseType == 2) {
			HwReleaseVoiceReq req = new HwReleaseVoiceReq.Builder().serialNum(deviceInfo.getDevice().getSerialNum())
					.userId(AppApplication.currentUser.getUserId()).voiceName(voiceName).voiceLength(voiceLength).voiceDesc(voiceDesc)
					.voicePath(uploadedUrl).voicePic(voicePics).build();

			SocketManager.getInstance(context).sendRequest(-267259832, req.toByteArray(),
					new OnMinaCallBackInterface() {

						@Override
						public void loading() {

						}

						@Override
						public void success(MsgCmdVo msgCmdVo) {
							try {
								// A reply of another message type is ignored with no callback.
								if (msgCmdVo.getMsgType() == -267259832) {
									HwReleaseVoiceResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(),
											HwReleaseVoiceResp.class);
									if (resp.state.longValue() == 200) {

										long voiceId = resp.result.voiceId;
										String voicePath = resp.result.voicePath;
										List<String> voicePics = resp.result.voicePic;
										long creadteTime = resp.result.createTime;

										listener.publishSucceed();

									} else {

										notifyPublishFailed();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								notifyPublishFailed();
							}
						}

						@Override
						public void failed(int errorCode) {
							notifyPublishFailed();
						}
					});
		} else {
			Logger2.print("上传录音voiceUrl:" + uploadedUrl);

			AppReleaseVoiceReq req = new AppReleaseVoiceReq.Builder().userId(AppApplication.currentUser.getUserId()).voiceName(voiceName)
					.voicePath(uploadedUrl).voiceDesc(voiceDesc).voiceId(voiceId).groupId(groupId)
					.activityId(activityId).voiceLength(voiceLength).voicePic(voicePics).build();

			SocketManager.getInstance(context).sendRequest(-268046301, req.toByteArray(),
					new OnMinaCallBackInterface() {

						@Override
						public void loading() {
						}

						@Override
						public void success(MsgCmdVo msgCmdVo) {
							if (msgCmdVo.getMsgType() == -268046301) {
								try {
									AppReleaseVoiceResp resp = IoHandler.getInstance().wire
											.parseFrom(msgCmdVo.getMsg(), AppReleaseVoiceResp.class);
									if (resp.state.longValue() == 200) {
										// A non-zero voiceId comes from uploadVoiceWithPics; its
										// record's state is updated once the server accepts the
										// release.
										if (voiceId != 0) {
											new PublishedVoiceDao(context).updateState(AppApplication.currentUser.getUserId(), voiceId, 0L, 0L);
										}
										LocalVoiceStore localVoiceStore = new LocalVoiceStore(context);
										// voicePath is set only by uploadVoiceFile; its entry is
										// dropped from LocalVoiceStore once the release succeeds.
										if (localVoiceStore.contains(AppApplication.currentUser.getUserId(), voicePath)) {
											localVoiceStore.remove(AppApplication.currentUser.getUserId(), voicePath);
										}

										listener.publishSucceed();

									} else {
										notifyPublishFailed();
									}

								} catch (Exception e) {
									e.printStackTrace();
									notifyPublishFailed();
								}

							}
						}

						@Override
						public void failed(int errorCode) {
							// The socket failure code is not passed on; the listener only gets the
							// retryOnFail-based code.
							notifyPublishFailed();
							Logger2.print("上传录音失败");
						}
					});
		}
	}

	/**
	 * Every upload and publish failure funnels here, so the code the listener sees depends only on
	 * retryOnFail, not on the cause.
	 */
	private void notifyPublishFailed() {

		if (retryOnFail) {
			listener.publishFail(1);
		} else {
			listener.publishFail(2);
		}

	}

	@Override
	public void requestFailureMessage(final String path, final HttpError e) {
		if ("galvivan/api_web/upload/file".equals(path)) {
			notifyPublishFailed();
		}
	}

	/**
	 * Forwards the uploader's progress value to the listener unchanged.
	 */
	@Override
	public void uploadProgress(String path, int progress) {
		listener.uploadProgress(progress);
	}

	/**
	 * Only code 1, posted by recognizeVoice, is handled; it passes the recognized text to the
	 * listener on handler's thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				listener.baiduIdentifyResult(msg.obj.toString());
				break;

			default:
				break;
			}
		};
	};

}
