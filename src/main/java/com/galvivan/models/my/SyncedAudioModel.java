/*
 * Loads a user's synced recordings from the release-voice table on a background thread, turns each
 * row into an Audio, sorts them newest first and hands the whole list to the callback through a
 * Handler. getAudioList stores the callback and page before loading. deleteAudio removes a draft
 * row and its file and then reloads, so getAudioList must run first or the Handler calls a null
 * callback. The worker thread writes the list and counts into fields that the Handler reads when
 * it delivers the result.
 */
package com.galvivan.models.my;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galvivan.bean.Audio;
import com.galvivan.bean.ReleaseVoice;
import com.galvivan.contracts.IVoiceList;
import com.galvivan.db.DraftVoiceDao;
import com.galvivan.db.ReleaseVoiceDao;
import com.galvivan.util.StringTools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SyncedAudioModel implements IVoiceList.Model {
	/**
	 * 录音文件列表
	 */
	private ArrayList<Audio> mAudioList = new ArrayList<Audio>();
	/**
	 * 草稿录音文件数据库
	 */
	private DraftVoiceDao mDraftVoiceDao;
	/**
	 * 发布录音文件数据库
	 */
	private ReleaseVoiceDao mReleaseVoiceDao;
	/**
	 * Set only by getAudioList, and every Handler branch dereferences it.
	 */
	private IVoiceList.GetAudioListCallback mCallback;
	/**
	 * Handler的常量值，标记加载数据中
	 */
	private static final int LOADING_CODE = 100;
	/**
	 * Handler的常量值，标记加载数据成功
	 */
	private static final int SUCCESS_CODE = 200;
	/**
	 * 当前页
	 */
	private int mPage; 
	/**
	 * 总页数
	 */
	private long mPageCount;
	/**
	 * 总条数
	 */
	private long mTotalCount;
	/**
	 * 数据加载进度条更新消息，子线程与主线程的消息通道
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The Handler is built with no Looper argument, so it is bound to the thread that
			// constructs the model and every callback runs there; any code other than the two
			// constants is treated as a failure carrying a String.
			switch(msg.what){
			case LOADING_CODE:
				mCallback.onLoading();
				break;
			case SUCCESS_CODE:
				// The loader always sets this to true.
				boolean noRefresh = (Boolean)msg.obj;
				mCallback.onSuccess(mPage, mPageCount, mTotalCount, mAudioList, noRefresh);
				break;
			default:
				String respMsg = (String)msg.obj;
				mCallback.onFailure(msg.what, respMsg);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	public SyncedAudioModel(Context context, ReleaseVoiceDao releaseVoiceDao, DraftVoiceDao draftVoiceDao) {
		this.mReleaseVoiceDao = releaseVoiceDao;
		this.mDraftVoiceDao = draftVoiceDao;
	}
	
	@Override
	public void getAudioList(long userId, int page, int pageSize, long requestType, IVoiceList.GetAudioListCallback callback) {
		// pageSize and requestType are not used: the whole synced list is loaded and reported as
		// one page.
		mCallback = callback;
		mPage = page;
		getListAndNotifyUi(userId);
	}

	@Override
	public void refreshList(long userId, int page, int pageSize,
			IVoiceList.GetAudioListCallback callback) {
		
	}

	@Override
	public void deleteAudio(long userId, String voicePath, int position) {
		// 删除数据库数据
		mDraftVoiceDao.deleteDraftVoice(userId, voicePath);
		// 删除文件
		File file = new File(voicePath);
		// The draft row is removed even when the file is already gone. The position is not used
		// because the list is rebuilt from the database.
		if(file.exists()){
			file.delete();
		}
		// 重新获取数据
		getListAndNotifyUi(userId);
	}

	@Override
	public void destroy() {
		mAudioList.clear();
	}
	
	/**
	 * 从数据库获取已同步的录音列表并更新界面
	 */
	private void getListAndNotifyUi(final long userId) {
		new Thread(){
			@Override
			public void run() {
				int count = mReleaseVoiceDao.getSyncedVoiceCount(userId);
				mTotalCount = count;
				// The page count is fixed at 1 because the list is never split into pages.
				mPageCount = 1;
				// A new list, so two loads running at once do not fill the same one.
				ArrayList<Audio> audioList = new ArrayList<Audio>();
				List<ReleaseVoice> list = mReleaseVoiceDao.selectSyncedVoiceList(userId);
				for (ReleaseVoice ar : list) {
					Audio audio = new Audio();
					audio.setUserId(ar.getUserId());
					audio.setNickname(ar.getNickname());
					audio.setAvatar(ar.getAvatar());
					audio.setLevel(ar.getLevel());
					audio.setVoiceId(ar.getVoiceId());
					audio.setPublic(false);
					// A zero release time means voiceName holds seconds since the epoch; for
					// example "1500000000" becomes Date(1500000000000 ms), shown as a yyyy-MM-dd
					// HH:mm string in the device time zone, and the same seconds value becomes the
					// release time used for sorting. The name must then parse as a long, or
					// parseLong throws and no message is sent.
					if(ar.getReleaseTime() == 0){
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						Date date = new Date(Long.parseLong(ar.getVoiceName()) * 1000);
						String dateStr = sdf.format(date);
						audio.setVoiceName(dateStr);
						audio.setReleaseTime(Long.parseLong(ar.getVoiceName()));
					}else{
						audio.setVoiceName(ar.getVoiceName());
						audio.setReleaseTime(ar.getReleaseTime());
					}
					audio.setVoiceDesc(ar.getVoiceDesc());
					audio.setVoicePath(ar.getVoicePath());
					audio.setVoiceLength(ar.getVoiceLength());
					audio.setVoiceSize(ar.getVoiceSize());
					audio.setSmallPic(StringTools.stringToStrList(ar.getVoicePic()));
					// The cover image is the first small picture, and when that list is null or
					// empty the cover stays unset.
					if(audio.getSmallPic() != null && !audio.getSmallPic().isEmpty()){
						audio.setAudioImage(audio.getSmallPic().get(0));
					}
					audio.setLargePic(StringTools.stringToStrList(ar.getLargeVoicePic()));
					audio.setPlayCount(ar.getPlayCount());
					audio.setForwardCount(ar.getForwardCount());
					audio.setLikeCount(ar.getLikeCount());
					audio.setCommentCount(ar.getCommentCount());
					audio.setForwardUserId(ar.getForwardUserId());
					audio.setForwardNickname(ar.getForwardNickname());
					audio.setForwardLevel(ar.getForwardLevel());
					audio.setForwardAvatar(ar.getForwardAvatar());
					audio.setForwardComment(ar.getForwardComment());
					audio.setLikeState(ar.getLikeState());
					audioList.add(audio);
				}
				// Sorting happens before the field is swapped, so the Handler only sees a sorted
				// list.
				quickSort(audioList, 0, audioList.size() - 1);
				mAudioList = audioList;
				if(null != mHandler){
					Message mMsg = mHandler.obtainMessage();
					mMsg.what = SUCCESS_CODE;
					mMsg.obj = true;
					mHandler.sendMessage(mMsg);
				}
			};
		}.start();
	}

	
	/**
	 * 快速排序算法，按发布时间从新到旧排列
	 * @param audioList 录音列表
	 * @param left 数组起始下标
	 * @param right 数组末尾下标
	 */
	private void quickSort(ArrayList<Audio> audioList, int left, int right) {
		// Sorts in place by release time, descending, with the element at i or j acting as pivot
		// as it moves through the swaps. For example, times [1,3,2] swap to [2,3,1], i stops at
		// index 2, and the left part [2,3] is sorted to [3,2], giving [3,2,1]. The empty check
		// matters only for the top call, since a single-element list never enters the loop.
		if(null == audioList || audioList.isEmpty()){   
			return;  
		} 
		int i = left;  
		int j = right;
		Audio temp;
		while (i < j) {
			while (i < j && audioList.get(i).getReleaseTime() >= audioList.get(j).getReleaseTime()) {  
			    j--;  
			}  
			if (i < j) {  
			    temp = audioList.get(i);  
			    audioList.set(i, audioList.get(j));  
			    audioList.set(j, temp);  
			}  
			while (i < j && audioList.get(i).getReleaseTime() > audioList.get(j).getReleaseTime()) {  
			    i++;  
			}  
			if (i < j) {  
			    temp = audioList.get(i);  
			    audioList.set(i, audioList.get(j));  
			    audioList.set(j, temp);  
			}
		}  
		// A side is recursed into only when it holds at least two elements, because zero or one
		// element is already in order.
		if (i - left > 1) {  
			quickSort(audioList, left, i - 1);  
		}  
		if (right - j > 1) {  
			quickSort(audioList, j + 1, right);  
		}
	}

}
