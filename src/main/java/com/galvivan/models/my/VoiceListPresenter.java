/*
 * Shows one user's published voices, either fetched page by page from the server (request type 0)
 * or read from the local DAO and brought up to date by an incremental sync (request type 1).
 * VoiceSyncThread sends the sync time saved under "release_voice". Its answer deletes removed
 * voices and lives, then either inserts the records sent with it or passes the id lists to chained
 * VoiceInitThread batches. The last batch saves the new sync time and reloads the page through
 * loadFromDb. Every outcome reaches the callback through the shared Handler, and the page, size,
 * user and refresh fields must be set by loadExam or loadExamPage before a thread reads them.
 */
package com.galvivan.models.my;

import Jjd.messagePush.vo.user.req.UserVoiceListInitReq;
import Jjd.messagePush.vo.user.req.UserVoiceListReq;
import Jjd.messagePush.vo.user.resp.UserVoiceListIncResp;
import Jjd.messagePush.vo.user.resp.UserVoiceListResp;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.model.VoiceRecord;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AudioCache;
import com.galvivan.db.ConfigStore;
import com.galvivan.db.PublishedVoiceDao;
import com.galvivan.db.FavoriteVoiceRecordDao;
import com.galvivan.contract.ExamContract;
import com.galvivan.library.log.Logger2;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class VoiceListPresenter implements ExamContract.Presenter {
	/**
	 * Holds the message obtained most recently; the server path, loadFromDb and notifyFailure all
	 * reuse it.
	 */
	Message message;
	private Context context;
	private ExamContract.Callback view;
	private int pageIndex;
	private int pageSize;
	private long userId;
	private long totalCount;
	private long totalPages;
	private ConfigStore preferences;
	private PublishedVoiceDao voiceDao;
	/**
	 * Server cursor: for request type 0 it is reset to 0 on page 1 and then taken from each
	 * answer, while the sync threads reload it from preferences.
	 */
	private long lastReqTime = 0;
	private List<Long> voiceIds = new ArrayList<>();
	private List<Long> liveIds = new ArrayList<>();
	/**
	 * Set by loadExamPage. Whichever branch ends that sync reloads the page with clear=true and
	 * resets the flag.
	 */
	private boolean needsRefresh = false;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					view.onLoading();
					break;
				// The boolean reaches onSuccess as given. It is false for server pages and
				// loadFromDb(false), and true for loadFromDb(true).
				case 200:
					boolean loadedFromDb = (Boolean) msg.obj;
					view.onSuccess(pageIndex, totalPages, totalCount, voices, loadedFromDb);
					break;
				default:
					String msg2 = (String) msg.obj;
					view.onFailure(msg.what, msg2);
					break;
			}
			super.handleMessage(msg);
		}
	};
	private ArrayList<AudioItem> voices = new ArrayList<AudioItem>();

	public VoiceListPresenter(Context context, PublishedVoiceDao voiceDao) {
		this.context = context;
		this.voiceDao = voiceDao;
		preferences = ConfigStore.getInstance(context);
	}

	@Override
	public void onStart() {
	}

	@Override
	public void loadExam(long id, int i, int j, long reqType, ExamContract.Callback callback) {
		this.view = callback;
		this.userId = id;
		this.pageIndex = i;
		this.pageSize = j;
		if (reqType == 1) {
			// The saved sync time is stored as a string and must parse as a long.
			lastReqTime = Long.parseLong(preferences.getString("release_voice"));
			// The cached page is shown at once. On page 1 a sync also runs, and its batches reload
			// the page again when they finish.
			loadFromDb(false);
			if (i == 1) {
				new VoiceSyncThread().start();
			}
		} else if (reqType == 0) {
			if (i == 1) {
				// Later pages send the cursor returned by the previous page; page 1 starts again
				// from 0.
				lastReqTime = 0;
			}
			UserVoiceListReq req = new UserVoiceListReq.Builder().loginUserId(Long.valueOf(AppApplication.currentUser.getUserId())).userId(Long.valueOf(userId))
								  .lastReqTime(Long.valueOf(lastReqTime)).page(Integer.valueOf(i)).pageSize(Integer.valueOf(j)).requestType(Long.valueOf(reqType))
								  .build();
			SocketManager.getInstance(context).sendRequest(-268111868, req.toByteArray(), new OnMinaCallBackInterface() {
				@Override
				public void loading() {
					if (handler != null) {
						handler.sendEmptyMessage(100);
					}
				}

				@Override
				public void success(MsgCmdVo msgVo) {
					try {
						// Answers of another message type are ignored, with no callback.
						if (msgVo != null && msgVo.getMsgType() == -268111868) {
							UserVoiceListResp resp = IoHandler.getInstance().wire.parseFrom(msgVo.getMsg(), UserVoiceListResp.class);
							long statu = resp.state;
							if (statu == 200) {
								lastReqTime = resp.result.lastReqTime;
								List<UserVoiceListResp.ObjVoice> objVoice = resp.result.objVoice;
								totalCount = resp.result.totalCount;
								totalPages = resp.result.pageCount;
								// The list is refilled in place, so the view holds only the
								// current page.
								voices.clear();
								AudioCache cache = new AudioCache(context);
								FavoriteVoiceRecordDao voiceDao3 = new FavoriteVoiceRecordDao(context);
								for (UserVoiceListResp.ObjVoice vo : objVoice) {
									AudioItem audioItem = new AudioItem();
									audioItem.setUserId(vo.userId);
									audioItem.setNickname(vo.nickname);
									audioItem.setAvatar(AppConfig.resolveUrl(vo.avatar));
									audioItem.setLevel(vo.level);
									audioItem.setVoiceId(vo.voiceId);
									audioItem.setTitle(vo.voiceName);
									audioItem.setVoiceDesc(vo.voiceDesc);
									audioItem.setVoiceLength(vo.voiceLength);
									audioItem.setVoiceSize(vo.voiceSize);
									//资源路径 解析
									if (vo.voiceType == 2) {
										audioItem.setVoicePath("http://vod.voicecdn.example/voices/" + vo.voicePath);
									} else {
										audioItem.setVoicePath(AppConfig.resolveVoiceUrl(vo.voicePath));
									}
									audioItem.setVoiceType(vo.voiceType);
									// Voice type 2 is also marked live with value 2, and its path
									// is built by prefixing instead of resolving.
									if (vo.voiceType == 2) {
										audioItem.setLive(2);
									}
									if (vo.voicePic != null && !vo.voicePic.isEmpty()) {
										List<String> pics = new ArrayList<String>();
										for (String items : vo.voicePic) {
											pics.add(AppConfig.resolveUrl(items));
										}
										audioItem.setPics(pics);
									}
									if (audioItem.getPics() != null && !audioItem.getPics().isEmpty()) {
										audioItem.setCover(audioItem.getPics().get(0));
									}

									if (vo.largeVoicePic != null && !vo.largeVoicePic.isEmpty()) {
										List<String> largePics = new ArrayList<String>();
										for (String items : vo.largeVoicePic) {
											largePics.add(AppConfig.resolveUrl(items));
										}
										audioItem.setLargePics(largePics);
									}
									audioItem.setPlayCount(vo.playCount);
									audioItem.setForwardCount(vo.forwardCount);
									audioItem.setLikeCount(vo.likeCount);
									audioItem.setCommentCount(vo.commentCount);
									if (vo.forwardUserId == null) {
										audioItem.setForwardUserId(0);
										audioItem.setForwardNickname(null);
										audioItem.setForwardLevel(0);
										audioItem.setForwardAvatar(null);
										audioItem.setForwardComment(null);
									} else {
										audioItem.setForwardUserId(vo.forwardUserId);
										audioItem.setForwardNickname(vo.forwardNickname);
										audioItem.setForwardLevel(vo.forwardLevel);
										audioItem.setForwardAvatar(AppConfig.resolveUrl(vo.forwardAvatar));
										audioItem.setForwardComment(vo.forwardComment);
									}
									audioItem.setReleaseTime(vo.releaseTime);
									audioItem.setLiked(vo.likeState);
									audioItem.setPublic(vo.publicState);
									// An item counts as local when the audio cache holds an entry
									// for its id cast to int.
									if (cache.getCached((int) audioItem.getVoiceId()) != null) {
										audioItem.setLocal(true);
									} else {
										audioItem.setLocal(false);
									}
									// The server's play count is replaced by the count stored
									// locally for this user and voice.
									long localCount = voiceDao3.queryPlayCount(userId, audioItem.getVoiceId());
									audioItem.setPlayCount(localCount);
									voices.add(audioItem);
								}
								if (handler != null) {
									message = handler.obtainMessage();
									message.what = 200;
									message.obj = false;
									handler.sendMessage(message);
								}
							} else {
								notifyFailure((int) statu, resp.msg);
							}
						}
					} catch (Exception e) {
						// A parse or mapping exception is only printed, so the view gets no
						// success or failure callback.
						e.printStackTrace();
					}
				}

				@Override
				public void failed(int statu) {
					// Codes 503, 504 and 501 get their string resources; any other code is
					// reported with empty text.
					String msg = "";
					if (statu == 503) {
						msg = context.getResources().getString(R.string.overTime);
					} else if (statu == 504) {
						msg = context.getResources().getString(R.string.noNetwork);
					} else if (statu == 501) {
						msg = context.getResources().getString(R.string.connectFail);
					}
					notifyFailure(statu, msg);
				}
			});
		}
	}

	@Override
	public void loadExamPage(long id, int i, int j, ExamContract.Callback callback) {
		this.view = callback;
		this.userId = id;
		this.pageIndex = i;
		this.pageSize = j;
		// Forces a sync. Every branch of its outcome that checks needsRefresh then reloads the
		// page with clear=true.
		needsRefresh = true;
		new VoiceSyncThread().start();
	}

	@Override
	public void loadExamByName(long id, String s, int j) {

	}

	private void loadFromDb(final boolean clear) {
		new Thread() {
			@Override
			public void run() {
				// Pages are rounded up. For example, 45 records at a page size of 20 give
				// ceil(2.25) = 3.
				totalCount = voiceDao.countByUser(userId);
				totalPages = (int) Math.ceil((double) totalCount / (double) pageSize);
				List<AudioItem> dbVoices = voiceDao.queryPage(userId, pageIndex, pageSize);
				// A new list, so the list already handed to the view is not changed here.
				ArrayList<AudioItem> list = new ArrayList<AudioItem>();
				list.addAll(dbVoices);
				AudioCache cache = new AudioCache(context);
				FavoriteVoiceRecordDao voiceDao3 = new FavoriteVoiceRecordDao(context);
				for (AudioItem vo : list) {
					// Applies the same local flag and local play count as the server path, so both
					// sources show the same values.
					if (cache.getCached((int) vo.getVoiceId()) != null) {
						vo.setLocal(true);
					} else {
						vo.setLocal(false);
					}
					long localCount = voiceDao3.queryPlayCount(userId, vo.getVoiceId());
					vo.setPlayCount(localCount);
				}
				voices = list;
				if (handler != null) {
					message = handler.obtainMessage();
					message.what = 200;
					message.obj = clear;
					handler.sendMessage(message);
				}
			}
		}.start();
	}

	private void notifyFailure(int code, String msg) {
		if (handler != null) {
			message = handler.obtainMessage();
			// The server or socket code becomes the message code, which the handler passes to
			// onFailure.
			message.what = code;
			message.obj = msg;
			handler.sendMessage(message);
		}
	}

	/**
	 * Fetches the changes since the last sync time and applies them to the local store.
	 */
	class VoiceSyncThread extends Thread implements OnMinaCallBackInterface {

		public VoiceSyncThread() {
		}

		@Override
		public void run() {
			// The sync time is always read again from preferences, overwriting whatever the page
			// path left in lastReqTime.
			lastReqTime = Long.parseLong(preferences.getString("release_voice"));
			UserVoiceListReq req = new UserVoiceListReq.Builder().loginUserId(Long.valueOf(AppApplication.currentUser.getUserId())).userId(Long.valueOf(userId))
								  .lastReqTime(Long.valueOf(lastReqTime)).page(Integer.valueOf(pageIndex)).pageSize(Integer.valueOf(pageSize))
								  .requestType(Long.valueOf(1L)).build();
			SocketManager.getInstance(context).sendRequest(-268111791, req.toByteArray(), this);
		}

		@Override
		public void loading() {
			if (handler != null) {
				handler.sendEmptyMessage(100);
			}
		}

		@Override
		public void success(MsgCmdVo msgVo) {
			try {
				if (msgVo != null && msgVo.getMsgType() == -268111791) {
					UserVoiceListIncResp resp = IoHandler.getInstance().wire.parseFrom(msgVo.getMsg(), UserVoiceListIncResp.class);
					Logger2.log(resp + "==========");
					if (resp.state == 200) {
						//同步记录
						long synctime = resp.result.lastReqTime;
						// Ids fetched in batches leave the new sync time to the last batch, so
						// a later sync asks again for the ids of a batch that failed.
						if (resp.result.voiceIdArray == null || resp.result.voiceIdArray.isEmpty()) {
							preferences.putLong("release_voice", synctime);
						}
						// The id lists are kept in fields so the batch threads can be started with
						// them.
						voiceIds = resp.result.voiceIdArray;
						liveIds = resp.result.liveIdArray;
						//删除的数据
						List<Long> delVoice = resp.result.delVoiceIdArray;
						List<UserVoiceListIncResp.ObjVoice> objVoiceList = resp.result.objVoice;
						if (delVoice != null && !delVoice.isEmpty()) {
							for (int i = 0; i < delVoice.size(); i++) {
								// The last argument separates the two kinds: 0 deletes a voice and
								// 2 deletes a live.
								voiceDao.removeById(AppApplication.currentUser.getUserId(), delVoice.get(i), 0);
							}
						}
						List<Long> delLive = resp.result.delLiveIdArray;
						if (delLive != null && !delLive.isEmpty()) {
							for (int i = 0; i < delLive.size(); i++) {
								voiceDao.removeById(AppApplication.currentUser.getUserId(), delLive.get(i), 2);
							}
						}
						// With ids present there are three outcomes: records sent with the answer
						// are inserted at once, ids start batching, or nothing is inserted. In all
						// three, updateSuccess follows immediately.
						if (voiceIds != null) {
							if (voiceIds.size() == 0 && objVoiceList.size() != 0) {
								List<VoiceRecord> records = new ArrayList<VoiceRecord>();
								for (UserVoiceListIncResp.ObjVoice vo : objVoiceList) {
									VoiceRecord voiceRecord = new VoiceRecord();
									voiceRecord.setUserId(vo.userId);
									voiceRecord.setNickname(vo.nickname);
									voiceRecord.setAvatar(AppConfig.resolveUrl(vo.avatar));
									voiceRecord.setLevel(vo.level);
									voiceRecord.setVoiceId(vo.voiceId);
									voiceRecord.setVoiceName(vo.voiceName);
									voiceRecord.setVoiceDesc(vo.voiceDesc);
									voiceRecord.setVoiceLength(vo.voiceLength);
									voiceRecord.setVoiceSize(vo.voiceSize);
									voiceRecord.setVoiceType(vo.voiceType);
									//资源路径 解析
									if (vo.voiceType == 2) {
										voiceRecord.setVoicePath("http://vod.voicecdn.example/voices/" + vo.voicePath);
									} else {
										voiceRecord.setVoicePath(AppConfig.resolveVoiceUrl(vo.voicePath));
									}

									if (vo.voicePic != null && !vo.voicePic.isEmpty()) {
										List<String> pics = new ArrayList<String>();
										for (String item : vo.voicePic) {
											pics.add(AppConfig.resolveUrl(item));
										}
										voiceRecord.setPicsJson(StringUtils.joinStrings(pics));
									}

									if (vo.largeVoicePic != null && !vo.largeVoicePic.isEmpty()) {
										List<String> pics = new ArrayList<String>();
										for (String item : vo.largeVoicePic) {
											pics.add(AppConfig.resolveUrl(item));
										}
										voiceRecord.setLargePicsJson(StringUtils.joinStrings(pics));
									}

									voiceRecord.setPlayCount(vo.playCount);
									voiceRecord.setForwardCount(vo.forwardCount);
									voiceRecord.setLikeCount(vo.likeCount);
									voiceRecord.setCommentCount(vo.commentCount);
									voiceRecord.setReleaseTime(vo.releaseTime);
									voiceRecord.setLikeState(vo.likeState);
									voiceRecord.setPublicState(vo.publicState);
									voiceRecord.setOwnerId(AppApplication.currentUser.getUserId());
									voiceRecord.setSyncTime(synctime);
									records.add(voiceRecord);
								}

								if (records.size() > 0) {
									voiceDao.insertAll(records);
								}
								// The time is saved only after insertAll returns. If the insert
								// throws, the catch is reached first and the old time stays, so
								// the next sync asks for the same changes.
								preferences.putLong("release_voice", synctime);
							} else if (voiceIds.size() > 0) {
								// Batching starts at index 0 of both id lists.
								new VoiceInitThread(0, voiceIds, 0, liveIds).start();
							}
							// Called before any batch has finished, so it does not mean the
							// records are saved yet.
							view.updateSuccess();
						} else if (needsRefresh) {
							loadFromDb(true);
							needsRefresh = false;
						} else if (synctime == 0) {
							voices.clear();
							if (handler != null) {
								message = handler.obtainMessage();
								message.what = 200;
								message.obj = false;
								handler.sendMessage(message);
							}
						}
					} else {
						// A non-200 sync answer is reported nowhere; it only triggers the pending
						// reload.
						if (needsRefresh) {
							loadFromDb(true);
							needsRefresh = false;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (needsRefresh) {
					loadFromDb(true);
					needsRefresh = false;
				}
			}
		}

		@Override
		public void failed(int statu) {
			// A failed sync leaves the cached page in place and only performs the pending reload.
			if (needsRefresh) {
				loadFromDb(true);
				needsRefresh = false;
			}
		}
	}

	/**
	 * Downloads the full records in batches of up to 40 voice ids and 10 live ids,
	 * starting the next batch until both id lists are exhausted.
	 */
	class VoiceInitThread extends Thread implements OnMinaCallBackInterface {

		/**
		 * Each batch covers the half-open ranges [startVoice, endVoice) and [startLive, endLive).
		 */
		private int startVoice;
		private int endVoice;
		private List<Long> voiceIdList;

		private int startLive;
		private int endLive;
		private List<Long> liveIdList;

		public VoiceInitThread(int start, List<Long> voiceIdList, int startLive, List<Long> liveIdList) {
			this.startVoice = start;
			this.voiceIdList = voiceIdList;
			// The end is the smaller of start + 40 and the list size. For example, 95 voice ids
			// give the ranges 0..40, 40..80 and 80..95, while 3 live ids are all sent in the first
			// batch and then give empty ranges.
			this.endVoice = this.startVoice + 40 >= this.voiceIdList.size() ? this.voiceIdList.size() : this.startVoice + 40;
			this.startLive = startLive;
			this.liveIdList = liveIdList;
			this.endLive = this.startLive + 10 >= this.liveIdList.size() ? this.liveIdList.size() : this.startLive + 10;
		}

		@Override
		public void run() {
			// subList returns views over the shared id lists, so the lists must not change while
			// batches run.
			UserVoiceListInitReq req = new UserVoiceListInitReq.Builder().userId(Long.valueOf(AppApplication.currentUser.getUserId()))
									   .voiceIdArray(voiceIdList.subList(startVoice, endVoice)).
														 liveIdArray(liveIdList.subList(startLive, endLive)).build();
			SocketManager.getInstance(context).sendRequest(-268111801, req.toByteArray(), this);
		}

		@Override
		public void loading() {

		}

		@Override
		public void success(MsgCmdVo msgVo) {
			if (msgVo != null) {
				try {
					UserVoiceListResp resp = IoHandler.getInstance().wire.parseFrom(msgVo.getMsg(), UserVoiceListResp.class);
					// A non-200 answer stops the batching and reaches the view's onFailure.
					if (resp.state == 200) {
						// This local value shadows the field, so the presenter's cursor is not
						// changed here.
						long lastReqTime = resp.result.lastReqTime;
						List<UserVoiceListResp.ObjVoice> objVoiceList = resp.result.objVoice;
						List<VoiceRecord> records = new ArrayList<VoiceRecord>();
						for (UserVoiceListResp.ObjVoice vo : objVoiceList) {
							VoiceRecord voiceRecord = new VoiceRecord();
							voiceRecord.setUserId(vo.userId);
							voiceRecord.setNickname(vo.nickname);
							voiceRecord.setAvatar(AppConfig.resolveUrl(vo.avatar));
							voiceRecord.setLevel(vo.level);
							voiceRecord.setVoiceId(vo.voiceId);
							voiceRecord.setVoiceName(vo.voiceName);
							voiceRecord.setVoiceDesc(vo.voiceDesc);
							// This path is set first and then overwritten by the type check below.
							voiceRecord.setVoicePath(AppConfig.resolveVoiceUrl(vo.voicePath));
							voiceRecord.setVoiceLength(vo.voiceLength);
							voiceRecord.setVoiceSize(vo.voiceSize);
							voiceRecord.setVoiceType(vo.voiceType);
							//资源路径 解析
							if (vo.voiceType == 2) {
								voiceRecord.setVoicePath("http://vod.voicecdn.example/voices/" + vo.voicePath);
							} else {
								voiceRecord.setVoicePath(AppConfig.resolveVoiceUrl(vo.voicePath));
							}

							if (vo.voicePic != null && !vo.voicePic.isEmpty()) {
								List<String> pics = new ArrayList<String>();
								for (String item : vo.voicePic) {
									pics.add(AppConfig.resolveUrl(item));
								}
								voiceRecord.setPicsJson(StringUtils.joinStrings(pics));
							}

							if (vo.largeVoicePic != null && !vo.largeVoicePic.isEmpty()) {
								List<String> pics = new ArrayList<String>();
								for (String item : vo.largeVoicePic) {
									pics.add(AppConfig.resolveUrl(item));
								}
								voiceRecord.setLargePicsJson(StringUtils.joinStrings(pics));
							}

							voiceRecord.setPlayCount(vo.playCount);
							voiceRecord.setForwardCount(vo.forwardCount);
							voiceRecord.setLikeCount(vo.likeCount);
							voiceRecord.setCommentCount(vo.commentCount);
							if (vo.forwardUserId == null) {
								voiceRecord.setForwardUserId(0);
								voiceRecord.setForwardNickname(null);
								voiceRecord.setForwardLevel(0);
								voiceRecord.setForwardAvatar(null);
								voiceRecord.setForwardComment(null);
							} else {
								voiceRecord.setForwardUserId(vo.forwardUserId);
								voiceRecord.setForwardNickname(vo.forwardNickname);
								voiceRecord.setForwardLevel(vo.forwardLevel);
								voiceRecord.setForwardAvatar(AppConfig.resolveUrl(vo.forwardAvatar));
								voiceRecord.setForwardComment(vo.forwardComment);
							}
							voiceRecord.setReleaseTime(vo.releaseTime);
							voiceRecord.setLikeState(vo.likeState);
							voiceRecord.setPublicState(vo.publicState);
							voiceRecord.setOwnerId(AppApplication.currentUser.getUserId());
							voiceRecord.setSyncTime(lastReqTime);
							records.add(voiceRecord);
						}
						if (records.size() > 0) {
							voiceDao.insertAll(records);
						}

						// Only the batch that reaches the end of both lists saves the sync time
						// and reloads. In the 95-voice, 3-live example this is the third batch.
						if (endVoice >= voiceIdList.size() && endLive >= liveIdList.size()) {
							preferences.putLong("release_voice", lastReqTime);
							// A pending refresh reloads with clear=true and is then reset;
							// otherwise the page is reloaded without clearing.
							if (needsRefresh) {
								loadFromDb(true);
								needsRefresh = false;
							} else {
								loadFromDb(false);
							}
						} else {
							// The next batch starts where this one ended and runs on a new thread.
							new VoiceInitThread(endVoice, voiceIdList, endLive, liveIdList).start();
						}
					} else {
						notifyFailure(resp.state.intValue(), resp.msg);
					}
				} catch (Exception e) {
					// An exception here is only printed. The chain stops, the sync time is not
					// saved, and the view gets no callback.
					e.printStackTrace();
				}
			}
		}

		@Override
		public void failed(int statu) {
			// A failure stops the batching and reaches the view's onFailure, with the no-network
			// text for 504; the view's reload asks for the changes again.
			if (statu == 504) {
				notifyFailure(statu, context.getResources().getString(R.string.noNetwork));
			} else {
				notifyFailure(statu, "");
			}
		}
	}
}
