/*
 * Runs form posts and multipart uploads of text fields, audio and image files on new background
 * threads, all sharing one Apache HttpClient, and reports each outcome back through an Android
 * Handler to a HttpRequestResultInterface. Each worker fills a RespondResult with a failure code
 * from the network check or from the exception it catches, or with success when the JSON reply
 * carries code 200, and then posts it as a result message. Multipart uploads also post progress
 * messages that carry the same RespondResult object. After the request the upload paths delete
 * compressed or uploaded image files, and they either remove the audio file and its draft record
 * on success or save the audio as a draft on failure. shutdownHttpClient releases the connections
 * and sets freedomShutDown, which hides later failure results until a new client is built.
 */
package com.galvivan.util;

import com.galvivan.protocol.ServerAddress;
import android.os.Handler;
import android.os.Message;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.DraftVoice;
import com.galvivan.db.DraftVoiceDao;
import com.galvivan.db.ReleaseVoiceDao;

import java.io.File;
import java.io.FileInputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * HTTP请求工具类（可开启新线程）
 */
public class HttpRequestUtil {

	/**
	 * Shared by every worker thread this object starts; when it is null a worker builds a new one
	 * before posting, so it is recreated lazily after shutdownHttpClient.
	 */
	private DefaultHttpClient client;
	/**
	 * Receives every callback on the Handler's thread; when it is null, incoming messages are
	 * handled but dropped.
	 */
	private HttpRequestResultInterface resultImpl;
	/**
	 * Message what codes that separate final results from progress updates; the two values must
	 * stay different or the switch in handleMessage would mix them up.
	 */
	private final int HTTP_REQUEST_RESULT = 222222;
	private final int HTTP_UPLOAD_PROGRESS = 333333;
	/**
	 * Set true by shutdownHttpClient and back to false by getHttpClient; while it is true, failure
	 * results are not passed to requestFailureMessage, but successes and progress still are.
	 */
	private boolean freedomShutDown;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * callbacks run on that thread, normally the UI thread; building it on a thread without a
	 * Looper throws.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (resultImpl != null) {
				switch (msg.what) {
				case HTTP_UPLOAD_PROGRESS:
					// Progress messages carry the same RespondResult that the worker keeps
					// updating, so the progress read here is the value it holds when the message
					// is handled, which can be newer than the value at send time.
					RespondResult result = (RespondResult) msg.obj;
					resultImpl.uploadProgress(result.requestUrl, result.progress);
					break;
				case HTTP_REQUEST_RESULT:
					RespondResult respondResult = (RespondResult) msg.obj;
					if (respondResult.requestSucceed) {
						resultImpl.requestSucceedResult(respondResult.requestUrl,
								respondResult.respondStr);
					} else {
						// 主动暂停的请求不返回错误信息
						if (!freedomShutDown) {
							resultImpl.requestFailureMessage(respondResult.requestUrl,
									respondResult.failureCode);
						}
					}
					break;
				default:
					break;
				}
			}
		};
	};

	/**
	 * Builds the client right away, so the first request only needs to create a new one if
	 * shutdownHttpClient ran in between.
	 */
	public HttpRequestUtil(HttpRequestResultInterface httpRequestResultImpl) {
		resultImpl = httpRequestResultImpl;
		client = getHttpClient();
	}

	/**
	 * Callback contract that the Handler drives on its own thread: per request, any number of
	 * uploadProgress calls, then exactly one of requestSucceedResult or requestFailureMessage,
	 * unless the failure is hidden after a shutdown.
	 */
	public interface HttpRequestResultInterface {
		/**
		 * 
		 * @param url
		 *            （请求路径）
		 * @param result
		 *            （需要解析的JSON格式）
		 */
		public void requestSucceedResult(String url, String result);

		/**
		 * 
		 * @param url
		 *            (请求路径)
		 * @param failure
		 *            (服务器返回请求失败情况)
		 */
		public void requestFailureMessage(String url, RequestFailureCode failure);

		/**
		 * 上传进度
		 * 
		 * @param url
		 * @param progress
		 */
		public void uploadProgress(String url, int progress);
	}

	/**
	 * 请求结果Bean
	 */
	class RespondResult {
		/**
		 * Holds the relative webUrl passed in by the caller, not the full address, and is echoed
		 * to every callback so the caller can tell which request answered.
		 */
		String requestUrl;
		/** 是否请求成功 */
		boolean requestSucceed;
		/** 请求服务器返回结果 */
		String respondStr;
		// 错误编码
		RequestFailureCode failureCode;
		// 进度条
		int progress;
	}

	/**
	 * 获取HTTPCLIENT
	 * 
	 * @return
	 */
	private DefaultHttpClient getHttpClient() {
		// Clearing the flag here means that building a new client after a shutdown lets failure
		// callbacks through again.
		freedomShutDown = false;
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		HttpProtocolParams.setUseExpectContinue(params, true);
		HttpConnectionParams.setTcpNoDelay(params, true);
		// A connect that takes longer than 10 seconds raises ConnectTimeoutException, reported as
		// SERVICE_CONNECT_FAILURE; 60 seconds without data on the socket raises
		// SocketTimeoutException, reported as RESPONSE_TIMEOUT.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 60000);
		// Waiting more than 30 seconds for one of the 6 pooled connections raises
		// ConnectionPoolTimeoutException, a subclass of ConnectTimeoutException, so that case is
		// also reported as SERVICE_CONNECT_FAILURE.
		ConnManagerParams.setTimeout(params, 30000);
		ConnManagerParams.setMaxTotalConnections(params, 6);
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		// A thread-safe connection manager is needed because several worker threads can call
		// execute on this one client at the same time.
		ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);
		return new DefaultHttpClient(conMgr, params);
	}

	/**
	 * Returns at once; the outcome arrives only through the callbacks, and the request carries no
	 * file.
	 */
	public void submitHttpRequest_PHP(final String webUrl, final Map<String, Object> params) {
		new Thread() {
			public void run() {
				sendHttpPost_PHP(webUrl, params, null, null, 0, 0);
				super.run();
			};
		}.start();
	}

	/**
	 * The file at filePath is compressed under the two limits and then sent under uploadKeyName;
	 * if the file is missing or compression yields null, the form fields are still posted without
	 * it.
	 */
	public void submitHttpRequest_PHP(final String webUrl, final Map<String, Object> params,
			final String filePath, final String uploadKeyName, final int pdfSizeMax, final int pdfPxMax) {
		new Thread() {
			public void run() {
				sendHttpPost_PHP(webUrl, params, filePath, uploadKeyName, pdfSizeMax, pdfPxMax);
				super.run();
			};
		}.start();
	}

	/**
	 * 上传音频
	 * 
	 * @param webUrl
	 * @param params
	 * @param audioName
	 *            (音频名称)
	 * @param audioKey
	 *            (音频关联的服务器变量名)
	 * @param audioType
	 *            (音频文件类型:mp3、aac)
	 */
	public void uploadAudio_HTTP(final String webUrl, final Map<String, Object> params,
			final String audioPath, final String audioKey, final ArrayList<String> list,
			final String audioType, final String audioName,
			final boolean completeDeleteVoiceSource, final boolean galvivanRecord) {
		// Starts a worker for an audio upload with an explicit MIME type and file name, optional
		// picture paths in list, and the two cleanup flags.
		new Thread() {
			public void run() {
				httpUploadAudio_PHP(webUrl, params, audioPath, audioKey, list, audioType, audioName,
						completeDeleteVoiceSource, galvivanRecord);
				super.run();
			};
		}.start();
	}

	/**
	 * 重新上传音频
	 */
	public void uploadAudio_HTTP(final String webUrl, final Map<String, Object> params,
			final long voiceId, final ArrayList<String> list) {
		// Starts a worker that posts form fields and pictures for an already stored voice, found
		// by voiceId; no audio part is sent.
		new Thread() {
			public void run() {
				httpUploadAudio_PHP(webUrl, params, voiceId, list);
				super.run();
			};
		}.start();
	}

	/**
	 * 上传声音
	 */
	public void uploadVoice(final String webUrl, final String voiceName,
			final int audioLength, final Map<String, String> voiceMap,
			final Map<String, String> params, final Map<String, String> picMap,
			final boolean delete, final boolean galvivanRecord) {
		// Each worker builds its own RespondResult, so concurrent uploads do not share progress or
		// result state.
		new Thread() {
			public void run() {
				RespondResult respondResult = new RespondResult();
				respondResult.requestUrl = webUrl;
				// Without a network the client is never touched and the failure is reported
				// straight away as NETWORK_CONNECT_FAILURE.
				if (BasicUtil.getNetworkState()) {
					if (client == null) {
						client = getHttpClient();
					}
					HttpContext httpContext = new BasicHttpContext();
					// Zero retries, so a failed POST is never resent with the same files; this
					// sets the handler on the shared client, so it applies to every request that
					// client runs.
					client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
					// The full address is the base returned by ServerAddress.httpBase with the
					// caller's relative webUrl appended.
					HttpPost post = new HttpPost(ServerAddress.httpBase("http://upload.app-server.example:8082/jinjidian3.0/") + webUrl);
					post.addHeader("charset", "UTF-8");
					// A one-element array lets the anonymous listener read the total length, which
					// is only known after all parts have been added.
					final long[] uploadSize = new long[1];
					final ArrayList<FileInputStream> openStreams = new ArrayList<>();
					CustomMultipartEntity multipartContent = new CustomMultipartEntity(
							new CustomMultipartEntity.ProgressListener() {
								@Override
								public void transferred(long num) {
									// The float cast avoids integer division: 512000 bytes sent of
									// 1024000 gives 0.5 * 100 = 50, where long division would give
									// 0 until the very end.
									int gress = (int) ((float) num / uploadSize[0] * 100);
									respondResult.progress = gress;
									if (handler != null) {
										Message tempMsg = handler.obtainMessage();
										tempMsg.what = HTTP_UPLOAD_PROGRESS;
										tempMsg.obj = respondResult;
										handler.sendMessage(tempMsg);
									}
								}
							});
					try {
						// In this method params holds Strings, and each one becomes a UTF-8 text
						// part.
						for (String key : params.keySet()) {
							multipartContent.addPart(
									key,
									new StringBody(params.get(key), Charset.forName("UTF-8")));
						}
						// Each voice file is streamed under its map key; the MIME type and the
						// declared file name are fixed whatever the real path is, and each stream
						// is recorded so the finally block can close it.
						for (String key : voiceMap.keySet()) {
							FileInputStream voiceIn = new FileInputStream(voiceMap.get(key));
							openStreams.add(voiceIn);
							multipartContent.addPart(key, new InputStreamKnownSizeBody(
									voiceIn, "audio/mp3", "123.mp3"));
						}
						for (String key : picMap.keySet()) {
							FileInputStream picIn = new FileInputStream(picMap.get(key));
							openStreams.add(picIn);
							multipartContent.addPart(key, new InputStreamKnownSizeBody(
									picIn, "image/pjpeg", "sss.jpg"));
						}
						// Read after the last part is added and before execute, so the listener
						// has its total once bytes start flowing.
						uploadSize[0] = multipartContent.getContentLength();
						post.setEntity(multipartContent);
						HttpResponse httpResponse = client.execute(post, httpContext);
						// Reads the whole reply body as UTF-8 text.
						String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
						if (result != null) {
							try {
								// Success needs the body to parse as JSON with an integer code
								// equal to 200; another code, a missing key or a body that is not
								// JSON all end as OTHER_ERROR.
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								if (code == 200) {
									respondResult.requestSucceed = true;
									respondResult.respondStr = result;
								} else {
									respondResult.requestSucceed = false;
									respondResult.failureCode = RequestFailureCode.OTHER_ERROR;
								}
							} catch (Exception e) {
								respondResult.requestSucceed = false;
								respondResult.failureCode = RequestFailureCode.OTHER_ERROR;
								e.printStackTrace();
							}
						} else {
							respondResult.requestSucceed = false;
							respondResult.failureCode = RequestFailureCode.OTHER_ERROR;
						}
					} catch (ConnectTimeoutException e) {
						respondResult.requestSucceed = false;
						respondResult.failureCode = RequestFailureCode.SERVICE_CONNECT_FAILURE;
					} catch (SocketTimeoutException e) {
						respondResult.requestSucceed = false;
						respondResult.failureCode = RequestFailureCode.RESPONSE_TIMEOUT;
					} catch (SocketException e) {
						respondResult.requestSucceed = false;
						respondResult.failureCode = RequestFailureCode.NETWORK_CONNECT_FAILURE;
					} catch (Exception e) {
						respondResult.requestSucceed = false;
						respondResult.failureCode = RequestFailureCode.OTHER_ERROR;
					} finally {
						// Streams are closed on success and on every exception, before any file
						// below is deleted.
						closeStreams(openStreams);
					}
				} else {
					respondResult.requestSucceed = false;
					respondResult.failureCode = RequestFailureCode.NETWORK_CONNECT_FAILURE;
				}

				// 删除图片文件
				if (picMap != null) {
					for (String key : picMap.keySet()) {
						deletePicFile(picMap.get(key));
					}
				}

				// 如果上传成功 而且允许删除录音文件
				if (respondResult.requestSucceed && delete) {
					DraftVoiceDao draftVoiceDao = new DraftVoiceDao(AppApplication.context);
					for (String key : voiceMap.keySet()) {
						if (draftVoiceDao.hasVoice(AppApplication.consumer.getUserId(),
								voiceMap.get(key))) {
							draftVoiceDao.deleteDraftVoice(AppApplication.consumer.getUserId(),
									voiceMap.get(key));
						}
						if (draftVoiceDao.hasVoice(AppApplication.consumer.getUserId(),
								voiceMap.get(key))) {
							draftVoiceDao.deleteDraftVoice(AppApplication.consumer.getUserId(),
									voiceMap.get(key));
						}
						// 如果录音文件存在，删除该文件
						File deleteFile = new File(voiceMap.get(key));
						if (deleteFile.exists()) {
							deleteFile.delete();
						}
					}
				}

				// 如果上传失败 而且允许保存录音文件
				if (!respondResult.requestSucceed && galvivanRecord) {
					for (String key : voiceMap.keySet()) {
						File file = new File(voiceMap.get(key));
						if (file.exists()) {
							DraftVoiceDao dao = new DraftVoiceDao(AppApplication.context);
							DraftVoice voice = new DraftVoice();
							voice.setVoiceName(voiceName);
							voice.setVoiceLength(audioLength);
							voice.setVoicePath(voiceMap.get(key));
							voice.setVoiceSize((int) file.length());
							voice.setSyncState(0);
							voice.setOwnerId(AppApplication.consumer.getUserId());
							voice.setReleaseTime(System.currentTimeMillis() / 1000);
							dao.insertDraftVoice(voice);
						}
					}
				}
				// The result is posted only after cleanup, so when the callback runs the files are
				// already gone or the drafts already saved.
				if (handler != null) {
					Message message = handler.obtainMessage();
					message.what = HTTP_REQUEST_RESULT;
					message.obj = respondResult;
					handler.sendMessage(message);
				}
			};
		}.start();
	}

	/**
	 * 上传图片
	 */
	public void uploadImage(final String webUrl, final Map<String, String> params,
			final Map<String, String> picMap) {
		// Same flow as uploadVoice but for pictures only; there are no draft records to handle.
		new Thread() {
			public void run() {
				RespondResult respondResult = new RespondResult();
				respondResult.requestUrl = webUrl;
				// When this is false the failure is reported as NETWORK_CONNECT_FAILURE without
				// building or using the client.
				boolean netWorkState = BasicUtil.getNetworkState();
				if (netWorkState) {
					if (client == null) {
						client = getHttpClient();
					}
					HttpContext httpContext = new BasicHttpContext();
					client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
					HttpPost post = new HttpPost(ServerAddress.httpBase("http://upload.app-server.example:8082/jinjidian3.0/") + webUrl);
					post.addHeader("charset", "UTF-8");
					final long[] uploadSize = new long[1];
					final ArrayList<FileInputStream> openStreams = new ArrayList<>();
					CustomMultipartEntity multipartContent = new CustomMultipartEntity(
							new CustomMultipartEntity.ProgressListener() {
								@Override
								public void transferred(long num) {
									// Same percentage as in uploadVoice: sent bytes divided by the
									// length taken once all parts were added.
									int gress = (int) ((float) num / uploadSize[0] * 100);
									respondResult.progress = gress;
									if (handler != null) {
										Message tempMsg = handler.obtainMessage();
										tempMsg.what = HTTP_UPLOAD_PROGRESS;
										tempMsg.obj = respondResult;
										handler.sendMessage(tempMsg);
									}
								}
							});
					try {
						for (String key : params.keySet()) {
							multipartContent.addPart(
									key,
									new StringBody(params.get(key), Charset.forName("UTF-8")));
						}
						for (String key : picMap.keySet()) {
							FileInputStream picIn = new FileInputStream(picMap.get(key));
							openStreams.add(picIn);
							multipartContent.addPart(key, new InputStreamKnownSizeBody(
									picIn, "image/pjpeg", "sss.jpg"));
						}
						// Taken before execute so progress messages have a total to divide by.
						uploadSize[0] = multipartContent.getContentLength();
						post.setEntity(multipartContent);
						HttpResponse httpResponse = client.execute(post, httpContext);
						String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
						if (result != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								if (code == 200) {
									respondResult.requestSucceed = true;
									respondResult.respondStr = result;
									// Source pictures are deleted only on code 200, so after a
									// failure the caller still has the files to try again.
									if (picMap != null) {
										for (String key : picMap.keySet()) {
											deletePicFile(picMap.get(key));
										}
									}
								} else {
									respondResult.requestSucceed = false;
									respondResult.failureCode = RequestFailureCode.OTHER_ERROR;
								}
							} catch (Exception e) {
								respondResult.requestSucceed = false;
								respondResult.failureCode = RequestFailureCode.OTHER_ERROR;
								e.printStackTrace();
							}
						} else {
							respondResult.requestSucceed = false;
							respondResult.failureCode = RequestFailureCode.OTHER_ERROR;
						}
					} catch (ConnectTimeoutException e) {
						respondResult.requestSucceed = false;
						respondResult.failureCode = RequestFailureCode.SERVICE_CONNECT_FAILURE;
					} catch (SocketTimeoutException e) {
						respondResult.requestSucceed = false;
						respondResult.failureCode = RequestFailureCode.RESPONSE_TIMEOUT;
					} catch (SocketException e) {
						respondResult.requestSucceed = false;
						respondResult.failureCode = RequestFailureCode.NETWORK_CONNECT_FAILURE;
					} catch (Exception e) {
						respondResult.requestSucceed = false;
						respondResult.failureCode = RequestFailureCode.OTHER_ERROR;
					} finally {
						// Closes every picture stream whether execute succeeded or threw.
						closeStreams(openStreams);
					}
				} else {
					respondResult.requestSucceed = false;
					respondResult.failureCode = RequestFailureCode.NETWORK_CONNECT_FAILURE;
				}
				if (handler != null) {
					Message message = handler.obtainMessage();
					message.what = HTTP_REQUEST_RESULT;
					message.obj = respondResult;
					handler.sendMessage(message);
				}
			};
		}.start();
	}

	/**
	 * 上传音频
	 * 
	 * @param webUrl
	 * @param audioPath
	 *            (音频文件路径)
	 */
	public void uploadAudio_HTTP(final String webUrl, final HashMap<String, Object> params,
			final String audioPath, final String audioKey,
			final boolean completeDeleteVoiceSource) {
		// Fixes the audio type and file name, passes no pictures and disables draft saving on
		// failure.
		new Thread() {
			public void run() {
				httpUploadAudio_PHP(webUrl, params, audioPath, audioKey, null,
						"audio/mp3", "123.mp3",
						completeDeleteVoiceSource, false);
				super.run();
			};
		}.start();
	}

	/**
	 * PHP服务器Post请求
	 * 
	 * @param webUrl
	 *            (http请求路径)
	 * @param params
	 *            (请求参数)
	 * @param filePath
	 *            (文件路径)
	 * @param pdfKeyName
	 *            (文件相关联服务器上的文件名称)
	 */
	private void sendHttpPost_PHP(final String webUrl, final Map<String, Object> params,
			final String filePath, final String pdfKeyName, final int pdfSizeMax, final int pdfPxMax) {
		// Holds the compressed copy's path so it can be deleted after the result has been posted.
		String rarPdfPath = null;
		boolean netWorkState = BasicUtil.getNetworkState();
		RespondResult respondResult = new RespondResult();
		respondResult.requestUrl = webUrl;
		if (netWorkState) {
			if (client == null) {
				client = getHttpClient();
			}
			HttpContext httpContext = new BasicHttpContext();
			client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
			HttpPost post = new HttpPost(ServerAddress.httpBase("http://api.app-server.example/") + webUrl);
			post.addHeader("charset", "UTF-8");
			// A plain MultipartEntity with no progress listener, so this path sends only the final
			// result message.
			MultipartEntity me = new MultipartEntity();
			ArrayList<FileInputStream> openStreams = new ArrayList<>();
			try {
				for (String key : params.keySet()) {
					// A null value is sent as an empty text part, so the server still receives
					// every key.
					if (params.get(key) == null) {
						me.addPart(key, new StringBody("", Charset.forName("UTF-8")));
					} else {
						me.addPart(
								key,
								new StringBody(params.get(key).toString(), Charset.forName("UTF-8")));
					}
				}
				// The file is optional: it is sent only when the path is non-empty, the file
				// exists and compression gives a path; otherwise the fields are posted alone.
				if (filePath != null && filePath.length() > 0) {
					File uploadFile = new File(filePath);
					if (uploadFile.exists()) {
						CompressPictureUtil compress = new CompressPictureUtil();
						if (compress.compressImage(filePath, pdfSizeMax, pdfPxMax) != null) {
							rarPdfPath = compress.compressImage(filePath, pdfSizeMax, pdfPxMax);
							FileInputStream picIn = new FileInputStream(rarPdfPath);
							openStreams.add(picIn);
							me.addPart(pdfKeyName, new InputStreamKnownSizeBody(picIn, "image/pjpeg", "fengjie.jpg"));
						}
					}
				}
				post.setEntity(me);
				// The retry handler set just above means a failure here is reported at once rather
				// than retried.
				HttpResponse httpResponse = client.execute(post, httpContext);
				String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						// Same rule as the upload paths: only a JSON reply with code 200 counts as
						// success.
						int code = jsonObject.getInt("code");
						if (code == 200) {
							respondResult.requestSucceed = true;
							respondResult.respondStr = result;
						} else {
							respondResult.requestSucceed = false;
							respondResult.failureCode = RequestFailureCode.OTHER_ERROR;
						}
					} catch (Exception e) {
						respondResult.requestSucceed = false;
						respondResult.failureCode = RequestFailureCode.OTHER_ERROR;
						e.printStackTrace();
					}
				} else {
					respondResult.requestSucceed = false;
					respondResult.failureCode = RequestFailureCode.OTHER_ERROR;
				}
			} catch (ConnectTimeoutException e) {
				respondResult.requestSucceed = false;
				respondResult.failureCode = RequestFailureCode.SERVICE_CONNECT_FAILURE;
			} catch (SocketTimeoutException e) {
				respondResult.requestSucceed = false;
				respondResult.failureCode = RequestFailureCode.RESPONSE_TIMEOUT;
			} catch (SocketException e) {
				respondResult.requestSucceed = false;
				respondResult.failureCode = RequestFailureCode.NETWORK_CONNECT_FAILURE;
			} catch (Exception e) {
				respondResult.requestSucceed = false;
				respondResult.failureCode = RequestFailureCode.OTHER_ERROR;
			} finally {
				// Runs before the result is posted, so the compressed copy's stream is closed by
				// the time the file is deleted below.
				closeStreams(openStreams);
			}
		} else {
			respondResult.requestSucceed = false;
			respondResult.failureCode = RequestFailureCode.NETWORK_CONNECT_FAILURE;
		}
		// The result goes out before the compressed copy is removed, so the callback may run while
		// the copy still exists.
		if (handler != null) {
			Message message = handler.obtainMessage();
			message.what = HTTP_REQUEST_RESULT;
			message.obj = respondResult;
			handler.sendMessage(message);
		}
		/** 删除压缩过的文件 */
		if (rarPdfPath != null) {
			this.deletePicFile(rarPdfPath);
		}
	}

	/**
	 * 服务器音频上传
	 * 
	 * @param webUrl
	 *            请求的HTTP链接(从根目录到PHP文件路径)
	 * @param params
	 *            请求参数
	 * @param audioName
	 *            音频源路径
	 * @param audioKey
	 *            音频关联的服务器变量名
	 * @param audioType
	 *            音频类型
	 * @param voiceName
	 *            音频名称
	 * @param completeDeleteVoiceSource
	 *            上传成功之后是否删除音频源
	 * @param galvivanRecord
	 *            上传失败后是否保存到草稿箱
	 */
	private void httpUploadAudio_PHP(final String webUrl, final Map<String, Object> params,
			final String audioName, final String audioKey, final ArrayList<String> picList,
			final String audioType, final String voiceName, boolean completeDeleteVoiceSource,
			boolean galvivanRecord) {
		// 请求结果的Bean
		RespondResult respondResult = new RespondResult();
		// The URL stored here is the relative path, matching what the callback receives.
		respondResult.requestUrl = webUrl;
		/** 已压缩的图片路径 */
		ArrayList<String> rarPicList = null;
		// Without a network the result is set to NETWORK_CONNECT_FAILURE and the cleanup steps
		// below still run.
		if (BasicUtil.getNetworkState()) {
			if (client == null) {
				client = getHttpClient();
			}
			HttpContext httpContext = new BasicHttpContext();
			client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
			HttpPost post = new HttpPost(ServerAddress.httpBase("http://api.app-server.example/") + webUrl);
			post.addHeader("charset", "UTF-8");
			final long[] uploadSize = new long[1];
			final ArrayList<FileInputStream> openStreams = new ArrayList<>();
			// The listener updates this call's own RespondResult and posts it as a progress
			// message each time it is told how many bytes have gone out.
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CustomMultipartEntity.ProgressListener() {
				@Override
				public void transferred(long num) {
					int gress = (int) ((float) num / uploadSize[0] * 100);
					respondResult.progress = gress;
					if (handler != null) {
						Message tempMsg = handler.obtainMessage();
						tempMsg.what = HTTP_UPLOAD_PROGRESS;
						tempMsg.obj = respondResult;
						handler.sendMessage(tempMsg);
					}
				}
			});
			try {
				// Each parameter value is sent through toString, so Integer values such as
				// voice_length reach the server as decimal text.
				for (String key : params.keySet()) {
					multipartContent.addPart(key,
							new StringBody(params.get(key).toString(), Charset.forName("UTF-8")));
				}
				// The audio part is optional; with a null audioName only fields and pictures are
				// posted.
				if (audioName != null) {
					FileInputStream audioIn = new FileInputStream(audioName);
					openStreams.add(audioIn);
					multipartContent.addPart(audioKey, new InputStreamKnownSizeBody(
							audioIn, audioType, voiceName));
				}
				// Each picture is compressed under the limits 100 and 800 and sent as voice_pic0,
				// voice_pic1 and so on, in list order; the compressed paths are kept for deletion
				// afterwards.
				if (picList != null && picList.size() > 0) {
					rarPicList = new ArrayList<>();
					for (int i = 0; i < picList.size(); i++) {
						CompressPictureUtil compress = new CompressPictureUtil();
						String path = compress.compressImage(picList.get(i), 100, 800);
						rarPicList.add(path);
						FileInputStream picIn = new FileInputStream(path);
						openStreams.add(picIn);
						multipartContent.addPart("voice_pic" + i, new InputStreamKnownSizeBody(
								picIn, "image/pjpeg", "sss.jpg"));
					}
				}
				// Taken after the audio and every picture part, so the percentage covers the whole
				// body.
				uploadSize[0] = multipartContent.getContentLength();
				post.setEntity(multipartContent);
				// Blocks this worker thread until the reply arrives or a timeout set in
				// getHttpClient fires.
				HttpResponse httpResponse = client.execute(post, httpContext);
				String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 200) {
							respondResult.requestSucceed = true;
							respondResult.respondStr = result;
						} else {
							respondResult.requestSucceed = false;
							respondResult.failureCode = RequestFailureCode.OTHER_ERROR;
						}
					} catch (Exception e) {
						respondResult.requestSucceed = false;
						respondResult.failureCode = RequestFailureCode.OTHER_ERROR;
						e.printStackTrace();
					}
				} else {
					respondResult.requestSucceed = false;
					respondResult.failureCode = RequestFailureCode.OTHER_ERROR;
				}
			} catch (ConnectTimeoutException e) {
				respondResult.requestSucceed = false;
				respondResult.failureCode = RequestFailureCode.SERVICE_CONNECT_FAILURE;
			} catch (SocketTimeoutException e) {
				respondResult.requestSucceed = false;
				respondResult.failureCode = RequestFailureCode.RESPONSE_TIMEOUT;
			} catch (SocketException e) {
				respondResult.requestSucceed = false;
				respondResult.failureCode = RequestFailureCode.NETWORK_CONNECT_FAILURE;
			} catch (Exception e) {
				respondResult.requestSucceed = false;
				respondResult.failureCode = RequestFailureCode.OTHER_ERROR;
			} finally {
				closeStreams(openStreams);
			}
		} else {
			respondResult.requestSucceed = false;
			respondResult.failureCode = RequestFailureCode.NETWORK_CONNECT_FAILURE;
		}
		// Only the compressed copies are deleted, whatever the outcome; the source pictures in
		// picList are left alone.
		if (rarPicList != null) {
			for (String picPath : rarPicList) {
				deletePicFile(picPath);
			}
		}
		// 上传成功且允许删除原文件时删除
		if (respondResult.requestSucceed && completeDeleteVoiceSource) {
			// The draft record for this path is removed first, so no draft is left pointing at the
			// file deleted just below.
			DraftVoiceDao draftVoiceDao = new DraftVoiceDao(AppApplication.context);
			if (draftVoiceDao.hasVoice(AppApplication.consumer.getUserId(), audioName)) {
				draftVoiceDao.deleteDraftVoice(AppApplication.consumer.getUserId(), audioName);
			}
			File deleteFile = new File(audioName);
			if (deleteFile.exists()) {
				deleteFile.delete();
			}
		}
		// 如果上传失败 而且允许保存录音文件
		if (!respondResult.requestSucceed && galvivanRecord) {
			// A draft is saved only if the audio file still exists, so a failed upload of a
			// missing file leaves nothing behind.
			File file = new File(audioName);
			if (file.exists()) {
				DraftVoiceDao dao = new DraftVoiceDao(AppApplication.context);
				DraftVoice voice = new DraftVoice();
				// Name and length are copied only when both keys are present; voice_length must be
				// boxed as an Integer in params for the cast to work.
				if (params != null && params.get("voice_name") != null && params.get("voice_length") != null) {
					voice.setVoiceName((String) params.get("voice_name"));
					voice.setVoiceLength((Integer) params.get("voice_length"));
				}
				voice.setVoicePath(audioName);
				// The file size in bytes is cut to int for the draft record.
				voice.setVoiceSize((int) file.length());
				voice.setSyncState(0);
				voice.setOwnerId(AppApplication.consumer.getUserId());
				// Release time is stored in whole seconds since the epoch.
				voice.setReleaseTime(System.currentTimeMillis() / 1000);
				dao.insertDraftVoice(voice);
			}
		}
		// Sent last, after cleanup and draft saving, so the callback sees the final state on disk
		// and in the database.
		if (handler != null) {
			Message message = handler.obtainMessage();
			message.what = HTTP_REQUEST_RESULT;
			message.obj = respondResult;
			handler.sendMessage(message);
		}
	}

	/**
	 * 服务器音频上传
	 * 
	 * @param webUrl
	 *            请求的HTTP链接(从根目录到PHP文件路径)
	 * @param params
	 *            请求参数
	 * @param voiceId
	 *            音频编号
	 * @param picList
	 *            图片集合
	 */
	private void httpUploadAudio_PHP(final String webUrl, final Map<String, Object> params,
			final long voiceId, final ArrayList<String> picList) {
		// 请求结果的Bean
		RespondResult respondResult = new RespondResult();
		// Mirrors the other upload worker, except that the stored voice is found by voiceId and no
		// audio file is attached.
		respondResult.requestUrl = webUrl;
		/** 已压缩的图片路径 */
		ArrayList<String> rarPicList = null;
		if (BasicUtil.getNetworkState()) {
			if (client == null) {
				client = getHttpClient();
			}
			HttpContext httpContext = new BasicHttpContext();
			client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
			HttpPost post = new HttpPost(ServerAddress.httpBase("http://api.app-server.example/") + webUrl);
			post.addHeader("charset", "UTF-8");
			final long[] uploadSize = new long[1];
			final ArrayList<FileInputStream> openStreams = new ArrayList<>();
			CustomMultipartEntity multipartContent = new CustomMultipartEntity(
					new CustomMultipartEntity.ProgressListener() {
						@Override
						public void transferred(long num) {
							// For example, 300000 bytes sent of 1200000 gives 0.25 * 100 = 25
							// percent.
							int gress = (int) ((float) num / uploadSize[0] * 100);
							respondResult.progress = gress;
							if (handler != null) {
								Message tempMsg = handler.obtainMessage();
								tempMsg.what = HTTP_UPLOAD_PROGRESS;
								tempMsg.obj = respondResult;
								handler.sendMessage(tempMsg);
							}
						}
					});
			try {
				// Every value goes through toString; voice_name is read again after success to
				// rename the stored voice.
				for (String key : params.keySet()) {
					multipartContent.addPart(key,
							new StringBody(params.get(key).toString(), Charset.forName("UTF-8")));
				}
				// Pictures follow the same voice_pic index naming and compression limits as the
				// first upload path.
				if (picList != null && picList.size() > 0) {
					rarPicList = new ArrayList<>();
					for (int i = 0; i < picList.size(); i++) {
						CompressPictureUtil compress = new CompressPictureUtil();
						String path = compress.compressImage(picList.get(i), 100, 800);
						rarPicList.add(path);
						FileInputStream picIn = new FileInputStream(path);
						openStreams.add(picIn);
						multipartContent.addPart("voice_pic" + i, new InputStreamKnownSizeBody(
								picIn, "image/pjpeg", "sss.jpg"));
					}
				}
				// Must come after all parts are added, since the progress listener divides by it.
				uploadSize[0] = multipartContent.getContentLength();
				post.setEntity(multipartContent);
				HttpResponse httpResponse = client.execute(post, httpContext);
				String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				if (result != null) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 200) {
							respondResult.requestSucceed = true;
							respondResult.respondStr = result;
						} else {
							respondResult.requestSucceed = false;
							respondResult.failureCode = RequestFailureCode.OTHER_ERROR;
						}
					} catch (Exception e) {
						respondResult.requestSucceed = false;
						respondResult.failureCode = RequestFailureCode.OTHER_ERROR;
						e.printStackTrace();
					}
				} else {
					respondResult.requestSucceed = false;
					respondResult.failureCode = RequestFailureCode.OTHER_ERROR;
				}
			} catch (ConnectTimeoutException e) {
				respondResult.requestSucceed = false;
				respondResult.failureCode = RequestFailureCode.SERVICE_CONNECT_FAILURE;
			} catch (SocketTimeoutException e) {
				respondResult.requestSucceed = false;
				respondResult.failureCode = RequestFailureCode.RESPONSE_TIMEOUT;
			} catch (SocketException e) {
				respondResult.requestSucceed = false;
				respondResult.failureCode = RequestFailureCode.NETWORK_CONNECT_FAILURE;
			} catch (Exception e) {
				respondResult.requestSucceed = false;
				respondResult.failureCode = RequestFailureCode.OTHER_ERROR;
			} finally {
				closeStreams(openStreams);
			}
		} else {
			respondResult.requestSucceed = false;
			respondResult.failureCode = RequestFailureCode.NETWORK_CONNECT_FAILURE;
		}
		// Compressed copies are deleted whatever the outcome; the source pictures stay untouched.
		if (rarPicList != null) {
			for (String picPath : rarPicList) {
				deletePicFile(picPath);
			}
		}
		// 重新上传成功，更新数据中的声音名称
		if (respondResult.requestSucceed) {
			// Updates the stored voice only when a row exists for the current user and this
			// voiceId; a failed request leaves the row unchanged.
			ReleaseVoiceDao releaseVoiceDao = new ReleaseVoiceDao(AppApplication.context);
			if (releaseVoiceDao.hasVoice(AppApplication.consumer.getUserId(), voiceId)) {
				String voiceName = releaseVoiceDao.getVoiceName(AppApplication.consumer.getUserId(), voiceId);
				// A synced voice's stored name is its time in seconds, which becomes its release time.
				String[] fileds = { "voiceName", "releaseTime" };
				// Values line up by index with the field names: voiceName takes the voice_name
				// sent in params, and releaseTime takes the name stored before this update.
				String[] beUpdate = { (String) params.get("voice_name"), voiceName };
				releaseVoiceDao.updateVoice(AppApplication.consumer.getUserId(), voiceId, fileds,
						beUpdate);
			}
		}
		// Posted after the database update, so the callback can read the renamed voice.
		if (handler != null) {
			Message message = handler.obtainMessage();
			message.what = HTTP_REQUEST_RESULT;
			message.obj = respondResult;
			handler.sendMessage(message);
		}
	}

	/**
	 * 释放HTTP资源
	 */
	public void shutdownHttpClient() {
		// Shutting down the connection manager can make requests still running on other threads
		// fail; those failures are then hidden by freedomShutDown.
		if (client != null && client.getConnectionManager() != null) {
			client.getConnectionManager().shutdown();
			freedomShutDown = true;
			// With client null, the next worker builds a new client through getHttpClient, which
			// also clears freedomShutDown.
			client = null;
		}
	}

	/** 关闭上传用的文件流 */
	private void closeStreams(ArrayList<FileInputStream> openStreams) {
		// Close errors are ignored so that one bad stream does not stop the rest from being
		// closed.
		for (FileInputStream in : openStreams) {
			try {
				in.close();
			} catch (Exception e) {
			}
		}
	}

	/** 删除指定路径图片 */
	private void deletePicFile(String filePath) {
		// A null path or a missing file is a no-op, and the result of delete is not checked.
		if (filePath != null) {
			File file = new File(filePath);
			if (file != null && file.exists()) {
				file.delete();
			}
		}
	}
}
