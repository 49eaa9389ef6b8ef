// Part of the backend stand-in (see StandInServer): live rooms, their listeners, likes and comments.
package standin;

import Jjd.messagePush.vo.live.push.LivePausedPush;
import Jjd.messagePush.vo.live.req.LiveCommentAddReq;
import Jjd.messagePush.vo.live.req.LiveCommentDeleteReq;
import Jjd.messagePush.vo.live.req.LiveCommentListReq;
import Jjd.messagePush.vo.live.req.LiveCommentReplyAddReq;
import Jjd.messagePush.vo.live.req.LiveCommentReplyDeleteReq;
import Jjd.messagePush.vo.live.req.LiveCommentReplyListReq;
import Jjd.messagePush.vo.live.req.LiveDeleteReq;
import Jjd.messagePush.vo.live.req.LiveDetailReq;
import Jjd.messagePush.vo.live.req.LiveEndReq;
import Jjd.messagePush.vo.live.req.LiveExitReq;
import Jjd.messagePush.vo.live.req.LiveHasPausedReq;
import Jjd.messagePush.vo.live.req.LiveInfoReq;
import Jjd.messagePush.vo.live.req.LiveLikeReq;
import Jjd.messagePush.vo.live.req.LivePausedReq;
import Jjd.messagePush.vo.live.req.LiveRecommendListReq;
import Jjd.messagePush.vo.live.req.LiveReserveListReq;
import Jjd.messagePush.vo.live.req.LiveStartReq;
import Jjd.messagePush.vo.live.req.LiveTagListReq;
import Jjd.messagePush.vo.live.req.LiveUserListReq;
import Jjd.messagePush.vo.live.resp.LiveCommentAddResp;
import Jjd.messagePush.vo.live.resp.LiveCommentDeleteResp;
import Jjd.messagePush.vo.live.resp.LiveCommentListResp;
import Jjd.messagePush.vo.live.resp.LiveCommentReplyAddResp;
import Jjd.messagePush.vo.live.resp.LiveCommentReplyDeleteResp;
import Jjd.messagePush.vo.live.resp.LiveCommentReplyListResp;
import Jjd.messagePush.vo.live.resp.LiveDeleteResp;
import Jjd.messagePush.vo.live.resp.LiveDetailResp;
import Jjd.messagePush.vo.live.resp.LiveEndResp;
import Jjd.messagePush.vo.live.resp.LiveExitResp;
import Jjd.messagePush.vo.live.resp.LiveHasPausedResp;
import Jjd.messagePush.vo.live.resp.LiveInfoResp;
import Jjd.messagePush.vo.live.resp.LiveLikeResp;
import Jjd.messagePush.vo.live.resp.LiveRecommendListResp;
import Jjd.messagePush.vo.live.resp.LiveReserveListResp;
import Jjd.messagePush.vo.live.resp.LiveStartResp;
import Jjd.messagePush.vo.live.resp.LiveTagListResp;
import Jjd.messagePush.vo.live.resp.LiveUserListResp;

import com.squareup.wire.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The live requests, answered from the rooms kept in Backend.lives. A room's status as the app reads it:
 * 1 live, 2 replay, 3 booked, 0 ended. The app's start request carries the live's name in courseName,
 * the uploaded cover URL in courseDesc, the tag id in courseType and the booked start (seconds, 0 for
 * now) in tagId. States: start 405 while the user has a live running, 402 for a booked start in the past;
 * no running live 404 for the unfinished-live question; an unknown room 404; a reply under a deleted
 * comment 401; deleting another user's comment or reply 301. Comments reach the room's other members
 * (anchor and listeners) online as the comment push; a pause and a resume reach the listeners as the
 * continue push (LivePausedPush). No stream is served: the addresses name the room on 127.0.0.1.
 */
class LiveJobs extends Jobs {

