// Part of the backend stand-in (see StandInServer): releasing voices, the user's voice lists, and
// playing, liking, commenting, collecting and reporting them.
package standin;

import Jjd.messagePush.vo.common.push.NewsNotifPush;
import Jjd.messagePush.vo.common.push.RadioNotifPush;
import Jjd.messagePush.vo.common.req.ReportReq;
import Jjd.messagePush.vo.common.resp.ReportResp;
import Jjd.messagePush.vo.user.req.AddFavoritesReq;
import Jjd.messagePush.vo.user.req.DeleteFavoritesForIdReq;
import Jjd.messagePush.vo.user.req.EditFavoritesNameForIdReq;
import Jjd.messagePush.vo.user.req.FavVoiceIncReq;
import Jjd.messagePush.vo.user.req.FavoriteVoiceListInitForIdReq;
import Jjd.messagePush.vo.user.resp.DeleteFavoritesForIdResp;
import Jjd.messagePush.vo.user.resp.EditFavoritesNameForIdResp;
import Jjd.messagePush.vo.user.resp.FavoriteVoiceListIncForIdResp;
import Jjd.messagePush.vo.user.resp.FavoriteVoiceListInitForIdResp;
import Jjd.messagePush.vo.user.req.FavoritesListForIdReq;
import Jjd.messagePush.vo.user.req.FavoritesListIncReq;
import Jjd.messagePush.vo.user.req.UserVoiceListInitReq;
import Jjd.messagePush.vo.user.req.UserVoiceListReq;
import Jjd.messagePush.vo.user.resp.AddFavoritesResp;
import Jjd.messagePush.vo.user.resp.FavoritesListForIdResp;
import Jjd.messagePush.vo.user.resp.FavoritesListIncResp;
import Jjd.messagePush.vo.user.resp.UserVoiceListIncResp;
import Jjd.messagePush.vo.user.resp.UserVoiceListResp;
import Jjd.messagePush.vo.voice.req.AddFavoriteVoiceForIdReq;
import Jjd.messagePush.vo.voice.req.AppReleaseVoiceReq;
import Jjd.messagePush.vo.voice.req.CancelLikeReq;
import Jjd.messagePush.vo.voice.req.CommentListReq;
import Jjd.messagePush.vo.voice.req.CommentVoiceReq;
import Jjd.messagePush.vo.voice.req.DelVoiceReq;
import Jjd.messagePush.vo.voice.req.DeleteCommentVoiceReq;
import Jjd.messagePush.vo.voice.req.DeleteFavoriteVoiceForIdReq;
import Jjd.messagePush.vo.voice.req.DeleteReplyReq;
import Jjd.messagePush.vo.voice.req.LikeVoiceReq;
import Jjd.messagePush.vo.voice.req.LikedUserListReq;
import Jjd.messagePush.vo.voice.req.PlayReq;
import Jjd.messagePush.vo.voice.req.ReplyCommentReq;
import Jjd.messagePush.vo.voice.req.ReplyListReq;
import Jjd.messagePush.vo.voice.req.VoiceInfoReq;
import Jjd.messagePush.vo.voice.resp.AddFavoriteVoiceForIdResp;
import Jjd.messagePush.vo.voice.resp.AppReleaseVoiceResp;
import Jjd.messagePush.vo.voice.resp.CommentListResp;
import Jjd.messagePush.vo.voice.resp.CommentVoiceResp;
import Jjd.messagePush.vo.voice.resp.DelVoiceResp;
import Jjd.messagePush.vo.voice.resp.DeleteCommentVoiceResp;
import Jjd.messagePush.vo.voice.resp.DeleteFavoriteVoiceForIdResp;
import Jjd.messagePush.vo.voice.resp.DeleteReplyResp;
import Jjd.messagePush.vo.voice.resp.LikedUserListResp;
import Jjd.messagePush.vo.voice.resp.ReplyCommentResp;
import Jjd.messagePush.vo.voice.resp.ReplyListResp;
import Jjd.messagePush.vo.voice.resp.VoiceInfoResp;

import com.squareup.wire.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The voice requests, answered from Backend.voices. States as the app reads them: 200, 401 for a
 * voice the server does not have (VoiceInfoModel drops its cached copy), 404 for an unknown user or
 * comment, 403 for deleting what is someone else's. The incremental voice list hands out change
 * stamps as lastReqTime: the app sends the last one back and gets the ids changed or deleted since.
 * A like, comment or reply by another user becomes a news notice for the owner (pushed, and kept in
 * User.newsNotices for the pull).
 */
class VoiceJobs extends Jobs {

