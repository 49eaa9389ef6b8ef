// Part of the backend stand-in (see StandInServer): follows, fans, friends, private letters, notices and trends.
package standin;

import Jjd.messagePush.vo.account.req.ObtainPhoneContactReq;
import Jjd.messagePush.vo.account.resp.ObtainPhoneContactResp;
import Jjd.messagePush.vo.common.push.AcpFriendPush;
import Jjd.messagePush.vo.common.push.NewsNotifPush;
import Jjd.messagePush.vo.common.push.PrivateMsgPush;
import Jjd.messagePush.vo.common.push.ReadPrivateMsgPush;
import Jjd.messagePush.vo.common.push.ReqFriendPush;
import Jjd.messagePush.vo.common.push.SysNotifPush;
import Jjd.messagePush.vo.common.req.DeleteManyNotifReq;
import Jjd.messagePush.vo.common.req.PullNewsNotifReq;
import Jjd.messagePush.vo.common.req.PullPrivateMsgReq;
import Jjd.messagePush.vo.common.req.PullRadioNotifReq;
import Jjd.messagePush.vo.common.req.PullReadPrivateMsgReq;
import Jjd.messagePush.vo.common.req.PullReqFriendReq;
import Jjd.messagePush.vo.common.req.PullSysNotifReq;
import Jjd.messagePush.vo.common.resp.DeleteManyNotifResp;
import Jjd.messagePush.vo.common.resp.PullNewsNotifResp;
import Jjd.messagePush.vo.common.resp.PullPrivateMsgResp;
import Jjd.messagePush.vo.common.resp.PullRadioNotifResp;
import Jjd.messagePush.vo.common.resp.PullReadPrivateMsgResp;
import Jjd.messagePush.vo.common.resp.PullReqFriendResp;
import Jjd.messagePush.vo.common.resp.PullSysNotifResp;
import Jjd.messagePush.vo.discover.req.RadioStationListReq;
import Jjd.messagePush.vo.mainpage.req.FriendVoiceNewReq;
import Jjd.messagePush.vo.mainpage.req.SubscriptionReq;
import Jjd.messagePush.vo.mainpage.resp.FriendNewsResp;
import Jjd.messagePush.vo.mainpage.resp.FriendVoiceNewResp;
import Jjd.messagePush.vo.user.req.DelPrivateMsgReq;
import Jjd.messagePush.vo.user.req.FollowUserReq;
import Jjd.messagePush.vo.user.req.FriendReq;
import Jjd.messagePush.vo.user.req.ReadPrivateMsgReq;
import Jjd.messagePush.vo.user.req.SendPrivateMsgReq;
import Jjd.messagePush.vo.user.req.ThirdPartFriendReq;
import Jjd.messagePush.vo.user.req.UnFollowUserReq;
import Jjd.messagePush.vo.user.req.UserListFollowerChgReq;
import Jjd.messagePush.vo.user.req.UserListFollowerNewReq;
import Jjd.messagePush.vo.user.req.UserListFollowerReq;
import Jjd.messagePush.vo.user.req.UserListFollowingInitReq;
import Jjd.messagePush.vo.user.req.UserListFollowingReq;
import Jjd.messagePush.vo.user.req.UserListFriendInitReq;
import Jjd.messagePush.vo.user.req.UserListFriendReq;
import Jjd.messagePush.vo.user.resp.DelPrivateMsgResp;
import Jjd.messagePush.vo.user.resp.FollowUserResp;
import Jjd.messagePush.vo.user.resp.FriendResp;
import Jjd.messagePush.vo.user.resp.ReadPrivateMsgResp;
import Jjd.messagePush.vo.user.resp.RecommendFriendResp;
import Jjd.messagePush.vo.user.resp.SendPrivateMsgResp;
import Jjd.messagePush.vo.user.resp.ThirdPartFriendResp;
import Jjd.messagePush.vo.user.resp.UnFollowUserResp;
import Jjd.messagePush.vo.user.resp.UserListFollowerChgResp;
import Jjd.messagePush.vo.user.resp.UserListFollowerNewResp;
import Jjd.messagePush.vo.user.resp.UserListFollowerResp;
import Jjd.messagePush.vo.user.resp.UserListFollowingIncResp;
import Jjd.messagePush.vo.user.resp.UserListFollowingResp;
import Jjd.messagePush.vo.user.resp.UserListFriendIncResp;
import Jjd.messagePush.vo.user.resp.UserListFriendResp;

import com.squareup.wire.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The social requests. Follows and friends live in User.follows and User.friends (so the counts and
 * id arrays of AccountJobs show them); when each was made or ended is kept here for the incremental
 * lists. Friend requests and letters are kept here; system and news notices in User.sysNotices and
 * User.newsNotices. Times are seconds, as the app's clock; a pull returns what is newer than the
 * lastReqTime it sends and the server time as the next one.
 */
class SocialJobs extends Jobs {

    static final int FOLLOW = 0xf004f009;
    static final int MAINPAGE_FRIEND = 0xf003f001;
    static final int UNFOLLOW = 0xf004f010;
    static final int FOLLOWING_LIST = 0xf004f007;
    static final int FOLLOWING_INC = 0xf004f049;
    static final int FOLLOWING_INIT = 0xf004f018;
    static final int FOLLOWER_LIST = 0xf004f008;
    static final int FOLLOWER_CHG = 0xf004f062;
    static final int FOLLOWER_NEW = 0xf004f063;
    static final int FRIEND_INIT = 0xf004f017;
    static final int FRIEND_LIST = 0xf004f036;
    static final int FRIEND_INC = 0xf004f048;
    static final int FRIEND = 0xf004f040;
    static final int PULL_REQ_FRIEND = 0xf009c004;
    static final int RECOMMEND_FRIEND = 0xf002f004;
    static final int THIRD_FRIENDS = 0xf004f045;
    static final int PHONE_CONTACT = 0xf001f012;
    static final int SEND_MSG = 0xf004f025;
    static final int DELETE_MSG = 0xf004f026;
    static final int READ_MSG = 0xf004f027;
    static final int PULL_PRIVATE_MSG = 0xf009c010;
    static final int PULL_READ_PRIVATE_MSG = 0xf009c013;
    static final int PULL_NEWS_NOTIF = 0xf009c007;
    static final int PULL_SYS_NOTIF = 0xf009c008;
    static final int PULL_RADIO_NOTIF = 0xf009c009;
    static final int DELETE_MANY_NOTIF = 0xf009f014;
    static final int FRIEND_VOICE_NEW = 0xf003f013;