    static final int LIVE_TAG_LIST = 0xf015f001;
    static final int LIVE_START = 0xf015f002;
    static final int LIVE_DETAIL = 0xf015f003;
    static final int LIVE_RESERVE_LIST = 0xf015f004;
    static final int LIVE_INFO = 0xf015f005;
    static final int LIVE_RECOMMEND_LIST = 0xf015f006;
    static final int LIVE_EXIT = 0xf015f007;
    static final int LIVE_COMMENT_LIST = 0xf015f008;
    static final int LIVE_COMMENT_REPLY_LIST = 0xf015f009;
    static final int LIVE_COMMENT_ADD = 0xf015f010;
    static final int LIVE_COMMENT_REPLY_ADD = 0xf015f012;
    static final int LIVE_END = 0xf015f013;
    static final int LIVE_DELETE = 0xf015f015;
    static final int LIVE_COMMENT_DELETE = 0xf015f016;
    static final int LIVE_COMMENT_REPLY_DELETE = 0xf015f017;
    static final int LIVE_USER_LIST = 0xf015f018;
    static final int LIVE_LIKE = 0xf015f019;
    static final int LIVE_PAUSED = 0xf015f021;
    static final int LIVE_HAS_PAUSED = 0xf015f022;

    static final int LIVE_COMMENT_ADD_PUSH = 0xf015f011;
    static final int LIVE_CONTINUE_PUSH = 0xf015f023;

    static final long OK = 200;
    static final long NOT_ALLOWED = 301;
    static final long COMMENT_GONE = 401;
    static final long BEGIN_PASSED = 402;
    static final long NOT_FOUND = 404;
    static final long LIVE_RUNNING = 405;

    static final long ENDED = 0;
    static final long LIVE = 1;
    static final long REPLAY = 2;
    static final long BOOKED = 3;
    /** Likers shown in a room's like rank. */
    static final int LIKE_RANK = 10;
    /** Replies shown under each comment of the comment list. */
    static final int REPLIES_SHOWN = 3;
    /** The tags a live is started under: the ones the start screen itself names. */
    static final String[] TAG_NAMES = {"娱乐", "音乐", "教育", "游戏", "热门", "数码", "电影", "旅游", "美食", "其他"};

    /** A live room as its anchor started it. */
    public static class Live {
        public final long liveId;
        /** The anchor. */
        public final long userId;
        public String liveName;
        public String liveCover;
        public long tagId;
        /** Seconds; the booked start for a booked live. */
        public long beginTime;
        public long status;
        public boolean paused;
        /** Seconds the live has run: as the anchor last reported it (pause, end). */
        public long liveTime;
        /** Times a listener entered the room. */
        public long joinTimes;
        /** The listeners in the room now. */
        public final Set<Long> listeners = new LinkedHashSet<Long>();
        /** Newest first. */
        public final List<Long> likeUserIds = new ArrayList<Long>();
        /** Newest first. */
        public final List<Comment> comments = new ArrayList<Comment>();

        Live(long liveId, long userId) {
            this.liveId = liveId;
            this.userId = userId;
        }
    }

    /** A comment in a room: text (type 0) or audio (type 1, comment holds the file URL). */
    public static class Comment {
        public final long commentId;
        public final long userId;
        public final long commentType;
        public final String comment;
        public final long commentLength;
        public final long commentTime;
        /** Oldest first. */
        public final List<Reply> replies = new ArrayList<Reply>();

        Comment(long commentId, long userId, long commentType, String comment, long commentLength, long commentTime) {
            this.commentId = commentId;
            this.userId = userId;
            this.commentType = commentType;
            this.comment = comment;
            this.commentLength = commentLength;
            this.commentTime = commentTime;
        }
    }

    /** A reply under a comment, to its author or to another reply's author. */
    public static class Reply {
        public final long replyId;
        public final long fromUserId;
        public final long toUserId;
        public final String replyContent;
        public final long replyTime;
        public final long lastReplyId;

