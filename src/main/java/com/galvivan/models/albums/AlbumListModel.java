/*
 * Pages through album lists for one screen, either the recommended list (section type 0) or a
 * section's related albums. Every page's albums accumulate in one list handed to an
 * AlbumListCallback. loadAlbumList advances the shared page counter and sends the request.
 * handleListResponse picks the parser by message type, appends the mapped albums, records the
 * server cursor and page count, and reports the whole list with the current page number.
 */
package com.galvivan.models.albums;

import Jjd.messagePush.vo.album.req.AlbumListRecommendedReq;
import Jjd.messagePush.vo.album.resp.AlbumListRecommendedResp;
import Jjd.messagePush.vo.discover.req.SectionRelListReq;
import Jjd.messagePush.vo.discover.resp.SectionRelListResp;

import android.content.Context;

import com.galvivan.entity.Album;
import com.galvivan.application.AppApplication;
import com.galvivan.presenters.album.AlbumListCallback;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumListModel {
    private AlbumListCallback presenter;
    /**
     * Grows across pages, and the same list object is passed to onAlbums on every response.
     */
    private List<Album> albums;
    private Context context;
    /**
     * Last page count reported by the server, passed along with each callback and on rollback.
     */
    private long pageCount;
    /**
     * Cursor from the last parsed response. Only the recommended request sends it back; the
     * section request always sends 0.
     */
    private long lastReqTime;
    /**
     * Number of the last requested page. It starts at 0 and is shared by both list kinds.
     */
    private int page;

    public AlbumListModel(AlbumListCallback presenter, Context context) {
        lastReqTime = 0;
        page = 0;
        albums = new ArrayList<>();
        this.presenter = presenter;
        this.context = context;
    }

    public void loadAlbumList(int sectionType, int level) {
        // Incremented before sending, so the first call asks for page 1; the counter advances
        // whether or not the request succeeds, and steps back only if the response cannot be read.
        page++;
        // Section type 0 selects the recommended list at 15 per page. Any other type requests that
        // section's albums at 20 per page, with level sent as the parent section type.
        if (sectionType == 0) {
            AlbumListRecommendedReq reqBuilder = new AlbumListRecommendedReq.Builder()
                    .userId(AppApplication.currentUser.getUserId())
                    .lastReqTime(lastReqTime).page(page).pageSize(15).build();
            SocketManager.getInstance(context).sendRequest(-267849711,
                    reqBuilder.toByteArray(), new OnMinaCallBackInterface() {
                        @Override
                        public void loading() {

                        }

                        @Override
                        public void success(MsgCmdVo cmd) {
                            handleListResponse(cmd);
                        }

                        @Override
                        public void failed(int resultCode) {
                            // Only the raw code is passed on, and the album list is left as it
                            // was.
                            presenter.onError(resultCode);
                        }
                    });
        } else {
            SectionRelListReq reqBuilder = new SectionRelListReq.Builder()
                    .userId(AppApplication.currentUser.getUserId())
                    .sectionParentType((long) level).sectionType((long) sectionType)
                    .lastReqTime(0L).page(page).pageSize(20).build();
            SocketManager.getInstance(context).sendRequest(-268242928,
                    reqBuilder.toByteArray(), new OnMinaCallBackInterface() {
                        @Override
                        public void loading() {

                        }

                        @Override
                        public void success(MsgCmdVo cmd) {
                            handleListResponse(cmd);
                        }

                        @Override
                        public void failed(int resultCode) {
                            presenter.onError(resultCode);
                        }
                    });
        }
    }

    private void handleListResponse(MsgCmdVo cmd) {
        Album album;
        // Size before this page is applied, so a failed parse can cut the list back to exactly the
        // earlier pages. For example, with 30 held, if 7 are added and then an exception occurs,
        // entries 30 to 36 are removed and 30 remain.
        int loaded = albums.size();
        // The message type picks the parser. An unknown type adds nothing and calls no callback.
        switch (cmd.getMsgType()) {
            case -267849711:
                try {
                    AlbumListRecommendedResp resp = IoHandler.getInstance().wire.
                            parseFrom(cmd.getMsg(), AlbumListRecommendedResp.class);
                    List<AlbumListRecommendedResp.ObjAlbum> objAlbumList = resp.result.objAlbum;
                    lastReqTime = resp.result.lastReqTime;
                    pageCount = resp.result.pageCount;
                    for (AlbumListRecommendedResp.ObjAlbum item : objAlbumList) {
                        // Albums owned by the current user are left out of the recommended list,
                        // so a page may deliver fewer than 15 entries.
                        if (item.userId.longValue() != AppApplication.currentUser.getUserId()) {
                            album = new Album();
                            album.setAlbumId(item.albumId);
                            album.setAlbumName(item.albumName);
                            // Cover and avatar URLs are set only for non-empty names. The section
                            // branch below converts them unconditionally.
                            if (item.albumCover != null && item.albumCover.length() > 0)
                                album.setCoverUrl(AppConfig.getImageUrl(item.albumCover));
                            album.setUserId(item.userId);
                            album.setCreateTime(item.createTime);
                            album.setVoiceCount(item.albumVoiceCount);
                            album.setSubscribeCount(item.subscribeCount);
                            // The update time is formatted relative to the cursor just received in
                            // this same response.
                            album.setUpdateTime(TimeUtil.formatUpdateTime(item.lastUpdTime, lastReqTime));
                            album.setSubscribed(item.subscribeState);
                            album.setDescription(item.albumDesc);
                            album.setLevel(item.level);
                            album.setNickname(item.nickname);
                            if (item.avatar != null && item.avatar.length() > 0)
                                album.setAvatarUrl(AppConfig.getImageUrl(item.avatar));
                            albums.add(album);
                        }
                    }
                    // page is read when the response is handled, so a later loadAlbumList call may
                    // already have advanced it.
                    presenter.onAlbums(albums, page, (int) pageCount);
                } catch (Exception e) {
                    // The page's albums added before the failure are dropped, the page counter steps
                    // back and the presenter gets the albums loaded so far.
                    e.printStackTrace();
                    albums.subList(loaded, albums.size()).clear();
                    page--;
                    presenter.onAlbums(albums, page, (int) pageCount);
                }
                break;
            case -268242928:
                try {
                    SectionRelListResp resp = IoHandler.getInstance().wire.
                            parseFrom(cmd.getMsg(), SectionRelListResp.class);
                    List<SectionRelListResp.ObjSectionRel> objSectionRel = resp.result.objSectionRel;
                    lastReqTime = resp.result.lastReqTime;
                    pageCount = resp.result.pageCount;
                    for (SectionRelListResp.ObjSectionRel item : objSectionRel) {
                        album = new Album();
                        album.setAlbumId(item.albumId);
                        album.setAlbumName(item.albumName);
                        album.setCoverUrl(AppConfig.getImageUrl(item.albumCover));
                        album.setUserId(item.userId);
                        album.setVoiceCount(item.albumVoiceCount);
                        album.setSubscribeCount(item.subscribeCount);
                        album.setDescription(item.albumDesc);
                        album.setLevel(item.level);
                        album.setNickname(item.nickname);
                        album.setAvatarUrl(AppConfig.getImageUrl(item.avatar));
                        // No owner filter here, unlike the recommended branch.
                        albums.add(album);
                    }
                    presenter.onAlbums(albums, page, (int) pageCount);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Same rollback as the recommended branch, using the size recorded before the
                    // switch.
                    albums.subList(loaded, albums.size()).clear();
                    page--;
                    presenter.onAlbums(albums, page, (int) pageCount);
                }
                break;
        }
    }

}