    static final int REQ_FRIEND_PUSH = 0xf009f004;
    static final int ACP_FRIEND_PUSH = 0xf009f005;
    static final int SYS_NOTIF_PUSH = 0xf009f008;
    static final int PRIVATE_MSG_PUSH = 0xf009f010;
    static final int READ_PRIVATE_MSG_PUSH = 0xf009f013;

    static final long OK = 200;
    static final long REFUSED = 400;
    /** The app drops its local follow on 401 with this text. */
    static final long NOT_FOLLOWING = 401;
    static final long NOT_FOUND = 404;
    /** The app treats 501 as done and shows this text. */
    static final long ALREADY_FRIENDS = 501;
    static final String NOT_FOLLOWING_MSG = "你还没有关注他(她)哦";
    static final String ALREADY_FRIENDS_MSG = "已经和对方是好友";
    static final String ALREADY_SENT_MSG = "您已经发送过此请求";

    /** FriendReq.type: 0 ask, 1 accept, 2 refuse, 3 end the friendship. */
    static final long ASK = 0;
    static final long ACCEPT = 1;
    static final long REFUSE = 2;
    static final long UNFRIEND = 3;
    /** A request's state as the app reads it: 0 waiting, then the answer's type. */
    static final long WAITING = 0;
    /** friendState as the app reads it: 0 none, 1 waiting, 2 friends. */
    static final long FRIEND_WAITING = 1;
    static final long FRIENDS = 2;
    /** SysNotifPush.msgType of a new fan. */
    static final long NEW_FAN = 15;
    /** DeleteManyNotifReq.delType: 1 news, 2 system, 3 radio notices. */
    static final long NEWS = 1;
    static final long SYSTEM = 2;
    static final long RADIO = 3;
    /** Letter type of a shared voice: its content is the voice id. */
    static final long SHARED_VOICE = 3;
    static final int PAGE_SIZE = 20;

    /** A follow (from follower to followee) or one side of a friendship, with when it began or ended. */
    private static class Link {
        final long from;
        final long to;
        long time;
        boolean ended;

        Link(long from, long to) {
            this.from = from;
            this.to = to;
        }
    }

    private static class FriendRequest {
        final long from;
        final long to;
        String msg;
        long reqTime;
        long dealTime;
        long state;

        FriendRequest(long from, long to) {
            this.from = from;
            this.to = to;
        }
    }

    private static class Letter {
        long msgId;
        long from;
        long to;
        long type;
        String content;
        long length;
        long sendTime;
        boolean read;
        long readTime;
        /** The receiver deleted it: no longer pulled. */
        boolean deleted;
        /** The sender deleted the read receipt: no longer pulled. */
        boolean receiptDeleted;
        /** The voice a shared-voice letter shows, or null. */
        Voice voice;
    }

    private final List<Link> followLinks = new ArrayList<Link>();
    private final List<Link> friendLinks = new ArrayList<Link>();
    private final List<FriendRequest> friendRequests = new ArrayList<FriendRequest>();
    private final List<Letter> letters = new ArrayList<Letter>();
    /** Per user, the time up to which the app deleted its radio notices. */
    private final Map<Long, Long> radioDeleted = new HashMap<Long, Long>();

