/*
 * Prepares an audio upload: hashes the recorded file, asks AudioPublishModel whether the server
 * already has that hash, and builds the signed parameter map the view uploads with. State is
 * shared across calls: checkAudioExist stores voiceMd5, md5CheckResult stores the server's answer,
 * and getUploadMessageMap reads both. getUploadMessageMap should therefore run after the check
 * result arrives; before that has_uploaded is 0 and voiceMd5 may be null. Speech recognition text
 * from the model reaches the view through baiDuRecognitionResult.
 */
package com.galvivan.presenters.audio;

import android.content.Context;
import android.text.TextUtils;

import com.galvivan.application.AppApplication;
import com.galvivan.models.common.AudioPublishModel;
import com.galvivan.models.common.interfaces.AudioPublishInterface;
import com.galvivan.presenters.BasePresenter;
import com.galvivan.util.MD5;
import com.galvivan.util.MD5Util;

import java.io.File;
import java.util.HashMap;

/**
 * 音轨上传
 */
public class AudioPublishActivityPresenter extends BasePresenter implements AudioPublishInterface {
	private AudioPublishModel publishModel;
	private String voiceMd5;
	private String audioPath;
	private AudioPublishPrepareInterface impl;
	/**
	 * Server answer to the MD5 check; stays 0 until md5CheckResult runs.
	 */
	private int md5ExistFromServer = 0;

	public AudioPublishActivityPresenter(Context context, AudioPublishPrepareInterface impl) {
		publishModel = new AudioPublishModel(context, this);
		voiceMd5 = null;
		this.impl = impl;
	}

	/**
	 * 检测音轨是否存在服务器
	 */
	public void checkAudioExist(String path) {
		// A missing file does nothing: no hash, no request, and the earlier audioPath and voiceMd5
		// are kept.
		File audiofile = new File(path);
		if (audiofile.exists()) {
			audioPath = path;
			voiceMd5 = MD5Util.getFileMD5(audiofile);
			publishModel.checkAudioExist(voiceMd5);
		}
	}

	/**
	 * 调用百度语音识别
	 */
	public void getBaiduIdentify(String audioPath) {
		if (audioPath != null) {
			publishModel.getBaiduIdentify(audioPath);
		}
	}

	/***
	 * 获取上行服务器配置
	 */
	public void getUploadMessageMap(int audio_length, String audio_name, String audio_desc,
									long group_id, long activity_id) {
		// Used for a new recording; getSyncedUploadMessageMap instead identifies an already stored
		// track by audio_id and sends no length, has_uploaded or MD5 fields.
		HashMap<String, Object> map = dealWithGetMap(audio_length, audio_name, audio_desc,
				group_id, activity_id, md5ExistFromServer, voiceMd5);
		impl.uploadMessageMap(map);
	}

	public void getSyncedUploadMessageMap(long audio_id, String audio_name, String audio_desc,
										  long group_id, long activity_id) {
		HashMap<String, Object> map = dealWithGetMap(audio_id, audio_name, audio_desc
				, group_id, activity_id);
		impl.uploadMessageMap(map);
	}

	private HashMap<String, Object> dealWithGetMap(int audio_length, String audio_name, String audio_desc, long group_id, long activity_id,
												   int has_uploaded, String voice_MD5) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		StringBuffer sb = new StringBuffer();
		// Each name=value pair in this |-separated string is also put into the map below, so a
		// field added to one should be added to the other to keep the sign in step with the sent
		// values.
		sb.append("user_id=" + AppApplication.consumer.getUserId() + "|api_user=ios_280|from=android|voice_name=" + audio_name + "|voice_length=" + audio_length + "|group_id=" + group_id
				+ "|activity_id=" + activity_id + "|has_uploaded=" + has_uploaded + "|ori_voice_file_md5=" + voice_MD5);
		// voice_desc is signed and sent only when non-empty; null or an empty string leaves it out
		// of both.
		if (audio_desc != null && audio_desc.length() > 0) {
			sb.append("|voice_desc=" + audio_desc);
			map.put("voice_desc", audio_desc);
		}
		// Splitting on | yields one name=value element per field for MD5.getMD5Str; a name or
		// description containing | would produce extra elements.
		String[] args = sb.toString().split("\\|");
		String sign = MD5.getMD5Str(args);
		map.put("has_uploaded", has_uploaded);
		map.put("ori_voice_file_md5", voice_MD5);
		map.put("user_id", AppApplication.consumer.getUserId());
		map.put("voice_name", audio_name);
		map.put("voice_length", audio_length);
		map.put("group_id", group_id);
		map.put("activity_id", activity_id);
		map.put("from", "android");
		map.put("api_user", "ios_280");
		map.put("sign", sign);

		return map;
	}

	private HashMap<String, Object> dealWithGetMap(long audio_id, String audio_name, String audio_desc, long group_id, long activity_id) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		StringBuffer sb = new StringBuffer();
		// Same signing scheme as the overload above, with voice_id in place of voice_length,
		// has_uploaded and ori_voice_file_md5.
		sb.append("user_id=" + AppApplication.consumer.getUserId() + "|api_user=ios_280|from=android|voice_id=" + audio_id + "|voice_name=" + audio_name
				+ "|group_id=" + group_id + "|activity_id=" + activity_id);
		if (audio_desc != null && audio_desc.length() > 0) {
			sb.append("|voice_desc=" + audio_desc);
			map.put("voice_desc", audio_desc);
		}
		String[] args = sb.toString().split("\\|");
		String sign = MD5.getMD5Str(args);
		map.put("user_id", AppApplication.consumer.getUserId());
		map.put("voice_id", audio_id);
		map.put("voice_name", audio_name);
		map.put("group_id", group_id);
		map.put("activity_id", activity_id);
		map.put("from", "android");
		map.put("api_user", "ios_280");
		map.put("sign", sign);
		return map;
	}

	@Override
	public void publishSucceed() {
	}

	@Override
	public void publishFail(int statusCode) {
	}

	@Override
	public void uploadProgress(int progress) {
	}

	@Override
	public void md5CheckResult(int result) {
		// Kept for the next getUploadMessageMap call as has_uploaded.
		md5ExistFromServer = result;
	}

	@Override
	public void baiduIdentifyResult(String result) {
		// Null or empty results are dropped, and nothing is delivered after destroy has cleared
		// impl.
		if (!TextUtils.isEmpty(result)) {
			if (impl != null)
				impl.baiDuRecognitionResult(result);
		}
	}

	@Override
	public void destroy() {
		// Releases the view; later recognition results are ignored.
		impl = null;
	}

}
