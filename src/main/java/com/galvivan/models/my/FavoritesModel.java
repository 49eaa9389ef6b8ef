/*
 * Keeps the user's favorite folders in a local table in step with the server and reports them to a
 * view through a handler. query picks a path from the "collect" timestamp: with none stored it
 * fetches folders by the ids on the logged-in user in chained FavoritesIdsThread pages, or runs a
 * full FavoritesSyncThread; with one stored it just reads the table. Results reach the view
 * through loadLocalFavorites, which refills favorites from the table and posts 200, or as error
 * codes posted to the handler. favorites, favoriteIds, cursorId and syncInProgress are shared by
 * the entry points and the network callbacks.
 */
package com.galvivan.models.my;

import Jjd.messagePush.vo.user.req.AddFavoritesReq;
import Jjd.messagePush.vo.user.req.FavoritesListForIdReq;
import Jjd.messagePush.vo.user.req.FavoritesListIncReq;
import Jjd.messagePush.vo.user.resp.AddFavoritesResp;
import Jjd.messagePush.vo.user.resp.FavoritesListForIdResp;
import Jjd.messagePush.vo.user.resp.FavoritesListIncResp;

import android.content.Context;
import android.os.Handler;

import com.galvivan.application.AppApplication;
import com.galvivan.db.ConfigStore;
import com.galvivan.db.FavoriteDao;
import com.galvivan.db.FavoriteVoiceRecordDao;
import com.galvivan.entity.FavoriteEntity;
import com.galvivan.presenters.activity.QueryCallbacks;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FavoritesModel implements QueryCallbacks.QueryLoader {
    private Context context;
    private ArrayList<FavoriteEntity> favorites =new ArrayList<FavoriteEntity>();
    private FavoriteDao favoriteDao;
    /**
     * Ids to fetch folder by folder; filled from the user profile in query and replaced by the
     * server's id array after an incremental sync.
     */
    private List<Long> favoriteIds=new ArrayList<Long>();
    /**
     * True only while the id-based fetch started by query runs; its last page then stores the
     * newest update time as the "collect" timestamp.
     */
    private boolean syncInProgress =false;
    private long userId;
    /**
     * Id of the first folder in the last local read; when the default folder is missing, voice
     * records under this id are removed before the folder is recreated.
     */
    private long cursorId;
    private FavoriteVoiceRecordDao favoriteVoiceDao;
    private ConfigStore prefs;
    private QueryCallbacks.QueryResultCallback view;
    /**
     * 100 reaches onEmpty, 200 hands the shared favorites list to onSuccess, and any other what is
     * an error code; sendEmptyMessage leaves obj null, so those errors carry no message.
     */
    private Handler handler=new Handler(){
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 100:
                    view.onEmpty();
                    break;
                case 200:
                    view.onSuccess(favorites);
                    break;
                default:
                    String error=(String)msg.obj;
                    view.onFailure(msg.what, error);
                    break;
            }
            super.handleMessage(msg);
        };
    };
    public FavoritesModel(Context context){
        this.context=context;
        favoriteDao=new FavoriteDao(context);
        prefs=ConfigStore.getInstance(context);
        favoriteVoiceDao=new FavoriteVoiceRecordDao(context);
    }
    @Override
    public void query(long userId, QueryCallbacks.QueryResultCallback view) {
        this.view=view;
        this.userId=userId;
        // "collect" holds the last sync time, and 0 means no sync has finished, so the list is
        // built from the server. The stored value must parse as a long.
        long time=Long.parseLong(prefs.getString("collect"));
        if(time==0){
            favoriteIds= StringUtils.splitToLongList(AppApplication.user.getFavoriteIds());
            // With profile ids, folders are fetched by id from index 0; with none, a full
            // incremental sync (lastReqTime 0) runs and a default folder is requested at the same
            // time.
            if(favoriteIds!=null&&!favoriteIds.isEmpty()){
                syncInProgress=true;
                new FavoritesIdsThread(0,favoriteIds).start();
            }else{
                new FavoritesSyncThread(time).start();
                createDefaultFolder();
            }
        }else{
            loadLocalFavorites();
        }
    }
    /**
     * Skips the local cache: lastReqTime 0 asks the server for the whole list, not just changes.
     */
    public void refresh(long userId,QueryCallbacks.QueryResultCallback view) {
        this.view=view;
        this.userId=userId;
        new FavoritesSyncThread(0).start();
    }
    /**
     * Runs on whichever thread calls it, often a network callback, and posts 200 so the view is
     * told on the handler's thread. cursorId keeps its old value when the table is empty.
     */
    private void loadLocalFavorites(){
        favorites.clear();
        favorites.addAll(favoriteDao.queryByUser(userId));
        if(favorites.size()>0){
            cursorId= favorites.get(0).getId();
        }
        if(handler!=null){
            handler.sendEmptyMessage(200);
        }
    }
    /**
     * Linear scan by name: true at the first folder with the default name, false for an empty
     * list.
     */
    private boolean containsDefaultFolder(List<FavoriteEntity> items){
        for(FavoriteEntity item:items){
            if("默认收藏夹".equals(item.getName())){
                return true;
            }
        }
        return false;
    }
    private void createDefaultFolder(){
        // On a 200 reply the new folder is stored with no voices, an empty cover and the server's
        // time, then the table is re-read for the view. Failures and non-200 replies are not
        // reported to the view.
        AddFavoritesReq request=new AddFavoritesReq.Builder()
                .userId(userId)
                .favoriteName("默认收藏夹")
                .build();
        // -268111789: add-favorites command
        SocketManager.getInstance(context).sendRequest(-268111789, request.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void success(MsgCmdVo vo) {
                try {
                    if(vo.getMsgType()==-268111789){
                        AddFavoritesResp resp=IoHandler.getInstance().wire.parseFrom(vo.getMsg(), AddFavoritesResp.class);
                        if(resp.state==200){
                            FavoriteEntity favorite=new FavoriteEntity();
                            favorite.setId(resp.result.favoriteId);
                            favorite.setName("默认收藏夹");
                            favorite.setVoiceIds("");
                            favorite.setCover("");
                            favorite.setUpdateTime(resp.result.lastTime);
                            favorite.setVoiceCount(0L);
                            favorite.setUserId(userId);
                            favoriteDao.insert(favorite);
                            loadLocalFavorites();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void loading() {

            }
            @Override
            public void failed(int resultCode) {

            }
        });
    }
    @Override
    public void onStart() {

    }
    class FavoritesSyncThread extends Thread implements OnMinaCallBackInterface{
        private long lastReqTime;
        public FavoritesSyncThread(long lastReqTime) {
            this.lastReqTime=lastReqTime;
        }
        @Override
        public void run() {
            FavoritesListIncReq request=new FavoritesListIncReq.Builder()
                    .userId(userId)
                    .lastReqTime(lastReqTime)
                    .build();
            // -268111786: incremental favorites list command
            SocketManager.getInstance(context).sendRequest(-268111786, request.toByteArray(), this);
        }
        @Override
        public void loading() {
            // Sent while the request is pending, so the view shows its empty state until the reply
            // comes.
            if(handler!=null){
                handler.sendEmptyMessage(100);
            }
        }
        @Override
        public void success(MsgCmdVo vo) {
            try {
                if(vo!=null&&vo.getMsgType()==-268111786){
                    FavoritesListIncResp resp=IoHandler.getInstance().wire.parseFrom(vo.getMsg(), FavoritesListIncResp.class);
                    long state=resp.state;
                    List<Long> delItems=resp.result.delFavIdArray;
                    List<FavoritesListIncResp.ObjFavorites> items=resp.result.objFavorites;
                    if(state==200){
                        // Deleted ids are removed from both the folder and voice tables before the
                        // new timestamp is saved, so the next query reads locally.
                        if(delItems!=null&&!delItems.isEmpty()){
                            for(int i=0;i<delItems.size();i++){
                                favoriteDao.delete(userId, delItems.get(i));
                                favoriteVoiceDao.deleteByFavorite(userId,delItems.get(i));
                            }
                        }
                        long time=resp.result.lastReqTime;
                        prefs.putLong("collect", time);
                        favoriteIds =resp.result.favoriteIdArray;
                        List<FavoriteEntity> onlines=new ArrayList<FavoriteEntity>();
                        // Changed folders replace all of the user's rows. A folder's cover is
                        // copied from the in-memory entry with the same id; a folder with no match
                        // gets no cover set.
                        if (items!=null&&!items.isEmpty()){
                            for(FavoritesListIncResp.ObjFavorites item:items){
                                FavoriteEntity favorite=new FavoriteEntity();
                                favorite.setId(item.favoriteId);
                                favorite.setName(item.favoriteName);
                                favorite.setVoiceIds(StringUtils.joinLongs(item.voiceIdArray));
                                favorite.setUpdateTime(item.favoriteUpdTime);
                                favorite.setVoiceCount(item.voiceIdArray.size());
                                favorite.setUserId(AppApplication.user.getUserId());
                                for(int k = 0; k< favorites.size(); k++){
                                    if(item.favoriteId==favorites.get(k).getId()){
                                        favorite.setCover(favorites.get(k).getCover());
                                    }
                                }
                                onlines.add(favorite);
                            }
                            if(onlines.size()>0){
                                favoriteDao.deleteByUser(userId);
                                favoriteDao.insertAll(onlines);
                            }
                            if(handler!=null){
                                loadLocalFavorites();
                            }
                        }else{
                            // With no changed folders, the id-based fetch rebuilds the table from
                            // index 0 when the server sent ids. syncInProgress stays false on this
                            // path, so the timestamp just saved is kept.
                            if(favoriteIds!=null&&!favoriteIds.isEmpty()) {
                                new FavoritesIdsThread(0, favoriteIds).start();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception while parsing or storing falls back to showing the rows already
                // stored.
                e.printStackTrace();
                loadLocalFavorites();
            }
        }
        @Override
        public void failed(int resultCode) {
            if(handler!=null){
                // The result code becomes the handler's what, so the view gets it through
                // onFailure.
                handler.sendEmptyMessage(resultCode);
            }
        }
    }

    /** Loads favorites by id in pages of 50; a failed page reaches the view's onFailure. */
    class FavoritesIdsThread extends Thread implements OnMinaCallBackInterface{
        /**
         * Index in ids of this page's first id.
         */
        private int start;
        private List<Long> ids;
        /**
         * Exclusive end: at most 50 past start and capped at the list size.
         */
        private int end;
        public FavoritesIdsThread(int start,List<Long> ids) {
            this.start=start;
            this.ids=ids;
            // Example: 120 ids give pages [0,50), [50,100) and [100,120); the last thread's end
            // equals ids.size(), which stops the chain.
            end=start+50>=this.ids.size()?this.ids.size():start+50;
        }
        @Override
        public void run() {
            FavoritesListForIdReq reuqest=new FavoritesListForIdReq.Builder()
                    .userId(userId)
                    .favoriteIdArray(ids.subList(start, end))
                    .build();
            // -268111785: favorites-by-id command
            SocketManager.getInstance(context).sendRequest(-268111785, reuqest.toByteArray(), this);
        }
        @Override
        public void loading() {

        }
        @Override
        public void success(MsgCmdVo vo) {
            try {
                if(vo!=null&&vo.getMsgType()==-268111785){
                    FavoritesListForIdResp resp=IoHandler.getInstance().wire.parseFrom(vo.getMsg(), FavoritesListForIdResp.class);
                    if(resp.state==200){
                        long total=resp.result.totalCount;
                        List<FavoriteEntity> items=new ArrayList<FavoriteEntity>();
                        // Each folder is built as in the incremental sync, with its cover copied
                        // from an in-memory folder of the same id.
                        for(FavoritesListForIdResp.ObjFavorites item: resp.result.objFavorites){
                            FavoriteEntity favorite=new FavoriteEntity();
                            favorite.setId(item.favoriteId);
                            favorite.setName(item.favoriteName);
                            favorite.setVoiceIds(StringUtils.joinLongs(item.voiceIdArray));
                            favorite.setUpdateTime(item.favoriteUpdTime);
                            favorite.setVoiceCount(item.voiceIdArray.size());
                            favorite.setUserId(AppApplication.user.getUserId());
                            for(int k = 0; k< favorites.size(); k++){
                                if(item.favoriteId==favorites.get(k).getId()){
                                    favorite.setCover(favorites.get(k).getCover());
                                }
                            }
                            items.add(favorite);
                        }
                        if(items.size()>0){
                            // The user's local rows are replaced on the first page; later pages add their folders.
                            if(start==0){
                                favoriteDao.deleteByUser(userId);
                            }
                            favoriteDao.insertAll(items);
                        }
                        // The next page starts at this page's end, and the chain continues over
                        // this thread's own ids.
                        if(end<ids.size()){
                            new FavoritesIdsThread(end,ids).start();
                        }else if(syncInProgress){
                            // Only on the fetch started by query: the newest update time in the
                            // table becomes the "collect" timestamp, so later query calls read
                            // locally.
                            long time=  favoriteDao.queryLastUpdateTime(userId);
                            prefs.putLong("collect", time);
                            // The stored folders are checked for the default name. If it is
                            // absent, the voices under cursorId are cleared and the folder is
                            // created on the server.
                            if(!containsDefaultFolder(new ArrayList<FavoriteEntity>(favoriteDao.queryByUser(userId)))){
                                favoriteVoiceDao.deleteByFavorite(userId,cursorId);
                                createDefaultFolder();
                            }else{
                                loadLocalFavorites();
                            }
                            // Cleared after the check, so later id chains, such as one started
                            // from an incremental sync, leave the timestamp alone.
                            syncInProgress=false;
                        }else{
                            // Other chains also make sure a default folder exists once their last
                            // page is stored.
                            if(!containsDefaultFolder(new ArrayList<FavoriteEntity>(favoriteDao.queryByUser(userId)))){
                                favoriteVoiceDao.deleteByFavorite(userId,cursorId);
                                createDefaultFolder();
                            }else{
                                loadLocalFavorites();
                            }
                        }
                    }else{
                        // A non-200 reply reaches the view's onFailure with that state.
                        if(handler!=null){
                            handler.sendEmptyMessage(resp.state.intValue());
                        }
                    }
                }
            } catch (IOException e) {
                // Only IOException is caught here, and the view is not told about a parse failure.
                e.printStackTrace();
            }
        }
        @Override
        public void failed(int resultCode) {
            // A failure reaches the view as an error code with no message; a later query or refresh
            // asks for the list again.
            if(handler!=null){
                handler.sendEmptyMessage(resultCode);
            }
        }

    }
}
