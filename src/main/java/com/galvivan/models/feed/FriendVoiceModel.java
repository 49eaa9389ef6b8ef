/*
 * Keeps the friend-voice feed in step between the server and a local cache. loadFirstPage or
 * refresh records the user, filters and callback, then either reads cached items or calls
 * requestFriendVoices. requestFriendVoices turns each server page into AudioItem objects and saves
 * them in FriendVoiceCache. It then requests the next page with the returned oldTime, until the
 * server reports no items or six pages have been taken. When the chain ends, the newest time from
 * this instance's first successful response is stored under the friend_dynamic key, which later
 * loadFirstPage calls use to go straight to the cache. The handler reloads from the cache after
 * the first page arrives, and the like methods send like or unlike requests and then patch
 * likeState locally.
 */
package com.galvivan.models.feed;

import Jjd.messagePush.vo.mainpage.req.FriendVoiceNewReq;
import Jjd.messagePush.vo.mainpage.resp.FriendVoiceNewResp;
import Jjd.messagePush.vo.voice.req.CancelLikeReq;
import Jjd.messagePush.vo.voice.req.LikeVoiceReq;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galvivan.application.AppApplication;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.FeedPage;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.db.ConfigStore;
import com.galvivan.db.FriendVoiceCache;
import com.galvivan.db.LikeStore;
import com.galvivan.dao.VoiceDao;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FriendVoiceModel {
  private FeedCallback callback;
  private Context context;
  private ConfigStore cacheStore;
  /**
   * Last sync time, read from the friend_dynamic setting by loadFirstPage or refresh. Zero means
   * no chain has completed; only a nonzero value lets a response raise the new-voice notification.
   */
  private long cachedTime = 0;
  private int type;
  private int sourceId;
  /**
   * Set by the first successful response of this instance, so newestTime keeps that response's
   * newest time rather than one from a later page.
   */
  public boolean initialized;
  private long userId;
  /**
   * Counts pages saved by response chains. Once it reaches 6, a response ends the chain instead of
   * saving. Nothing in this class resets it, so the limit spans every request of this instance.
   */
  public int loadCount = 0;
  /**
   * Newest time of the first response, written to friend_dynamic when a chain ends.
   */
  private long newestTime = 0;
  private final FriendVoiceCache voiceCache;
  /**
   * Lets loadFirstPage start a network load at most once per instance while no sync time is
   * stored.
   */
  private boolean isFirst = true;


  /**
   * The configuration and cache stores are fetched once here and shared by every request and
   * callback below.
   */
  public FriendVoiceModel(Context context) {

    this.context = context;
    cacheStore = ConfigStore.getInstance(context);
    voiceCache = FriendVoiceCache.getInstance(context);
  }

  /**
   * Sends one page request. The lock covers only building and sending, since the reply arrives
   * later in success, which may call this method again for the next page. lastTime is the stored
   * sync time; page is 0 on the first call and the previous response's oldTime afterwards.
   */
  public synchronized void requestFriendVoices(final long userId, final long lastTime, final long page) {

    FriendVoiceNewReq friendVoiceNewReq = new FriendVoiceNewReq(userId, lastTime, page);
    SocketManager.getInstance(context).sendRequest(-268177389, friendVoiceNewReq.toByteArray(), new OnMinaCallBackInterface() {
      @Override
      public void loading() {

      }

      @Override
      public void success(MsgCmdVo response) {
        try {
          // Parse failures and any other exception in this handler are only printed, so the
          // callback hears nothing in that case.
          FriendVoiceNewResp resp = IoHandler.getInstance().wire.parseFrom(response.getMsg(), FriendVoiceNewResp.class);

          // Responses whose state is not 200 are dropped without notifying the callback.
          if (resp.state == 200) {
            long allCount = resp.result.allCount;

            if (!initialized) {
              initialized = true;
              newestTime = resp.result.newTime;
            }

            Long oldTime = resp.result.oldTime;
            List<FriendVoiceNewResp.ObjNews> objNews = resp.result.objNews;
            FeedPage feedPage = new FeedPage();
            // Worked example: with a nonzero allCount, responses 1 to 6 each save a page and chain
            // a request, as loadCount goes from 0–5 to 1–6. The seventh finds loadCount at 6 and
            // takes the else branch, as does any response with allCount 0.
            if(allCount != 0 && loadCount < 6){
              loadCount++;
              List<AudioItem> items = new ArrayList<AudioItem>();
              for (FriendVoiceNewResp.ObjNews objNew : objNews) {

                AudioItem item = new AudioItem();
                item.setUserId(objNew.userId);
                item.setNickname(objNew.nickname);
                String avatar = AppConfig.getImageUrl(objNew.avatar);
                item.setAvatar(avatar);
                item.setPlayable(true);
                item.setLevel(objNew.level);
                item.setVoiceId(objNew.voiceId);
                item.setVoiceName(objNew.voiceName);
                item.setVoiceDesc(objNew.voiceDesc);
                item.setVoiceLength(objNew.voiceLength);
                item.setVoiceSize(objNew.voiceSize);
                // Type 2 builds the URL from a fixed prefix plus voicePath; any other type, or a
                // missing one, goes through AppConfig.getVoiceUrl.
                if (objNew.voiceType != null) {
                  item.setVoiceType(objNew.voiceType);
                  if (objNew.voiceType == 2) {
                    item.setVoiceUrl("http://your-vod-app-id.vod.126.net/your-vod-app-id/" + objNew.voicePath);
                  } else {
                    item.setVoiceUrl(AppConfig.getVoiceUrl(objNew.voicePath));
                  }
                } else {
                  item.setVoiceUrl(AppConfig.getVoiceUrl(objNew.voicePath));
                }

                List<String> pics = new ArrayList<String>();
                // Picture lists are set only when the response has at least one entry; otherwise
                // the setter is not called.
                if (objNew.voicePic.size() > 0) {
                  for (int i = 0; i < objNew.voicePic.size(); i++) {
                    pics.add(AppConfig.getImageUrl(objNew.voicePic.get(i)));
                  }
                  item.setVoicePics(pics);
                }

                List<String> largePic = new ArrayList<String>();
                if (objNew.largeVoicePic.size() > 0) {
                  for (int i = 0; i < objNew.largeVoicePic.size(); i++) {
                    largePic.add(AppConfig.getImageUrl(objNew.largeVoicePic.get(i)));
                  }
                  item.setLargeVoicePics(largePic);
                }
                item.setPlayCount(objNew.playCount);
                item.setLikeCount(objNew.likeCount);
                item.setCommentCount(objNew.commentCount);
                item.setForwardCount(objNew.forwardCount);
                item.setLikeState(objNew.likeState);
                item.setReleaseTime(objNew.releaseTime);
                // Absent forward fields become 0 or an empty string, so later reads of these
                // fields get those values instead of null.
                item.setForwardUserId(objNew.forwardUserId == null ? 0 : objNew.forwardUserId);
                item.setForwardNickname(objNew.forwardNickname == null ? "" : objNew.forwardNickname);
                item.setForwardAvatar(objNew.forwardAvatar == null ? "" : AppConfig.getImageUrl(objNew.forwardAvatar));
                item.setForwardLevel(objNew.forwardLevel == null ? 0 : objNew.forwardLevel);
                item.setForwardComment(objNew.forwardComment == null ? "" : objNew.forwardComment);
                // mark items whose author is in the marked user list
                item.setMarkState(2);
                // State 2 is the default, and a match with any entry of AppConfig.markedUserIds
                // switches it to 1. This check compares only the author id, whereas loadFromCache
                // compares the forwarder id when one is set.
                if (AppConfig.markedUserIds != null && !AppConfig.markedUserIds.isEmpty()) {
                  for (int i = 0; i < AppConfig.markedUserIds.size(); i++) {
                    if (AppConfig.markedUserIds.get(i).equals(objNew.userId)) {
                      item.setMarkState(1);
                    }
                  }
                }
                items.add(item);
              }
              feedPage.setItems(items);
              feedPage.setAllCount(resp.result.allCount);
              feedPage.setNewTime(resp.result.newTime);

              // Notifies only when a sync time was already stored, and skips the case where the
              // sole new voice was posted by the current user. For example, allCount 1 with the
              // current user's item stays silent, while allCount 3 posts both RefreshEvents.
              if (cachedTime != 0
                  && (allCount != 1 || items.size() <= 0 || items.get(0).getUserId() != AppApplication.currentUser.getUserId())) {
                AppConfig.newFriendVoiceCount = allCount;
                AppConfig.friendVoiceUpdateFlag = 1;
                EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
                EventBus.getDefault().post(new RefreshEvent("MainPage_TrendsFragment"));
              }
              // Saving before the next request and before the handler message means the first page
              // is already in the cache when loadFromCache runs.
              voiceCache.save(userId, items, feedPage);
              // The next page is keyed by this response's oldTime, passed in the page position,
              // while lastTime is carried unchanged.
              requestFriendVoices(userId, lastTime, oldTime);

            }else {
              // Persisting newestTime here makes later loadFirstPage calls read a nonzero time and
              // serve from the cache.
              cacheStore.putLong("friend_dynamic", newestTime);
              Log.d("MainPageHomeFriendVoice", "全部插入成功");
            }
            // Only the first call of a chain has page 0, unless a response returns oldTime 0, so
            // the cache is reloaded once per chain on the handler's thread.
            if (page == 0 && handler != null) {
              handler.sendEmptyMessage(0x64); // notify load cache
            }
            // Every 200 response reports onLoaded with null; the actual items reach the callback
            // through loadFromCache.
            callback.onLoaded(null);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }

      @Override
      public void failed(int errorCode) {
        Log.d("MainPageHomeFriendVoice","失败"+errorCode);
        // Only error 504 reaches the callback; other codes are just logged.
        if (errorCode == 504) {
          callback.onError("没有网络连接，请检查网络");
        }
      }
    });

  }

  /**
   * Stores the user, filters and callback used by loadFromCache and the response handler. A stored
   * time of 0 starts a network load only on the first such call; any other value serves the cache
   * without contacting the server.
   */
  public void loadFirstPage(long userId, int type, int sourceId, FeedCallback callback) {

    this.userId = userId;
    this.callback = callback;
    this.type = type;
    this.sourceId = sourceId;
    cachedTime = Integer.parseInt(cacheStore.getString("friend_dynamic"));
    if (cachedTime == 0) {
      if (isFirst) {
        requestFriendVoices(userId, cachedTime, 0);
        isFirst = false;
      }
    } else {
      loadFromCache();
    }

  }

  /**
   * Always goes to the network with the stored sync time as lastTime and page 0. The chain
   * therefore restarts, and the handler reloads the cache after the first response.
   */
  public void refresh(long userId, int type, int sourceId, FeedCallback callback) {

    this.userId = userId;
    this.type = type;
    this.sourceId = sourceId;
    this.callback = callback;
    cachedTime = Integer.parseInt(cacheStore.getString("friend_dynamic"));
    requestFriendVoices(userId, cachedTime, 0);
  }

  /**
   * Rebuilds the cached items for type, sourceId and userId and re-applies playability and mark
   * state. It then hands them to the callback with the newTime and allCount of the cached page.
   */
  private void loadFromCache() {

    List<AudioItem> audioItems = voiceCache.getItems(type, sourceId, userId);

    if (audioItems != null && audioItems.size() > 0) {
      for (AudioItem audioItem : audioItems) {
        audioItem.setPlayable(true);
        // mark items whose author (or forwarder) is in the marked user list
        audioItem.setMarkState(2);
        if (AppConfig.markedUserIds != null && AppConfig.markedUserIds.size() > 0) {
          for (int i = 0; i < AppConfig.markedUserIds.size(); i++) {
            // For forwarded items (forwardUserId above 0), the forwarder's id decides the mark;
            // otherwise the author's id does.
            if (audioItem.getForwardUserId() > 0) {
              if (AppConfig.markedUserIds.get(i).equals(audioItem.getForwardUserId())) {
                audioItem.setMarkState(1);
              }
            } else {
              if (AppConfig.markedUserIds.get(i).equals(audioItem.getUserId())) {
                audioItem.setMarkState(1);
              }
            }
          }
        }
      }
    }
    // Only the items are filtered by type and sourceId; newTime and allCount come from the page
    // stored for userId.
    FeedPage currentPage = voiceCache.getPage(userId);
    FeedPage page = new FeedPage();
    page.setItems(audioItems);
    page.setNewTime(currentPage.getNewTime());
    page.setAllCount(currentPage.getAllCount());
    // Skipped while no callback has been set.
    if (callback != null) {
      callback.onLoaded(page);
    }


  }

  /**
   * Type 0 likes and type 1 unlikes the item on the server; other values send nothing. After
   * success, likeState (1 or 0) is written on a new thread. The write goes to the named VoiceDao
   * table, or to FriendVoiceCache when tableName is null. The toast is shown without waiting for
   * that write.
   */
  public void updateLikeState(final String tableName, final long userId, final AudioItem item, final int type, final int sourceId) {

    if (type == 0) {
      LikeVoiceReq likeVoiceReq = new LikeVoiceReq.Builder().userId(userId).voiceId(item.getVoiceId()).voiceType(item.getVoiceType()).build();
      SocketManager.getInstance(context).sendRequest(-268046329, likeVoiceReq.toByteArray(), new OnMinaCallBackInterface() {
        @Override
        public void loading() {}

        @Override
        public void success(MsgCmdVo response) {
          new Thread(new Runnable() {
            @Override
            public void run() {
              if (tableName != null) {
                String[] keys = new String[]{"likeState"};
                String[] value = new String[]{1 + ""};
                VoiceDao.getInstance(context).update(keys, value, item.getVoiceId(), tableName, userId);
              } else {
                voiceCache.update(new String[]{"likeState"}, new String[]{1 + ""}, item.getVoiceId(), userId);
              }
            }
          }).start();

          ToastUtil.show(context, "点赞成功");
        }

        @Override
        public void failed(int errorCode) {
          // A failure only shows a toast; no stored state changes.
          ToastUtil.show(context, "操作失败");
        }
      });

    } else if (type == 1) {
      CancelLikeReq cancelLikeReq = new CancelLikeReq.Builder().userId(userId).voiceId(item.getVoiceId()).voiceType(item.getVoiceType()).build();
      SocketManager.getInstance(context).sendRequest(-268046328, cancelLikeReq.toByteArray(), new OnMinaCallBackInterface() {
        @Override
        public void loading() {}

        @Override
        public void success(MsgCmdVo response) {
          new Thread(new Runnable() {
            @Override
            public void run() {
              if (tableName != null) {
                String[] keys = new String[]{"likeState"};
                String[] value = new String[]{0 + ""};
                VoiceDao.getInstance(context).update(keys, value, item.getVoiceId(), tableName, userId);
              } else {
                voiceCache.update(new String[]{"likeState"}, new String[]{0 + ""}, item.getVoiceId(), userId);
              }
            }
          }).start();

          ToastUtil.show(context, "取消赞成功");
        }

        @Override
        public void failed(int errorCode) {
          ToastUtil.show(context, "操作失败");
        }
      });
    }
  }

  /**
   * Sends the same requests as updateLikeState, but the local writes run on the callback's thread.
   * A like updates the LikeStore row for otherId only when that row exists, and updates the cache
   * only when it holds the voice. An unlike writes both without those checks, skipping LikeStore
   * only when otherId is 0.
   */
  public void updateLikeStateLocal(final long otherId, final long userId, final AudioItem item, final int type, final int sourceId) {

    if (type == 0) {
      LikeVoiceReq likeVoiceReq = new LikeVoiceReq.Builder().userId(userId).voiceId(item.getVoiceId()).voiceType(item.getVoiceType()).build();
      SocketManager.getInstance(context).sendRequest(-268046329, likeVoiceReq.toByteArray(), new OnMinaCallBackInterface() {
        @Override
        public void loading() {}

        @Override
        public void success(MsgCmdVo response) {
          if(otherId != 0){
            boolean complete = LikeStore.getInstance(context).exists(item.getVoiceId() + "", item.getVoiceType() + "", userId + "", otherId + "");
            if (complete) {
              String[] keys = new String[]{"likeState"};
              String[] value = new String[]{1 + ""};
              LikeStore.getInstance(context).update(keys, value, otherId, userId, item.getVoiceId(), item.getVoiceType());
            }
          }

          boolean complete1 = voiceCache.contains(userId, item.getVoiceId());

          if(complete1) {
            voiceCache.update(new String[]{"likeState"}, new String[]{1 + ""}, item.getVoiceId(), userId);
          }
          ToastUtil.show(context, "点赞成功");

        }

        @Override
        public void failed(int errorCode) {
          ToastUtil.show(context, "操作失败");
        }
      });

    } else if (type == 1) {
      CancelLikeReq cancelLikeReq = new CancelLikeReq.Builder().userId(userId).voiceId(item.getVoiceId()).voiceType(item.getVoiceType()).build();
      SocketManager.getInstance(context).sendRequest(-268046328, cancelLikeReq.toByteArray(), new OnMinaCallBackInterface() {
        @Override
        public void loading() {}

        @Override
        public void success(MsgCmdVo response) {
          if(otherId != 0){
            String[] keys = new String[]{"likeState"};
            String[] value = new String[]{0 + ""};
            LikeStore.getInstance(context).update(keys, value, otherId, userId, item.getVoiceId(), item.getVoiceType());
          }

          voiceCache.update(new String[]{"likeState"}, new String[]{0 + ""}, item.getVoiceId(), userId);

          ToastUtil.show(context, "取消赞成功");
        }

        @Override
        public void failed(int errorCode) {
          ToastUtil.show(context, "操作失败");
        }
      });
    }
  }

  /**
   * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
   * constructs the model, which must have one. Message 0x64 from the response handler triggers
   * loadFromCache there.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 0x64:
          loadFromCache();
          break;
      }
    }
  };
}