    SocialJobs(final Backend backend) {
        super(backend);
        backend.on(MAINPAGE_FRIEND, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return friendNews(backend.parse(body, SubscriptionReq.class));
            }
        });
        backend.on(FOLLOW, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return follow(backend.parse(body, FollowUserReq.class));
            }
        });
        backend.on(UNFOLLOW, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return unfollow(backend.parse(body, UnFollowUserReq.class));
            }
        });
        backend.on(FOLLOWING_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return followingList(backend.parse(body, UserListFollowingReq.class));
            }
        });
        backend.on(FOLLOWING_INC, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return followingInc(backend.parse(body, UserListFollowingReq.class));
            }
        });
        backend.on(FOLLOWING_INIT, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return followingInit(backend.parse(body, UserListFollowingInitReq.class));
            }
        });
        backend.on(FOLLOWER_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return followerList(backend.parse(body, UserListFollowerReq.class));
            }
        });
        backend.on(FOLLOWER_NEW, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return followerNew(backend.parse(body, UserListFollowerNewReq.class));
            }
        });
        backend.on(FOLLOWER_CHG, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return followerChg(backend.parse(body, UserListFollowerChgReq.class));
            }
        });
        backend.on(FRIEND_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return friendList(backend.parse(body, UserListFriendReq.class));
            }
        });
        backend.on(FRIEND_INC, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return friendInc(backend.parse(body, UserListFriendReq.class));
            }
        });
        backend.on(FRIEND_INIT, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return friendInit(backend.parse(body, UserListFriendInitReq.class));
            }
        });
        backend.on(FRIEND, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return friend(backend.parse(body, FriendReq.class));
            }
        });
        backend.on(PULL_REQ_FRIEND, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return pullFriendRequests(backend.parse(body, PullReqFriendReq.class));
            }
        });
        backend.on(RECOMMEND_FRIEND, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return recommendFriends(backend.parse(body, RadioStationListReq.class));
            }
        });
        backend.on(THIRD_FRIENDS, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return thirdPartyFriends(backend.parse(body, ThirdPartFriendReq.class));
            }
        });
        backend.on(PHONE_CONTACT, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return phoneContacts(backend.parse(body, ObtainPhoneContactReq.class));
            }
        });
        backend.on(SEND_MSG, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return sendLetter(backend.parse(body, SendPrivateMsgReq.class));
            }
        });
        backend.on(PULL_PRIVATE_MSG, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return pullLetters(backend.parse(body, PullPrivateMsgReq.class));
            }
        });
        backend.on(READ_MSG, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return readLetters(backend.parse(body, ReadPrivateMsgReq.class));
            }
        });
        backend.on(PULL_READ_PRIVATE_MSG, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return pullReadReceipts(backend.parse(body, PullReadPrivateMsgReq.class));
            }
        });
        backend.on(DELETE_MSG, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return deleteLetters(backend.parse(body, DelPrivateMsgReq.class));
            }
        });
        backend.on(PULL_SYS_NOTIF, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return pullSysNotices(backend.parse(body, PullSysNotifReq.class));
            }
        });
        backend.on(PULL_NEWS_NOTIF, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return pullNewsNotices(backend.parse(body, PullNewsNotifReq.class));
            }
        });
        backend.on(PULL_RADIO_NOTIF, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return pullRadioNotices(backend.parse(body, PullRadioNotifReq.class));
            }
        });
        backend.on(DELETE_MANY_NOTIF, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return deleteNotices(backend.parse(body, DeleteManyNotifReq.class));
            }
        });
        backend.on(FRIEND_VOICE_NEW, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return friendVoices(backend.parse(body, FriendVoiceNewReq.class));
            }
        });
    }

    // ---- follows and fans ----

    /** Following oneself or an unknown user is refused; following again changes nothing. */
    private Message follow(FollowUserReq req) {
        long userId = value(req.userId);
        long followUserId = value(req.followUserId);
        if (userId == followUserId) {
            return new FollowUserResp.Builder().state(REFUSED).msg("不能关注自己哦~").build();
        }
        User user = backend.users.get(userId);
        User followed = backend.users.get(followUserId);
        if (user == null || followed == null) {
            return new FollowUserResp.Builder().state(NOT_FOUND).msg("用户不存在").build();
        }
        if (!user.follows.contains(followUserId)) {
            user.follows.add(followUserId);
            begin(followLinks, userId, followUserId);
            SysNotifPush notice = new SysNotifPush.Builder()
                    .title("新粉丝")
                    .msg(user.nickname + "关注了你")
                    .msgType(NEW_FAN)
                    .relId(userId)
                    .releaseTime(now())
                    .build();
            followed.sysNotices.add(notice);
            backend.server.push(followUserId, SYS_NOTIF_PUSH, notice);
        }
        return new FollowUserResp.Builder().state(OK).build();
    }

    private Message unfollow(UnFollowUserReq req) {
        User user = backend.users.get(value(req.userId));
        long followUserId = value(req.followUserId);
        if (user == null || !user.follows.remove(followUserId)) {
            return new UnFollowUserResp.Builder().state(NOT_FOLLOWING).msg(NOT_FOLLOWING_MSG).build();
        }
        end(followLinks, user.userId, followUserId);
        return new UnFollowUserResp.Builder().state(OK).build();
    }

    /** The users userId follows, newest first, one page; follow state as loginUserId sees them. */
    private Message followingList(UserListFollowingReq req) {
        User user = backend.users.get(value(req.userId));
        if (user == null) {
            return new UserListFollowingResp.Builder().state(NOT_FOUND).msg("用户不存在").build();
        }
        List<Long> ids = newestFirst(user.follows);
        List<UserListFollowingResp.ObjFollowing> items = new ArrayList<UserListFollowingResp.ObjFollowing>();
        for (Long id : page(ids, req.page, pageSize(req.pageSize))) {
            items.add(following(value(req.loginUserId), user.userId, id));
        }
        UserListFollowingResp.Result result = new UserListFollowingResp.Result.Builder()
                .lastReqTime(now())
                .totalCount((long) ids.size())
                .pageCount(pageCount(ids.size(), pageSize(req.pageSize)))
                .objFollowing(items)
                .build();
        return new UserListFollowingResp.Builder().state(OK).result(result).build();
    }

    /** The follows userId made and ended after lastReqTime. */
    private Message followingInc(UserListFollowingReq req) {
        long userId = value(req.userId);
        long since = value(req.lastReqTime);
        List<Long> added = new ArrayList<Long>();
        List<Long> removed = new ArrayList<Long>();
        for (Link link : followLinks) {
            if (link.from == userId && link.time > since) {
                (link.ended ? removed : added).add(link.to);
            }
        }
        List<UserListFollowingIncResp.ObjFollowing> items = new ArrayList<UserListFollowingIncResp.ObjFollowing>();
        for (Long id : added) {
            items.add(copy(following(value(req.loginUserId), userId, id), UserListFollowingIncResp.ObjFollowing.class));
        }
        UserListFollowingIncResp.Result result = new UserListFollowingIncResp.Result.Builder()
                .lastReqTime(now())
                .userIdArray(added)
                .delUserIdArray(removed)
                .objFollowing(items)
                .build();
        return new UserListFollowingIncResp.Builder().state(OK).result(result).build();
    }

    /** The followed users among the ids the app got from the id array. */
    private Message followingInit(UserListFollowingInitReq req) {
        long userId = value(req.userId);
        User user = backend.users.get(userId);
        List<UserListFollowingResp.ObjFollowing> items = new ArrayList<UserListFollowingResp.ObjFollowing>();
        for (Long id : req.userIdArray) {
            if (user != null && user.follows.contains(id)) {
                items.add(following(userId, userId, id));
            }
        }
        UserListFollowingResp.Result result = new UserListFollowingResp.Result.Builder()
                .lastReqTime(now())
                .totalCount((long) items.size())
                .pageCount(1L)
                .objFollowing(items)
                .build();
        return new UserListFollowingResp.Builder().state(OK).result(result).build();
    }

    private UserListFollowingResp.ObjFollowing following(long viewerId, long userId, long followedId) {
        User followed = user(followedId);
        return new UserListFollowingResp.ObjFollowing.Builder()
                .userId(followedId)
                .nickname(followed.nickname)
                .avatar(followed.avatar)
                .level(followed.level)
                .signature(followed.signature)
                .followState(follows(viewerId, followedId))
                .followerTime(since(followLinks, userId, followedId))
                .build();
    }

    /** The users following userId, newest first, one page; states as loginUserId sees them. */
    private Message followerList(UserListFollowerReq req) {
        User user = backend.users.get(value(req.userId));
        if (user == null) {
            return new UserListFollowerResp.Builder().state(NOT_FOUND).msg("用户不存在").build();
        }
        List<Long> ids = fans(user.userId);
        List<UserListFollowerResp.ObjFollower> items = new ArrayList<UserListFollowerResp.ObjFollower>();
        for (Long id : page(ids, req.page, pageSize(req.pageSize))) {
            items.add(follower(value(req.loginUserId), id));
        }
        UserListFollowerResp.Result result = new UserListFollowerResp.Result.Builder()
                .lastReqTime(now())
                .totalCount((long) ids.size())
                .pageCount(pageCount(ids.size(), pageSize(req.pageSize)))
                .objFollower(items)
                .build();
        return new UserListFollowerResp.Builder().state(OK).result(result).build();
    }

    /** The fans who began following userId after lastReqTime. */
    private Message followerNew(UserListFollowerNewReq req) {
        long userId = value(req.userId);
        long since = value(req.lastReqTime);
        List<Long> ids = new ArrayList<Long>();
        List<UserListFollowerNewResp.ObjFollower> items = new ArrayList<UserListFollowerNewResp.ObjFollower>();
        for (Long id : fans(userId)) {
            if (since(followLinks, id, userId) > since) {
                ids.add(id);
                items.add(copy(follower(userId, id), UserListFollowerNewResp.ObjFollower.class));
            }
        }
        UserListFollowerNewResp.Result result = new UserListFollowerNewResp.Result.Builder()
                .lastReqTime(now())
                .userIdArray(ids)
                .objFollower(items)
                .build();
        return new UserListFollowerNewResp.Builder().state(OK).result(result).build();
    }

    /** The fans who stopped following userId after lastReqTime (profile changes are not tracked). */
    private Message followerChg(UserListFollowerChgReq req) {
        long userId = value(req.userId);
        long since = value(req.lastReqTime);
        List<Long> removed = new ArrayList<Long>();
        for (Link link : followLinks) {
            if (link.to == userId && link.ended && link.time > since) {
                removed.add(link.from);
            }
        }
        UserListFollowerChgResp.Result result = new UserListFollowerChgResp.Result.Builder()
                .lastReqTime(now())
                .delUserIdArray(removed)
                .build();
        return new UserListFollowerChgResp.Builder().result(result).build();
    }

    private UserListFollowerResp.ObjFollower follower(long viewerId, long fanId) {
        User fan = user(fanId);
        return new UserListFollowerResp.ObjFollower.Builder()
                .userId(fanId)
                .nickname(fan.nickname)
                .avatar(fan.avatar)
                .level(fan.level)
                .signature(fan.signature)
                .followState(follows(viewerId, fanId))
                .friendState(friendState(viewerId, fanId))
                .build();
    }

    /** The users following userId, newest first. */
    private List<Long> fans(final long userId) {
        List<Long> ids = new ArrayList<Long>();
        for (User other : backend.users.values()) {
            if (other.follows.contains(userId)) {
                ids.add(other.userId);
            }
        }
        Collections.sort(ids, new Comparator<Long>() {
            @Override
            public int compare(Long a, Long b) {
                return Long.compare(since(followLinks, b, userId), since(followLinks, a, userId));
            }
        });
        return ids;
    }

    // ---- friends ----

    private Message friendList(UserListFriendReq req) {
        User user = backend.users.get(value(req.userId));
        if (user == null) {
            return new UserListFriendResp.Builder().state(NOT_FOUND).msg("用户不存在").build();
        }
        List<Long> ids = newestFirst(user.friends);
        List<UserListFriendResp.ObjFriend> items = new ArrayList<UserListFriendResp.ObjFriend>();
        for (Long id : page(ids, req.page, pageSize(req.pageSize))) {
            items.add(friend(value(req.loginUserId), user.userId, id));
        }
        UserListFriendResp.Result result = new UserListFriendResp.Result.Builder()
                .lastReqTime(now())
                .totalCount((long) ids.size())
                .pageCount(pageCount(ids.size(), pageSize(req.pageSize)))
                .objFriend(items)
                .build();
        return new UserListFriendResp.Builder().state(OK).result(result).build();
    }

    /** The friendships of userId begun and ended after lastReqTime. */
    private Message friendInc(UserListFriendReq req) {
        long userId = value(req.userId);
        long since = value(req.lastReqTime);
        List<Long> added = new ArrayList<Long>();
        List<Long> removed = new ArrayList<Long>();
        for (Link link : friendLinks) {
            if (link.from == userId && link.time > since) {
                (link.ended ? removed : added).add(link.to);
            }
        }
        List<UserListFriendIncResp.ObjFriend> items = new ArrayList<UserListFriendIncResp.ObjFriend>();
        for (Long id : added) {
            items.add(copy(friend(userId, userId, id), UserListFriendIncResp.ObjFriend.class));
        }
        UserListFriendIncResp.Result result = new UserListFriendIncResp.Result.Builder()
                .lastReqTime(now())
                .userIdArray(added)
                .delFriendIdArray(removed)
                .objFriend(items)
                .build();
        return new UserListFriendIncResp.Builder().state(OK).result(result).build();
    }

    /** The friends among the ids the app got from the id array. */
    private Message friendInit(UserListFriendInitReq req) {
        long userId = value(req.userId);
        User user = backend.users.get(userId);
        List<UserListFriendResp.ObjFriend> items = new ArrayList<UserListFriendResp.ObjFriend>();
        for (Long id : req.userIdArray) {
            if (user != null && user.friends.contains(id)) {
                items.add(friend(userId, userId, id));
            }
        }
        UserListFriendResp.Result result = new UserListFriendResp.Result.Builder()
                .lastReqTime(now())
                .totalCount((long) items.size())
                .pageCount(1L)
                .objFriend(items)
                .build();
        return new UserListFriendResp.Builder().state(OK).result(result).build();
    }

    private UserListFriendResp.ObjFriend friend(long viewerId, long userId, long friendId) {
        User friend = user(friendId);
        long common = 0;
        User viewer = backend.users.get(viewerId);
        for (Long id : friend.friends) {
            if (viewer != null && viewer.friends.contains(id)) {
                common++;
            }
        }
        return new UserListFriendResp.ObjFriend.Builder()
                .userId(friendId)
                .nickname(friend.nickname)
                .avatar(friend.avatar)
                .level(friend.level)
                .signature(friend.signature)
                .commonFriendCount(common)
                .friendState(friendState(viewerId, friendId))
                .followState(follows(viewerId, friendId))
                .friendTime(since(friendLinks, userId, friendId))
                .build();
    }

    /**
     * Ask (to otherUserId or each of otherUserIds; the receiver gets a push), accept (both become
     * friends, the asker gets a push), refuse, or end a friendship.
     */
    private Message friend(FriendReq req) {
        long userId = value(req.userId);
        long type = value(req.type);
        List<Long> others = req.otherUserIds.isEmpty()
                ? Collections.singletonList(value(req.otherUserId)) : req.otherUserIds;
        if (type == ASK) {
            FriendResp refused = null;
            for (Long otherId : others) {
                FriendResp resp = ask(userId, otherId, req.msg);
                if (resp.state != OK) {
                    refused = resp;
                }
            }
            return refused != null ? refused : new FriendResp.Builder().state(OK).build();
        }
        long otherId = others.get(0);
        User user = backend.users.get(userId);
        User other = backend.users.get(otherId);
        if (user == null || other == null) {
            return new FriendResp.Builder().state(NOT_FOUND).msg("用户不存在").build();
        }
        if (type == UNFRIEND) {
            if (user.friends.remove(otherId)) {
                other.friends.remove(userId);
                end(friendLinks, userId, otherId);
                end(friendLinks, otherId, userId);
            }
            return new FriendResp.Builder().state(OK).build();
        }
        if (user.friends.contains(otherId)) {
            return new FriendResp.Builder().state(ALREADY_FRIENDS).msg(ALREADY_FRIENDS_MSG).build();
        }
        FriendRequest request = waitingRequest(otherId, userId);
        if (request == null) {
            return new FriendResp.Builder().state(NOT_FOUND).msg("没有该好友请求").build();
        }
        request.state = type;
        request.dealTime = now();
        if (type == ACCEPT) {
            FriendRequest back = waitingRequest(userId, otherId);
            if (back != null) {
                back.state = ACCEPT;
                back.dealTime = request.dealTime;
            }
            user.friends.add(otherId);
            other.friends.add(userId);
            begin(friendLinks, userId, otherId);
            begin(friendLinks, otherId, userId);
            backend.server.push(otherId, ACP_FRIEND_PUSH, new AcpFriendPush.Builder()
                    .acpUserId(userId)
                    .acpNickname(user.nickname)
                    .acpTime(request.dealTime)
                    .build());
        }
        return new FriendResp.Builder().state(OK).build();
    }

    /** Asking oneself, a friend, or again while the first request waits is refused. */
    private FriendResp ask(long userId, long otherId, String msg) {
        User user = backend.users.get(userId);
        User other = backend.users.get(otherId);
        if (userId == otherId) {
            return new FriendResp.Builder().state(REFUSED).msg("不能添加自己为好友").build();
        }
        if (user == null || other == null) {
            return new FriendResp.Builder().state(NOT_FOUND).msg("用户不存在").build();
        }
        if (user.friends.contains(otherId)) {
            return new FriendResp.Builder().state(ALREADY_FRIENDS).msg(ALREADY_FRIENDS_MSG).build();
        }
        if (waitingRequest(userId, otherId) != null) {
            return new FriendResp.Builder().state(REFUSED).msg(ALREADY_SENT_MSG).build();
        }
        FriendRequest request = new FriendRequest(userId, otherId);
        request.msg = msg;
        request.reqTime = now();
        request.state = WAITING;
        friendRequests.add(request);
        backend.server.push(otherId, REQ_FRIEND_PUSH, new ReqFriendPush.Builder()
                .msg(msg)
                .fromAvatar(user.avatar)
                .fromLever(user.level)
                .fromNickname(user.nickname)
                .fromUserId(userId)
                .reqTime(request.reqTime)
                .build());
        return new FriendResp.Builder().state(OK).build();
    }

    /** The friend requests to userId made or answered after lastReqTime. */
    private Message pullFriendRequests(PullReqFriendReq req) {
        long userId = value(req.userId);
        long since = value(req.lastReqTime);
        List<PullReqFriendResp.ObjFriendReq> items = new ArrayList<PullReqFriendResp.ObjFriendReq>();
        for (FriendRequest request : friendRequests) {
            long time = Math.max(request.reqTime, request.dealTime);
            if (request.to == userId && time > since) {
                User from = user(request.from);
                items.add(new PullReqFriendResp.ObjFriendReq.Builder()
                        .state(request.state)
                        .msg(request.msg)
                        .dealTime(time)
                        .fromAvatar(from.avatar)
                        .fromLevel(from.level)
                        .fromNickname(from.nickname)
                        .fromUserId(request.from)
                        .toUserId(request.to)
                        .build());
            }
        }
        return new PullReqFriendResp.Builder().state(OK).objFriendReq(items).thisReqTime(now()).build();
    }

    /** The other registered users, newest first, one page. */
    private Message recommendFriends(RadioStationListReq req) {
        long userId = value(req.userId);
        List<Long> ids = new ArrayList<Long>();
        for (User other : backend.users.values()) {
            if (other.userId != userId) {
                ids.add(other.userId);
            }
        }
        Collections.sort(ids, Collections.reverseOrder());
        List<RecommendFriendResp.ObjFriend> items = new ArrayList<RecommendFriendResp.ObjFriend>();
        for (Long id : page(ids, req.page, pageSize(req.pageSize))) {
            User other = user(id);
            items.add(new RecommendFriendResp.ObjFriend.Builder()
                    .userId(id)
                    .nickname(other.nickname)
                    .avatar(other.avatar)
                    .level(other.level)
                    .forwardCount((long) fans(id).size())
                    .updVoiceCount(voiceCount(other, userId))
                    .build());
        }
        RecommendFriendResp.Result result = new RecommendFriendResp.Result.Builder()
                .lastReqTime(now())
                .totalCount((long) ids.size())
                .objFriend(items)
                .build();
        return new RecommendFriendResp.Builder().state(OK).result(result).build();
    }

    /** The users whose account is one of the third-party ids sent. */
    private Message thirdPartyFriends(ThirdPartFriendReq req) {
        long userId = value(req.userId);
        User viewer = backend.users.get(userId);
        long friendCount = 0;
        List<ThirdPartFriendResp.ObjUser> items = new ArrayList<ThirdPartFriendResp.ObjUser>();
        for (User other : backend.users.values()) {
            if (other.userId != userId && req.thirdId.contains(other.account)) {
                if (viewer != null && viewer.friends.contains(other.userId)) {
                    friendCount++;
                }
                items.add(new ThirdPartFriendResp.ObjUser.Builder()
                        .userId(other.userId)
                        .nickname(other.nickname)
                        .avatar(other.avatar)
                        .level(other.level)
                        .sex(other.sex)
                        .coFriendCount(friend(userId, other.userId, other.userId).commonFriendCount)
                        .followedState(follows(userId, other.userId))
                        .build());
            }
        }
        ThirdPartFriendResp.Result result = new ThirdPartFriendResp.Result.Builder()
                .friendCount(friendCount)
                .nonFriendCount(items.size() - friendCount)
                .objUser(items)
                .build();
        return new ThirdPartFriendResp.Builder().state(OK).result(result).build();
    }

    /** The users whose bound phone number is among the contacts sent. */
    private Message phoneContacts(ObtainPhoneContactReq req) {
        long userId = value(req.userId);
        List<ObtainPhoneContactResp.ObjThirdPartyFriend> items = new ArrayList<ObtainPhoneContactResp.ObjThirdPartyFriend>();
        for (User other : backend.users.values()) {
            if (other.userId != userId && other.accountType == 2 && req.contacts.contains(other.account)) {
                items.add(new ObtainPhoneContactResp.ObjThirdPartyFriend.Builder()
                        .userId(other.userId)
                        .nickname(other.nickname)
                        .avatar(other.avatar)
                        .signature(other.signature)
                        .level(other.level)
                        .friendState(friendState(userId, other.userId))
                        .phoneNum(other.account)
                        .build());
            }
        }
        ObtainPhoneContactResp.Result result = new ObtainPhoneContactResp.Result.Builder()
                .objThirdPartyFriend(items)
                .build();
        return new ObtainPhoneContactResp.Builder().state(OK).result(result).build();
    }

    // ---- private letters ----

    /** Stores the letter and pushes it to the receiver. */
    private Message sendLetter(SendPrivateMsgReq req) {
        Letter letter = new Letter();
        letter.msgId = letters.size() + 1;
        letter.from = value(req.fromUserId);
        letter.to = value(req.toUserId);
        letter.type = value(req.msgType);
        letter.content = req.msgContent;
        letter.length = value(req.msgLength);
        letter.sendTime = now();
        if (letter.type == SHARED_VOICE) {
            letter.voice = backend.voices.get(Long.valueOf(letter.content));
        }
        letters.add(letter);
        Voice voice = letter.voice;
        backend.server.push(letter.to, PRIVATE_MSG_PUSH, new PrivateMsgPush.Builder()
                .fromUserId(letter.from)
                .msgContent(letter.content)
                .msgId(letter.msgId)
                .msgLength(letter.length)
                .msgType(letter.type)
                .objVoice(voice == null ? null : new PrivateMsgPush.ObjVoice.Builder().voiceId(voice.voiceId)
                        .voiceName(voice.voiceName).voicePath(path(letter.to, voice)).voicePic(voice.voicePic).build())
                .sendTime(letter.sendTime)
                .build());
        return new SendPrivateMsgResp.Builder().state(OK).msgId(letter.msgId).sendTime(letter.sendTime).build();
    }

    /** The letters to userId sent after lastReqTime that it has not deleted. */
    private Message pullLetters(PullPrivateMsgReq req) {
        long userId = value(req.userId);
        long since = value(req.lastReqTime);
        List<PullPrivateMsgResp.ObjPrivateMsg> items = new ArrayList<PullPrivateMsgResp.ObjPrivateMsg>();
        for (Letter letter : letters) {
            if (letter.to == userId && !letter.deleted && letter.sendTime > since) {
                Voice voice = letter.voice;
                items.add(new PullPrivateMsgResp.ObjPrivateMsg.Builder()
                        .fromUserId(letter.from)
                        .msgContent(letter.content)
                        .msgId(letter.msgId)
                        .msgLength(letter.length)
                        .msgType(letter.type)
                        .objVoice(voice == null ? null : new PullPrivateMsgResp.ObjVoice.Builder().voiceId(voice.voiceId)
                                .voiceName(voice.voiceName).voicePath(path(userId, voice)).voicePic(voice.voicePic).build())
                        .readState(letter.read)
                        .sendTime(letter.sendTime)
                        .toUserId(letter.to)
                        .build());
            }
        }
        return new PullPrivateMsgResp.Builder().state(OK).objPrivateMsg(items).thisReqTime(now()).build();
    }

    /** Marks the letters from fromUserId read and pushes the receipt to their sender. */
    private Message readLetters(ReadPrivateMsgReq req) {
        long userId = value(req.userId);
        List<Long> ids = new ArrayList<Long>();
        for (Letter letter : letters) {
            if (letter.to == userId && req.msgId.contains(letter.msgId) && !letter.read) {
                letter.read = true;
                letter.readTime = now();
                ids.add(letter.msgId);
            }
        }
        if (!ids.isEmpty()) {
            backend.server.push(value(req.fromUserId), READ_PRIVATE_MSG_PUSH, new ReadPrivateMsgPush.Builder()
                    .msgId(ids)
                    .toUserId(userId)
                    .build());
        }
        return new ReadPrivateMsgResp.Builder().state(OK).build();
    }

    /** The read receipts of userId's letters made after lastReqTime that it has not deleted. */
    private Message pullReadReceipts(PullReadPrivateMsgReq req) {
        long userId = value(req.userId);
        long since = value(req.lastReqTime);
        List<PullReadPrivateMsgResp.ObjRead> items = new ArrayList<PullReadPrivateMsgResp.ObjRead>();
        for (Letter letter : letters) {
            if (letter.from == userId && letter.read && !letter.receiptDeleted && letter.readTime > since) {
                items.add(new PullReadPrivateMsgResp.ObjRead.Builder().msgId(letter.msgId).toUserId(letter.to).build());
            }
        }
        return new PullReadPrivateMsgResp.Builder().state(OK).objRead(items).thisReqTime(now()).build();
    }

    /** The receiver deletes its copies, the sender its read receipts. */
    private Message deleteLetters(DelPrivateMsgReq req) {
        long userId = value(req.userId);
        for (Letter letter : letters) {
            if (req.msgId.contains(letter.msgId)) {
                if (letter.to == userId) {
                    letter.deleted = true;
                }
                if (letter.from == userId) {
                    letter.receiptDeleted = true;
                }
            }
        }
        return new DelPrivateMsgResp.Builder().state(OK).build();
    }

    // ---- notices ----

    private Message pullSysNotices(PullSysNotifReq req) {
        User user = backend.users.get(value(req.userId));
        long since = value(req.lastReqTime);
        List<PullSysNotifResp.ObjSysNotif> items = new ArrayList<PullSysNotifResp.ObjSysNotif>();
        if (user != null) {
            for (SysNotifPush notice : user.sysNotices) {
                if (notice.releaseTime > since) {
                    items.add(new PullSysNotifResp.ObjSysNotif.Builder()
                            .msg(notice.msg)
                            .linkAddress(notice.linkAddress)
                            .msgType(notice.msgType)
                            .relId(notice.relId)
                            .releaseTime(notice.releaseTime)
                            .title(notice.title)
                            .build());
                }
            }
        }
        return new PullSysNotifResp.Builder().objSysNotif(items).thisReqTime(now()).build();
    }

    private Message pullNewsNotices(PullNewsNotifReq req) {
        User user = backend.users.get(value(req.userId));
        long since = value(req.lastReqTime);
        List<PullNewsNotifResp.ObjNewsNotif> items = new ArrayList<PullNewsNotifResp.ObjNewsNotif>();
        if (user != null) {
            for (NewsNotifPush notice : user.newsNotices) {
                if (notice.createTime > since) {
                    items.add(new PullNewsNotifResp.ObjNewsNotif.Builder()
                            .content(notice.content)
                            .createTime(notice.createTime)
                            .dealTime(notice.createTime)
                            .fromNickname(notice.fromNickname)
                            .fromUserId(notice.fromUserId)
                            .noticeId(notice.noticeId)
                            .noticeType(notice.noticeType)
                            .relId(notice.relId)
                            .toUserId(notice.toUserId)
                            .voiceId(notice.voiceId)
                            .build());
                }
            }
        }
        return new PullNewsNotifResp.Builder().objNewsNotif(items).thisReqTime(now()).build();
    }

    /** The voices released after lastReqTime by the users userId follows. */
    private Message pullRadioNotices(PullRadioNotifReq req) {
        long userId = value(req.userId);
        User user = backend.users.get(userId);
        long since = Math.max(value(req.lastReqTime), value(radioDeleted.get(userId)));
        List<PullRadioNotifResp.ObjRadioNotif> items = new ArrayList<PullRadioNotifResp.ObjRadioNotif>();
        if (user != null) {
            for (Voice voice : backend.voices.values()) {
                if (voice.publicState && voice.releaseTime > since && user.follows.contains(voice.userId)) {
                    items.add(new PullRadioNotifResp.ObjRadioNotif.Builder()
                            .releaseTime(voice.releaseTime)
                            .userId(voice.userId)
                            .voiceId(voice.voiceId)
                            .voiceName(voice.voiceName)
                            .build());
                }
            }
        }
        return new PullRadioNotifResp.Builder().objRadioNotif(items).thisReqTime(now()).build();
    }

    /** Deletes the user's notices of delType up to lastReqTime. */
    private Message deleteNotices(DeleteManyNotifReq req) {
        long userId = value(req.userId);
        User user = backend.users.get(userId);
        long upTo = value(req.lastReqTime);
        long type = value(req.delType);
        if (user != null && type == NEWS) {
            for (Iterator<NewsNotifPush> it = user.newsNotices.iterator(); it.hasNext(); ) {
                if (it.next().createTime <= upTo) {
                    it.remove();
                }
            }
        } else if (user != null && type == SYSTEM) {
            for (Iterator<SysNotifPush> it = user.sysNotices.iterator(); it.hasNext(); ) {
                if (it.next().releaseTime <= upTo) {
                    it.remove();
                }
            }
        } else if (type == RADIO) {
            radioDeleted.put(userId, upTo);
        }
        return new DeleteManyNotifResp.Builder().build();
    }

    /** A page of the public voices of userId's friends, newest first; updCount those after lastReqTime. */
    private Message friendNews(SubscriptionReq req) {
        User user = backend.users.get(value(req.userId));
        List<Voice> found = new ArrayList<Voice>();
        long updated = 0;
        for (Voice voice : backend.voices.values()) {
            if (user != null && voice.publicState && user.friends.contains(voice.userId)) {
                found.add(0, voice);
                updated += voice.releaseTime > value(req.lastReqTime) ? 1 : 0;
            }
        }
        List<FriendNewsResp.ObjNews> items = new ArrayList<FriendNewsResp.ObjNews>();
        for (Voice voice : page(found, req.page, req.pageSize)) {
            User owner = backend.users.get(voice.userId);
            items.add(new FriendNewsResp.ObjNews.Builder()
                    .userId(voice.userId)
                    .nickname(owner != null ? owner.nickname : null)
                    .avatar(owner != null ? owner.avatar : null)
                    .level(owner != null ? owner.level : 0L)
                    .voiceId(voice.voiceId)
                    .voiceName(voice.voiceName)
                    .voiceDesc(voice.voiceDesc)
                    .voicePath(path(req.userId, voice))
                    .voicePic(voice.voicePic)
                    .voiceLength(voice.voiceLength)
                    .voiceSize(backend.size(voice.voicePath))
                    .releaseTime(voice.releaseTime)
                    .playCount(voice.playCount)
                    .likeCount((long) voice.likeUserIds.size())
                    .likeState(voice.likeUserIds.contains(value(req.userId)))
                    .commentCount((long) voice.comments.size())
                    .forwardCount(voice.forwardCount)
                    .build());
        }
        FriendNewsResp.Result result = new FriendNewsResp.Result.Builder()
                .lastReqTime(now())
                .totalCount((long) found.size())
                .updCount(updated)
                .objNews(items)
                .build();
        return new FriendNewsResp.Builder().state(OK).result(result).build();
    }

    // ---- trends ----

    /**
     * The public voices of userId, the users it follows and its friends released after lastTime,
     * newest first, one page older than the page cursor (the oldTime of the page before; 0 for the
     * first). allCount counts what is left from this page on, so 0 ends the app's paging.
     */
    private Message friendVoices(FriendVoiceNewReq req) {
        long userId = value(req.userId);
        long lastTime = value(req.lastTime);
        long cursor = value(req.page);
        User user = backend.users.get(userId);
        List<Voice> found = new ArrayList<Voice>();
        long newTime = lastTime;
        for (Voice voice : backend.voices.values()) {
            boolean shown = voice.userId == userId
                    || user != null && (user.follows.contains(voice.userId) || user.friends.contains(voice.userId));
            if (voice.publicState && shown && voice.releaseTime > lastTime) {
                newTime = Math.max(newTime, voice.releaseTime);
                if (cursor == 0 || voice.releaseTime < cursor) {
                    found.add(voice);
                }
            }
        }
        Collections.sort(found, new Comparator<Voice>() {
            @Override
            public int compare(Voice a, Voice b) {
                return a.releaseTime != b.releaseTime ? Long.compare(b.releaseTime, a.releaseTime)
                        : Long.compare(b.voiceId, a.voiceId);
            }
        });
        // A page ends between two release times, as the next one starts below this oldTime.
        int end = Math.min(found.size(), PAGE_SIZE);
        while (end > 0 && end < found.size() && found.get(end).releaseTime == found.get(end - 1).releaseTime) {
            end++;
        }
        List<FriendVoiceNewResp.ObjNews> items = new ArrayList<FriendVoiceNewResp.ObjNews>();
        for (Voice voice : found.subList(0, end)) {
            User owner = user(voice.userId);
            items.add(new FriendVoiceNewResp.ObjNews.Builder()
                    .userId(voice.userId)
                    .nickname(owner.nickname)
                    .avatar(owner.avatar)
                    .level(owner.level)
                    .voiceId(voice.voiceId)
                    .voiceName(voice.voiceName)
                    .voiceDesc(voice.voiceDesc)
                    .voicePath(path(userId, voice))
                    .voicePic(voice.voicePic)
                    .largeVoicePic(voice.voicePic)
                    .voiceLength(voice.voiceLength)
                    .voiceSize(backend.size(voice.voicePath))
                    .voiceType(voice.voiceType)
                    .playCount(voice.playCount)
                    .likeCount((long) voice.likeUserIds.size())
                    .commentCount((long) voice.comments.size())
                    .forwardCount(voice.forwardCount)
                    .likeState(voice.likeUserIds.contains(userId))
                    .releaseTime(voice.releaseTime)
                    .build());
        }
        FriendVoiceNewResp.Result result = new FriendVoiceNewResp.Result.Builder()
                .allCount((long) found.size())
                .newTime(newTime)
                .oldTime(end > 0 ? found.get(end - 1).releaseTime : cursor)
                .objNews(items)
                .build();
        return new FriendVoiceNewResp.Builder().state(OK).result(result).build();
    }

    // ---- helpers ----

    private void begin(List<Link> links, long from, long to) {
        Link link = link(links, from, to);
        link.time = now();
        link.ended = false;
    }

    private void end(List<Link> links, long from, long to) {
        Link link = link(links, from, to);
        link.time = now();
        link.ended = true;
    }

    private Link link(List<Link> links, long from, long to) {
        for (Link link : links) {
            if (link.from == from && link.to == to) {
                return link;
            }
        }
        Link link = new Link(from, to);
        links.add(link);
        return link;
    }

    /** When the link began (0 when unknown). */
    private long since(List<Link> links, long from, long to) {
        for (Link link : links) {
            if (link.from == from && link.to == to && !link.ended) {
                return link.time;
            }
        }
        return 0;
    }

    private FriendRequest waitingRequest(long from, long to) {
        for (FriendRequest request : friendRequests) {
            if (request.from == from && request.to == to && request.state == WAITING) {
                return request;
            }
        }
        return null;
    }

    private boolean follows(long from, long to) {
        User user = backend.users.get(from);
        return user != null && user.follows.contains(to);
    }

    private long friendState(long from, long to) {
        User user = backend.users.get(from);
        if (user != null && user.friends.contains(to)) {
            return FRIENDS;
        }
        return waitingRequest(from, to) != null ? FRIEND_WAITING : 0;
    }

    /** The user, or an empty one for an id no longer known. */
    private User user(long userId) {
        User user = backend.users.get(userId);
        return user != null ? user : new User(userId, "", "", 0, null);
    }

    private static List<Long> newestFirst(List<Long> ids) {
        List<Long> copy = new ArrayList<Long>(ids);
        Collections.reverse(copy);
        return copy;
    }

    /** The page size asked for; without one, PAGE_SIZE (pages count from 1). */
    private static int pageSize(Integer pageSize) {
        return pageSize == null || pageSize <= 0 ? PAGE_SIZE : pageSize;
    }
}
