/*
 * Sends a one-to-one message over the socket and stores it locally once the server accepts it.
 * Text and JSON-described messages go straight to sendTextMessage. A voice message (type 1) first
 * uploads its audio file through ApiRequestClient; the upload's success callback swaps the content
 * for the server's file key and then calls sendVoiceMessage. On a 200 reply, both send paths copy
 * the server's id and send time onto the message and save it on a background thread, which then
 * posts code 101 so the view hears of it. resendMessage takes a separate path through the
 * discussion or message store and reports to a count callback through code 201.
 */
package com.galvivan.models.privateletter;

import Jjd.messagePush.vo.user.req.SendPrivateMsgReq;
import Jjd.messagePush.vo.user.resp.SendPrivateMsgResp;

import android.os.Handler;
import android.os.Message;

import com.galvivan.application.AppApplication;
import com.galvivan.bean.PrivateMessage;
import com.galvivan.db.ConversationDao;
import com.galvivan.db.DiscussStore;
import com.galvivan.db.MessageStore;
import com.galvivan.library.log.Logger2;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.ApiRequestClient;
import com.galvivan.util.FileUtil;
import com.galvivan.util.HttpError;
import com.galvivan.util.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends one private letter at a time. Each send replaces the `message` field, and the save task,
 * the voice upload callbacks and the voice send result read that field rather than a copy. The
 * text send result keeps the message it was sent with.
 */
