/*
 * Lists one user's locally stored voices. On a background thread it reads every record of the user
 * from the published-voice DAO and maps each VoiceRecord to an AudioItem marked not public. It
 * sorts the items newest first and then posts a message to its Handler, which calls the callback
 * saved by loadExam. loadExam must run before a load finishes, because the handler calls that
 * callback. Message code 100 means loading, 200 means success, and any other code is a failure
 * that carries its text.
 */
package com.galvivan.models.my;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galvivan.entity.AudioItem;
import com.galvivan.model.VoiceRecord;
import com.galvivan.db.LocalVoiceStore;
import com.galvivan.db.PublishedVoiceDao;
import com.galvivan.contract.ExamContract;
import com.galvivan.util.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocalVoicePresenter implements ExamContract.Presenter {

	private ExamContract.Callback view;
	private LocalVoiceStore localVoiceStore;
	/**
	 * The Handler is bound to the Looper of the thread that builds the presenter, so callback
	 * methods run there rather than on the loader thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					view.onLoading();
					break;
				case 200:
					boolean loadedFromDb = (Boolean) msg.obj;
					// Page index, page count, total and list are read from the fields when the
					// message is delivered, not when it was posted.
					view.onSuccess(pageIndex, pageCount, totalCount, voices, loadedFromDb);
					break;
				default:
					String msg2 = (String) msg.obj;
					view.onFailure(msg.what, msg2);
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Each load replaces this list with a new one instead of filling it in place.
	 */
	private ArrayList<AudioItem> voices = new ArrayList<AudioItem>();
	private long totalCount;
	/**
	 * Set to 1 by every load, since all records come back as a single page.
	 */
	private long pageCount;
	private int pageIndex;
	private PublishedVoiceDao voiceDao;

	public LocalVoicePresenter(Context context, PublishedVoiceDao voiceDao, LocalVoiceStore localVoiceStore) {
		this.voiceDao = voiceDao;
		this.localVoiceStore = localVoiceStore;
	}

	@Override
	public void onStart() {
		voices.clear();
	}

	@Override
	public void loadExam(long id, int i, int j, long reqType, ExamContract.Callback callback) {
		this.view = callback;
		// The page size and request type are ignored; only the page index is kept for onSuccess.
		this.pageIndex = i;
		loadVoices(id);
	}

	@Override
	public void loadExamPage(long id, int i, int j, ExamContract.Callback callback) {

	}

	@Override
	public void loadExamByName(long id, String path, int j) {
		// The store entry is removed before the file is deleted and the list reloaded, so the
		// reload no longer lists the removed voice.
		localVoiceStore.removeLocal(id, path);
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		loadVoices(id);
	}

	private void loadVoices(final long userId) {
		new Thread() {

			@Override
			public void run() {
				int count = voiceDao.countAll(userId);
				totalCount = count;
				pageCount = 1L;
				// A new list, so two loads running at once do not fill the same one.
				ArrayList<AudioItem> loaded = new ArrayList<AudioItem>();
				List<VoiceRecord> dbVoices = voiceDao.queryAll(userId);
				for (VoiceRecord vo : dbVoices) {
					AudioItem audioItem = new AudioItem();
					audioItem.setUserId(vo.getUserId());
					audioItem.setNickname(vo.getNickname());
					audioItem.setAvatar(vo.getAvatar());
					audioItem.setLevel(vo.getLevel());
					audioItem.setVoiceId(vo.getVoiceId());
					audioItem.setPublic(false);
					// A release time of 0 means the voice name holds epoch seconds. For example,
					// the name "120" gives the title of Date(120000 ms) and a release time of 120.
					if (vo.getReleaseTime() == 0L) {
						SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						audioItem.setTitle(simpleDateFormat.format(new Date(Long.parseLong(vo.getVoiceName()) * 1000L)));
						audioItem.setReleaseTime(Long.parseLong(vo.getVoiceName()));
					} else {
						audioItem.setTitle(vo.getVoiceName());
						audioItem.setReleaseTime(vo.getReleaseTime());
					}
					audioItem.setVoiceDesc(vo.getVoiceDesc());
					audioItem.setVoicePath(vo.getVoicePath());

					audioItem.setVoiceLength(vo.getVoiceLength());
					audioItem.setVoiceSize(vo.getVoiceSize());
					audioItem.setPics(StringUtils.splitToStringList(vo.getPicsJson()));
					// The first picture, if any, becomes the cover.
					if (audioItem.getPics() != null && !audioItem.getPics().isEmpty()) {
						audioItem.setCover(audioItem.getPics().get(0));
					}
					audioItem.setLargePics(StringUtils.splitToStringList(vo.getLargePicsJson()));
					audioItem.setPlayCount(vo.getPlayCount());
					audioItem.setForwardCount(vo.getForwardCount());
					audioItem.setLikeCount(vo.getLikeCount());
					audioItem.setCommentCount(vo.getCommentCount());
					audioItem.setForwardUserId(vo.getForwardUserId());
					audioItem.setForwardNickname(vo.getForwardNickname());
					audioItem.setForwardLevel(vo.getForwardLevel());
					audioItem.setForwardAvatar(vo.getForwardAvatar());
					audioItem.setForwardComment(vo.getForwardComment());
					audioItem.setLiked(vo.getLikeState());
					loaded.add(audioItem);
				}
				// On an empty list the end index is -1, and sortByTime returns at once on an empty
				// list.
				sortByTime(loaded, 0, loaded.size() - 1);
				// The sorted list is published only once it is complete, so the handler never sees
				// a list still being built.
				voices = loaded;
				if (handler != null) {
					Message message = handler.obtainMessage();
					message.what = 200;
					message.obj = true;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	// Quick sort by release time, newest first.
	private void sortByTime(ArrayList<AudioItem> list, int start, int end) {
		// The element at start is the pivot. It is swapped back and forth until left meets right
		// at its final place, with larger or equal times before it, and then each side that holds
		// two or more elements is sorted. Example: [1,3,2] becomes [2,3,1] with the pivot 1 at
		// index 2, then the range 0..1 gives [3,2,1].
		if (list != null && !list.isEmpty()) {
			int right = end;
			int left = start;
			while (left < right) {
				for (; left < right && list.get(left).getReleaseTime() >= list.get(right).getReleaseTime(); right--) {
				}
				if (left < right) {
					AudioItem v = list.get(left);
					list.set(left, list.get(right));
					list.set(right, v);
				}
				for (; left < right && list.get(left).getReleaseTime() > list.get(right).getReleaseTime(); left++) {
				}
				if (left < right) {
					AudioItem v = list.get(left);
					list.set(left, list.get(right));
					list.set(right, v);
				}
			}
			if (left - start > 1) {
				left--;
				sortByTime(list, start, left);
			}
			if (end - right > 1) {
				right++;
				sortByTime(list, right, end);
			}
		}
	}
}
