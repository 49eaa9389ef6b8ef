// Part of the backend stand-in (see StandInServer): groups, members, shared voices, discussions and join requests.
package standin;

import Jjd.messagePush.vo.common.push.GroupMsgPush;
import Jjd.messagePush.vo.common.push.SysNotifPush;
import Jjd.messagePush.vo.common.req.PullReqGroupReq;
import Jjd.messagePush.vo.common.resp.PullReqGroupResp;
import Jjd.messagePush.vo.group.push.ReqGroupPush;
import Jjd.messagePush.vo.group.req.CreateGroupReq;
import Jjd.messagePush.vo.group.req.DelGroupVoiceReq;
import Jjd.messagePush.vo.group.req.DelManyMemberReq;
import Jjd.messagePush.vo.group.req.DelMemberReq;
import Jjd.messagePush.vo.group.req.DiscussListInitReq;
import Jjd.messagePush.vo.group.req.DiscussListReq;
import Jjd.messagePush.vo.group.req.GroupApplyDealReq;
import Jjd.messagePush.vo.group.req.GroupApplyReq;
import Jjd.messagePush.vo.group.req.GroupChgInitReq;
import Jjd.messagePush.vo.group.req.GroupDiscussNewReq;
import Jjd.messagePush.vo.group.req.GroupDismissReq;
import Jjd.messagePush.vo.group.req.GroupEditReq;
import Jjd.messagePush.vo.group.req.GroupInitReq;
import Jjd.messagePush.vo.group.req.GroupMainpageReq;
import Jjd.messagePush.vo.group.req.GroupMemberIncReq;
import Jjd.messagePush.vo.group.req.GroupMemberListInitReq;
import Jjd.messagePush.vo.group.req.GroupMemberListReq;
import Jjd.messagePush.vo.group.req.GroupRecommendReq;
import Jjd.messagePush.vo.group.req.GroupVoiceChgReq;
import Jjd.messagePush.vo.group.req.GroupVoiceListInitReq;
import Jjd.messagePush.vo.group.req.GroupVoiceListReq;
import Jjd.messagePush.vo.group.req.GroupVoiceNewReq;
import Jjd.messagePush.vo.group.req.GroupVoiceNotJoinReq;
import Jjd.messagePush.vo.group.req.InviteManyReq;
import Jjd.messagePush.vo.group.req.SendDiscussReq;
import Jjd.messagePush.vo.group.req.ShareVoiceReq;
import Jjd.messagePush.vo.group.resp.CreateGroupResp;
import Jjd.messagePush.vo.group.resp.DelGroupVoiceResp;
import Jjd.messagePush.vo.group.resp.DelMemberResp;
import Jjd.messagePush.vo.group.resp.DiscussListIncResp;
import Jjd.messagePush.vo.group.resp.DiscussListResp;
import Jjd.messagePush.vo.group.resp.GroupApplyDealResp;
import Jjd.messagePush.vo.group.resp.GroupApplyResp;
import Jjd.messagePush.vo.group.resp.GroupChgInitResp;
import Jjd.messagePush.vo.group.resp.GroupDiscussNewResp;
import Jjd.messagePush.vo.group.resp.GroupDismissResp;
import Jjd.messagePush.vo.group.resp.GroupEditResp;
import Jjd.messagePush.vo.group.resp.GroupInitResp;
import Jjd.messagePush.vo.group.resp.GroupMainpageResp;
import Jjd.messagePush.vo.group.resp.GroupMemberIncResp;
import Jjd.messagePush.vo.group.resp.GroupMemberListIncResp;
import Jjd.messagePush.vo.group.resp.GroupMemberListResp;
import Jjd.messagePush.vo.group.resp.GroupRecommendResp;
import Jjd.messagePush.vo.group.resp.GroupVoiceChgResp;
import Jjd.messagePush.vo.group.resp.GroupVoiceListIncResp;
import Jjd.messagePush.vo.group.resp.GroupVoiceListResp;
import Jjd.messagePush.vo.group.resp.GroupVoiceNewResp;
import Jjd.messagePush.vo.group.resp.GroupVoiceNotJoinResp;
import Jjd.messagePush.vo.group.resp.InviteResp;
import Jjd.messagePush.vo.group.resp.SendDiscussResp;
import Jjd.messagePush.vo.group.resp.ShareVoiceResp;
import Jjd.messagePush.vo.mainpage.req.GroupListInitReq;
import Jjd.messagePush.vo.mainpage.req.GroupListReq;
import Jjd.messagePush.vo.mainpage.resp.GroupListIncResp;
import Jjd.messagePush.vo.mainpage.resp.GroupListResp;

import com.squareup.wire.Message;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The group requests, answered from the groups kept in Backend.groups. States as the app reads them:
 * 200 done; a voice list of a dismissed group 409, of a group the user is not in 400; removing a member
 * 501 when the user is not the master (or the master is the one removed), 502 when the member is not in
 * the group; inviting 502 for a full group, 503 for someone already in it; sharing a voice 501 for another
 * user's private voice, 502 when the group already has it; a join request dealt with 302 for someone
 * already in the group, 303 for a dismissed group, 304 for a full one; a group not joined 303 when it is
 * dismissed. Times are in seconds. Discussions reach the other members online as GroupMsgPush; join
 * requests reach the master as ReqGroupPush; the answer to a request, a removal and a dismissal reach the
 * users concerned as SysNotifPush, also kept in User.sysNotices (types 20 accepted, 7 refused, 8 removed,
 * 16 dismissed).
 */
class GroupJobs extends Jobs {

    static final int MAINPAGE_GROUP_INIT = 0xf003f005;
    static final int MAINPAGE_GROUP_INC = 0xf003f008;
    static final int GROUP_CREATE = 0xf006f001;
    static final int GROUP_DISMISS = 0xf006f002;
    static final int GROUP_EDIT_INFOMATION = 0xf006f003;
    static final int GROUP_DELETE_MEMBER = 0xf006f004;
    static final int GROUP_MAINPAGE = 0xf006f009;
    static final int GROUP_SHARE_VOICE = 0xf006f010;
    static final int GROUP_DELETE_VOICE = 0xf006f012;
    static final int GROUP_SEND_DISCUSS = 0xf006f013;
    static final int GROUP_INIT = 0xf006f014;
    static final int GROUP_DELETE_MEMBER_MANY = 0xf006f015;
    static final int GROUP_INVITE_MANY = 0xf006f016;
    static final int GROUP_DISCUSS_INIT = 0xf006f017;
    static final int GROUP_MEMBERS_INIT = 0xf006f018;
    static final int GROUP_VOICES_INIT = 0xf006f019;
    static final int GROUP_DISCUSS_INC = 0xf006f020;
    static final int GROUP_MEMBERS_INC = 0xf006f021;
    static final int GROUP_VOICES_INC = 0xf006f022;
    static final int GROUP_VOICES_CHG = 0xf006f023;
    static final int GROUP_VOICES_NEW = 0xf006f024;
    static final int GROUP_DISCUSS_NEW = 0xf006f025;
    static final int GROUP_MEMBER_INC = 0xf006f026;
    static final int GROUP_CHG_INIT = 0xf006f028;
    static final int GROUP_RECOMMEND = 0xf006f029;
    static final int GROUP_VOICE_NOT_JOINED = 0xf006f030;
    static final int GROUP_APPLY = 0xf006f031;
    static final int GROUP_APPLY_DEAL = 0xf006f032;
    static final int COMMON_PULL_GROUP_NOTIF = 0xf009c016;