        Reply(long replyId, long fromUserId, long toUserId, String replyContent, long replyTime, long lastReplyId) {
            this.replyId = replyId;
            this.fromUserId = fromUserId;
            this.toUserId = toUserId;
            this.replyContent = replyContent;
            this.replyTime = replyTime;
            this.lastReplyId = lastReplyId;
        }
    }

    private long lastLiveId;
    private long lastCommentId;
    private long lastReplyId;

    LiveJobs(final Backend backend) {
        super(backend);
        backend.on(LIVE_TAG_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return tagList(backend.parse(body, LiveTagListReq.class));
            }
        });
        backend.on(LIVE_START, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return start(backend.parse(body, LiveStartReq.class));
            }
        });
        backend.on(LIVE_HAS_PAUSED, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return unfinished(backend.parse(body, LiveHasPausedReq.class));
            }
        });
        backend.on(LIVE_RECOMMEND_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return recommendList(backend.parse(body, LiveRecommendListReq.class));
            }
        });
        backend.on(LIVE_RESERVE_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return reserveList(backend.parse(body, LiveReserveListReq.class));
            }
        });
        backend.on(LIVE_DETAIL, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return detail(backend.parse(body, LiveDetailReq.class));
            }
        });
        backend.on(LIVE_INFO, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return info(backend.parse(body, LiveInfoReq.class));
            }
        });
        backend.on(LIVE_EXIT, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return exit(backend.parse(body, LiveExitReq.class));
            }
        });
        backend.on(LIVE_LIKE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return like(backend.parse(body, LiveLikeReq.class));
            }
        });
        backend.on(LIVE_PAUSED, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return pause(backend.parse(body, LivePausedReq.class));
            }
        });
        backend.on(LIVE_END, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return end(backend.parse(body, LiveEndReq.class));
            }
        });
        backend.on(LIVE_DELETE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return delete(backend.parse(body, LiveDeleteReq.class));
            }
        });
        backend.on(LIVE_USER_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return userList(backend.parse(body, LiveUserListReq.class));
            }
        });
        backend.on(LIVE_COMMENT_ADD, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return addComment(backend.parse(body, LiveCommentAddReq.class));
            }
        });
        backend.on(LIVE_COMMENT_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return commentList(backend.parse(body, LiveCommentListReq.class));
            }
        });
        backend.on(LIVE_COMMENT_DELETE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return deleteComment(backend.parse(body, LiveCommentDeleteReq.class));
            }
        });
        backend.on(LIVE_COMMENT_REPLY_ADD, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return addReply(backend.parse(body, LiveCommentReplyAddReq.class));
            }
        });
        backend.on(LIVE_COMMENT_REPLY_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return replyList(backend.parse(body, LiveCommentReplyListReq.class));
            }
        });
        backend.on(LIVE_COMMENT_REPLY_DELETE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return deleteReply(backend.parse(body, LiveCommentReplyDeleteReq.class));
            }
        });
    }

    private Message tagList(LiveTagListReq req) {
        List<LiveTagListResp.ObjTag> tags = new ArrayList<LiveTagListResp.ObjTag>();
        for (int i = 0; i < TAG_NAMES.length; i++) {
            tags.add(new LiveTagListResp.ObjTag.Builder().tagId((long) i + 1).tagName(TAG_NAMES[i]).build());
        }
        LiveTagListResp.Result result = new LiveTagListResp.Result.Builder().objTag(tags).build();
        return new LiveTagListResp.Builder().state(OK).result(result).build();
    }

    /** A live starting now, or booked for the start given. */
    private Message start(LiveStartReq req) {
        User user = backend.users.get(req.userId);
        if (user == null) {
            return new LiveStartResp.Builder().state(NOT_FOUND).msg("用户不存在").build();
        }
        if (running(user.userId) != null) {
            return new LiveStartResp.Builder().state(LIVE_RUNNING).msg("你还有未结束的直播").build();
        }
        long now = now();
        long begin = value(req.tagId);
        if (begin != 0 && begin < now) {
            return new LiveStartResp.Builder().state(BEGIN_PASSED).msg("预约直播时间不能小于当前时间").build();
        }
        Live live = new Live(++lastLiveId, user.userId);
        live.liveName = req.courseName;
        live.liveCover = req.courseDesc;
        live.tagId = value(req.courseType);
        live.beginTime = begin != 0 ? begin : now;
        live.status = begin != 0 ? BOOKED : LIVE;
        backend.lives.put(live.liveId, live);
        LiveStartResp.Result result = new LiveStartResp.Result.Builder()
                .liveId(live.liveId)
                .pushAddress(address(live))
                .build();
        return new LiveStartResp.Builder().state(OK).result(result).build();
    }

    /** The user's live still running, for the question whether to go on with it. */
    private Message unfinished(LiveHasPausedReq req) {
        Live live = running(value(req.userId));
        if (live == null) {
            return new LiveHasPausedResp.Builder().state(NOT_FOUND).build();
        }
        LiveHasPausedResp.Result result = new LiveHasPausedResp.Result.Builder()
                .liveId(live.liveId)
                .liveTime(liveTime(live))
                .build();
        return new LiveHasPausedResp.Builder().state(OK).result(result).build();
    }

    /** The lives running now, newest first. */
    private Message recommendList(LiveRecommendListReq req) {
        List<Live> running = new ArrayList<Live>();
        for (Live live : backend.lives.values()) {
            if (live.status == LIVE) {
                running.add(0, live);
            }
        }
        List<LiveRecommendListResp.ObjLive> lives = new ArrayList<LiveRecommendListResp.ObjLive>();
        for (Live live : page(running, req.page, req.pageSize)) {
            User anchor = backend.users.get(live.userId);
            lives.add(new LiveRecommendListResp.ObjLive.Builder()
                    .avatar(anchor != null ? anchor.avatar : null)
                    .joinTimes(live.joinTimes)
                    .level(anchor != null ? anchor.level : 0L)
                    .liveCover(live.liveCover)
                    .liveId(live.liveId)
                    .liveName(live.liveName)
                    .nickname(anchor != null ? anchor.nickname : null)
                    .status(live.status)
                    .tagName(tagName(live))
                    .userId(live.userId)
                    .build());
        }
        LiveRecommendListResp.Result result = new LiveRecommendListResp.Result.Builder().objLive(lives).build();
        return new LiveRecommendListResp.Builder().state(OK).result(result).build();
    }

    /** The user's booked lives, soonest first. */
    private Message reserveList(LiveReserveListReq req) {
        List<Live> booked = new ArrayList<Live>();
        for (Live live : backend.lives.values()) {
            if (live.userId == value(req.userId) && live.status == BOOKED) {
                int at = 0;
                while (at < booked.size() && booked.get(at).beginTime <= live.beginTime) {
                    at++;
                }
                booked.add(at, live);
            }
        }
        List<LiveReserveListResp.ObjLive> lives = new ArrayList<LiveReserveListResp.ObjLive>();
        for (Live live : page(booked, req.page, req.pageSize)) {
            lives.add(new LiveReserveListResp.ObjLive.Builder()
                    .beginTime(live.beginTime)
                    .liveCover(live.liveCover)
                    .liveId(live.liveId)
                    .liveName(live.liveName)
                    .build());
        }
        LiveReserveListResp.Result result = new LiveReserveListResp.Result.Builder()
                .objLive(lives)
                .totalCount((long) booked.size())
                .build();
        return new LiveReserveListResp.Builder().state(OK).result(result).build();
    }

    /**
     * The room by its id, or the anchor's live (liveUserId) when no id is given. A listener opening a
     * running room enters it.
     */
    private Message detail(LiveDetailReq req) {
        Live live = value(req.liveId) != 0 ? backend.lives.get(req.liveId) : latest(value(req.liveUserId));
        if (live == null) {
            return new LiveDetailResp.Builder().state(NOT_FOUND).msg("该直播不存在").build();
        }
        long userId = value(req.userId);
        if (live.status == LIVE && userId != live.userId && live.listeners.add(userId)) {
            live.joinTimes++;
        }
        User anchor = backend.users.get(live.userId);
        User viewer = backend.users.get(userId);
        List<LiveDetailResp.ObjLikeRank> rank = new ArrayList<LiveDetailResp.ObjLikeRank>();
        for (Long likerId : likeRank(live)) {
            User liker = backend.users.get(likerId);
            rank.add(new LiveDetailResp.ObjLikeRank.Builder()
                    .avatar(liker != null ? liker.avatar : null)
                    .userId(likerId)
                    .build());
        }
        LiveDetailResp.Result result = new LiveDetailResp.Result.Builder()
                .address(address(live))
                .avatar(anchor != null ? anchor.avatar : null)
                .beginTime(live.beginTime)
                .commentCount((long) live.comments.size())
                .followState(viewer != null && viewer.follows.contains(live.userId))
                .friendState(viewer != null && viewer.friends.contains(live.userId) ? AccountJobs.FRIENDS : 0L)
                .joinTimes(live.joinTimes)
                .level(anchor != null ? anchor.level : 0L)
                .likeCount((long) live.likeUserIds.size())
                .likeState(live.likeUserIds.contains(userId))
                .listenUserCount((long) live.listeners.size())
                .liveCover(live.liveCover)
                .liveId(live.liveId)
                .liveName(live.liveName)
                .liveTime(liveTime(live))
                .nickname(anchor != null ? anchor.nickname : null)
                .objLikeRank(rank)
                .status(live.status)
                .tagName(tagName(live))
                .userId(live.userId)
                .build();
        return new LiveDetailResp.Builder().state(OK).result(result).build();
    }

    /** The room's counters, status and like rank, for the room's periodic refresh. */
    private Message info(LiveInfoReq req) {
        Live live = backend.lives.get(req.liveId);
        if (live == null) {
            return new LiveInfoResp.Builder().state(NOT_FOUND).msg("该直播不存在").build();
        }
        List<LiveInfoResp.ObjLikeRank> rank = new ArrayList<LiveInfoResp.ObjLikeRank>();
        for (Long likerId : likeRank(live)) {
            User liker = backend.users.get(likerId);
            rank.add(new LiveInfoResp.ObjLikeRank.Builder()
                    .avatar(liker != null ? liker.avatar : null)
                    .userId(likerId)
                    .build());
        }
        LiveInfoResp.Result result = new LiveInfoResp.Result.Builder()
                .commentCount((long) live.comments.size())
                .joinTimes(live.joinTimes)
                .likeCount((long) live.likeUserIds.size())
                .listenUserCount((long) live.listeners.size())
                .objLikeRank(rank)
                .status(live.status)
                .build();
        return new LiveInfoResp.Builder().state(OK).result(result).build();
    }

    /** A listener leaves the room. */
    private Message exit(LiveExitReq req) {
        Live live = backend.lives.get(req.liveId);
        if (live == null) {
            return new LiveExitResp.Builder().state(NOT_FOUND).build();
        }
        live.listeners.remove(value(req.userId));
        return new LiveExitResp.Builder().state(OK).build();
    }

    /** likeStatus 1 likes the room, 0 takes the like back. */
    private Message like(LiveLikeReq req) {
        Live live = backend.lives.get(req.liveId);
        if (live == null) {
            return new LiveLikeResp.Builder().state(NOT_FOUND).build();
        }
        Long userId = value(req.userId);
        live.likeUserIds.remove(userId);
        if (value(req.likeStatus) == 1) {
            live.likeUserIds.add(0, userId);
        }
        return new LiveLikeResp.Builder().state(OK).build();
    }

    /** The anchor pauses (isPaused 1) or resumes (0) the live; the listeners are told (LivePausedPush). */
    private Message pause(LivePausedReq req) {
        Live live = backend.lives.get(req.liveId);
        if (live == null || live.userId != value(req.userId) || live.status != LIVE) {
            return null;
        }
        live.paused = value(req.isPaused) == 1;
        live.liveTime = value(req.liveTime);
        LivePausedPush push = new LivePausedPush(live.liveId, live.paused ? 1L : 0L);
        for (Long listenerId : live.listeners) {
            backend.server.push(listenerId, LIVE_CONTINUE_PUSH, push);
        }
        return null;
    }

    /**
     * The anchor ends the live: livePath "true" keeps it as a replay, anything else ends it (the app
     * may send the end again to keep the replay). The listeners leave.
     */
    private Message end(LiveEndReq req) {
        Live live = backend.lives.get(req.liveId);
        if (live == null || live.userId != value(req.userId)) {
            return new LiveEndResp.Builder().state(NOT_FOUND).build();
        }
        if (live.status == LIVE) {
            live.liveTime = Math.max(value(req.liveLength), now() - live.beginTime);
        }
        live.status = "true".equals(req.livePath) ? REPLAY : ENDED;
        live.paused = false;
        live.listeners.clear();
        LiveEndResp.Result result = new LiveEndResp.Result.Builder()
                .beginTime(live.beginTime)
                .heatPercent(heatPercent(live))
                .joinTimes(live.joinTimes)
                .likeCount((long) live.likeUserIds.size())
                .liveCover(live.liveCover)
                .liveId(live.liveId)
                .liveName(live.liveName)
                .build();
        return new LiveEndResp.Builder().state(OK).result(result).build();
    }

    /** The anchor deletes a live that is not running. */
    private Message delete(LiveDeleteReq req) {
        Live live = backend.lives.get(req.liveId);
        if (live == null) {
            return new LiveDeleteResp.Builder().state(NOT_FOUND).msg("该直播不存在").build();
        }
        if (live.userId != value(req.userId) || live.status == LIVE) {
            return new LiveDeleteResp.Builder().state(NOT_ALLOWED).msg("不能删除该直播").build();
        }
        backend.lives.remove(live.liveId);
        return new LiveDeleteResp.Builder().state(OK).build();
    }

    private Message userList(LiveUserListReq req) {
        Live live = backend.lives.get(req.liveId);
        if (live == null) {
            return new LiveUserListResp.Builder().state(NOT_FOUND).msg("该直播不存在").build();
        }
        LiveUserListResp.Result result = new LiveUserListResp.Result.Builder()
                .userId(new ArrayList<Long>(live.listeners))
                .build();
        return new LiveUserListResp.Builder().state(OK).result(result).build();
    }

    /** Stores the comment and pushes it to the anchor and the listeners other than its author. */
    private Message addComment(LiveCommentAddReq req) {
        Live live = backend.lives.get(req.liveId);
        User user = backend.users.get(req.userId);
        if (live == null || user == null) {
            return new LiveCommentAddResp.Builder().state(NOT_FOUND).build();
        }
        Comment comment = new Comment(++lastCommentId, user.userId, value(req.commentType), req.comment,
                value(req.commentLength), now());
        live.comments.add(0, comment);
        LiveCommentListResp.ObjComment push = objComment(comment);
        if (live.userId != user.userId) {
            backend.server.push(live.userId, LIVE_COMMENT_ADD_PUSH, push);
        }
        for (Long listenerId : live.listeners) {
            if (listenerId != user.userId) {
                backend.server.push(listenerId, LIVE_COMMENT_ADD_PUSH, push);
            }
        }
        return new LiveCommentAddResp.Builder().state(OK).build();
    }

    /** A page of the room's comments, newest first, each with its latest replies. */
    private Message commentList(LiveCommentListReq req) {
        Live live = backend.lives.get(req.liveId);
        if (live == null) {
            return new LiveCommentListResp.Builder().state(NOT_FOUND).msg("该直播不存在").build();
        }
        List<LiveCommentListResp.ObjComment> comments = new ArrayList<LiveCommentListResp.ObjComment>();
        for (Comment comment : page(live.comments, req.page, req.pageSize)) {
            comments.add(objComment(comment));
        }
        LiveCommentListResp.Result result = new LiveCommentListResp.Result.Builder()
                .objComment(comments)
                .totalCount((long) live.comments.size())
                .build();
        return new LiveCommentListResp.Builder().state(OK).result(result).build();
    }

    /** The comment's author or the anchor deletes a comment. */
    private Message deleteComment(LiveCommentDeleteReq req) {
        Live live = backend.lives.get(req.liveId);
        Comment comment = live != null ? comment(live, value(req.commentId)) : null;
        if (comment == null) {
            return new LiveCommentDeleteResp.Builder().state(NOT_ALLOWED).msg("该评论已删除").build();
        }
        if (comment.userId != value(req.userId) && live.userId != value(req.userId)) {
            return new LiveCommentDeleteResp.Builder().state(NOT_ALLOWED).msg("不能删除他人的评论").build();
        }
        live.comments.remove(comment);
        return new LiveCommentDeleteResp.Builder().state(OK).build();
    }

    private Message addReply(LiveCommentReplyAddReq req) {
        Live live = backend.lives.get(req.liveId);
        Comment comment = live != null ? comment(live, value(req.commentId)) : null;
        User user = backend.users.get(req.userId);
        if (comment == null || user == null) {
            return new LiveCommentReplyAddResp.Builder().state(COMMENT_GONE).msg("该评论已删除").build();
        }
        long toUserId = req.toUserId != null && req.toUserId != 0 ? req.toUserId : comment.userId;
        Reply reply = new Reply(++lastReplyId, user.userId, toUserId, req.content, now(), value(req.lastReplyId));
        comment.replies.add(reply);
        LiveCommentReplyAddResp.Result result = new LiveCommentReplyAddResp.Result.Builder()
                .replyId(reply.replyId)
                .build();
        return new LiveCommentReplyAddResp.Builder().state(OK).result(result).build();
    }

    /** A page of the comment's replies, oldest first. */
    private Message replyList(LiveCommentReplyListReq req) {
        Live live = backend.lives.get(req.liveId);
        Comment comment = live != null ? comment(live, value(req.commentId)) : null;
        if (comment == null) {
            return new LiveCommentReplyListResp.Builder().state(COMMENT_GONE).build();
        }
        List<LiveCommentReplyListResp.ObjReply> replies = new ArrayList<LiveCommentReplyListResp.ObjReply>();
        for (Reply reply : page(comment.replies, req.page, req.pageSize)) {
            User from = backend.users.get(reply.fromUserId);
            User to = backend.users.get(reply.toUserId);
            replies.add(new LiveCommentReplyListResp.ObjReply.Builder()
                    .replyId(reply.replyId)
                    .fromUserId(reply.fromUserId)
                    .fromNickname(from != null ? from.nickname : null)
                    .fromAvatar(from != null ? from.avatar : null)
                    .fromLevel(from != null ? from.level : 0L)
                    .toUserId(reply.toUserId)
                    .toNickname(to != null ? to.nickname : null)
                    .toAvatar(to != null ? to.avatar : null)
                    .toLevel(to != null ? to.level : 0L)
                    .replyContent(reply.replyContent)
                    .replyTime(reply.replyTime)
                    .lastReplyId(reply.lastReplyId)
                    .build());
        }
        LiveCommentReplyListResp.Result result = new LiveCommentReplyListResp.Result.Builder()
                .objReply(replies)
                .totalCount((long) comment.replies.size())
                .build();
        return new LiveCommentReplyListResp.Builder().state(OK).result(result).build();
    }

    /** The reply's author, the comment's author or the anchor deletes a reply. */
    private Message deleteReply(LiveCommentReplyDeleteReq req) {
        Live live = backend.lives.get(req.liveId);
        Comment comment = live != null ? comment(live, value(req.commentId)) : null;
        Reply reply = null;
        if (comment != null) {
            for (Reply each : comment.replies) {
                if (each.replyId == value(req.replyId)) {
                    reply = each;
                }
            }
        }
        if (reply == null) {
            return new LiveCommentReplyDeleteResp.Builder().state(NOT_ALLOWED).msg("该回复已删除").build();
        }
        long userId = value(req.userId);
        if (reply.fromUserId != userId && comment.userId != userId && live.userId != userId) {
            return new LiveCommentReplyDeleteResp.Builder().state(NOT_ALLOWED).msg("不能删除他人的回复").build();
        }
        comment.replies.remove(reply);
        return new LiveCommentReplyDeleteResp.Builder().state(OK).build();
    }

    private LiveCommentListResp.ObjComment objComment(Comment comment) {
        User user = backend.users.get(comment.userId);
        List<LiveCommentListResp.ObjReply> replies = new ArrayList<LiveCommentListResp.ObjReply>();
        int from = Math.max(0, comment.replies.size() - REPLIES_SHOWN);
        for (Reply reply : comment.replies.subList(from, comment.replies.size())) {
            User replier = backend.users.get(reply.fromUserId);
            User to = backend.users.get(reply.toUserId);
            replies.add(new LiveCommentListResp.ObjReply.Builder()
                    .fromAvatar(replier != null ? replier.avatar : null)
                    .fromLevel(replier != null ? replier.level : 0L)
                    .fromNickname(replier != null ? replier.nickname : null)
                    .fromUserId(reply.fromUserId)
                    .lastReplyId(reply.lastReplyId)
                    .replyContent(reply.replyContent)
                    .replyId(reply.replyId)
                    .replyTime(reply.replyTime)
                    .toAvatar(to != null ? to.avatar : null)
                    .toLevel(to != null ? to.level : 0L)
                    .toNickname(to != null ? to.nickname : null)
                    .toUserId(reply.toUserId)
                    .build());
        }
        return new LiveCommentListResp.ObjComment.Builder()
                .commentId(comment.commentId)
                .userId(comment.userId)
                .nickname(user != null ? user.nickname : null)
                .avatar(user != null ? user.avatar : null)
                .level(user != null ? user.level : 0L)
                .comment(comment.comment)
                .commentTime(comment.commentTime)
                .replyCount((long) comment.replies.size())
                .objReply(replies)
                .build();
    }

    private static Comment comment(Live live, long commentId) {
        for (Comment comment : live.comments) {
            if (comment.commentId == commentId) {
                return comment;
            }
        }
        return null;
    }

    /** The user's live that is running, or null. */
    private Live running(long userId) {
        for (Live live : backend.lives.values()) {
            if (live.userId == userId && live.status == LIVE) {
                return live;
            }
        }
        return null;
    }

    /** The anchor's running live, else the anchor's latest one. */
    private Live latest(long userId) {
        Live latest = running(userId);
        if (latest == null) {
            for (Live live : backend.lives.values()) {
                if (live.userId == userId) {
                    latest = live;
                }
            }
        }
        return latest;
    }

    private List<Long> likeRank(Live live) {
        return live.likeUserIds.subList(0, Math.min(LIKE_RANK, live.likeUserIds.size()));
    }

    /** Seconds the live has run: counted on while it runs unpaused. */
    private static long liveTime(Live live) {
        return live.status == LIVE && !live.paused ? Math.max(live.liveTime, now() - live.beginTime) : live.liveTime;
    }

    /** The share of all lives this one drew more listeners than, in percent. */
    private long heatPercent(Live live) {
        long below = 0;
        for (Live other : backend.lives.values()) {
            if (other.joinTimes < live.joinTimes) {
                below++;
            }
        }
        return below * 100 / backend.lives.size();
    }

    private static String address(Live live) {
        return "rtmp://127.0.0.1/live/" + live.liveId;
    }

    private static String tagName(Live live) {
        return live.tagId >= 1 && live.tagId <= TAG_NAMES.length ? TAG_NAMES[(int) live.tagId - 1] : null;
    }
}