public class PrivateLetterSender implements ApiRequestClient.RequestCallback2 {
	// 101/102: result of sending a message, 201/202: result of resending one
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Handler() binds to the looper of the thread that built this sender, so these cases
			// run there even when posted from the save thread. Case 201 turns the id back from
			// text: id 42 becomes "42", then 42L, then 42 as an int.
			switch (msg.what) {
			case 101:
				PrivateMessage ome = (PrivateMessage) msg.obj;
				view.onMessageAdded(ome);
				break;
			case 102:
				// Case 102 shows its own fixed text; the text that requestSucceedResult puts in
				// msg.obj is not read.
				view.onError("发送失败,请重新发送");
				break;
			case 201:
				long mId = Long.parseLong(msg.obj.toString());
				callback.success((int) mId);
				break;
			case 202:
				callback.failed(msg.obj.toString());
				break;
			default:
				break;
			}
		}
	};

	PrivateMessage message = null;

	private PrivateLetterSendCallback view= null;
	private PrivateLetterCountCallback callback;

	/**
	 * Upload results come back to this object through requestSucceedResult and
	 * requestFailureMessage, which ignore the service tag and act on the current message field.
	 */
	private ApiRequestClient uploader = new ApiRequestClient(this);
	/**
	 * File key set by uploadVoice. It names the upload, its file entry and the "file" parameter,
	 * and requestSucceedResult looks it up in the reply's data object.
	 */
	private String resultKey;
	private DiscussStore voiceService;
	private MessageStore messageStore;

	public PrivateLetterSender() {
		messageStore=MessageStore.getInstance();
		voiceService = DiscussStore.getInstance(AppApplication.appContext);
	}

	@Override
	public void uploadProgress(String serviceTag, int progress) {
	}

	/**
	 * audioLength is in milliseconds and is cut to whole seconds by integer division, so 2500
	 * becomes 2. The view is reset before either path starts. For type 1, the text argument stays
	 * as content only until the upload reply replaces it with the file key; every other type is
	 * sent at once with the text as payload.
	 */
	public void send(String message, String path, long toUserId, long audioLength, int msgType, PrivateLetterSendCallback view) {
		this.view=view;
		this.message = new PrivateMessage();
		this.message.setFromUserId(AppApplication.currentUser.getUserId());
		this.message.setOwnerUserId(AppApplication.currentUser.getUserId());
		this.message.setToUserId(toUserId);
		this.message.setMsgType(msgType);
		this.message.setContent(message);
		this.message.setDuration(audioLength / 1000);
		
		long time = TimeUtil.currentTime();
		this.message.setSendTime(time);

		view.onReset();
		if (msgType == 1) {
			uploadVoice(path, audioLength);
		} else {
			sendTextMessage(message, toUserId, msgType, view);
		}
	}

	/**
	 * The JSON must hold voice_id, voice_name and voice_pic, and voice_path unless msgType is 4.
	 * On a JSONException nothing is sent and the view gets onError. The full JSON is kept as
	 * content, but the socket payload is the send time as text.
	 */
	public void sendFromJson(String json, long toUserId, int msgType, PrivateLetterSendCallback view) {
		this.view=view;
		try {
			JSONObject object = new JSONObject(json);
			this.message = new PrivateMessage();
			this.message.setVoiceId(object.getLong("voice_id"));
			if (msgType != 4) {
				this.message.setVoicePath(object.getString("voice_path"));
			}
			this.message.setVoiceName(object.getString("voice_name"));
			this.message.setVoicePic(object.getString("voice_pic"));

			this.message.setFromUserId(AppApplication.currentUser.getUserId());
			this.message.setOwnerUserId(AppApplication.currentUser.getUserId());
			this.message.setToUserId(toUserId);
			this.message.setMsgType(msgType);
			this.message.setContent(json);

			long time = TimeUtil.currentTime();
			this.message.setSendTime(time);

			sendTextMessage(this.message.getSendTime() + "", toUserId, msgType, view);
		} catch (JSONException e) {
			e.printStackTrace();
			view.onError("发送失败");
		}
	}

	/**
	 * The count callback replaces any earlier one and is told the id right after the store call
	 * returns, without waiting for a server reply. A positive discussion id routes through the
	 * discussion store. Otherwise the partner is whichever side is not the current user: with
	 * current user 7, a letter from 7 to 9 and a letter from 9 to 7 both resolve to 9, and that
	 * conversation is refreshed.
	 */
	public void resendMessage(PrivateMessage message, PrivateLetterCountCallback callback) {
		this.callback=callback;
		if (message.getDiscussId()>0) {
			voiceService.resendMessage(Long.toString(message.getId()),Long.toString(message.getDiscussId()), Long.toString(message.getDiscussOwnerId()));
		} else {
			long mUid;
			if (message.getFromUserId() == AppApplication.currentUser.getUserId()) {
				mUid = message.getToUserId();
			} else {
				mUid = message.getFromUserId();
			}
			
			messageStore.resendMessage(message.getId(), mUid, AppApplication.currentUser.getUserId());
			ConversationDao.getInstance().refreshConversation(mUid);
		}

		Message msg = new Message();
		msg.what = 201;
		msg.obj = message.getId();
		handler.sendMessage(msg);
	}

	/**
	 * The request carries the duration of the current message field; sendFromJson sets none. Only
	 * a reply whose command code matches the request code is handled, and a parse error there is
	 * printed without telling the view.
	 */
	private void sendTextMessage(final String message, long toUserId, final int type, final PrivateLetterSendCallback view) {
		SendPrivateMsgReq req = new SendPrivateMsgReq.Builder()
				.fromUserId(AppApplication.currentUser.getUserId())
				.toUserId(toUserId)
				.msgType((long) type)
				.msgContent(message)
				.msgLength(this.message.getDuration())
				.build();
		final PrivateMessage sent = this.message;
		
		SocketManager.getInstance(AppApplication.appContext).sendRequest(-268111835, req.toByteArray(), new OnMinaCallBackInterface() {

			@Override
			public void loading() {

			}

			@Override
			public void success(MsgCmdVo vo) {
				if (vo.getMsgType() == -268111835) {

					try {
						handleSendResult(vo.getMsg(), sent);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void failed(int statusCode) {
				if (view != null) {
					view.onError("发送失败");
				}
			}

		});
	}

	/**
	 * Only state 200 copies the server id and send time onto the message, marks it sent and
	 * unread, and saves it; any other state is only logged.
	 */
	private void handleSendResult(byte[] msg, PrivateMessage message) throws IOException {
		SendPrivateMsgResp sendPrivateMsgResp = IoHandler.getInstance().wire.parseFrom(msg, SendPrivateMsgResp.class);
		if (200 == sendPrivateMsgResp.state) {
			long sendTime = sendPrivateMsgResp.sendTime;
			long msgId = sendPrivateMsgResp.msgId;

			message.setMsgId(msgId);
			message.setSendTime(sendTime);
			message.setCreateTime(sendTime);
			message.setSendState(1);
			message.setReadState(0);

			new Thread(saveTaskFor(message)).start();
		}
		Logger2.debug("发送私信成功：" + sendPrivateMsgResp, new Object[0]);
	}

	/**
	 * Saves the conversation before the message, both on the new thread, then posts code 101 so
	 * the view receives the saved message on the handler's thread.
	 */
	private Runnable saveTaskFor(final PrivateMessage sent) {
		return new Runnable() {
			@Override
			public void run() {
				List<PrivateMessage> sendData = new ArrayList<PrivateMessage>();
				sendData.add(sent);
				ConversationDao.getInstance().saveConversations(sendData);
				messageStore.saveMessages(sendData);
				Message mss = new Message();
				mss.what = 101;
				mss.obj = sent;
				handler.sendMessage(mss);
			}
		};
	}

	private void uploadVoice(String path, long audioLength) {
		// A missing file starts no upload, so nothing is sent and the view gets no call after
		// onReset.
		File file = new File(path);
		if (file.exists()) {
			resultKey = FileUtil.getFileKey(file);
			// upload length in seconds, between 1 and 60
			int length = (int) (audioLength / 1000 < 1 ? 1 : audioLength / 1000);
			// Example: 400 ms gives 0, raised to 1; 75000 ms gives 75, capped to 60.
			if (length > 60) {
				length = 60;
			}
			Map<String, String> files = new HashMap<String, String>();
			files.put(resultKey, path);
			String service = resultKey;
			Map<String, String> parms = new HashMap<String, String>();
			parms.put("file", service);
			HashMap<String, String> headers = new HashMap<String, String>();
			uploader.upload("galvivan/api_web/upload/file", resultKey, length, files, parms, headers, false, true);
		}
	}

	/**
	 * Runs from requestSucceedResult once content holds the uploaded file key, so the payload is
	 * that key and the type is always 1.
	 */
	private void sendVoiceMessage() {
		SendPrivateMsgReq req = new SendPrivateMsgReq.Builder()
				.fromUserId(message.getFromUserId())
				.toUserId(message.getToUserId())
				.msgType((long) 1)
				.msgContent(message.getContent())
				.msgLength(message.getDuration())
				.build();
		final PrivateMessage sent = message;
		
		SocketManager.getInstance(AppApplication.appContext).sendRequest(-268111835, req.toByteArray(), new OnMinaCallBackInterface() {

			@Override
			public void loading() {
				view.onReset();
			}

			@Override
			public void success(MsgCmdVo vo) {

				try {
					SendPrivateMsgResp sendPrivateMsgResp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(), SendPrivateMsgResp.class);

					// A state other than 200 ends here with no call to the view; a parse error
					// below reports an empty text.
					if (sendPrivateMsgResp.state == 200) {

						Logger2.debug("发送语音消息成功：" + sendPrivateMsgResp.toString(), new Object[0]);

						sent.setMsgId(sendPrivateMsgResp.msgId);
						sent.setSendTime(sendPrivateMsgResp.sendTime);
						sent.setCreateTime(sendPrivateMsgResp.sendTime);
						sent.setSendState(1);
						sent.setReadState(0);

						new Thread(saveTaskFor(sent)).start();
					}
				} catch (IOException e1) {
					e1.printStackTrace();
					view.onError("");
				}
			}

			@Override
			public void failed(int statusCode) {
				view.onError("发送失败");
			}

		});
	}

	@Override
	public void requestSucceedResult(String serviceTag, String result) {
		// Any exception, including a missing code, data or resultKey entry, falls to the catch and
		// posts code 102.
		Message msg = new Message();
		try {
			JSONObject object = new JSONObject(result);
			int code = object.getInt("code");

			if (code == 200) {
				JSONObject jsonObject = object.getJSONObject("data");
				String key = jsonObject.getString(resultKey);
				message.setContent(key);
				sendVoiceMessage();
			} else {
				JSONObject jsonObject = object.getJSONObject("error");
				view.onError(jsonObject.getString("msg"));
			}
		} catch (Exception e) {
			msg.what = 102;
			msg.obj = "json解析错误";
			handler.sendMessage(msg);
		}
	}

	@Override
	public void requestFailureMessage(String serviceTag, HttpError code) {
		// A connection failure gets the network text, every other HttpError gets the generic
		// failure text, and the code is logged either way.
		if (HttpError.NETWORK_CONNECT_FAILURE == code) {
			view.onError("网络异常");
		} else {
			view.onError("发送失败");
		}
		Logger2.error("语音发送失败:RequestFailureCode==" + code);
	}

	public void updateProgress(long l, long totalLength, long id) {
		messageStore.updateProgress(l, totalLength, id);
	}
}