    static final int COMMON_PUSH_GROUP_MSG = 0xf009f022;
    static final int COMMON_REQ_GROUP = 0xf009f025;
    static final int COMMON_SYS_NOTIF = 0xf009f008;

    static final long OK = 200;
    static final long NOT_IN_GROUP = 400;
    static final long NOT_FOUND = 404;
    static final long DISMISSED = 409;
    static final long NOT_MASTER = 501;
    static final long NOT_MEMBER = 502;
    static final long PRIVATE_VOICE = 501;
    static final long VOICE_IN_GROUP = 502;
    static final long GROUP_FULL = 502;
    static final long ALREADY_MEMBER = 503;
    static final long DEAL_ALREADY_MEMBER = 302;
    static final long DEAL_DISMISSED = 303;
    static final long DEAL_FULL = 304;
    static final long NOT_JOINED_DISMISSED = 303;
    /** Members a group may hold: 1000 when its master's level is above 0, else 200 (as the app checks). */
    static final int MEMBER_LIMIT = 200;
    static final int MEMBER_LIMIT_LEVELLED = 1000;
    /** SysNotifPush types as the app reads them. */
    static final long NOTICE_REFUSED = 7;
    static final long NOTICE_REMOVED = 8;
    static final long NOTICE_DISMISSED = 16;
    static final long NOTICE_ACCEPTED = 20;

    /** A group as the app created and changed it. */
    public static class Group {
        public final long groupId;
        public final long masterId;
        public String groupName;
        public String groupDesc;
        public String groupLogo;
        public long groupType;
        /** 1 when the master decides on join requests, 0 when anyone may join. */
        public long groupJoinAudit;
        public final long createTime;
        /** When anything of the group last changed. */
        public long lastUpdTime;
        public boolean dismissed;
        /** Member ids with the time each joined, in join order. */
        public final Map<Long, Long> members = new LinkedHashMap<Long, Long>();
        /** Members who left or were removed, with the time. */
        public final Map<Long, Long> removedMembers = new LinkedHashMap<Long, Long>();
        public final List<GroupVoice> voices = new ArrayList<GroupVoice>();
        /** Voices taken out of the group, with the time in GroupVoice.deleteTime. */
        public final List<GroupVoice> deletedVoices = new ArrayList<GroupVoice>();
        public final List<Discussion> discussions = new ArrayList<Discussion>();
        /** Join requests waiting for the master, by the applicant's id. */
        public final Map<Long, Application> applications = new LinkedHashMap<Long, Application>();

        Group(long groupId, long masterId, long createTime) {
            this.groupId = groupId;
            this.masterId = masterId;
            this.createTime = createTime;
            this.lastUpdTime = createTime;
        }
    }

    /** A voice shared into a group (or released with the group's id). */
    public static class GroupVoice {
        public final long voiceId;
        public final long voiceType;
        /** Who shared it. */
        public final long userId;
        public final String shareComment;
        public final long shareTime;
        public long deleteTime;

        GroupVoice(long voiceId, long voiceType, long userId, String shareComment, long shareTime) {
            this.voiceId = voiceId;
            this.voiceType = voiceType;
            this.userId = userId;
            this.shareComment = shareComment;
            this.shareTime = shareTime;
        }
    }

    /** A discussion message: text (type 0) or audio (type 1, discussString holds the file URL). */
    public static class Discussion {
        public final long discussId;
        public final long userId;
        public final long discussType;
        public final String discussString;
        public final long discussLength;
        public final long discussTime;

        Discussion(long discussId, long userId, long discussType, String discussString, long discussLength,
                long discussTime) {
            this.discussId = discussId;
            this.userId = userId;
            this.discussType = discussType;
            this.discussString = discussString;
            this.discussLength = discussLength;
            this.discussTime = discussTime;
        }
    }

    /** A request to join a group that audits joins. */
    public static class Application {
        public final long userId;
        public final String msg;
        public final long createTime;

        Application(long userId, String msg, long createTime) {
            this.userId = userId;
            this.msg = msg;
            this.createTime = createTime;
        }
    }

    private long lastGroupId;
    private long lastDiscussId;
    /** When each user last asked for the new voices and new discussions of the groups. */
    private final Map<Long, Long> voicesAsked = new HashMap<Long, Long>();
    private final Map<Long, Long> discussAsked = new HashMap<Long, Long>();
    /** The groups each user left, was removed from or saw dismissed, with the time. */
    private final Map<Long, Map<Long, Long>> leftGroups = new HashMap<Long, Map<Long, Long>>();