    static final int VOICE_LIKED_USER_LIST = 0xf005f001;
    static final int VOICE_COMMENT_LIST = 0xf005f002;
    static final int VOICE_INFO = 0xf005f003;
    static final int VOICE_LIKE = 0xf005f007;
    static final int VOICE_LIKE_CANCEL = 0xf005f008;
    static final int VOICE_DELETE = 0xf005f009;
    static final int VOICE_COMMENT = 0xf005f010;
    static final int VOICE_DELETE_COMMENT = 0xf005f011;
    static final int VOICE_PLAY = 0xf005f012;
    static final int VOICE_REPLY = 0xf005f015;
    static final int VOICE_DELETE_REPLY = 0xf005f016;
    static final int VOICE_REPLY_LIST = 0xf005f017;
    static final int VOICE_ADD_FAVORITES = 0xf005f018;
    static final int USER_ADD_FAVORITES = 0xf004f053;
    static final int USER_FAVORITES_LIST_INC = 0xf004f056;
    static final int USER_FAVORITES_LIST_FOR_ID = 0xf004f057;
    static final int VOICE_DELETE_FAVORITES = 0xf005f019;
    static final int USER_DELETE_FAVORITES = 0xf004f054;
    static final int USER_EDIT_FAVORITES_NAME = 0xf004f055;
    static final int USER_FAVORITES_VOICE_LIST_INC = 0xf004f058;
    static final int USER_FAVORITES_VOICE_LIST_INIT = 0xf004f059;
    static final int VOICE_APP_RELEASE = 0xf005f023;
    static final int USER_VOICE_LIST = 0xf004f004;
    static final int USER_VOICE_LIST_INIT = 0xf004f047;
    static final int USER_VOICE_LIST_INC = 0xf004f051;
    static final int COMMON_REPORT = 0xf009f002;
    static final int COMMON_NEWS_NOTIF = 0xf009f007;
    static final int RADIO_NOTIF_PUSH = 0xf009f009;

    static final long OK = 200;
    static final long NOT_ALLOWED = 403;
    static final long NOT_FOUND = 404;
    static final long NO_VOICE = 401;
    /** friendState as the app reads it: 2 friends. */
    static final long FRIENDS = 2;
    /** noticeType as the app shows it: liked, commented your voice, replied to your comment, to your reply. */
    static final long NOTICE_LIKE = 2;
    static final long NOTICE_COMMENT = 3;
    static final long NOTICE_REPLY_COMMENT = 4;
    static final long NOTICE_REPLY_REPLY = 5;

    private long lastVoiceId;
    private long lastCommentId;
    private long lastReplyId;
    private long lastNoticeId;
    private long lastStamp;
    /** Every comment by its id. */
    private final Map<Long, Voice.Comment> comments = new HashMap<Long, Voice.Comment>();
    /** Deleted voices of each user: voice id and the stamp of the deletion. */
    private final Map<Long, Map<Long, Long>> deletedVoices = new HashMap<Long, Map<Long, Long>>();
    /** The reports as the app sent them. */
    private final List<ReportReq> reports = new ArrayList<ReportReq>();
    private long lastFavoriteId;
    /** The name of each favorite (collect folder) by its id. */
    private final Map<Long, String> favoriteNames = new HashMap<Long, String>();
    /** When each favorite last changed, for the incremental favorite list. */
    private final Map<Long, Long> favoriteStamps = new HashMap<Long, Long>();

