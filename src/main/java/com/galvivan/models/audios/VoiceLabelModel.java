/*
 * Fetches the audios under a tag page by page over the socket and hands the growing audio list to
 * HotAudioInterface. getVoiceTagList advances page and sends the tag with last_request_time and
 * per_page. A success reply of the expected type goes to getVoiceTagData, which stores the next
 * last_request_time and page_count and appends converted Audio objects. A failed request or a
 * non-200 state steps page back, so the next call asks for the same page again.
 */
package com.galvivan.models.audios;

import Jjd.messagePush.vo.voice.resp.TagVoiceListResp;

import android.content.Context;

import com.galvivan.bean.Audio;
import com.galvivan.bean.Support;
import com.galvivan.presenters.audio.HotAudioInterface;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.BasicUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class VoiceLabelModel {

	private HotAudioInterface hotAudioInterface;

	private Context context;

	public LinkedList<Support> supportList = new LinkedList<Support>();
	
	/**
	 * Holds every audio loaded so far, and each delivery to the listener passes the whole list.
	 */
	private ArrayList<Audio> audioList = new ArrayList<Audio>();

	private long last_request_time = 0;

	private int page = 0;

	private long page_count = 0;

	private int per_page = 50;

	public VoiceLabelModel(HotAudioInterface hotAudioInterface, Context context) {

		this.hotAudioInterface = hotAudioInterface;

		this.context = context;
	}

	/**
	 * 获取标签下的声音列表
	 */
	public void getVoiceTagList(String tag) {

		// Advanced before sending; the failure callback and the non-200 branch undo it, so a retry
		// requests the same page.
		page++;

		SocketManager.getInstance(context).getVoice_Tag_List(tag, last_request_time, page, per_page,
				new OnMinaCallBackInterface() {

					@Override
					public void loading() {
					}

					@Override
					public void success(MsgCmdVo vo) {
						// Replies of other types are ignored, and page stays advanced.
						if (vo.getMsgType() == -268046304) {
							getVoiceTagData(vo);
						}
					}

					@Override
					public void failed(int statusCode) {
						page--;
					}
				});
	}

	/**
	 * 描述：对应返回的数据进行解析
	 */
	private void getVoiceTagData(MsgCmdVo vo) {
		TagVoiceListResp tResp;
		try {
			tResp = IoHandler.getInstance().wire.parseFrom(vo.getMsg(),
							TagVoiceListResp.class);

			if (tResp.state == 200) {

				last_request_time = tResp.result.lastReqTime;

				page_count = tResp.result.pageCount;
				
				List<TagVoiceListResp.VoiceInfo> info = tResp.result.voiceInfo;
				
				for (int i = 0; i < info.size(); i++) {
					Audio audio = new Audio();
					audio.setVoiceId(info.get(i).voiceId);
					audio.setVoiceName(info.get(i).voiceName);
					// The path from the reply is placed between a fixed prefix and the .mp3 suffix
					// to form a playable address.
					audio.setVoicePath("http://www.audiohost.example/uploads/audio/voice/md5/" + info.get(i).voicePath + ".mp3");
					audio.setPublic(true);

					// Only the first picture becomes the cover; with no pictures, the image is
					// left unset.
					if (info.get(i).voicePic.size() > 0) {
						audio.setAudioImage(BasicUtil.getPictureAddress(info.get(i).voicePic.get(0)));
					}

					audioList.add(audio);
				}
			} else {
				page--;
			}
			
			// This also runs when the state is not 200. The unchanged list is then delivered again
			// with the previous page number.
			hotAudioInterface.getHotAudioInfoData(audioList, page, (int) page_count);
		} catch (IOException e) {
			// A parse failure is only logged; it leaves page advanced and does not notify the
			// listener.
			e.printStackTrace();
		}
	}
}
