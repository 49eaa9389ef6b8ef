/*
 * Keeps the locally stored voices of a user's favorite folders in step with the server and hands
 * pages of them to a SyncResultCallback. load() reads straight from the local store when a request
 * time is saved. With none saved, it fetches every voice of the folder by id, in chunks of 50.
 * reload() and loadAllVoices() instead ask the server for changes since the saved time and apply
 * deletions and additions to the voice and favorite tables. The network paths that succeed end in
 * loadPage(), which rebuilds voiceItems and latestItems and posts codes to uiHandler, which calls
 * the view on its own thread. userId, favoriteId, pageIndex, pageSize and view are shared fields
 * set by each entry call and read later by the worker threads, so a new call changes what an
 * earlier, still running thread reports.
 */
package com.galvivan.models.my;

import Jjd.messagePush.vo.user.req.FavVoiceIncReq;
import Jjd.messagePush.vo.user.req.FavoriteVoiceListInitForIdReq;
import Jjd.messagePush.vo.user.resp.FavVoiceIncResp;
import Jjd.messagePush.vo.user.resp.FavoriteVoiceListInitForIdResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.galvivan.application.AppApplication;
import com.galvivan.db.AudioCache;
import com.galvivan.db.ConfigStore;
import com.galvivan.db.FavoriteDao;
import com.galvivan.db.FavoriteVoiceRecordDao;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.FavoriteVoiceRecord;
import com.galvivan.presenters.activity.SyncCallbacks.SyncLoader;
import com.galvivan.presenters.activity.SyncCallbacks.SyncResultCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FavoriteVoiceModel implements SyncLoader {

	private Context context;
	private FavoriteVoiceRecordDao voiceDao;
	private FavoriteDao favoriteDao;
	
	private long userId;
	private long favoriteId;
	private int pageIndex;
	private int pageSize;
	
	/**
	 * Set by loadPage: totalCount is the number of stored voices of the folder, and totalPages is
	 * that count divided by pageSize, rounded up.
	 */
	private long totalPages;
	private long totalCount;
	/**
	 * Read by load() from ConfigStore under the key collect_voice for the folder; 0 means no time
	 * is saved yet, and the sync request sends this value.
	 */
	private long lastReqTime;
	
	/**
	 * voiceItems holds the current page for onSynced, and latestItems holds every stored voice of
	 * the folder for onItems.
	 */
	private ArrayList<AudioItem> voiceItems = new ArrayList<AudioItem>();
	private ArrayList<AudioItem> latestItems = new ArrayList<AudioItem>();
	private List<Long> pendingVoiceIds = new ArrayList<Long>();
	
	private ConfigStore prefsHelper;
	private SyncResultCallback view;
	
	/**
	 * Set by reload() and loadAllVoices(); the first failed sync then falls back once to loadPage
	 * and clears it.
	 */
	private boolean retryOnFailure = false;
	private Message pendingMessage;
	
	/**
	 * voiceDao comes from the caller, while the FavoriteDao and ConfigStore are built from the
	 * context.
	 */
	public FavoriteVoiceModel(Context context, FavoriteVoiceRecordDao voiceDao) {
		this.context  = context;
		this.voiceDao = voiceDao;
		
		this.favoriteDao = new FavoriteDao(context);
		prefsHelper      = ConfigStore.getInstance(context);
	}
	
	@Override
	public void load(long ownerId, long favoId, int curPageIndex, int pageSize, SyncResultCallback view) {
		this.view   = view;
		userId      = ownerId;
		favoriteId  = favoId;
		pageIndex   = curPageIndex;
		this.pageSize = pageSize;
		
		// Long.parseLong throws NumberFormatException unless getReqTime returns a numeric string.
		lastReqTime = Long.parseLong(prefsHelper.getReqTime("collect_voice", favoId));
		long currentReqTime = new Date().getTime() / 1000;
		
		if(lastReqTime == 0) {
			// With no saved time, the folder's voice ids come from the favorite table as one
			// string, which is split into longs.
			pendingVoiceIds = StringUtils.splitToLongList(
					favoriteDao.getVoiceIds(ownerId, favoId));
			if(pendingVoiceIds != null && !pendingVoiceIds.isEmpty()) {
				new VoiceBatchFetchThread(0, pendingVoiceIds, favoriteId).start();
			} else {
				// With no ids, an empty page goes out through code 200 (onSynced), and totalPages
				// and totalCount keep whatever an earlier loadPage left, 0 on a new model.
				voiceItems.clear();
				if(uiHandler != null) {
					pendingMessage = uiHandler.obtainMessage();
					pendingMessage.what    = 200;
					uiHandler.sendMessage(pendingMessage);
				}
			}
		} else {
			// A saved time means a local read only, with no network request.
			loadPage(ownerId, favoId, curPageIndex, pageSize);
		}
		
	}
	
	@Override
	public void reload(long ownerId, long favoId, int curPageIndex,
					   int pageSize, SyncResultCallback view) {
		this.view = view;
		userId    = ownerId;
		favoriteId= favoId;
		pageIndex = curPageIndex;
		this.pageSize = pageSize;
		
		retryOnFailure = true;
		new SyncFavoriteThread().start();
	}
	
	/**
	 * favoriteId is not set here, so the page reported after the sync is that of the folder from
	 * the previous load or reload.
	 */
	public void loadAllVoices(long ownerId, int curPageIndex, int pageSize,
							  SyncResultCallback view) {
		this.view = view;
		userId = ownerId;
		pageIndex = curPageIndex;
		this.pageSize = pageSize;
		
		retryOnFailure = true;
		new SyncFavoriteThread().start();
	}

	@Override
	public void onStart() {
	
	}
	
	class SyncFavoriteThread extends Thread implements OnMinaCallBackInterface {
    	
    	public SyncFavoriteThread() {
    		super();
    	}
    	
		@Override
		public void run() {
        	// The lastReqTime field is assigned only in load(), so a reload on a model that never
        	// loaded sends 0.
        	FavVoiceIncReq req = new FavVoiceIncReq.Builder()
			        .userId(userId)
			        .lastReqTime(lastReqTime)
			        .build();
			// Passing this as the callback makes SocketManager report through loading(), success()
			// or failed() below.
			SocketManager.getInstance(context).sendRequest(
					-268111771, req.toByteArray(), this);
		}

		@Override
		public void loading() {
			if(uiHandler != null) {
				// Code 100 maps to view.onEmpty() in uiHandler.
				uiHandler.sendEmptyMessage(100);
			}
		}

		@Override
		public void success(MsgCmdVo resultVo) {
			try {
                // A reply of any other message type is dropped without reaching the view.
                if (resultVo != null && resultVo.getMsgType() == -268111771) {
                	FavVoiceIncResp resp = IoHandler.getInstance().wire
							.parseFrom(resultVo.getMsg(), FavVoiceIncResp.class);
                    if (resp.state == 200) {
                    	// This local hides the field; the new time goes only to ConfigStore, never
                    	// into the field.
                    	final long lastReqTime = resp.result.lastReqTime;
                    	List<FavVoiceIncResp.ObjFav> favList = resp.result.objFav;

                    	List<FavoriteVoiceRecord> voices = new ArrayList<FavoriteVoiceRecord>();
                    	for(FavVoiceIncResp.ObjFav objFav : favList) {
                    		Long favId = objFav.favId;
                    		// The time is saved before the favorite's changes are applied, so an
                    		// exception later in the loop still leaves it advanced. Ids fetched in
                    		// batches leave it to the last batch, so a later sync asks again for the
                    		// ids of a batch that failed.
                    		if(objFav.voiceIdArray == null || objFav.voiceIdArray.isEmpty()
                    				|| (objFav.objVoice != null && !objFav.objVoice.isEmpty())) {
                    			prefsHelper.putReqTime("collect_voice", lastReqTime, favId);
                    		}
                    		List<Long> delVoiceList = objFav.delVoiceIdArray;
                    		List<Long> voiceIds = objFav.voiceIdArray;
                            List<FavVoiceIncResp.ObjVoice> objVoices = objFav.objVoice;
                            
                            // Each deleted id that is stored for the app user is removed and
                            // lowers the folder's voiceCount by one, e.g. 5 becomes 4.
                            if(delVoiceList != null && !delVoiceList.isEmpty()) {
                            	for(int i=0; i<delVoiceList.size(); i++) {
                            		boolean exist = voiceDao.hasVoice(
                                			AppApplication.instance.getUserId(), delVoiceList.get(i));
                            		if(exist) {
                            			//删除声音
                                		voiceDao.deleteVoice(userId, favId, delVoiceList.get(i));
                                		long count = favoriteDao.getVoiceCount(
                    							AppApplication.instance.getUserId(), favId) - 1;
                                		String[] fields = {"voiceCount"};
                                		String[] datas  = {String.valueOf(count)};
                                		favoriteDao.updateFields(
                                				AppApplication.instance.getUserId(), favId, fields, datas);
                            		}
                            	}
                            }
                            
                            // With no voice objects, the ids are fetched in chunks instead, and
                            // continue skips the loadPage call at the end of the loop for this
                            // favorite.
                            if(objVoices == null || objVoices.isEmpty()) {
                            	if(voiceIds != null && !voiceIds.isEmpty()) {
                            		new VoiceBatchFetchThread(0, voiceIds, favId).start();
                            	}
                            	continue;
                            }
                            
                            // voices is created once per response, so by this point it also holds
                            // records added for earlier favorites in the list.
                            for(FavVoiceIncResp.ObjVoice vObj : objVoices) {
                            	if(vObj.voiceId == 0) continue;
                            	FavoriteVoiceRecord vRecord = new FavoriteVoiceRecord();
                            	vRecord.setVoiceId(vObj.voiceId);
                            	vRecord.setVoiceName(vObj.voiceName);
                            	vRecord.setVoiceDesc(vObj.voiceDesc);
                            	// Server paths are turned into full URLs by AppConfig before
                            	// storage.
                            	vRecord.setVoicePath(AppConfig.getVoiceUrl(vObj.voicePath));
                            	vRecord.setVoiceLength(vObj.voiceLength);
                            	vRecord.setLevel(vObj.level);
                            	vRecord.setNickname(vObj.nickname);
                            	vRecord.setAvatar(AppConfig.getImageUrl(vObj.avatar));
                            	if(vObj.voicePic != null && !vObj.voicePic.isEmpty()) {
                            		List<String> pics = new ArrayList<String>();
                            		for(String image : vObj.voicePic) {
                        				pics.add(AppConfig.getImageUrl(image));
                        			}
                            		// The picture URLs are stored as one joined string, which
                            		// loadPage splits back into a list.
                            		vRecord.setVoicePics(StringUtils.joinStrings(pics));
                            	}
                            	vRecord.setPlayCount(vObj.playCount);
                            	vRecord.setFavoriteUpdTime(vObj.favoriteUpdTime);
                            	// A null or empty favoriteName is replaced by the fixed default
                            	// folder name.
                            	if(vObj.favoriteName != null && !vObj.favoriteName.equals("")) {
                            		vRecord.setFavoriteName(vObj.favoriteName);
                            	} else {
                            		vRecord.setFavoriteName("默认收藏夹");
                            	}
                            	vRecord.setFavoriteId(vObj.favoriteId);
                            	// voiceSize is boxed and may be absent; the record then keeps its
                            	// default size.
                            	if(vObj.voiceSize != null) {
                            		vRecord.setVoiceSize(vObj.voiceSize);
                            	}
                            	vRecord.setUserId(AppApplication.instance.getUserId());
                            	vRecord.setLastReqTime(lastReqTime);
                            	voices.add(vRecord);
                            	//更新收藏封面
                            	if(!voiceDao.hasVoice(
                            			AppApplication.instance.getUserId(), vObj.voiceId)) {
                            		long count = favoriteDao.getVoiceCount(
                                			AppApplication.instance.getUserId(), vObj.favoriteId) + 1;
                            		String[] fields = {"collectCover", "voiceCount"};
                                	String[] datas  = {vRecord.getVoicePics(), 
                                			String.valueOf(count)};
                                	favoriteDao.updateFields(
                                			AppApplication.instance.getUserId(), vObj.favoriteId, fields, datas);
                            	}
                            }
                            if(voices.size() > 0) {
                            	voiceDao.insertVoices(voices);
                            }
                            if(uiHandler != null) {
                				// uiHandler is set when the model is built, so this runs after
                				// each favorite that had voice objects, and each time it reloads
                				// the page of favoriteId, not of favId.
                				loadPage(userId, favoriteId, pageIndex, pageSize);
                			}
                    	}
                    	
                    } else if(retryOnFailure) {
                    	// A non-200 state falls back once to what is stored locally.
                    	loadPage(userId, favoriteId, pageIndex, pageSize);
                    	retryOnFailure = false;
                    }
                }
            } catch (IOException e) {
            	e.printStackTrace();
            	if(retryOnFailure) {
                	// A reply that fails to parse takes the same one-time fallback.
                	loadPage(userId, favoriteId, pageIndex, pageSize);
                	retryOnFailure = false;
                }
            }
		}

		@Override
		public void failed(int errorType) {
			// Once retryOnFailure is cleared, a later transport failure does not reach the view.
			if(retryOnFailure) {
            	loadPage(userId, favoriteId, pageIndex, pageSize);
            	retryOnFailure = false;
            }
		}
    	
    }

	/**
	 * Reads only the local store and runs on the calling thread: the caller's own for load(), or a
	 * worker thread after a sync or a fetch.
	 */
	private void loadPage(long ownerId, long favoId, int curPageIndex,
					  int pageSize) {
		totalCount = voiceDao.countVoices(ownerId, favoId);
		// The first stored record (page 1, size 1) supplies the folder cover; a null picture
		// string is stored as the text null by String.valueOf.
		List<FavoriteVoiceRecord> items = voiceDao.queryVoices(userId, favoId, 1, 1);
		if(items != null && items.size() > 0) {
			String cover = items.get(0).getVoicePics();
			String[] fields = {"collectCover"};
			String[] datas  = {String.valueOf(cover)};
			favoriteDao.updateFields(userId, favoId, fields, datas);
		}
		// For example, 23 voices with pageSize 10 give 2.3, rounded up to 3 pages; pageSize is
		// expected to be above zero.
		totalPages  = (int)Math.ceil((double)totalCount/pageSize);
		
		voiceItems.clear();
		List<FavoriteVoiceRecord> voices = voiceDao.queryVoices(ownerId, favoId, 
				curPageIndex, pageSize);
		AudioCache audioCache     = new AudioCache(context);
		for(FavoriteVoiceRecord voice : voices) {
			// Records with voice id 0 are left out of the page.
			if(voice.getVoiceId() == 0) continue;
			AudioItem audioItem = new AudioItem();
			audioItem.setVoiceId(voice.getVoiceId());
			audioItem.setVoiceName(voice.getVoiceName());
			audioItem.setVoiceDesc(voice.getVoiceDesc());
			audioItem.setVoicePath(voice.getVoicePath());
			audioItem.setVoiceLength(voice.getVoiceLength());
			audioItem.setCollected(true);
			audioItem.setVoiceSize(voice.getVoiceSize());
			audioItem.setNickname(voice.getNickname());
			audioItem.setAvatar(voice.getAvatar());
			
			// The cover of an item is the first of its split pictures, and it stays unset when
			// there are none.
			List<String> pics = StringUtils.splitToStringList(voice.getVoicePics());
			audioItem.setPicList(pics);
			if(audioItem.getPicList() != null && !audioItem.getPicList().isEmpty()) {
				audioItem.setCover(audioItem.getPicList().get(0));
			}
			audioItem.setPlayCount(voice.getPlayCount());
			audioItem.setLevel(voice.getLevel());
			// The voice id is cast to int for the AudioCache lookup, which decides the downloaded
			// flag.
			if(audioCache.findById((int)audioItem.getVoiceId()) != null) {
				audioItem.setDownloaded(true);
			} else {
				audioItem.setDownloaded(false);
			}
			voiceItems.add(audioItem);
		}
		if(uiHandler != null) {
			// Code 200 is posted before latestItems is rebuilt below.
			uiHandler.sendEmptyMessage(200);
		}
		
		latestItems.clear();
		// Page 1 with size totalCount returns every stored voice of the folder; unlike the page
		// list, it keeps id 0 records, adds favoriteId and sets no cover.
		List<FavoriteVoiceRecord> latestVoices = voiceDao.queryVoices(ownerId, favoId, 
				1, (int)totalCount);
		for(FavoriteVoiceRecord voice : latestVoices) {
			AudioItem audioItem = new AudioItem();
			audioItem.setVoiceId(voice.getVoiceId());
			audioItem.setVoiceName(voice.getVoiceName());
			audioItem.setVoiceDesc(voice.getVoiceDesc());
			audioItem.setVoicePath(voice.getVoicePath());
			audioItem.setVoiceLength(voice.getVoiceLength());
			audioItem.setVoiceSize(voice.getVoiceSize());
			audioItem.setNickname(voice.getNickname());
			audioItem.setAvatar(voice.getAvatar());
			List<String> pics = StringUtils.splitToStringList(voice.getVoicePics());
			audioItem.setPicList(pics);
			audioItem.setPlayCount(voice.getPlayCount());
			audioItem.setLevel(voice.getLevel());
			audioItem.setFavoriteId(voice.getFavoriteId());
			audioItem.setCollected(true);
			if(audioCache.findById((int)audioItem.getVoiceId()) != null) {
				audioItem.setDownloaded(true);
			} else {
				audioItem.setDownloaded(false);
			}
			latestItems.add(audioItem);
		}
		if(uiHandler != null) {
			uiHandler.sendEmptyMessage(300);
		}
	}
	
	/**
	 * Requests one chunk of ids, from startIndex up to but not including endIndex. Each successful
	 * chunk starts the thread for the next, so the chunks go one after another and never in
	 * parallel.
	 */
	class VoiceBatchFetchThread extends Thread implements OnMinaCallBackInterface {

		private List<Long> voiceIds;
		private int startIndex;
		private int endIndex;
		private long favId;
		
		public VoiceBatchFetchThread(int fromIndex, List<Long> voiceIds, long favId) {
			super();
			this.startIndex = fromIndex;
			this.voiceIds   = voiceIds;
			this.favId      = favId;
			// For example, 120 ids give the chunks 0–50, 50–100 and 100–120; with 30 ids, endIndex
			// is capped at 30.
			this.endIndex   = fromIndex + 50;
			if(endIndex >= voiceIds.size()) {
				endIndex = voiceIds.size();
			}
		}
		
		@Override
		public void run() {
			FavoriteVoiceListInitForIdReq req = new FavoriteVoiceListInitForIdReq.Builder()
					.userId(AppApplication.instance.getUserId())
					.voiceIdArray(voiceIds.subList(startIndex, endIndex))
					.favoriteId(favId)
					.build();
			SocketManager.getInstance(context)
					.sendRequest(-268111783, req.toByteArray(), this);
		}

		@Override
		public void loading() {
			
		}

		@Override
		public void success(MsgCmdVo info) {
			if(info != null) {
				try {
					FavoriteVoiceListInitForIdResp resp = IoHandler.getInstance().wire
							.parseFrom(info.getMsg(), FavoriteVoiceListInitForIdResp.class);
					if (resp.state == 200) {
						// Each chunk's reply carries a time, but only the last chunk's time is
						// saved.
						final long lastReqTime = resp.result.lastReqTime;
						List<FavoriteVoiceListInitForIdResp.ObjVoice> objVoices = resp.result.objVoice;
						List<FavoriteVoiceRecord> voices = new ArrayList<FavoriteVoiceRecord>();
						for(FavoriteVoiceListInitForIdResp.ObjVoice vObj : objVoices) {
							if(vObj.voiceId == 0) continue;
		                	FavoriteVoiceRecord vRecord = new FavoriteVoiceRecord();
		                	vRecord.setVoiceId(vObj.voiceId);
		                	vRecord.setVoiceName(vObj.voiceName);
		                	vRecord.setVoiceDesc(vObj.voiceDesc);
		                	vRecord.setVoicePath(AppConfig.getVoiceUrl(vObj.voicePath));
		                	vRecord.setVoiceLength(vObj.voiceLength);
		                	vRecord.setLevel(vObj.level);
		                	vRecord.setNickname(vObj.nickname);
		                	vRecord.setAvatar(AppConfig.getImageUrl(vObj.avatar));
		                	if(vObj.voicePic != null && !vObj.voicePic.isEmpty()) {
		                		List<String> pics = new ArrayList<String>();
		                		for(String image : vObj.voicePic) {
	                				pics.add(AppConfig.getImageUrl(image));
	                			}
		                		vRecord.setVoicePics(StringUtils.joinStrings(pics));
		                	}
		                	vRecord.setPlayCount(vObj.playCount);
		                	vRecord.setFavoriteUpdTime(vObj.favoriteUpdTime);
		                	if(vObj.favoriteName != null && !vObj.favoriteName.equals("")) {
		                		vRecord.setFavoriteName(vObj.favoriteName);
		                	} else {
		                		vRecord.setFavoriteName("默认收藏夹");
		                	}
		                	vRecord.setFavoriteId(vObj.favoriteId);
		                	if(vObj.voiceSize != null) {
		                		vRecord.setVoiceSize(vObj.voiceSize);
		                	}
		                	vRecord.setUserId(AppApplication.instance.getUserId());
		                	vRecord.setLastReqTime(lastReqTime);
		                	voices.add(vRecord);
						}
						if(voices.size() > 0) {
							voiceDao.insertVoices(voices);
						}
						//加载下一部分，
						if(endIndex < voiceIds.size()) {
	                		new VoiceBatchFetchThread(endIndex, voiceIds, favId)
	                			.start();
	                	} else { //如果加载成功
                			// The time is saved only after the last chunk, and the pages are then
                			// reported for the view's favoriteId; the cover of the fetched favId
                			// is refreshed separately because it can be a different folder.
                			prefsHelper.putReqTime("collect_voice", lastReqTime, favId);
                			loadPage(userId, favoriteId, pageIndex, pageSize);
                			List<FavoriteVoiceRecord> items = voiceDao.queryVoices(userId, favId, 1, 1);
                        	if(items != null && items.size() > 0) {
                        		String cover = items.get(0).getVoicePics();
                        		String[] fields = {"collectCover"};
                        		String[] datas  = {String.valueOf(cover)};
                        		favoriteDao.updateFields(userId, favId, fields, datas);
                        	}
                		}
						
	                } else {
	                	// A non-200 state reaches the view's onFailure with that state.
	                	if(uiHandler != null) {
	                		uiHandler.sendEmptyMessage(resp.state.intValue());
	                	}
	                }
				} catch (IOException e) {
					e.printStackTrace();
					// A chunk that fails to parse ends the chain: stored voices are shown and the
					// time stays unsaved.
					loadPage(userId, favoriteId, pageIndex, pageSize);
				}
			}
		}

		@Override
		public void failed(int errorType) {
			// A transport failure reaches the view's onFailure; the request time stays unsaved, so
			// the next load() starts again from the first chunk.
			if(uiHandler != null) {
				uiHandler.sendEmptyMessage(errorType);
			}
		}
		
	}

	/**
	 * Handler() binds to the Looper of the thread that builds the model, so the model must be
	 * built on a thread with a Looper, and every view callback runs there.
	 */
	private Handler uiHandler =new  Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			// Java matches the case labels whatever their order, so default gets only the failure
			// codes. Messages sent with sendEmptyMessage carry a null obj, so content is null.
			// view must be set by an entry call before any message arrives.
			default:
				String content = (String)msg.obj;
				view.onFailure(msg.what, content);
				break;
			case 200:
				view.onSynced(pageIndex, totalPages, 
						totalCount, voiceItems);
				break;
			case 300:
				view.onItems(latestItems);
				break;
			case 100:
				view.onEmpty();
				break;
			}
			super.handleMessage(msg);
		}
	};

}