    GroupJobs(final Backend backend) {
        super(backend);
        backend.on(GROUP_CREATE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return create(backend.parse(body, CreateGroupReq.class));
            }
        });
        backend.on(MAINPAGE_GROUP_INC, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return groupListInc(backend.parse(body, GroupListReq.class));
            }
        });
        backend.on(MAINPAGE_GROUP_INIT, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return groupListInit(backend.parse(body, GroupListInitReq.class));
            }
        });
        backend.on(GROUP_RECOMMEND, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return recommend(backend.parse(body, GroupRecommendReq.class));
            }
        });
        backend.on(GROUP_MAINPAGE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return mainpage(backend.parse(body, GroupMainpageReq.class));
            }
        });
        backend.on(GROUP_EDIT_INFOMATION, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return edit(backend.parse(body, GroupEditReq.class));
            }
        });
        backend.on(GROUP_DISMISS, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return dismiss(backend.parse(body, GroupDismissReq.class));
            }
        });
        backend.on(GROUP_INIT, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return init(backend.parse(body, GroupInitReq.class));
            }
        });
        backend.on(GROUP_MEMBERS_INC, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return memberIds(backend.parse(body, GroupMemberListReq.class));
            }
        });
        backend.on(GROUP_MEMBERS_INIT, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return memberList(backend.parse(body, GroupMemberListInitReq.class));
            }
        });
        backend.on(GROUP_MEMBER_INC, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return memberChanges(backend.parse(body, GroupMemberIncReq.class));
            }
        });
        backend.on(GROUP_DELETE_MEMBER, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                DelMemberReq req = backend.parse(body, DelMemberReq.class);
                List<Long> ids = new ArrayList<Long>();
                ids.add(req.delUserId);
                return removeMembers(req.userId, req.groupId, ids);
            }
        });
        backend.on(GROUP_DELETE_MEMBER_MANY, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                DelManyMemberReq req = backend.parse(body, DelManyMemberReq.class);
                return removeMembers(req.userId, req.groupId, req.delUserIdList);
            }
        });
        backend.on(GROUP_INVITE_MANY, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return invite(backend.parse(body, InviteManyReq.class));
            }
        });
        backend.on(GROUP_SHARE_VOICE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return shareVoice(backend.parse(body, ShareVoiceReq.class));
            }
        });
        backend.on(GROUP_DELETE_VOICE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return deleteVoice(backend.parse(body, DelGroupVoiceReq.class));
            }
        });
        backend.on(GROUP_CHG_INIT, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return voiceChanges(backend.parse(body, GroupChgInitReq.class));
            }
        });
        backend.on(GROUP_VOICES_INC, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return voiceIds(backend.parse(body, GroupVoiceListReq.class));
            }
        });
        backend.on(GROUP_VOICES_INIT, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return voiceList(backend.parse(body, GroupVoiceListInitReq.class));
            }
        });
        backend.on(GROUP_VOICES_CHG, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return voiceChangesOfGroups(backend.parse(body, GroupVoiceChgReq.class));
            }
        });
        backend.on(GROUP_VOICES_NEW, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return newVoices(backend.parse(body, GroupVoiceNewReq.class));
            }
        });
        backend.on(GROUP_VOICE_NOT_JOINED, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return notJoined(backend.parse(body, GroupVoiceNotJoinReq.class));
            }
        });
        backend.on(GROUP_SEND_DISCUSS, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return sendDiscuss(backend.parse(body, SendDiscussReq.class));
            }
        });
        backend.on(GROUP_DISCUSS_INC, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return discussIds(backend.parse(body, DiscussListReq.class));
            }
        });
        backend.on(GROUP_DISCUSS_INIT, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return discussList(backend.parse(body, DiscussListInitReq.class));
            }
        });
        backend.on(GROUP_DISCUSS_NEW, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return newDiscussions(backend.parse(body, GroupDiscussNewReq.class));
            }
        });
        backend.on(GROUP_APPLY, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return apply(backend.parse(body, GroupApplyReq.class));
            }
        });
        backend.on(GROUP_APPLY_DEAL, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return dealApply(backend.parse(body, GroupApplyDealReq.class));
            }
        });
        backend.on(COMMON_PULL_GROUP_NOTIF, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return pullApplications(backend.parse(body, PullReqGroupReq.class));
            }
        });
    }

    /** A new group with its master and the members the app chose; the logo is the uploaded URL. */
    private Message create(CreateGroupReq req) {
        if (backend.users.get(req.userId) == null) {
            return new CreateGroupResp.Builder().state(NOT_FOUND).build();
        }
        long now = now();
        Group group = new Group(++lastGroupId, req.userId, now);
        group.groupName = req.groupName;
        group.groupDesc = req.groupDesc;
        group.groupLogo = req.groupLogo;
        group.groupType = value(req.groupType);
        group.groupJoinAudit = value(req.groupJoinAudit);
        backend.groups.put(group.groupId, group);
        join(group, req.userId, now);
        for (Long memberId : req.memberIdList) {
            if (backend.users.get(memberId) != null) {
                join(group, memberId, now);
            }
        }
        CreateGroupResp.Result result = new CreateGroupResp.Result.Builder()
                .createTime(group.createTime)
                .groupId(group.groupId)
                .groupLogo(group.groupLogo)
                .build();
        return new CreateGroupResp.Builder().state(OK).result(result).build();
    }

    /**
     * The user's groups changed since lastUpdTime (all of them for 0), each with the count of voices and
     * discussions others added since then, and the groups the user is no longer in.
     */
    private Message groupListInc(GroupListReq req) {
        long since = value(req.lastUpdTime);
        List<Long> groupIds = new ArrayList<Long>();
        List<Long> counts = new ArrayList<Long>();
        for (Group group : backend.groups.values()) {
            Long joined = group.members.get(req.userId);
            if (group.dismissed || joined == null) {
                continue;
            }
            adoptReleased(group);
            if (since == 0 || group.lastUpdTime >= since || joined >= since) {
                groupIds.add(group.groupId);
                counts.add(newCount(group, req.userId, since));
            }
        }
        List<Long> deleted = new ArrayList<Long>();
        Map<Long, Long> left = leftGroups.get(req.userId);
        if (left != null) {
            for (Map.Entry<Long, Long> entry : left.entrySet()) {
                if (entry.getValue() >= since && !groupIds.contains(entry.getKey())) {
                    deleted.add(entry.getKey());
                }
            }
        }
        GroupListIncResp.Result result = new GroupListIncResp.Result.Builder()
                .groupIdArray(groupIds)
                .updCountArray(counts)
                .delGroupIdArray(deleted)
                .build();
        return new GroupListIncResp.Builder().state(OK).result(result).build();
    }

    private Message groupListInit(GroupListInitReq req) {
        List<GroupListResp.ObjGroup> groups = new ArrayList<GroupListResp.ObjGroup>();
        for (Long groupId : req.groupIdArray) {
            Group group = backend.groups.get(groupId);
            if (group == null || group.dismissed) {
                continue;
            }
            adoptReleased(group);
            User master = backend.users.get(group.masterId);
            groups.add(new GroupListResp.ObjGroup.Builder()
                    .createTime(group.createTime)
                    .groupDesc(group.groupDesc)
                    .groupId(group.groupId)
                    .groupLogo(group.groupLogo)
                    .groupMasterAvatar(master != null ? master.avatar : null)
                    .groupMasterId(group.masterId)
                    .groupMasterName(master != null ? master.nickname : null)
                    .groupName(group.groupName)
                    .groupType(group.groupType)
                    .lastUpdTime(group.lastUpdTime)
                    .memberCount((long) group.members.size())
                    .voiceCount((long) group.voices.size())
                    .build());
        }
        GroupListResp.Result result = new GroupListResp.Result.Builder()
                .thisReqTime(now())
                .ObjGroup(groups)
                .build();
        return new GroupListResp.Builder().state(OK).result(result).build();
    }

    /** Every group not dismissed, newest first, a page at a time. */
    private Message recommend(GroupRecommendReq req) {
        List<GroupRecommendResp.ObjGroup> groups = new ArrayList<GroupRecommendResp.ObjGroup>();
        List<Group> all = new ArrayList<Group>();
        for (Group group : backend.groups.values()) {
            if (!group.dismissed) {
                all.add(0, group);
            }
        }
        for (Group group : page(all, req.page, req.pageSize)) {
            groups.add(new GroupRecommendResp.ObjGroup.Builder()
                    .groupDesc(group.groupDesc)
                    .groupId(group.groupId)
                    .groupLogo(group.groupLogo)
                    .groupMasterId(group.masterId)
                    .groupName(group.groupName)
                    .isJoined(group.members.containsKey(req.userId))
                    .build());
        }
        GroupRecommendResp.Result result = new GroupRecommendResp.Result.Builder().objGroup(groups).build();
        return new GroupRecommendResp.Builder().state(OK).result(result).build();
    }

    private Message mainpage(GroupMainpageReq req) {
        Group group = backend.groups.get(req.groupId);
        if (group == null) {
            return new GroupMainpageResp.Builder().state(NOT_FOUND).build();
        }
        if (group.dismissed) {
            return new GroupMainpageResp.Builder().state(DISMISSED).build();
        }
        adoptReleased(group);
        List<GroupMainpageResp.ObjMember> members = new ArrayList<GroupMainpageResp.ObjMember>();
        for (Long memberId : group.members.keySet()) {
            User user = backend.users.get(memberId);
            members.add(new GroupMainpageResp.ObjMember.Builder()
                    .userId(memberId)
                    .avatar(user != null ? user.avatar : null)
                    .build());
        }
        GroupMainpageResp.Result result = new GroupMainpageResp.Result.Builder()
                .groupDesc(group.groupDesc)
                .groupLogo(group.groupLogo)
                .groupName(group.groupName)
                .memberCount((long) group.members.size())
                .objMember(members)
                .voiceCount((long) group.voices.size())
                .build();
        return new GroupMainpageResp.Builder().state(OK).result(result).build();
    }

    /** The master changes the name, the description and (with an uploaded URL) the logo. */
    private Message edit(GroupEditReq req) {
        Group group = backend.groups.get(req.groupId);
        if (group == null || group.dismissed) {
            return new GroupEditResp.Builder().state(DISMISSED).build();
        }
        if (group.masterId != value(req.userId)) {
            return new GroupEditResp.Builder().state(NOT_MASTER).build();
        }
        if (req.groupName != null) {
            group.groupName = req.groupName;
        }
        if (req.groupDesc != null) {
            group.groupDesc = req.groupDesc;
        }
        if (req.groupLogo != null && req.groupLogo.length() > 0) {
            group.groupLogo = req.groupLogo;
        }
        group.lastUpdTime = now();
        GroupEditResp.Result result = new GroupEditResp.Result.Builder().groupLogo(group.groupLogo).build();
        return new GroupEditResp.Builder().state(OK).result(result).build();
    }

    private Message dismiss(GroupDismissReq req) {
        Group group = backend.groups.get(req.groupId);
        if (group == null || group.dismissed || group.masterId != value(req.userId)) {
            return new GroupDismissResp.Builder().state(NOT_MASTER).build();
        }
        long now = now();
        group.dismissed = true;
        group.lastUpdTime = now;
        for (Long memberId : new ArrayList<Long>(group.members.keySet())) {
            leave(group, memberId, now);
            if (memberId != group.masterId) {
                notice(memberId, NOTICE_DISMISSED, group, "群组“" + group.groupName + "”已解散");
            }
        }
        group.applications.clear();
        return new GroupDismissResp.Builder().state(OK).build();
    }

    /** The ids of the group's members, voices and discussions; isMyself 2 for the master, else 1. */
    private Message init(GroupInitReq req) {
        Group group = backend.groups.get(req.groupId);
        long state = access(group, req.userId);
        if (state != OK) {
            return new GroupInitResp.Builder().state(state).build();
        }
        adoptReleased(group);
        List<Long> voiceIds = new ArrayList<Long>();
        for (GroupVoice voice : group.voices) {
            voiceIds.add(voice.voiceId);
        }
        List<Long> discussIds = new ArrayList<Long>();
        for (Discussion discussion : group.discussions) {
            discussIds.add(discussion.discussId);
        }
        GroupInitResp.Result result = new GroupInitResp.Result.Builder()
                .discussIdArray(discussIds)
                .isMyself(group.masterId == req.userId ? 2L : 1L)
                .memberIdArray(new ArrayList<Long>(group.members.keySet()))
                .thisUdpTime(now())
                .voiceIdArray(voiceIds)
                .build();
        return new GroupInitResp.Builder().state(OK).result(result).build();
    }

    /** The members who joined since lastReqTime (all of them for 0). */
    private Message memberIds(GroupMemberListReq req) {
        Group group = backend.groups.get(req.groupId);
        long state = access(group, req.userId);
        if (state != OK) {
            return new GroupMemberListIncResp.Builder().state(state).build();
        }
        long since = value(req.lastReqTime);
        List<Long> ids = new ArrayList<Long>();
        for (Map.Entry<Long, Long> entry : group.members.entrySet()) {
            if (entry.getValue() >= since) {
                ids.add(entry.getKey());
            }
        }
        GroupMemberListIncResp.Result result = new GroupMemberListIncResp.Result.Builder().userIdArray(ids).build();
        return new GroupMemberListIncResp.Builder().state(OK).result(result).build();
    }

    private Message memberList(GroupMemberListInitReq req) {
        Group group = backend.groups.get(req.groupId);
        long state = access(group, req.userId);
        if (state != OK) {
            return new GroupMemberListResp.Builder().state(state).build();
        }
        List<GroupMemberListResp.ObjMember> members = new ArrayList<GroupMemberListResp.ObjMember>();
        for (Long memberId : req.userIdArray) {
            User user = backend.users.get(memberId);
            if (user == null || !group.members.containsKey(memberId)) {
                continue;
            }
            members.add(new GroupMemberListResp.ObjMember.Builder()
                    .avatar(user.avatar)
                    .level(user.level)
                    .nickname(user.nickname)
                    .userId(user.userId)
                    .build());
        }
        GroupMemberListResp.Result result = new GroupMemberListResp.Result.Builder()
                .objMember(members)
                .thisReqTime(now())
                .build();
        return new GroupMemberListResp.Builder().state(OK).result(result).build();
    }

    /** For each of the user's groups: who joined and who left since lastReqTime. */
    private Message memberChanges(GroupMemberIncReq req) {
        long since = value(req.lastReqTime);
        List<GroupMemberIncResp.ObjGroup> groups = new ArrayList<GroupMemberIncResp.ObjGroup>();
        for (Group group : backend.groups.values()) {
            if (group.dismissed || !group.members.containsKey(req.userId)) {
                continue;
            }
            List<GroupMemberIncResp.ObjMember> joined = new ArrayList<GroupMemberIncResp.ObjMember>();
            for (Map.Entry<Long, Long> entry : group.members.entrySet()) {
                User user = backend.users.get(entry.getKey());
                if (entry.getValue() >= since && user != null) {
                    joined.add(new GroupMemberIncResp.ObjMember.Builder()
                            .avatar(user.avatar)
                            .level(user.level)
                            .nickname(user.nickname)
                            .userId(user.userId)
                            .build());
                }
            }
            List<Long> left = new ArrayList<Long>();
            for (Map.Entry<Long, Long> entry : group.removedMembers.entrySet()) {
                if (entry.getValue() >= since) {
                    left.add(entry.getKey());
                }
            }
            if (!joined.isEmpty() || !left.isEmpty()) {
                groups.add(new GroupMemberIncResp.ObjGroup.Builder()
                        .groupId(group.groupId)
                        .objMember(joined)
                        .delMemberIdArray(left)
                        .build());
            }
        }
        GroupMemberIncResp.Result result = new GroupMemberIncResp.Result.Builder()
                .lastReqTime(now())
                .objGroup(groups)
                .build();
        return new GroupMemberIncResp.Builder().state(OK).result(result).build();
    }

    /** A member leaves (removing themself) or the master removes members; the master cannot be removed. */
    private Message removeMembers(Long userId, Long groupId, List<Long> removedIds) {
        Group group = backend.groups.get(groupId);
        long requester = value(userId);
        if (group == null || group.dismissed || removedIds.contains(group.masterId)) {
            return new DelMemberResp.Builder().state(NOT_MASTER).build();
        }
        boolean leaving = removedIds.size() == 1 && removedIds.get(0) == requester;
        if (!leaving && group.masterId != requester) {
            return new DelMemberResp.Builder().state(NOT_MASTER).build();
        }
        for (Long removedId : removedIds) {
            if (!group.members.containsKey(removedId)) {
                return new DelMemberResp.Builder().state(NOT_MEMBER).build();
            }
        }
        long now = now();
        for (Long removedId : removedIds) {
            leave(group, removedId, now);
            if (!leaving) {
                notice(removedId, NOTICE_REMOVED, group, "你已被移出群组“" + group.groupName + "”");
            }
        }
        return new DelMemberResp.Builder().state(OK).build();
    }

    private Message invite(InviteManyReq req) {
        Group group = backend.groups.get(req.groupId);
        long state = access(group, req.userId);
        if (state != OK) {
            return new InviteResp.Builder().state(state).build();
        }
        for (Long inviteeId : req.inviteUserIdList) {
            if (group.members.containsKey(inviteeId)) {
                return new InviteResp.Builder().state(ALREADY_MEMBER).build();
            }
        }
        if (group.members.size() + req.inviteUserIdList.size() > limit(group)) {
            return new InviteResp.Builder().state(GROUP_FULL).build();
        }
        long now = now();
        for (Long inviteeId : req.inviteUserIdList) {
            if (backend.users.get(inviteeId) != null) {
                join(group, inviteeId, now);
            }
        }
        return new InviteResp.Builder().state(OK).build();
    }

    private Message shareVoice(ShareVoiceReq req) {
        if (value(req.groupId) == 0) {
            // Group 0: the user forwards the voice to the own feed; the voice counts the forward.
            Voice voice = backend.voices.get(req.voiceId);
            if (voice == null || !backend.users.containsKey(req.userId)) {
                return new ShareVoiceResp.Builder().state(NOT_FOUND).build();
            }
            if (!voice.publicState && voice.userId != req.userId) {
                return new ShareVoiceResp.Builder().state(PRIVATE_VOICE).build();
            }
            voice.forwardCount++;
            return new ShareVoiceResp.Builder().state(OK).build();
        }
        Group group = backend.groups.get(req.groupId);
        long state = access(group, req.userId);
        if (state != OK) {
            return new ShareVoiceResp.Builder().state(state).build();
        }
        adoptReleased(group);
        Voice voice = backend.voices.get(req.voiceId);
        if (voice == null) {
            return new ShareVoiceResp.Builder().state(NOT_FOUND).build();
        }
        if (!voice.publicState && voice.userId != req.userId) {
            return new ShareVoiceResp.Builder().state(PRIVATE_VOICE).build();
        }
        if (groupVoice(group, voice.voiceId) != null) {
            return new ShareVoiceResp.Builder().state(VOICE_IN_GROUP).build();
        }
        long now = now();
        group.voices.add(new GroupVoice(voice.voiceId, value(req.voiceType), req.userId, req.shareComment, now));
        group.lastUpdTime = now;
        return new ShareVoiceResp.Builder().state(OK).build();
    }

    /** The one who shared the voice, or the master, takes it out of the group. */
    private Message deleteVoice(DelGroupVoiceReq req) {
        Group group = backend.groups.get(req.groupId);
        long state = access(group, req.userId);
        if (state != OK) {
            return new DelGroupVoiceResp.Builder().state(state).msg("你不在此群中").build();
        }
        adoptReleased(group);
        GroupVoice voice = groupVoice(group, value(req.voiceId));
        if (voice == null) {
            return new DelGroupVoiceResp.Builder().state(NOT_FOUND).msg("该声音已不在群中").build();
        }
        if (voice.userId != req.userId && group.masterId != req.userId) {
            return new DelGroupVoiceResp.Builder().state(NOT_MASTER).msg("你不是群主，不能删除他人的声音").build();
        }
        long now = now();
        voice.deleteTime = now;
        group.voices.remove(voice);
        group.deletedVoices.add(voice);
        group.lastUpdTime = now;
        return new DelGroupVoiceResp.Builder().state(OK).build();
    }

    /** The voices added since lastUdpTime (all of them for 0) and those taken out since then. */
    private Message voiceChanges(GroupChgInitReq req) {
        Group group = backend.groups.get(req.groupId);
        long state = access(group, req.userId);
        if (state != OK) {
            return new GroupChgInitResp.Builder().state(state).msg(refusal(state)).build();
        }
        adoptReleased(group);
        long since = value(req.lastUdpTime);
        List<Long> voiceIds = sharedSince(group, since);
        List<GroupChgInitResp.ObjDelVoice> deleted = new ArrayList<GroupChgInitResp.ObjDelVoice>();
        for (GroupVoice voice : group.deletedVoices) {
            if (voice.deleteTime >= since) {
                deleted.add(new GroupChgInitResp.ObjDelVoice.Builder()
                        .voiceId(voice.voiceId)
                        .voiceType(voice.voiceType)
                        .build());
            }
        }
        GroupChgInitResp.Result result = new GroupChgInitResp.Result.Builder()
                .voiceIdArray(voiceIds)
                .objDelVoice(deleted)
                .build();
        return new GroupChgInitResp.Builder().state(OK).result(result).build();
    }

    /** The ids of the voices shared since lastReqTime (all of them for 0). */
    private Message voiceIds(GroupVoiceListReq req) {
        Group group = backend.groups.get(req.groupId);
        long state = access(group, req.userId);
        if (state != OK) {
            return new GroupVoiceListIncResp.Builder().state(state).msg(refusal(state)).build();
        }
        adoptReleased(group);
        List<Long> voiceIds = sharedSince(group, value(req.lastReqTime));
        GroupVoiceListIncResp.Result result = new GroupVoiceListIncResp.Result.Builder().voiceIdArray(voiceIds).build();
        return new GroupVoiceListIncResp.Builder().state(OK).result(result).build();
    }

    private Message voiceList(GroupVoiceListInitReq req) {
        Group group = backend.groups.get(req.groupId);
        long state = access(group, req.userId);
        if (state != OK) {
            return new GroupVoiceListResp.Builder().state(state).build();
        }
        adoptReleased(group);
        List<GroupVoiceListResp.ObjVoice> voices = new ArrayList<GroupVoiceListResp.ObjVoice>();
        for (Long voiceId : req.voiceIdArray) {
            GroupVoice shared = groupVoice(group, voiceId);
            Voice voice = backend.voices.get(voiceId);
            if (shared == null || voice == null) {
                continue;
            }
            voices.add(listVoice(shared, voice, req.userId));
        }
        GroupVoiceListResp.Result result = new GroupVoiceListResp.Result.Builder()
                .lastReqTime(now())
                .objVoice(voices)
                .build();
        return new GroupVoiceListResp.Builder().state(OK).result(result).build();
    }

    /** For each of the user's groups: the voices added and taken out since lastReqTime. */
    private Message voiceChangesOfGroups(GroupVoiceChgReq req) {
        long since = value(req.lastReqTime);
        List<GroupVoiceChgResp.ObjGroup> groups = new ArrayList<GroupVoiceChgResp.ObjGroup>();
        for (Group group : backend.groups.values()) {
            if (group.dismissed || !group.members.containsKey(req.userId)) {
                continue;
            }
            adoptReleased(group);
            List<GroupVoiceChgResp.ObjVoice> added = new ArrayList<GroupVoiceChgResp.ObjVoice>();
            for (GroupVoice shared : group.voices) {
                Voice voice = backend.voices.get(shared.voiceId);
                if (shared.shareTime >= since && voice != null) {
                    added.add(copy(listVoice(shared, voice, req.userId), GroupVoiceChgResp.ObjVoice.class));
                }
            }
            List<GroupVoiceChgResp.ObjDelVoice> deleted = new ArrayList<GroupVoiceChgResp.ObjDelVoice>();
            for (GroupVoice voice : group.deletedVoices) {
                if (voice.deleteTime >= since) {
                    deleted.add(new GroupVoiceChgResp.ObjDelVoice.Builder()
                            .voiceId(voice.voiceId)
                            .voiceType(voice.voiceType)
                            .build());
                }
            }
            if (!added.isEmpty() || !deleted.isEmpty()) {
                groups.add(new GroupVoiceChgResp.ObjGroup.Builder()
                        .groupId(group.groupId)
                        .objVoice(added)
                        .objDelVoice(deleted)
                        .build());
            }
        }
        GroupVoiceChgResp.Result result = new GroupVoiceChgResp.Result.Builder()
                .lastReqTime(now())
                .objGroup(groups)
                .build();
        return new GroupVoiceChgResp.Builder().result(result).build();
    }

    /** The voices others shared into the user's groups since the user last asked. */
    private Message newVoices(GroupVoiceNewReq req) {
        long since = asked(voicesAsked, req.userId);
        List<GroupVoiceNewResp.ObjGroup> groups = new ArrayList<GroupVoiceNewResp.ObjGroup>();
        for (Group group : backend.groups.values()) {
            if (group.dismissed || !group.members.containsKey(req.userId)) {
                continue;
            }
            adoptReleased(group);
            List<GroupVoiceNewResp.ObjVoice> added = new ArrayList<GroupVoiceNewResp.ObjVoice>();
            for (GroupVoice shared : group.voices) {
                Voice voice = backend.voices.get(shared.voiceId);
                if (shared.shareTime >= since && shared.userId != req.userId && voice != null) {
                    added.add(copy(listVoice(shared, voice, req.userId), GroupVoiceNewResp.ObjVoice.class));
                }
            }
            if (!added.isEmpty()) {
                groups.add(new GroupVoiceNewResp.ObjGroup.Builder().groupId(group.groupId).objVoice(added).build());
            }
        }
        GroupVoiceNewResp.Result result = new GroupVoiceNewResp.Result.Builder().objGroup(groups).build();
        return new GroupVoiceNewResp.Builder().state(OK).result(result).build();
    }

    /** A group seen from outside: its profile, whether the user is in it, and a page of its voices. */
    private Message notJoined(GroupVoiceNotJoinReq req) {
        Group group = backend.groups.get(req.groupId);
        if (group == null) {
            return new GroupVoiceNotJoinResp.Builder().state(NOT_FOUND).build();
        }
        if (group.dismissed) {
            return new GroupVoiceNotJoinResp.Builder().state(NOT_JOINED_DISMISSED).build();
        }
        adoptReleased(group);
        List<GroupVoice> newestFirst = new ArrayList<GroupVoice>();
        for (GroupVoice shared : group.voices) {
            newestFirst.add(0, shared);
        }
        List<GroupVoiceNotJoinResp.ObjVoice> voices = new ArrayList<GroupVoiceNotJoinResp.ObjVoice>();
        for (GroupVoice shared : page(newestFirst, req.page, req.pageSize)) {
            Voice voice = backend.voices.get(shared.voiceId);
            if (voice == null) {
                continue;
            }
            User owner = backend.users.get(voice.userId);
            User sharer = forwarder(shared, voice);
            voices.add(new GroupVoiceNotJoinResp.ObjVoice.Builder()
                    .avatar(owner != null ? owner.avatar : null)
                    .commentCount((long) voice.comments.size())
                    .forwardAvatar(sharer != null ? sharer.avatar : null)
                    .forwardComment(sharer != null ? shared.shareComment : null)
                    .forwardCount(voice.forwardCount)
                    .forwardLevel(sharer != null ? sharer.level : null)
                    .forwardNickname(sharer != null ? sharer.nickname : null)
                    .forwardUserId(sharer != null ? sharer.userId : null)
                    .isFree(true)
                    .isOrder(false)
                    .level(owner != null ? owner.level : 0L)
                    .likeCount((long) voice.likeUserIds.size())
                    .likeState(voice.likeUserIds.contains(req.userId))
                    .liveStatus(0L)
                    .nickname(owner != null ? owner.nickname : null)
                    .playCount(voice.playCount)
                    .publicState(voice.publicState)
                    .shareTime(shared.shareTime)
                    .userId(voice.userId)
                    .voiceDesc(voice.voiceDesc)
                    .voiceId(voice.voiceId)
                    .voiceLength(voice.voiceLength)
                    .voiceName(voice.voiceName)
                    .voicePath(path(req.userId, voice))
                    .voicePic(voice.voicePic)
                    .voiceSize(backend.size(voice.voicePath))
                    .voiceType(shared.voiceType)
                    .build());
        }
        GroupVoiceNotJoinResp.Result result = new GroupVoiceNotJoinResp.Result.Builder()
                .groupDesc(group.groupDesc)
                .groupId(group.groupId)
                .groupLogo(group.groupLogo)
                .groupName(group.groupName)
                .isJoined(group.members.containsKey(req.userId))
                .objVoice(voices)
                .build();
        return new GroupVoiceNotJoinResp.Builder().state(OK).result(result).build();
    }

    /** Stores the message and pushes it to the other members who are online. */
    private Message sendDiscuss(SendDiscussReq req) {
        Group group = backend.groups.get(req.groupId);
        long state = access(group, req.userId);
        if (state != OK) {
            return new SendDiscussResp.Builder().state(state).build();
        }
        long now = now();
        Discussion discussion = new Discussion(++lastDiscussId, req.userId, value(req.discussType),
                req.discussString, value(req.discussLength), now);
        group.discussions.add(discussion);
        group.lastUpdTime = now;
        User user = backend.users.get(req.userId);
        GroupMsgPush push = new GroupMsgPush.Builder()
                .avatar(user != null ? user.avatar : null)
                .discussId(discussion.discussId)
                .discussLength(discussion.discussLength)
                .discussString(discussion.discussString)
                .discussTime(discussion.discussTime)
                .discussType(discussion.discussType)
                .groupAvatar(group.groupLogo)
                .groupId(String.valueOf(group.groupId))
                .level(user != null ? user.level : 0L)
                .nickname(user != null ? user.nickname : null)
                .userId(discussion.userId)
                .build();
        for (Long memberId : group.members.keySet()) {
            if (memberId != discussion.userId) {
                backend.server.push(memberId, COMMON_PUSH_GROUP_MSG, push);
            }
        }
        return new SendDiscussResp.Builder().state(OK).discussId(discussion.discussId).sendTime(now).build();
    }

    /** The ids of the discussions since lastUdpTime (all of them for 0). */
    private Message discussIds(DiscussListReq req) {
        Group group = backend.groups.get(req.groupId);
        long state = access(group, req.userId);
        if (state != OK) {
            return new DiscussListIncResp.Builder().state(state).msg(refusal(state)).build();
        }
        long since = value(req.lastUdpTime);
        List<Long> ids = new ArrayList<Long>();
        for (Discussion discussion : group.discussions) {
            if (discussion.discussTime >= since) {
                ids.add(discussion.discussId);
            }
        }
        DiscussListIncResp.Result result = new DiscussListIncResp.Result.Builder().discussIdArray(ids).build();
        return new DiscussListIncResp.Builder().state(OK).result(result).build();
    }

    private Message discussList(DiscussListInitReq req) {
        Group group = backend.groups.get(req.groupId);
        long state = access(group, req.userId);
        if (state != OK) {
            return new DiscussListResp.Builder().state(state).msg(refusal(state)).build();
        }
        List<DiscussListResp.ObjDiscuss> discussions = new ArrayList<DiscussListResp.ObjDiscuss>();
        for (Discussion discussion : group.discussions) {
            if (!req.discussIdArray.contains(discussion.discussId)) {
                continue;
            }
            User user = backend.users.get(discussion.userId);
            discussions.add(new DiscussListResp.ObjDiscuss.Builder()
                    .avatar(user != null ? user.avatar : null)
                    .discussId((int) discussion.discussId)
                    .discussLength(discussion.discussLength)
                    .discussString(discussion.discussString)
                    .discussTime(discussion.discussTime)
                    .discussType((int) discussion.discussType)
                    .level(user != null ? user.level : 0L)
                    .nickname(user != null ? user.nickname : null)
                    .userId((int) discussion.userId)
                    .build());
        }
        return new DiscussListResp.Builder().state(OK).objDiscuss(discussions).thisUpdTime(now()).build();
    }

    /** The discussions others wrote in the user's groups since the user last asked. */
    private Message newDiscussions(GroupDiscussNewReq req) {
        long since = asked(discussAsked, req.userId);
        List<GroupDiscussNewResp.ObjGroup> groups = new ArrayList<GroupDiscussNewResp.ObjGroup>();
        for (Group group : backend.groups.values()) {
            if (group.dismissed || !group.members.containsKey(req.userId)) {
                continue;
            }
            List<GroupDiscussNewResp.ObjDiscuss> discussions = new ArrayList<GroupDiscussNewResp.ObjDiscuss>();
            for (Discussion discussion : group.discussions) {
                if (discussion.discussTime < since || discussion.userId == req.userId) {
                    continue;
                }
                User user = backend.users.get(discussion.userId);
                discussions.add(new GroupDiscussNewResp.ObjDiscuss.Builder()
                        .avatar(user != null ? user.avatar : null)
                        .discussId(discussion.discussId)
                        .discussLength(discussion.discussLength)
                        .discussString(discussion.discussString)
                        .discussTime(discussion.discussTime)
                        .discussType(discussion.discussType)
                        .level(user != null ? user.level : 0L)
                        .nickname(user != null ? user.nickname : null)
                        .userId(discussion.userId)
                        .build());
            }
            if (!discussions.isEmpty()) {
                groups.add(new GroupDiscussNewResp.ObjGroup.Builder()
                        .groupId(group.groupId)
                        .objDiscuss(discussions)
                        .build());
            }
        }
        GroupDiscussNewResp.Result result = new GroupDiscussNewResp.Result.Builder().objGroup(groups).build();
        return new GroupDiscussNewResp.Builder().state(OK).result(result).build();
    }

    /**
     * A group that audits joins keeps the request and pushes it to the master; any other group takes the
     * user in at once.
     */
    private Message apply(GroupApplyReq req) {
        Group group = backend.groups.get(req.groupId);
        User user = backend.users.get(req.userId);
        if (group == null || user == null) {
            return new GroupApplyResp.Builder().state(NOT_FOUND).build();
        }
        if (group.dismissed) {
            return new GroupApplyResp.Builder().state(DEAL_DISMISSED).build();
        }
        if (group.members.containsKey(user.userId)) {
            return new GroupApplyResp.Builder().state(DEAL_ALREADY_MEMBER).build();
        }
        if (group.members.size() >= limit(group)) {
            return new GroupApplyResp.Builder().state(DEAL_FULL).build();
        }
        long now = now();
        if (group.groupJoinAudit == 0) {
            join(group, user.userId, now);
            return new GroupApplyResp.Builder().state(OK).build();
        }
        group.applications.put(user.userId, new Application(user.userId, req.msg, now));
        backend.server.push(group.masterId, COMMON_REQ_GROUP, new ReqGroupPush.Builder()
                .msg(req.msg)
                .applyNickname(user.nickname)
                .applyUserId(user.userId)
                .createTime(now)
                .groupId(group.groupId)
                .groupName(group.groupName)
                .build());
        return new GroupApplyResp.Builder().state(OK).build();
    }

    /** The master accepts (acpStatus 1) or refuses (0) a join request; the applicant gets a notice. */
    private Message dealApply(GroupApplyDealReq req) {
        Group group = backend.groups.get(req.groupId);
        if (group == null || group.dismissed) {
            return new GroupApplyDealResp.Builder().state(DEAL_DISMISSED).build();
        }
        if (group.masterId != value(req.userId)) {
            return new GroupApplyDealResp.Builder().state(NOT_MASTER).build();
        }
        long applicant = value(req.applyUserId);
        if (group.members.containsKey(applicant)) {
            group.applications.remove(applicant);
            return new GroupApplyDealResp.Builder().state(DEAL_ALREADY_MEMBER).build();
        }
        boolean accept = value(req.acpStatus) == 1;
        if (accept && group.members.size() >= limit(group)) {
            return new GroupApplyDealResp.Builder().state(DEAL_FULL).build();
        }
        group.applications.remove(applicant);
        if (accept) {
            join(group, applicant, now());
            notice(applicant, NOTICE_ACCEPTED, group, "群主已同意你加入群组“" + group.groupName + "”");
        } else {
            notice(applicant, NOTICE_REFUSED, group, "群主拒绝了你加入群组“" + group.groupName + "”");
        }
        return new GroupApplyDealResp.Builder().state(OK).build();
    }

    /** The join requests waiting in the groups the user masters, made since lastReqTime. */
    private Message pullApplications(PullReqGroupReq req) {
        long since = value(req.lastReqTime);
        List<PullReqGroupResp.ObjGroupReq> requests = new ArrayList<PullReqGroupResp.ObjGroupReq>();
        for (Group group : backend.groups.values()) {
            if (group.dismissed || group.masterId != value(req.userId)) {
                continue;
            }
            for (Application application : group.applications.values()) {
                User user = backend.users.get(application.userId);
                if (application.createTime >= since) {
                    requests.add(new PullReqGroupResp.ObjGroupReq.Builder()
                            .msg(application.msg)
                            .applyNickname(user != null ? user.nickname : null)
                            .applyUserId(application.userId)
                            .createTime(application.createTime)
                            .groupId(group.groupId)
                            .groupName(group.groupName)
                            .build());
                }
            }
        }
        return new PullReqGroupResp.Builder().objGroupReq(requests).thisReqTime(now()).build();
    }

    /** The voice as the group's list shows it; the change and new-voice lists send the same fields. */
    private GroupVoiceListResp.ObjVoice listVoice(GroupVoice shared, Voice voice, Long viewerId) {
        User owner = backend.users.get(voice.userId);
        User sharer = forwarder(shared, voice);
        return new GroupVoiceListResp.ObjVoice.Builder()
                .avatar(owner != null ? owner.avatar : null)
                .commentCount((long) voice.comments.size())
                .forwardAvatar(sharer != null ? sharer.avatar : null)
                .forwardComment(sharer != null ? shared.shareComment : null)
                .forwardCount(voice.forwardCount)
                .forwardLevel(sharer != null ? sharer.level : null)
                .forwardNickname(sharer != null ? sharer.nickname : null)
                .forwardUserId(sharer != null ? sharer.userId : null)
                .level(owner != null ? owner.level : 0L)
                .likeCount((long) voice.likeUserIds.size())
                .likeState(voice.likeUserIds.contains(viewerId))
                .liveStatus(0L)
                .nickname(owner != null ? owner.nickname : null)
                .playCount(voice.playCount)
                .publicState(voice.publicState)
                .shareTime(shared.shareTime)
                .userId(voice.userId)
                .voiceDesc(voice.voiceDesc)
                .voiceId(voice.voiceId)
                .voiceLength(voice.voiceLength)
                .voiceName(voice.voiceName)
                .voicePath(path(viewerId, voice))
                .voicePic(voice.voicePic)
                .voiceSize(backend.size(voice.voicePath))
                .voiceType(shared.voiceType)
                .build();
    }

    /** The one who shared the voice when that is not its owner (shown as the forwarder), else null. */
    private User forwarder(GroupVoice shared, Voice voice) {
        return shared.userId != voice.userId ? backend.users.get(shared.userId) : null;
    }

    /** Voices released with the group's id join the group as shared by their owner. */
    private void adoptReleased(Group group) {
        for (Voice voice : backend.voices.values()) {
            if (voice.groupId != group.groupId || groupVoice(group, voice.voiceId) != null) {
                continue;
            }
            boolean deleted = false;
            for (GroupVoice gone : group.deletedVoices) {
                deleted |= gone.voiceId == voice.voiceId;
            }
            if (!deleted) {
                group.voices.add(new GroupVoice(voice.voiceId, voice.voiceType, voice.userId, null, voice.releaseTime));
                group.lastUpdTime = Math.max(group.lastUpdTime, voice.releaseTime);
            }
        }
    }

    private static GroupVoice groupVoice(Group group, long voiceId) {
        for (GroupVoice voice : group.voices) {
            if (voice.voiceId == voiceId) {
                return voice;
            }
        }
        return null;
    }

    /** 200 for a member of a group that still exists; 409 dismissed, 400 not in it. */
    private static long access(Group group, Long userId) {
        if (group == null || group.dismissed) {
            return DISMISSED;
        }
        return group.members.containsKey(userId) ? OK : NOT_IN_GROUP;
    }

    /** The message of a refused access (see access). */
    private static String refusal(long state) {
        return state == DISMISSED ? "该群组已经被解散" : "你不在此群中";
    }

    /** The ids of the group's voices shared since the time (all of them for 0). */
    private static List<Long> sharedSince(Group group, long since) {
        List<Long> voiceIds = new ArrayList<Long>();
        for (GroupVoice voice : group.voices) {
            if (voice.shareTime >= since) {
                voiceIds.add(voice.voiceId);
            }
        }
        return voiceIds;
    }

    private void join(Group group, long userId, long now) {
        group.members.put(userId, now);
        group.removedMembers.remove(userId);
        group.lastUpdTime = now;
        User user = backend.users.get(userId);
        if (user != null && !user.groups.contains(group.groupId)) {
            user.groups.add(group.groupId);
        }
        Map<Long, Long> left = leftGroups.get(userId);
        if (left != null) {
            left.remove(group.groupId);
        }
    }

    private void leave(Group group, long userId, long now) {
        group.members.remove(userId);
        group.removedMembers.put(userId, now);
        group.lastUpdTime = now;
        User user = backend.users.get(userId);
        if (user != null) {
            user.groups.remove(group.groupId);
        }
        Map<Long, Long> left = leftGroups.get(userId);
        if (left == null) {
            left = new HashMap<Long, Long>();
            leftGroups.put(userId, left);
        }
        left.put(group.groupId, now);
    }

    /** A group notice (SysNotifPush) kept in User.sysNotices and pushed; relId and linkAddress name the group. */
    private void notice(long userId, long msgType, Group group, String msg) {
        SysNotifPush notice = new SysNotifPush.Builder()
                .msg(msg)
                .linkAddress(String.valueOf(group.groupId))
                .msgType(msgType)
                .relId(group.groupId)
                .releaseTime(now())
                .title("群组通知")
                .build();
        User user = backend.users.get(userId);
        if (user != null) {
            user.sysNotices.add(notice);
        }
        backend.server.push(userId, COMMON_SYS_NOTIF, notice);
    }

    /** Voices and discussions others added to the group since the time given. */
    private static long newCount(Group group, long userId, long since) {
        long count = 0;
        for (GroupVoice voice : group.voices) {
            if (voice.userId != userId && voice.shareTime >= since) {
                count++;
            }
        }
        for (Discussion discussion : group.discussions) {
            if (discussion.userId != userId && discussion.discussTime >= since) {
                count++;
            }
        }
        return count;
    }

    private int limit(Group group) {
        User master = backend.users.get(group.masterId);
        return master != null && master.level > 0 ? MEMBER_LIMIT_LEVELLED : MEMBER_LIMIT;
    }
}
