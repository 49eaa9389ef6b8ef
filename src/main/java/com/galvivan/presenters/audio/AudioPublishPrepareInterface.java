/*
 * Receives the signed upload parameter map and speech recognition text.
 */
package com.galvivan.presenters.audio;

import java.util.HashMap;

/**
 * 上传音轨
 */
public interface AudioPublishPrepareInterface {
	void uploadMessageMap(HashMap<String, Object> map);

	void baiDuRecognitionResult(String identifyResult);
}