    VoiceJobs(final Backend backend) {
        super(backend);
        backend.on(VOICE_APP_RELEASE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return release(backend.parse(body, AppReleaseVoiceReq.class));
            }
        });
        backend.on(VOICE_INFO, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return voiceInfo(backend.parse(body, VoiceInfoReq.class));
            }
        });
        backend.on(VOICE_PLAY, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return play(backend.parse(body, PlayReq.class));
            }
        });
        backend.on(VOICE_LIKE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                LikeVoiceReq req = backend.parse(body, LikeVoiceReq.class);
                return like(req.userId, req.voiceId, true);
            }
        });
        backend.on(VOICE_LIKE_CANCEL, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                CancelLikeReq req = backend.parse(body, CancelLikeReq.class);
                return like(req.userId, req.voiceId, false);
            }
        });
        backend.on(VOICE_LIKED_USER_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return likedUserList(backend.parse(body, LikedUserListReq.class));
            }
        });
        backend.on(VOICE_DELETE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return delete(backend.parse(body, DelVoiceReq.class));
            }
        });
        backend.on(VOICE_COMMENT, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return comment(backend.parse(body, CommentVoiceReq.class));
            }
        });
        backend.on(VOICE_COMMENT_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return commentList(backend.parse(body, CommentListReq.class));
            }
        });
        backend.on(VOICE_DELETE_COMMENT, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return deleteComment(backend.parse(body, DeleteCommentVoiceReq.class));
            }
        });
        backend.on(VOICE_REPLY, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return reply(backend.parse(body, ReplyCommentReq.class));
            }
        });
        backend.on(VOICE_REPLY_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return replyList(backend.parse(body, ReplyListReq.class));
            }
        });
        backend.on(VOICE_DELETE_REPLY, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return deleteReply(backend.parse(body, DeleteReplyReq.class));
            }
        });
        backend.on(VOICE_ADD_FAVORITES, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return addFavorites(backend.parse(body, AddFavoriteVoiceForIdReq.class));
            }
        });
        backend.on(USER_ADD_FAVORITES, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return addFavorite(backend.parse(body, AddFavoritesReq.class));
            }
        });
        backend.on(USER_FAVORITES_LIST_INC, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return favoritesInc(backend.parse(body, FavoritesListIncReq.class));
            }
        });
        backend.on(USER_FAVORITES_LIST_FOR_ID, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return favoritesForId(backend.parse(body, FavoritesListForIdReq.class));
            }
        });
        backend.on(USER_DELETE_FAVORITES, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                DeleteFavoritesForIdReq req = backend.parse(body, DeleteFavoritesForIdReq.class);
                return changeFavorite(req.userId, req.favoriteId, null);
            }
        });
        backend.on(USER_EDIT_FAVORITES_NAME, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                EditFavoritesNameForIdReq req = backend.parse(body, EditFavoritesNameForIdReq.class);
                return copy(changeFavorite(req.userId, req.favoriteId, req.newFavoriteName), EditFavoritesNameForIdResp.class);
            }
        });
        backend.on(USER_FAVORITES_VOICE_LIST_INC, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                // The request names no favorite: the voices in all of the user's favorites.
                FavVoiceIncReq req = backend.parse(body, FavVoiceIncReq.class);
                User user = backend.users.get(req.userId);
                if (user == null) {
                    return new FavoriteVoiceListIncForIdResp.Builder().state(NOT_FOUND).build();
                }
                List<Long> voiceIds = new ArrayList<Long>();
                for (Long favoriteId : user.favorites) {
                    voiceIds.addAll(backend.favoriteVoices.get(favoriteId));
                }
                // The app keeps this time in seconds and sets it against its clock (the request's is not read).
                FavoriteVoiceListIncForIdResp.Result result = new FavoriteVoiceListIncForIdResp.Result.Builder()
                        .lastReqTime(lastStamp / 1000)
                        .voiceIdArray(voiceIds)
                        .build();
                return new FavoriteVoiceListIncForIdResp.Builder().state(OK).result(result).build();
            }
        });
        backend.on(USER_FAVORITES_VOICE_LIST_INIT, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return favoriteVoices(backend.parse(body, FavoriteVoiceListInitForIdReq.class));
            }
        });
        backend.on(VOICE_DELETE_FAVORITES, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return deleteFavorites(backend.parse(body, DeleteFavoriteVoiceForIdReq.class));
            }
        });
        backend.on(USER_VOICE_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return userVoiceList(backend.parse(body, UserVoiceListReq.class));
            }
        });
        backend.on(USER_VOICE_LIST_INC, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return userVoiceListInc(backend.parse(body, UserVoiceListReq.class));
            }
        });
        backend.on(USER_VOICE_LIST_INIT, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return userVoiceListInit(backend.parse(body, UserVoiceListInitReq.class));
            }
        });
        backend.on(COMMON_REPORT, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                reports.add(backend.parse(body, ReportReq.class));
                return new ReportResp.Builder().state(OK).build();
            }
        });
    }

    /**
     * Stores the voice the app uploaded. With the id of the user's own synced voice it publishes
     * that voice (name, description, pictures); otherwise it adds a new one, public when it has a
     * name (a synced draft has none).
     */
    private Message release(AppReleaseVoiceReq req) {
        User user = backend.users.get(req.userId);
        if (user == null) {
            return new AppReleaseVoiceResp.Builder().state(NOT_FOUND).build();
        }
        Voice voice = req.voiceId != null ? backend.voices.get(req.voiceId) : null;
        if (voice == null || voice.userId != user.userId) {
            voice = new Voice(++lastVoiceId, user.userId);
            backend.voices.put(voice.voiceId, voice);
            user.releaseVoices.add(voice.voiceId);
        }
        voice.voiceName = req.voiceName;
        voice.voiceDesc = req.voiceDesc;
        if (req.voicePath != null && req.voicePath.length() > 0) {
            // A file released by its hash (found by the hash check, not uploaded again) is that stored upload.
            String uploaded;
            synchronized (backend) {
                uploaded = backend.uploads.get(req.voicePath);
            }
            voice.voicePath = uploaded != null ? uploaded : req.voicePath;
        }
        voice.voicePic.clear();
        voice.voicePic.addAll(req.voicePic);
        if (req.voiceLength != null) {
            voice.voiceLength = req.voiceLength;
        }
        voice.groupId = req.groupId != null ? req.groupId : 0;
        voice.activityId = req.activityId != null ? req.activityId : 0;
        voice.publicState = req.voiceName != null && req.voiceName.length() > 0;
        voice.releaseTime = System.currentTimeMillis() / 1000;
        touch(voice);
        if (voice.publicState) {
            // The users following the author hear of the new voice (their radio list).
            RadioNotifPush notice = new RadioNotifPush.Builder().releaseTime(voice.releaseTime).userId(user.userId)
                    .voiceId(voice.voiceId).voiceName(voice.voiceName).build();
            for (User fan : backend.users.values()) {
                if (fan.follows.contains(user.userId)) {
                    backend.server.push(fan.userId, RADIO_NOTIF_PUSH, notice);
                }
            }
        }
        AppReleaseVoiceResp.Result result = new AppReleaseVoiceResp.Result.Builder()
                .voiceId(voice.voiceId)
                .voicePath(path(user.userId, voice))
                .build();
        return new AppReleaseVoiceResp.Builder().state(OK).result(result).build();
    }

    private Message voiceInfo(VoiceInfoReq req) {
        Voice voice = backend.voices.get(req.voiceId);
        if (voice == null) {
            return new VoiceInfoResp.Builder().state(NO_VOICE).build();
        }
        List<VoiceInfoResp.ObjLikeUser> likeUsers = new ArrayList<VoiceInfoResp.ObjLikeUser>();
        for (long likeUserId : voice.likeUserIds) {
            User user = backend.users.get(likeUserId);
            likeUsers.add(new VoiceInfoResp.ObjLikeUser.Builder()
                    .userId(likeUserId)
                    .nickname(user != null ? user.nickname : null)
                    .avatar(user != null ? user.avatar : null)
                    .level(user != null ? user.level : 0L)
                    .build());
        }
        User owner = backend.users.get(voice.userId);
        // A voice of a paid album is a paid voice (type 1): its price, whether free, whether the user bought it.
        DiscoverJobs.Album album = PaidJobs.albumOf(backend, voice.voiceId);
        boolean paid = album != null && album.albumType == DiscoverJobs.PAID;
        VoiceInfoResp.Result result = new VoiceInfoResp.Result.Builder()
                .voiceId(voice.voiceId)
                .voiceName(voice.voiceName)
                .voiceDesc(voice.voiceDesc)
                .voicePath(path(req.userId, voice))
                .voicePic(voice.voicePic)
                .voiceLength(voice.voiceLength)
                .voiceSize(backend.size(voice.voicePath))
                .voiceType(paid ? 1L : voice.voiceType)
                .voicePrice(paid ? album.voicePrice : null)
                .isFree(paid ? album.freeVoiceIds.contains(voice.voiceId) : null)
                .isOrder(paid ? req.userId != null && backend.paid.boughtVoice(req.userId, album.albumId, voice.voiceId) : null)
                .userId(voice.userId)
                .nickname(owner != null ? owner.nickname : null)
                .avatar(owner != null ? owner.avatar : null)
                .level(owner != null ? owner.level : 0L)
                .playCount(voice.playCount)
                .likeCount((long) voice.likeUserIds.size())
                .commentCount((long) voice.comments.size())
                .forwardCount(voice.forwardCount)
                .releaseTime(voice.releaseTime)
                .likeState(voice.likeUserIds.contains(req.userId))
                .publicState(voice.publicState)
                .haveSubtitle(false)
                .albumId(0L)
                .objLikeUser(likeUsers)
                .build();
        return new VoiceInfoResp.Builder().state(OK).result(result).build();
    }

    /** Counts the play; the app sends it without waiting for an answer. */
    private Message play(PlayReq req) {
        Voice voice = backend.voices.get(req.voiceId);
        if (voice != null) {
            voice.playCount++;
            touch(voice);
        }
        return null;
    }

    /** Adds (newest first) or removes the user's like; the app reads no answer body. */
    private Message like(Long userId, Long voiceId, boolean like) {
        Voice voice = backend.voices.get(voiceId);
        if (voice != null && backend.users.containsKey(userId)) {
            voice.likeUserIds.remove(userId);
            if (like) {
                voice.likeUserIds.add(0, userId);
                notice(voice.userId, userId, NOTICE_LIKE, voice.voiceId, voice.voiceId, voice.voiceName);
            }
            touch(voice);
        }
        return null;
    }

    private Message likedUserList(LikedUserListReq req) {
        Voice voice = backend.voices.get(req.voiceId);
        if (voice == null) {
            return new LikedUserListResp.Builder().state(NO_VOICE).build();
        }
        User viewer = backend.users.get(req.userId);
        List<LikedUserListResp.ObjUser> users = new ArrayList<LikedUserListResp.ObjUser>();
        for (long likeUserId : page(voice.likeUserIds, req.page, req.pageSize)) {
            User user = backend.users.get(likeUserId);
            if (user == null) {
                continue;
            }
            users.add(new LikedUserListResp.ObjUser.Builder()
                    .userId(user.userId)
                    .nickname(user.nickname)
                    .avatar(user.avatar)
                    .level(user.level)
                    .signature(user.signature)
                    .followCount(followerCount(user.userId))
                    .voiceCount(voiceCount(user, req.userId))
                    .followState(viewer != null && viewer.follows.contains(user.userId))
                    .friendState(viewer != null && viewer.friends.contains(user.userId) ? FRIENDS : 0L)
                    .build());
        }
        LikedUserListResp.Result result = new LikedUserListResp.Result.Builder()
                .lastReqTime(lastStamp)
                .pageCount(pageCount(voice.likeUserIds.size(), req.pageSize))
                .objUser(users)
                .build();
        return new LikedUserListResp.Builder().state(OK).result(result).build();
    }

    /** The owner deletes the voice; deleting a forward of it (isForward) leaves the voice. */
    private Message delete(DelVoiceReq req) {
        if (Boolean.TRUE.equals(req.isForward)) {
            return new DelVoiceResp.Builder().state(OK).build();
        }
        Voice voice = backend.voices.get(req.voiceId);
        if (voice == null) {
            return new DelVoiceResp.Builder().state(NO_VOICE).msg("声音不存在").build();
        }
        if (voice.userId != req.userId) {
            return new DelVoiceResp.Builder().state(NOT_ALLOWED).msg("无权删除").build();
        }
        backend.voices.remove(voice.voiceId);
        for (Voice.Comment comment : voice.comments) {
            comments.remove(comment.commentId);
        }
        User owner = backend.users.get(voice.userId);
        if (owner != null) {
            owner.releaseVoices.remove(voice.voiceId);
        }
        Map<Long, Long> deleted = deletedVoices.get(voice.userId);
        if (deleted == null) {
            deleted = new HashMap<Long, Long>();
            deletedVoices.put(voice.userId, deleted);
        }
        deleted.put(voice.voiceId, stamp());
        return new DelVoiceResp.Builder().state(OK).build();
    }

    private Message comment(CommentVoiceReq req) {
        Voice voice = backend.voices.get(req.voiceId);
        if (voice == null) {
            return new CommentVoiceResp.Builder().state(NO_VOICE).msg("声音不存在").build();
        }
        if (!backend.users.containsKey(req.userId)) {
            return new CommentVoiceResp.Builder().state(NOT_FOUND).msg("用户不存在").build();
        }
        Voice.Comment comment = new Voice.Comment(++lastCommentId, voice.voiceId, req.userId);
        comment.commentType = req.commentType != null ? req.commentType : 0;
        comment.comment = req.comment;
        comment.commentLength = req.commentLength != null ? req.commentLength : 0;
        comment.commentTime = System.currentTimeMillis() / 1000;
        voice.comments.add(0, comment);
        comments.put(comment.commentId, comment);
        touch(voice);
        notice(voice.userId, req.userId, NOTICE_COMMENT, comment.commentId, voice.voiceId,
                comment.commentType == 0 ? comment.comment : voice.voiceName);
        CommentVoiceResp.Result result = new CommentVoiceResp.Result.Builder().commentId(comment.commentId).build();
        return new CommentVoiceResp.Builder().state(OK).result(result).build();
    }

    /** A page of the voice's comments, newest first, each with its replies. */
    private Message commentList(CommentListReq req) {
        Voice voice = backend.voices.get(req.voiceId);
        if (voice == null) {
            return new CommentListResp.Builder().state(NO_VOICE).build();
        }
        List<CommentListResp.ObjComment> items = new ArrayList<CommentListResp.ObjComment>();
        for (Voice.Comment comment : page(voice.comments, req.page, req.pageSize)) {
            List<CommentListResp.ObjReply> replies = new ArrayList<CommentListResp.ObjReply>();
            for (Voice.Reply reply : comment.replies) {
                User from = backend.users.get(reply.fromUserId);
                User to = backend.users.get(reply.toUserId);
                replies.add(new CommentListResp.ObjReply.Builder()
                        .replyId(reply.replyId)
                        .commentId(reply.commentId)
                        .fromUserId(reply.fromUserId)
                        .fromNickname(from != null ? from.nickname : null)
                        .fromAvatar(from != null ? from.avatar : null)
                        .fromLevel(from != null ? from.level : 0L)
                        .toUserId(reply.toUserId)
                        .toNickname(to != null ? to.nickname : null)
                        .toAvatar(to != null ? to.avatar : null)
                        .toLevel(to != null ? to.level : 0L)
                        .replyType(reply.replyType)
                        .replyContent(reply.replyContent)
                        .replyLength(reply.replyLength)
                        .replyTime(reply.replyTime)
                        .lastReplyId(reply.lastReplyId)
                        .replierState(reply.fromUserId == req.userId)
                        .build());
            }
            User user = backend.users.get(comment.userId);
            items.add(new CommentListResp.ObjComment.Builder()
                    .commentId(comment.commentId)
                    .userId(comment.userId)
                    .nickname(user != null ? user.nickname : null)
                    .avatar(user != null ? user.avatar : null)
                    .level(user != null ? user.level : 0L)
                    .commentType(comment.commentType)
                    .comment(comment.comment)
                    .commentLength(comment.commentLength)
                    .commentTime(comment.commentTime)
                    .commenterState(comment.userId == req.userId)
                    .objCommentReply(new CommentListResp.ObjCommentReply.Builder()
                            .totalCount((long) replies.size())
                            .objReply(replies)
                            .build())
                    .build());
        }
        User owner = backend.users.get(voice.userId);
        CommentListResp.Result result = new CommentListResp.Result.Builder()
                .userId(voice.userId)
                .nickname(owner != null ? owner.nickname : null)
                .voiceName(voice.voiceName)
                .voicePic(voice.voicePic)
                .voiceType(voice.voiceType)
                .lastReqTime(voice.updateStamp)
                .totalCount((long) voice.comments.size())
                .pageCount(pageCount(voice.comments.size(), req.pageSize))
                .objComment(items)
                .build();
        return new CommentListResp.Builder().state(OK).result(result).build();
    }

    /** The commenter or the voice's owner deletes a comment. */
    private Message deleteComment(DeleteCommentVoiceReq req) {
        Voice.Comment comment = comments.get(req.commentId);
        if (comment == null) {
            return new DeleteCommentVoiceResp.Builder().state(NOT_FOUND).build();
        }
        Voice voice = backend.voices.get(comment.voiceId);
        if (comment.userId != req.userId && voice.userId != req.userId) {
            return new DeleteCommentVoiceResp.Builder().state(NOT_ALLOWED).build();
        }
        voice.comments.remove(comment);
        comments.remove(comment.commentId);
        touch(voice);
        return new DeleteCommentVoiceResp.Builder().state(OK).build();
    }

    private Message reply(ReplyCommentReq req) {
        Voice.Comment comment = comments.get(req.commentId);
        if (comment == null || !backend.users.containsKey(req.userId)) {
            return new ReplyCommentResp.Builder().state(NOT_FOUND).build();
        }
        Voice.Reply reply = new Voice.Reply(++lastReplyId, comment.commentId, req.userId);
        reply.toUserId = req.toUserId != null ? req.toUserId : comment.userId;
        reply.lastReplyId = req.lastReplyId != null ? req.lastReplyId : 0;
        reply.replyType = req.replyType != null ? req.replyType : 0;
        reply.replyContent = req.replyContent;
        reply.replyLength = req.replyLength != null ? req.replyLength : 0;
        reply.replyTime = System.currentTimeMillis() / 1000;
        comment.replies.add(reply);
        touch(backend.voices.get(comment.voiceId));
        notice(reply.toUserId, reply.fromUserId, reply.lastReplyId != 0 ? NOTICE_REPLY_REPLY : NOTICE_REPLY_COMMENT,
                reply.replyId, comment.voiceId, reply.replyContent);
        ReplyCommentResp.Result result = new ReplyCommentResp.Result.Builder()
                .replyId(reply.replyId)
                .commentId(comment.commentId)
                .lastReplyId(reply.lastReplyId)
                .build();
        return new ReplyCommentResp.Builder().state(OK).result(result).build();
    }

    /** A page of the comment's replies, oldest first. */
    private Message replyList(ReplyListReq req) {
        Voice.Comment comment = comments.get(req.commentId);
        if (comment == null) {
            return new ReplyListResp.Builder().state(NOT_FOUND).msg("评论不存在").build();
        }
        List<ReplyListResp.ObjReply> replies = new ArrayList<ReplyListResp.ObjReply>();
        for (Voice.Reply reply : page(comment.replies, req.page, req.pageSize)) {
            User from = backend.users.get(reply.fromUserId);
            User to = backend.users.get(reply.toUserId);
            replies.add(new ReplyListResp.ObjReply.Builder()
                    .replyId(reply.replyId)
                    .commentId(reply.commentId)
                    .fromUserId(reply.fromUserId)
                    .fromNickname(from != null ? from.nickname : null)
                    .toUserId(reply.toUserId)
                    .toNickname(to != null ? to.nickname : null)
                    .replyType(reply.replyType)
                    .replyContent(reply.replyContent)
                    .lastReplyId(reply.lastReplyId)
                    .replierState(reply.fromUserId == req.userId)
                    .build());
        }
        ReplyListResp.Result result = new ReplyListResp.Result.Builder().objReply(replies).build();
        return new ReplyListResp.Builder().state(OK).result(result).build();
    }

    /** The replier, the commenter or the voice's owner deletes a reply. */
    private Message deleteReply(DeleteReplyReq req) {
        Voice.Comment comment = comments.get(req.commentId);
        if (comment == null) {
            return new DeleteReplyResp.Builder().state(NOT_FOUND).build();
        }
        Voice voice = backend.voices.get(comment.voiceId);
        for (Voice.Reply reply : comment.replies) {
            if (reply.replyId == req.replyId) {
                if (reply.fromUserId != req.userId && comment.userId != req.userId && voice.userId != req.userId) {
                    return new DeleteReplyResp.Builder().state(NOT_ALLOWED).build();
                }
                comment.replies.remove(reply);
                touch(voice);
                return new DeleteReplyResp.Builder().state(OK).build();
            }
        }
        return new DeleteReplyResp.Builder().state(NOT_FOUND).build();
    }

    /**
     * Puts the voices into the favorite and the user's collected voices; ids of voices the server
     * does not have come back in failVoiceIds (id 0 is the app's placeholder and is kept).
     */
    private Message addFavorites(AddFavoriteVoiceForIdReq req) {
        User user = backend.users.get(req.userId);
        if (user == null) {
            return new AddFavoriteVoiceForIdResp.Builder().state(NOT_FOUND).msg("用户不存在").build();
        }
        List<Long> favorite = backend.favoriteVoices.get(req.favoriteId);
        if (favorite == null) {
            favorite = new ArrayList<Long>();
            backend.favoriteVoices.put(req.favoriteId, favorite);
        }
        StringBuilder failed = new StringBuilder();
        for (Long voiceId : req.voiceId) {
            if (voiceId != 0 && !backend.voices.containsKey(voiceId)) {
                failed.append(failed.length() == 0 ? "" : ",").append(voiceId);
                continue;
            }
            if (!favorite.contains(voiceId)) {
                favorite.add(voiceId);
                favoriteStamps.put(req.favoriteId, stamp());
            }
            if (voiceId != 0 && !user.collectVoices.contains(voiceId)) {
                user.collectVoices.add(voiceId);
            }
        }
        return new AddFavoriteVoiceForIdResp.Builder()
                .state(OK)
                .failVoiceIds(failed.length() == 0 ? null : failed.toString())
                .build();
    }

    /** A new, empty favorite of the user. */
    private Message addFavorite(AddFavoritesReq req) {
        User user = backend.users.get(req.userId);
        if (user == null) {
            return new AddFavoritesResp.Builder().state(NOT_FOUND).msg("用户不存在").build();
        }
        long favoriteId = ++lastFavoriteId;
        user.favorites.add(favoriteId);
        backend.favoriteVoices.put(favoriteId, new ArrayList<Long>());
        favoriteNames.put(favoriteId, req.favoriteName);
        favoriteStamps.put(favoriteId, stamp());
        AddFavoritesResp.Result result = new AddFavoritesResp.Result.Builder()
                .favoriteId(favoriteId)
                .lastTime(favoriteStamps.get(favoriteId))
                .build();
        return new AddFavoritesResp.Builder().state(OK).result(result).build();
    }

    /** The ids of the user's favorites changed since lastReqTime, with the stamp to send next time. */
    private Message favoritesInc(FavoritesListIncReq req) {
        User user = backend.users.get(req.userId);
        long since = req.lastReqTime != null ? req.lastReqTime : 0;
        List<Long> changed = new ArrayList<Long>();
        for (Long favoriteId : user != null ? user.favorites : new ArrayList<Long>()) {
            long changedAt = favoriteStamps.containsKey(favoriteId) ? favoriteStamps.get(favoriteId) : 0;
            if (changedAt > since) {
                changed.add(favoriteId);
            }
        }
        // The sync point: every change so far is in this answer, later ones get later stamps.
        FavoritesListIncResp.Result result = new FavoritesListIncResp.Result.Builder()
                .lastReqTime(Math.max(since, lastStamp))
                .favoriteIdArray(changed)
                .build();
        return new FavoritesListIncResp.Builder().state(OK).result(result).build();
    }

    /** The user's favorites named by id, with the voices in each. */
    private Message favoritesForId(FavoritesListForIdReq req) {
        User user = backend.users.get(req.userId);
        List<FavoritesListForIdResp.ObjFavorites> items = new ArrayList<FavoritesListForIdResp.ObjFavorites>();
        for (Long favoriteId : req.favoriteIdArray) {
            if (user != null && user.favorites.contains(favoriteId)) {
                items.add(new FavoritesListForIdResp.ObjFavorites.Builder()
                        .favoriteId(favoriteId)
                        .favoriteName(favoriteNames.get(favoriteId))
                        .favoriteUpdTime(favoriteStamps.get(favoriteId))
                        .voiceIdArray(backend.favoriteVoices.get(favoriteId))
                        .build());
            }
        }
        FavoritesListForIdResp.Result result = new FavoritesListForIdResp.Result.Builder()
                .totalCount((long) items.size())
                .objFavorites(items)
                .build();
        return new FavoritesListForIdResp.Builder().state(OK).result(result).build();
    }

    /** Takes the voices out of the favorite, and out of the user's collected voices when no other favorite of the user holds them. */
    private Message deleteFavorites(DeleteFavoriteVoiceForIdReq req) {
        User user = backend.users.get(req.userId);
        List<Long> favorite = backend.favoriteVoices.get(req.favoriteId);
        if (user == null || favorite == null) {
            return new DeleteFavoriteVoiceForIdResp.Builder().state(NOT_FOUND).msg("收藏夹不存在").build();
        }
        favorite.removeAll(req.voiceId);
        favoriteStamps.put(req.favoriteId, stamp());
        for (Long voiceId : req.voiceId) {
            boolean kept = false;
            for (Long favoriteId : user.favorites) {
                List<Long> other = backend.favoriteVoices.get(favoriteId);
                kept |= other != null && other.contains(voiceId);
            }
            if (!kept) {
                user.collectVoices.remove(voiceId);
            }
        }
        return new DeleteFavoriteVoiceForIdResp.Builder().state(OK).build();
    }

    /**
     * Renames the user's favorite, or deletes it with its voices when no new name is given; the
     * rename's answer has the same fields (copy).
     */
    private DeleteFavoritesForIdResp changeFavorite(Long userId, Long favoriteId, String newName) {
        User user = backend.users.get(userId);
        if (user == null || !user.favorites.contains(favoriteId)) {
            return new DeleteFavoritesForIdResp.Builder().state(NOT_FOUND).msg("收藏夹不存在").build();
        }
        if (newName != null) {
            favoriteNames.put(favoriteId, newName);
            favoriteStamps.put(favoriteId, stamp());
        } else {
            user.favorites.remove(favoriteId);
            backend.favoriteVoices.remove(favoriteId);
            favoriteNames.remove(favoriteId);
            favoriteStamps.remove(favoriteId);
        }
        return new DeleteFavoritesForIdResp.Builder().state(OK).build();
    }

    /** The voices named by id that are in the user's favorite; the app keeps its times in seconds, as collect times. */
    private Message favoriteVoices(FavoriteVoiceListInitForIdReq req) {
        User user = backend.users.get(req.userId);
        List<Long> favorite = backend.favoriteVoices.get(req.favoriteId);
        if (user == null || favorite == null || !user.favorites.contains(req.favoriteId)) {
            return new FavoriteVoiceListInitForIdResp.Builder().state(NOT_FOUND).build();
        }
        List<FavoriteVoiceListInitForIdResp.ObjVoice> items = new ArrayList<FavoriteVoiceListInitForIdResp.ObjVoice>();
        for (Voice voice : voices(req.voiceIdArray)) {
            if (favorite.contains(voice.voiceId)) {
                User owner = backend.users.get(voice.userId);
                items.add(new FavoriteVoiceListInitForIdResp.ObjVoice.Builder()
                        .voiceId(voice.voiceId)
                        .voiceName(voice.voiceName)
                        .voiceDesc(voice.voiceDesc)
                        .voicePath(path(req.userId, voice))
                        .voicePic(voice.voicePic)
                        .voiceLength(voice.voiceLength)
                        .voiceSize(backend.size(voice.voicePath))
                        .playCount(voice.playCount)
                        .nickname(owner != null ? owner.nickname : null)
                        .avatar(owner != null ? owner.avatar : null)
                        .level(owner != null ? owner.level : 0L)
                        .favoriteId(req.favoriteId)
                        .favoriteName(favoriteNames.get(req.favoriteId))
                        .favoriteUpdTime(favoriteStamps.get(req.favoriteId) / 1000)
                        .build());
            }
        }
        FavoriteVoiceListInitForIdResp.Result result = new FavoriteVoiceListInitForIdResp.Result.Builder()
                .lastReqTime(lastStamp / 1000)
                .totalCount((long) items.size())
                .objVoice(items)
                .build();
        return new FavoriteVoiceListInitForIdResp.Builder().state(OK).result(result).build();
    }

    /** A page of the user's voices, newest first; others see the public ones only. */
    private Message userVoiceList(UserVoiceListReq req) {
        List<Voice> voices = visibleVoices(req.userId, req.loginUserId);
        List<UserVoiceListResp.ObjVoice> items = new ArrayList<UserVoiceListResp.ObjVoice>();
        for (Voice voice : page(voices, req.page, req.pageSize)) {
            items.add(objVoice(voice, req.loginUserId));
        }
        UserVoiceListResp.Result result = new UserVoiceListResp.Result.Builder()
                .lastReqTime(userStamp(req.userId, voices))
                .totalCount((long) voices.size())
                .pageCount(pageCount(voices.size(), req.pageSize))
                .objVoice(items)
                .build();
        return new UserVoiceListResp.Builder().state(OK).result(result).build();
    }

    /** The ids of the user's voices changed and deleted since lastReqTime; the app then asks for them by id. */
    private Message userVoiceListInc(UserVoiceListReq req) {
        long since = req.lastReqTime != null ? req.lastReqTime : 0;
        List<Voice> voices = visibleVoices(req.userId, req.loginUserId);
        List<Long> changed = new ArrayList<Long>();
        for (Voice voice : voices) {
            if (voice.updateStamp > since) {
                changed.add(voice.voiceId);
            }
        }
        List<Long> deleted = new ArrayList<Long>();
        Map<Long, Long> deletions = deletedVoices.get(req.userId);
        if (deletions != null) {
            for (Map.Entry<Long, Long> deletion : deletions.entrySet()) {
                if (deletion.getValue() > since) {
                    deleted.add(deletion.getKey());
                }
            }
        }
        UserVoiceListIncResp.Result result = new UserVoiceListIncResp.Result.Builder()
                .lastReqTime(userStamp(req.userId, voices))
                .voiceIdArray(changed)
                .delVoiceIdArray(deleted)
                .build();
        return new UserVoiceListIncResp.Builder().state(OK).result(result).build();
    }

    /** The voices named by id, as the user voice list gives them. */
    private Message userVoiceListInit(UserVoiceListInitReq req) {
        List<UserVoiceListResp.ObjVoice> items = new ArrayList<UserVoiceListResp.ObjVoice>();
        for (Long voiceId : req.voiceIdArray) {
            Voice voice = backend.voices.get(voiceId);
            if (voice != null && (voice.publicState || voice.userId == req.userId)) {
                items.add(objVoice(voice, req.userId));
            }
        }
        UserVoiceListResp.Result result = new UserVoiceListResp.Result.Builder()
                .lastReqTime(lastStamp)
                .totalCount((long) items.size())
                .pageCount(1L)
                .objVoice(items)
                .build();
        return new UserVoiceListResp.Builder().state(OK).result(result).build();
    }

    private UserVoiceListResp.ObjVoice objVoice(Voice voice, Long viewerId) {
        User owner = backend.users.get(voice.userId);
        return new UserVoiceListResp.ObjVoice.Builder()
                .userId(voice.userId)
                .nickname(owner != null ? owner.nickname : null)
                .avatar(owner != null ? owner.avatar : null)
                .level(owner != null ? owner.level : 0L)
                .voiceId(voice.voiceId)
                .voiceName(voice.voiceName)
                .voiceDesc(voice.voiceDesc)
                .voicePath(path(viewerId, voice))
                .voicePic(voice.voicePic)
                .largeVoicePic(voice.voicePic)
                .voiceLength(voice.voiceLength)
                .voiceSize(backend.size(voice.voicePath))
                .voiceType(voice.voiceType)
                .playCount(voice.playCount)
                .forwardCount(voice.forwardCount)
                .likeCount((long) voice.likeUserIds.size())
                .commentCount((long) voice.comments.size())
                .releaseTime(voice.releaseTime)
                .likeState(voice.likeUserIds.contains(viewerId))
                .publicState(voice.publicState)
                .build();
    }

    /** The user's voices, newest first: all of them for the user, the public ones for others. */
    private List<Voice> visibleVoices(Long userId, Long viewerId) {
        List<Voice> voices = new ArrayList<Voice>();
        for (Voice voice : backend.voices.values()) {
            if (userId != null && voice.userId == userId && (voice.publicState || userId.equals(viewerId))) {
                voices.add(0, voice);
            }
        }
        return voices;
    }

    /** The latest change among the user's voices and deletions (0 when there is none). */
    private long userStamp(Long userId, List<Voice> voices) {
        long stamp = 0;
        for (Voice voice : voices) {
            stamp = Math.max(stamp, voice.updateStamp);
        }
        Map<Long, Long> deletions = deletedVoices.get(userId);
        if (deletions != null) {
            for (long deleted : deletions.values()) {
                stamp = Math.max(stamp, deleted);
            }
        }
        return stamp;
    }

    /** Tells toUserId what fromUserId did (noticeType) as a news notice kept in User.newsNotices and a push. */
    private void notice(long toUserId, long fromUserId, long noticeType, long relId, long voiceId, String content) {
        User to = backend.users.get(toUserId);
        User from = backend.users.get(fromUserId);
        if (to == null || from == null || toUserId == fromUserId) {
            return;
        }
        NewsNotifPush notice = new NewsNotifPush.Builder()
                .noticeId(++lastNoticeId)
                .noticeType(noticeType)
                .fromUserId(fromUserId)
                .fromNickname(from.nickname)
                .toUserId(toUserId)
                .relId(relId)
                .voiceId(voiceId)
                .content(content)
                .createTime(System.currentTimeMillis() / 1000)
                .build();
        to.newsNotices.add(notice);
        backend.server.push(toUserId, COMMON_NEWS_NOTIF, notice);
    }

    private void touch(Voice voice) {
        voice.updateStamp = stamp();
    }

    /** A change stamp: the time in milliseconds, always above the previous one. */
    private long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }
}
