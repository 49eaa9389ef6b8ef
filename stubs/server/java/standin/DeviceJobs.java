// Part of the backend stand-in (see StandInServer): bound devices, their settings, play lists and device groups.
package standin;

import Jjd.messagePush.vo.common.push.GroupMsgPush;
import Jjd.messagePush.vo.hardware.push.AlterMasterToNewPush;
import Jjd.messagePush.vo.hardware.push.HwDLLocalToAppPush;
import Jjd.messagePush.vo.hardware.push.HwPermissionPush;
import Jjd.messagePush.vo.hardware.push.HwPowerStatusPush;
import Jjd.messagePush.vo.hardware.push.HwStatusToAppPush;
import Jjd.messagePush.vo.hardware.push.HwWifiToAppPush;
import Jjd.messagePush.vo.hardware.push.HwChangeStatusPush;
import Jjd.messagePush.vo.hardware.push.HwOperateStatusPush;
import Jjd.messagePush.vo.hardware.push.HwVoiceInfoPush;
import Jjd.messagePush.vo.hardware.push.HwVoiceListChangePush;
import Jjd.messagePush.vo.hardware.req.AlterMasterReq;
import Jjd.messagePush.vo.hardware.req.HwAddCustomVoiceReq;
import Jjd.messagePush.vo.hardware.req.HwAddDiscussReq;
import Jjd.messagePush.vo.hardware.req.HwAddVoiceReq;
import Jjd.messagePush.vo.hardware.req.HwCacheVoiceReq;
import Jjd.messagePush.vo.hardware.req.HwChangeAvatarReq;
import Jjd.messagePush.vo.hardware.req.HwChangeListOrderReq;
import Jjd.messagePush.vo.hardware.req.HwChangeNameReq;
import Jjd.messagePush.vo.hardware.req.HwCloseReq;
import Jjd.messagePush.vo.hardware.req.HwCustomVoiceListReq;
import Jjd.messagePush.vo.hardware.req.HwDLLocalReq;
import Jjd.messagePush.vo.hardware.req.HwDeleteCustomVoiceReq;
import Jjd.messagePush.vo.hardware.req.HwDeleteDiscussReq;
import Jjd.messagePush.vo.hardware.req.HwDeleteDownloadedVoiceReq;
import Jjd.messagePush.vo.hardware.req.HwDeleteGroupVoiceReq;
import Jjd.messagePush.vo.hardware.req.HwDeleteSDVoiceReq;
import Jjd.messagePush.vo.hardware.req.HwDeleteUserReq;
import Jjd.messagePush.vo.hardware.req.HwDeleteVoiceReq;
import Jjd.messagePush.vo.hardware.req.HwDetailReq;
import Jjd.messagePush.vo.hardware.req.HwDiscussListReq;
import Jjd.messagePush.vo.hardware.req.HwDiscussNewReq;
import Jjd.messagePush.vo.hardware.req.HwDownloadedVoiceListReq;
import Jjd.messagePush.vo.hardware.req.HwGetWifiReq;
import Jjd.messagePush.vo.hardware.req.HwGroupInitReq;
import Jjd.messagePush.vo.hardware.req.HwInviteReq;
import Jjd.messagePush.vo.hardware.req.HwListReq;
import Jjd.messagePush.vo.hardware.req.HwLocalAlbumListReq;
import Jjd.messagePush.vo.hardware.req.HwLocalAlbumTypeListReq;
import Jjd.messagePush.vo.hardware.req.HwLocalAlbumVoiceListReq;
import Jjd.messagePush.vo.hardware.req.HwMemberListReq;
import Jjd.messagePush.vo.hardware.req.HwMembersIncReq;
import Jjd.messagePush.vo.hardware.req.HwMonitorCloseReq;
import Jjd.messagePush.vo.hardware.req.HwMonitorOpenReq;
import Jjd.messagePush.vo.hardware.req.HwPermissionGetReq;
import Jjd.messagePush.vo.hardware.req.HwPermissionSetReq;
import Jjd.messagePush.vo.hardware.req.HwPlayControlReq;
import Jjd.messagePush.vo.hardware.req.HwPlayModeReq;
import Jjd.messagePush.vo.hardware.req.HwRegisterReq;
import Jjd.messagePush.vo.hardware.req.HwReleaseVoiceReq;
import Jjd.messagePush.vo.hardware.req.HwSdVoiceListReq;
import Jjd.messagePush.vo.hardware.req.HwSetWifiReq;
import Jjd.messagePush.vo.hardware.req.HwShareVoiceReq;
import Jjd.messagePush.vo.hardware.req.HwSleepModeReq;
import Jjd.messagePush.vo.hardware.req.HwStartPlayReq;
import Jjd.messagePush.vo.hardware.req.HwStatusReq;
import Jjd.messagePush.vo.hardware.req.HwTagVoiceListReq;
import Jjd.messagePush.vo.hardware.req.HwTalkbackCloseReq;
import Jjd.messagePush.vo.hardware.req.HwTalkbackOpenReq;
import Jjd.messagePush.vo.hardware.req.HwVersionReq;
import Jjd.messagePush.vo.hardware.req.HwVersionUpdateReq;
import Jjd.messagePush.vo.hardware.req.HwVoiceChgReq;
import Jjd.messagePush.vo.hardware.req.HwVoiceListReq;
import Jjd.messagePush.vo.hardware.req.HwVoiceNewReq;
import Jjd.messagePush.vo.hardware.req.HwVolumeReq;
import Jjd.messagePush.vo.hardware.req.ImTokenReq;
import Jjd.messagePush.vo.hardware.req.PullAddressReq;
import Jjd.messagePush.vo.hardware.req.SignOffReq;
import Jjd.messagePush.vo.hardware.resp.AlterMasterResp;
import Jjd.messagePush.vo.hardware.resp.HwAddCustomVoiceResp;
import Jjd.messagePush.vo.hardware.resp.HwAddDiscussResp;
import Jjd.messagePush.vo.hardware.resp.HwAddVoiceResp;
import Jjd.messagePush.vo.hardware.resp.HwCacheVoiceResp;
import Jjd.messagePush.vo.hardware.resp.HwChangeAvatarResp;
import Jjd.messagePush.vo.hardware.resp.HwChangeListOrderResp;
import Jjd.messagePush.vo.hardware.resp.HwChangeNameResp;
import Jjd.messagePush.vo.hardware.resp.HwCloseResp;
import Jjd.messagePush.vo.hardware.resp.HwCustomVoiceListResp;
import Jjd.messagePush.vo.hardware.resp.HwDLLocalResp;
import Jjd.messagePush.vo.hardware.resp.HwDeleteCustomVoiceResp;
import Jjd.messagePush.vo.hardware.resp.HwDeleteDiscussResp;
import Jjd.messagePush.vo.hardware.resp.HwDeleteDownloadedVoiceResp;
import Jjd.messagePush.vo.hardware.resp.HwDeleteGroupVoiceResp;
import Jjd.messagePush.vo.hardware.resp.HwDeleteSDVoiceResp;
import Jjd.messagePush.vo.hardware.resp.HwDeleteUserResp;
import Jjd.messagePush.vo.hardware.resp.HwDeleteVoiceResp;
import Jjd.messagePush.vo.hardware.resp.HwDetailResp;
import Jjd.messagePush.vo.hardware.resp.HwDiscussListResp;
import Jjd.messagePush.vo.hardware.resp.HwDiscussNewResp;
import Jjd.messagePush.vo.hardware.resp.HwDownloadedVoiceListResp;
import Jjd.messagePush.vo.hardware.resp.HwGroupInitResp;
import Jjd.messagePush.vo.hardware.resp.HwInviteResp;
import Jjd.messagePush.vo.hardware.resp.HwListResp;
import Jjd.messagePush.vo.hardware.resp.HwLocalAlbumListResp;
import Jjd.messagePush.vo.hardware.resp.HwLocalAlbumTypeListResp;
import Jjd.messagePush.vo.hardware.resp.HwLocalAlbumVoiceListResp;
import Jjd.messagePush.vo.hardware.resp.HwMemberListResp;
import Jjd.messagePush.vo.hardware.resp.HwMembersIncResp;
import Jjd.messagePush.vo.hardware.resp.HwMonitorCloseResp;
import Jjd.messagePush.vo.hardware.resp.HwMonitorOpenResp;
import Jjd.messagePush.vo.hardware.resp.HwPermissionGetResp;
import Jjd.messagePush.vo.hardware.resp.HwPermissionSetResp;
import Jjd.messagePush.vo.hardware.resp.HwPlayControlResp;
import Jjd.messagePush.vo.hardware.resp.HwPlayModeResp;
import Jjd.messagePush.vo.hardware.resp.HwRegisterResp;
import Jjd.messagePush.vo.hardware.resp.HwReleaseVoiceResp;
import Jjd.messagePush.vo.hardware.resp.HwSdVoiceListResp;
import Jjd.messagePush.vo.hardware.resp.HwSetWifiResp;
import Jjd.messagePush.vo.hardware.resp.HwShareVoiceResp;
import Jjd.messagePush.vo.hardware.resp.HwStartPlayResp;
import Jjd.messagePush.vo.hardware.resp.HwStatusResp;
import Jjd.messagePush.vo.hardware.resp.HwTagListResp;
import Jjd.messagePush.vo.hardware.resp.HwTagVoiceListResp;
import Jjd.messagePush.vo.hardware.resp.HwTalkbackCloseResp;
import Jjd.messagePush.vo.hardware.resp.HwTalkbackOpenResp;
import Jjd.messagePush.vo.hardware.resp.HwVersionResp;
import Jjd.messagePush.vo.hardware.resp.HwVersionUpdateResp;
import Jjd.messagePush.vo.hardware.resp.HwVoiceChgResp;
import Jjd.messagePush.vo.hardware.resp.HwVoiceListResp;
import Jjd.messagePush.vo.hardware.resp.HwVoiceNewResp;
import Jjd.messagePush.vo.hardware.resp.HwVolumeResp;
import Jjd.messagePush.vo.hardware.resp.ImTokenResp;
import Jjd.messagePush.vo.hardware.resp.PullAddressResp;
import Jjd.messagePush.vo.hardware.resp.SignOffResp;

import com.squareup.wire.Message;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The device requests, answered from the records kept in Backend.devices. No device is rebuilt: a
 * device bound through HwRegisterReq is taken as online and idle (list state 1, on Wi-Fi (network mode 1)
 * until the app switches it to 4G, nothing playing, no battery reported, no tags; its local albums are the
 * albums the server holds, downloaded once the app downloaded a voice of theirs to it, onto its card); it
 * accepts the commands of members
 * with the permission and keeps what the app set (nickname, avatar, Wi-Fi, shutdown timing, sleep mode,
 * volume, play mode, permissions, custom play list, voices sent to it, members, voices and discussions of
 * its group), and reports that state back as the device pushes (status, power status, Wi-Fi, the voice
 * it plays, play and pause, changes of its custom play list, its camera streaming). States as
 * the app reads them: 301 for a device no one bound (offline, "not registered" when binding one bound by
 * someone else), 302 for a member without the permission; removing members 201 not in the group, 202 the
 * master leaving, 203 not the master; inviting 201 already in; sharing a voice 201 already shared.
 */
class DeviceJobs extends Jobs {

    static final int HARDWARE_START_PLAY = 0xf011f003;
    static final int HARDWARE_PLAY_CONTROL = 0xf011f004;
    static final int HARDWARE_VOLUME = 0xf011f005;
    static final int HARDWARE_ALTER_MASTER = 0xf011f007;
    static final int HARDWARE_SIGNOFF = 0xf011f008;
    static final int HARDWARE_LIST = 0xf011f010;
    static final int HARDWARE_GROUP_MEMBERS = 0xf011f011;
    static final int HARDWARE_GROUP_VOICES = 0xf011f012;
    static final int HARDWARE_INVITE = 0xf011f013;
    static final int HARDWARE_PLAY_MODE = 0xf011f015;
    static final int HARDWARE_SHARE_VOICE = 0xf011f016;
    static final int HARDWARE_ADD_VOICE = 0xf011f017;
    static final int HARDWARE_DELETE_VOICE = 0xf011f018;
    static final int HARDWARE_TAG_LIST = 0xf011f020;
    static final int HARDWARE_DELETE_USER = 0xf011f021;
    static final int HARDWARE_DELETE_GROUP_VOICE = 0xf011f022;
    static final int HARDWARE_CACHE_VOICE = 0xf011f023;
    static final int HARDWARE_STATUS = 0xf011f024;
    static final int HARDWARE_GROUP_INIT = 0xf011f026;
    static final int HARDWARE_MONITOR_OPEN = 0xf011f027;
    static final int HARDWARE_MONITOR_CLOSE = 0xf011f028;
    static final int HARDWARE_TALKBACK_OPEN = 0xf011f029;
    static final int HARDWARE_TALKBACK_CLOSE = 0xf011f030;
    static final int HARDWARE_IM_TOKEN = 0xf011f032;
    static final int HARDWARE_PULL_ADDRESS = 0xf011f034;
    static final int HARDWARE_GROUP_DISCUSS = 0xf011f035;
    static final int HARDWARE_ADD_DISCUSS = 0xf011f036;
    static final int HARDWARE_CHANGE_AVATAR = 0xf011f038;
    static final int HARDWARE_LOCAL_ALBUM = 0xf011f040;
    static final int HARDWARE_LOCAL_ALBUM_VOICE = 0xf011f041;
    static final int HARDWARE_DOWNLOADED_VOICE = 0xf011f042;
    static final int HARDWARE_DELETE_DOWNLOADED = 0xf011f043;
    static final int HARDWARE_CUSTOM_VOICE = 0xf011f044;
    static final int HARDWARE_ADD_CUSTOM = 0xf011f045;
    static final int HARDWARE_DELETE_CUSTOM = 0xf011f046;
    static final int HARDWARE_RELEASE_VOICE = 0xf011f048;
    static final int HARDWARE_TAG_VOICE = 0xf011f049;
    static final int HARDWARE_CHANGE_LIST_ORDER = 0xf011f050;
    static final int HARDWARE_WIFI_GET = 0xf011f051;
    static final int HARDWARE_WIFI_SET = 0xf011f053;
    static final int HARDWARE_LOCAL_ALBUM_TYPE = 0xf011f054;
    static final int HARDWARE_DELETE_DISCUSS = 0xf011f056;
    static final int HARDWARE_DETAIL = 0xf011f057;
    static final int HARDWARE_CHANGE_NAME = 0xf011f058;
    static final int HARDWARE_PERMISSION_GET = 0xf011f061;
    static final int HARDWARE_PERMISSION_SET = 0xf011f062;
    static final int HARDWARE_REGISTER_NEW = 0xf011f063;
    static final int HARDWARE_DL_LOCAL = 0xf011f067;
    static final int HARDWARE_VERSION = 0xf011f070;
    static final int HARDWARE_VERSION_UPDATE = 0xf011f071;
    static final int HARDWARE_CLOSE = 0xf011f072;
    static final int HARDWARE_SLEEP_MODE = 0xf011f073;
    static final int HARDWARE_SD_VOICE = 0xf011f075;
    static final int HARDWARE_GROUP_VOICES_CHG = 0xf011f077;
    static final int HARDWARE_GROUP_VOICES_NEW = 0xf011f078;
    static final int HARDWARE_GROUP_DISCUSS_NEW = 0xf011f079;
    static final int HARDWARE_GROUP_MEMBERS_INC = 0xf011f080;
    static final int HARDWARE_DELETE_SD_VOICE = 0xf011f083;

    static final int HARDWARE_STATUS_TO_APP = 0xf011f025;
    static final int HARDWARE_WIFI_TO_APP = 0xf011f052;
    static final int HARDWARE_ALTER_MASTER_TO_NEW = 0xf011f055;
    static final int HARDWARE_PERMISSION_PUSH = 0xf011f065;
    static final int HARDWARE_POWER_STATUS = 0xf011f074;
    static final int HARDWARE_VOICE_INFO = 0xf011f006;
    static final int HARDWARE_CHANGE_STATUS = 0xf011f009;
    static final int HARDWARE_OPERATE_STATUS = 0xf011f019;
    static final int HARDWARE_VOICE_LIST_CHANGE = 0xf011f066;
    static final int HARDWARE_DL_LOCAL_TO_APP = 0xf011f068;
    static final int COMMON_PUSH_GROUP_MSG = 0xf009f022;

    static final long OK = 200;
    static final long UPDATED = 201;
    static final long OFFLINE = 301;
    static final long NO_PERMISSION = 302;
    static final long NOT_FOUND = 404;
    static final long NOT_MEMBER = 201;
    static final long MASTER_LEAVING = 202;
    static final long NOT_MASTER = 203;
    static final long ALREADY_MEMBER = 201;
    static final long ALREADY_SHARED = 201;
    /** The device list state of an online device. */
    static final long ONLINE = 1;
    /** The network mode the device reports in the device list: on a Wi-Fi network (as once bound), on 4G. */
    static final long ON_WIFI = 1;
    static final long ON_4G = 2;
    /** Timing "not open" and the play status of a device that plays nothing. */
    static final int NO_TIMING = -2;
    static final long IDLE = 0;
    /** The relType of the custom play list; the camera status of a device that streams. */
    static final long CUSTOM_LIST = 1;
    static final long STREAMING = 3;
    /** Play status as the device reports it, and the play control that pauses. */
    static final long PLAYING = 1;
    static final long PAUSED = 2;
    static final long PAUSE = 2;
    /** downloadStatus of a voice the device holds; 0 one it does not. */
    static final long DOWNLOADED = 2;
    /** Voices released into a device group get ids from here on, apart from the ids VoiceJobs gives. */
    static final long RELEASED_VOICE_IDS = 1000000;

    /** Which permission a command needs. */
    enum Permission { NONE, PLAY, MONITOR, TALK }

    /** A bound device as the app set it. */
    public static class Device {
        public final String serialNum;
        public long masterId;
        public String nickname;
        public String desc;
        public String avatar;
        public String wifiAccount;
        public String wifiPassword;
        public boolean is4G;
        public int timing = NO_TIMING;
        public int sleepMode;
        public long volume;
        /** The voice the device plays (0 when it has played nothing yet), from which list, paused or not. */
        public long playingVoiceId;
        public long playingRelType;
        public boolean paused;
        public long playMode;
        /** Members (the master first) with their join time and permissions. */
        public final Map<Long, Member> members = new LinkedHashMap<Long, Member>();
        /** Members who left or were removed, with the time. */
        public final Map<Long, Long> removedMembers = new LinkedHashMap<Long, Long>();
        /** The custom play list in its order. */
        public final List<CustomVoice> customVoices = new ArrayList<CustomVoice>();
        /** Voices the app sent to the device to keep, with their appVoiceType. */
        public final Map<Long, Long> cachedVoices = new LinkedHashMap<Long, Long>();
        /** Album voices the app downloaded to the device (HwDLLocalReq). */
        public final List<Long> localVoices = new ArrayList<Long>();
        /** The device group's voices, those taken out, and its discussions. */
        public final List<GroupJobs.GroupVoice> voices = new ArrayList<GroupJobs.GroupVoice>();
        public final List<GroupJobs.GroupVoice> deletedVoices = new ArrayList<GroupJobs.GroupVoice>();
        public final List<GroupJobs.Discussion> discussions = new ArrayList<GroupJobs.Discussion>();

        Device(String serialNum) {
            this.serialNum = serialNum;
        }
    }

    /** A user of a device; each permission 1 allowed, 0 not. */
    public static class Member {
        public final long joinTime;
        public long playPermis = 1;
        public long monitorPermis = 1;
        public long talkPermis = 1;

        Member(long joinTime) {
            this.joinTime = joinTime;
        }
    }

    /** An entry of a custom play list. */
    public static class CustomVoice {
        public final long voiceId;
        public final long voiceType;
        public long orderBy;
        public final long voiceTime;

        CustomVoice(long voiceId, long voiceType, long orderBy, long voiceTime) {
            this.voiceId = voiceId;
            this.voiceType = voiceType;
            this.orderBy = orderBy;
            this.voiceTime = voiceTime;
        }
    }

    private long lastDiscussId;
    private long lastVoiceId = RELEASED_VOICE_IDS;
    /** When each user last asked for the new voices and discussions of the device groups. */
    private final Map<Long, Long> voicesAsked = new HashMap<Long, Long>();
    private final Map<Long, Long> discussAsked = new HashMap<Long, Long>();

    DeviceJobs(final Backend backend) {
        super(backend);
        backend.on(HARDWARE_REGISTER_NEW, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return register(backend.parse(body, HwRegisterReq.class));
            }
        });
        backend.on(HARDWARE_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return list(backend.parse(body, HwListReq.class));
            }
        });
        backend.on(HARDWARE_DETAIL, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return detail(backend.parse(body, HwDetailReq.class));
            }
        });
        backend.on(HARDWARE_CHANGE_NAME, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return changeName(backend.parse(body, HwChangeNameReq.class));
            }
        });
        backend.on(HARDWARE_CHANGE_AVATAR, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return changeAvatar(backend.parse(body, HwChangeAvatarReq.class));
            }
        });
        backend.on(HARDWARE_ALTER_MASTER, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return alterMaster(connection, backend.parse(body, AlterMasterReq.class));
            }
        });
        backend.on(HARDWARE_SIGNOFF, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return signOff(connection, backend.parse(body, SignOffReq.class));
            }
        });
        backend.on(HARDWARE_PERMISSION_GET, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return permissions(backend.parse(body, HwPermissionGetReq.class));
            }
        });
        backend.on(HARDWARE_PERMISSION_SET, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return setPermissions(backend.parse(body, HwPermissionSetReq.class));
            }
        });
        backend.on(HARDWARE_WIFI_SET, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return setWifi(backend.parse(body, HwSetWifiReq.class));
            }
        });
        backend.on(HARDWARE_WIFI_GET, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return getWifi(backend.parse(body, HwGetWifiReq.class));
            }
        });
        backend.on(HARDWARE_CLOSE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                HwCloseReq req = backend.parse(body, HwCloseReq.class);
                return power(req.serialNum, value(req.userId), req.timing, null);
            }
        });
        backend.on(HARDWARE_SLEEP_MODE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                HwSleepModeReq req = backend.parse(body, HwSleepModeReq.class);
                return power(req.serialNum, value(req.userId), null, req.sleepMode);
            }
        });
        backend.on(HARDWARE_STATUS, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return status(backend.parse(body, HwStatusReq.class));
            }
        });
        backend.on(HARDWARE_START_PLAY, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                HwStartPlayReq req = backend.parse(body, HwStartPlayReq.class);
                long state = check(req.serialNum, connection.userId, Permission.PLAY);
                if (state == OK) {
                    play(backend.devices.get(req.serialNum), req, connection.userId);
                }
                return new HwStartPlayResp.Builder().state(state).build();
            }
        });
        backend.on(HARDWARE_PLAY_CONTROL, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                HwPlayControlReq req = backend.parse(body, HwPlayControlReq.class);
                long state = check(req.serialNum, connection.userId, Permission.PLAY);
                if (state == OK) {
                    Device device = backend.devices.get(req.serialNum);
                    device.paused = value(req.playType) == PAUSE;
                    pushToMembers(device, HARDWARE_OPERATE_STATUS, new HwOperateStatusPush.Builder()
                            .serialNum(device.serialNum)
                            .operateType(req.playType)
                            .voiceId(device.playingVoiceId)
                            .isSuccess(true)
                            .build());
                }
                return new HwPlayControlResp.Builder().state(state).build();
            }
        });
        backend.on(HARDWARE_VOLUME, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return volume(connection, backend.parse(body, HwVolumeReq.class));
            }
        });
        backend.on(HARDWARE_PLAY_MODE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return playMode(connection, backend.parse(body, HwPlayModeReq.class));
            }
        });
        backend.on(HARDWARE_ADD_VOICE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                HwAddVoiceReq req = backend.parse(body, HwAddVoiceReq.class);
                return new HwAddVoiceResp.Builder()
                        .state(check(req.serialNum, connection.userId, Permission.PLAY)).build();
            }
        });
        backend.on(HARDWARE_DELETE_VOICE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                HwDeleteVoiceReq req = backend.parse(body, HwDeleteVoiceReq.class);
                return new HwDeleteVoiceResp.Builder()
                        .state(check(req.serialNum, connection.userId, Permission.PLAY)).build();
            }
        });
        backend.on(HARDWARE_CUSTOM_VOICE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return customList(backend.parse(body, HwCustomVoiceListReq.class));
            }
        });
        backend.on(HARDWARE_ADD_CUSTOM, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return addCustom(backend.parse(body, HwAddCustomVoiceReq.class));
            }
        });
        backend.on(HARDWARE_DELETE_CUSTOM, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return deleteCustom(backend.parse(body, HwDeleteCustomVoiceReq.class));
            }
        });
        backend.on(HARDWARE_CHANGE_LIST_ORDER, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return changeOrder(backend.parse(body, HwChangeListOrderReq.class));
            }
        });
        backend.on(HARDWARE_CACHE_VOICE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return cacheVoices(backend.parse(body, HwCacheVoiceReq.class));
            }
        });
        backend.on(HARDWARE_DOWNLOADED_VOICE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return downloadedList(backend.parse(body, HwDownloadedVoiceListReq.class));
            }
        });
        backend.on(HARDWARE_DELETE_DOWNLOADED, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return deleteDownloaded(backend.parse(body, HwDeleteDownloadedVoiceReq.class));
            }
        });
        backend.on(HARDWARE_SD_VOICE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                HwSdVoiceListReq req = backend.parse(body, HwSdVoiceListReq.class);
                long state = check(req.serialNum, value(req.userId), Permission.NONE);
                if (state != OK) {
                    return new HwSdVoiceListResp.Builder().state(state).build();
                }
                // The card holds the album voices the app downloaded to the device.
                Device device = backend.devices.get(req.serialNum);
                List<HwSdVoiceListResp.ObjVoice> voices = new ArrayList<HwSdVoiceListResp.ObjVoice>();
                for (Voice voice : page(voices(device.localVoices), req.page, req.pageSize)) {
                    voices.add(new HwSdVoiceListResp.ObjVoice.Builder().voiceId(voice.voiceId).voiceName(voice.voiceName)
                            .voiceLength(voice.voiceLength).isCustom(customVoice(device, voice.voiceId) != null).build());
                }
                HwSdVoiceListResp.Result result = new HwSdVoiceListResp.Result.Builder()
                        .allCount(device.localVoices.size())
                        .objVoice(voices)
                        .build();
                return new HwSdVoiceListResp.Builder().state(OK).result(result).build();
            }
        });
        backend.on(HARDWARE_DELETE_SD_VOICE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                HwDeleteSDVoiceReq req = backend.parse(body, HwDeleteSDVoiceReq.class);
                long state = check(req.serialNum, value(req.userId), Permission.PLAY);
                if (state == OK) {
                    backend.devices.get(req.serialNum).localVoices.removeAll(req.voiceIds);
                }
                return new HwDeleteSDVoiceResp.Builder().state(state).build();
            }
        });
        backend.on(HARDWARE_DL_LOCAL, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                HwDLLocalReq req = backend.parse(body, HwDLLocalReq.class);
                long state = check(req.serialNum, value(req.userId), Permission.PLAY);
                if (state == OK) {
                    List<Long> held = backend.devices.get(req.serialNum).localVoices;
                    List<HwDLLocalToAppPush.ObjVoice> report = new ArrayList<HwDLLocalToAppPush.ObjVoice>();
                    // Rule 0 downloads (not a voice the user may not play), 3 removes, 4 cancels.
                    for (Voice voice : voices(req.voiceId)) {
                        if (value(req.downloadRule) == 0 && !held.contains(voice.voiceId) && path(req.userId, voice) != null) {
                            held.add(voice.voiceId);
                        } else if (value(req.downloadRule) == 3 || value(req.downloadRule) == 4) {
                            held.remove(voice.voiceId);
                        }
                        // The device reports each voice at once: dlType 5 downloaded, 6 failed, 3/4 removed/cancelled.
                        if (value(req.downloadRule) == 0 || value(req.downloadRule) == 3 || value(req.downloadRule) == 4) {
                            long dlType = value(req.downloadRule) != 0 ? value(req.downloadRule) : held.contains(voice.voiceId) ? 5L : 6L;
                            report.add(new HwDLLocalToAppPush.ObjVoice.Builder().voiceId(voice.voiceId).dlType(dlType).build());
                        }
                    }
                    pushToMembers(backend.devices.get(req.serialNum), HARDWARE_DL_LOCAL_TO_APP,
                            new HwDLLocalToAppPush.Builder().serialNum(req.serialNum).objVoice(report).build());
                }
                return new HwDLLocalResp.Builder().state(state).build();
            }
        });
        backend.on(HARDWARE_LOCAL_ALBUM_TYPE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                backend.parse(body, HwLocalAlbumTypeListReq.class);
                // The request names no device: the types of the albums the server holds, free first.
                Map<Long, Long> counts = new java.util.TreeMap<Long, Long>();
                for (DiscoverJobs.Album album : backend.albums.values()) {
                    counts.put(album.albumType, value(counts.get(album.albumType)) + 1);
                }
                List<HwLocalAlbumTypeListResp.ObjAlbumType> types = new ArrayList<HwLocalAlbumTypeListResp.ObjAlbumType>();
                for (Map.Entry<Long, Long> type : counts.entrySet()) {
                    types.add(new HwLocalAlbumTypeListResp.ObjAlbumType.Builder()
                            .albumTypeId(type.getKey())
                            .albumTypeName(type.getKey() == DiscoverJobs.PAID ? "付费专辑" : "免费专辑")
                            .albumTypeDesc("")
                            .albumCount(type.getValue())
                            .build());
                }
                return new HwLocalAlbumTypeListResp.Builder().allCount((long) types.size()).objAlbumType(types).build();
            }
        });
        backend.on(HARDWARE_LOCAL_ALBUM, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                HwLocalAlbumListReq req = backend.parse(body, HwLocalAlbumListReq.class);
                Device device = backend.devices.get(req.serialNum);
                List<DiscoverJobs.Album> held = device != null && device.members.containsKey(req.userId)
                        ? albumsOfType(req.albumTypeId) : new ArrayList<DiscoverJobs.Album>();
                List<HwLocalAlbumListResp.ObjAlbum> albums = new ArrayList<HwLocalAlbumListResp.ObjAlbum>();
                for (DiscoverJobs.Album album : page(held, intValue(req.page), intValue(req.pageSize))) {
                    albums.add(new HwLocalAlbumListResp.ObjAlbum.Builder()
                            .albumId(album.albumId)
                            .albumName(album.albumName)
                            .albumCover(album.albumCover)
                            .albumDesc(album.albumDesc)
                            .albumVoiceCount((long) album.voiceIds.size())
                            .dlStatus(java.util.Collections.disjoint(album.voiceIds, device.localVoices) ? 0L : DOWNLOADED)
                            .build());
                }
                return new HwLocalAlbumListResp.Builder().allCount((long) held.size()).objAlbum(albums).build();
            }
        });
        backend.on(HARDWARE_LOCAL_ALBUM_VOICE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                HwLocalAlbumVoiceListReq req = backend.parse(body, HwLocalAlbumVoiceListReq.class);
                Device device = backend.devices.get(req.serialNum);
                DiscoverJobs.Album album = backend.albums.get(req.albumId);
                List<Voice> all = device != null && album != null && device.members.containsKey(req.userId)
                        ? voices(album.voiceIds) : new ArrayList<Voice>();
                List<HwLocalAlbumVoiceListResp.ObjVoice> voices = new ArrayList<HwLocalAlbumVoiceListResp.ObjVoice>();
                for (Voice voice : page(all, intValue(req.page), intValue(req.pageSize))) {
                    voices.add(new HwLocalAlbumVoiceListResp.ObjVoice.Builder()
                            .voiceId(voice.voiceId)
                            .voiceName(voice.voiceName)
                            .voicePath(path(req.userId, voice))
                            .voicePic(voice.voicePic)
                            .voiceLength(voice.voiceLength)
                            .voiceDesc(voice.voiceDesc)
                            .voiceSize(backend.size(voice.voicePath))
                            .isCustom(customVoice(device, voice.voiceId) != null)
                            .dlStatus(device.localVoices.contains(voice.voiceId) ? DOWNLOADED : 0L)
                            .build());
                }
                return new HwLocalAlbumVoiceListResp.Builder().allCount((long) all.size()).objVoice(voices).build();
            }
        });
        backend.on(HARDWARE_TAG_LIST, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return new HwTagListResp.Builder().objTag(new ArrayList<HwTagListResp.ObjTag>()).build();
            }
        });
        backend.on(HARDWARE_TAG_VOICE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                backend.parse(body, HwTagVoiceListReq.class);
                return new HwTagVoiceListResp.Builder()
                        .allCount(0L)
                        .objVoice(new ArrayList<HwTagVoiceListResp.ObjVoice>())
                        .build();
            }
        });
        backend.on(HARDWARE_VERSION, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                HwVersionReq req = backend.parse(body, HwVersionReq.class);
                long state = check(req.serialNum, value(req.userId), Permission.NONE);
                if (state != OK) {
                    return new HwVersionResp.Builder().state(state).build();
                }
                HwVersionResp.Result result = new HwVersionResp.Result.Builder()
                        .needUpdate(false)
                        .versionCode(0L)
                        .build();
                return new HwVersionResp.Builder().state(OK).result(result).build();
            }
        });
        backend.on(HARDWARE_VERSION_UPDATE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                HwVersionUpdateReq req = backend.parse(body, HwVersionUpdateReq.class);
                return new HwVersionUpdateResp.Builder()
                        .state(check(req.serialNum, value(req.userId), Permission.TALK)).build();
            }
        });
        backend.on(HARDWARE_MONITOR_OPEN, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                HwMonitorOpenReq req = backend.parse(body, HwMonitorOpenReq.class);
                long state = check(req.serialNum, value(req.userId), Permission.MONITOR);
                if (state == OK) {
                    // The camera is on: the device reports it streams (status 3).
                    backend.server.push(value(req.userId), HARDWARE_CHANGE_STATUS,
                            new HwChangeStatusPush.Builder().serialNum(req.serialNum).status(STREAMING).build());
                }
                return new HwMonitorOpenResp.Builder().state(state).build();
            }
        });
        backend.on(HARDWARE_MONITOR_CLOSE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                HwMonitorCloseReq req = backend.parse(body, HwMonitorCloseReq.class);
                return new HwMonitorCloseResp.Builder()
                        .state(check(req.serialNum, value(req.userId), Permission.MONITOR)).build();
            }
        });
        backend.on(HARDWARE_PULL_ADDRESS, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                PullAddressReq req = backend.parse(body, PullAddressReq.class);
                long state = check(req.serialNum, value(req.userId), Permission.MONITOR);
                return new PullAddressResp.Builder()
                        .state(state)
                        .pullAddress(state == OK ? "rtmp://127.0.0.1/device/" + req.serialNum : null)
                        .build();
            }
        });
        backend.on(HARDWARE_TALKBACK_OPEN, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                HwTalkbackOpenReq req = backend.parse(body, HwTalkbackOpenReq.class);
                return new HwTalkbackOpenResp.Builder()
                        .state(check(req.serialNum, value(req.userId), Permission.TALK)).build();
            }
        });
        backend.on(HARDWARE_TALKBACK_CLOSE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                HwTalkbackCloseReq req = backend.parse(body, HwTalkbackCloseReq.class);
                return new HwTalkbackCloseResp.Builder()
                        .state(check(req.serialNum, value(req.userId), Permission.TALK)).build();
            }
        });
        backend.on(HARDWARE_IM_TOKEN, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                ImTokenReq req = backend.parse(body, ImTokenReq.class);
                if (req.accid == null || req.accid.length() == 0) {
                    return new ImTokenResp.Builder().state(NOT_FOUND).build();
                }
                String token = UUID.nameUUIDFromBytes(req.accid.getBytes(StandardCharsets.UTF_8)).toString();
                return new ImTokenResp.Builder().state(OK).token(token).build();
            }
        });
        backend.on(HARDWARE_GROUP_INIT, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return groupInit(backend.parse(body, HwGroupInitReq.class));
            }
        });
        backend.on(HARDWARE_GROUP_MEMBERS, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return memberList(backend.parse(body, HwMemberListReq.class));
            }
        });
        backend.on(HARDWARE_GROUP_MEMBERS_INC, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return memberChanges(backend.parse(body, HwMembersIncReq.class));
            }
        });
        backend.on(HARDWARE_INVITE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return invite(backend.parse(body, HwInviteReq.class));
            }
        });
        backend.on(HARDWARE_DELETE_USER, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return deleteUsers(backend.parse(body, HwDeleteUserReq.class));
            }
        });
        backend.on(HARDWARE_GROUP_VOICES, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return voiceList(backend.parse(body, HwVoiceListReq.class));
            }
        });
        backend.on(HARDWARE_GROUP_VOICES_CHG, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return voiceChanges(backend.parse(body, HwVoiceChgReq.class));
            }
        });
        backend.on(HARDWARE_GROUP_VOICES_NEW, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return newVoices(backend.parse(body, HwVoiceNewReq.class));
            }
        });
        backend.on(HARDWARE_SHARE_VOICE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return shareVoice(backend.parse(body, HwShareVoiceReq.class));
            }
        });
        backend.on(HARDWARE_RELEASE_VOICE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return releaseVoice(backend.parse(body, HwReleaseVoiceReq.class));
            }
        });
        backend.on(HARDWARE_DELETE_GROUP_VOICE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return deleteGroupVoice(backend.parse(body, HwDeleteGroupVoiceReq.class));
            }
        });
        backend.on(HARDWARE_ADD_DISCUSS, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return addDiscuss(backend.parse(body, HwAddDiscussReq.class));
            }
        });
        backend.on(HARDWARE_GROUP_DISCUSS, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return discussList(backend.parse(body, HwDiscussListReq.class));
            }
        });
        backend.on(HARDWARE_DELETE_DISCUSS, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return deleteDiscuss(backend.parse(body, HwDeleteDiscussReq.class));
            }
        });
        backend.on(HARDWARE_GROUP_DISCUSS_NEW, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return newDiscussions(backend.parse(body, HwDiscussNewReq.class));
            }
        });
    }

    /**
     * Binds a device to the user as its master; binding it again as its master renames it (201), a
     * device someone else bound is refused (301).
     */
    private Message register(HwRegisterReq req) {
        User user = backend.users.get(req.userId);
        if (user == null || req.serialNum == null || req.serialNum.length() == 0) {
            return new HwRegisterResp.Builder().state(NOT_FOUND).build();
        }
        Device device = backend.devices.get(req.serialNum);
        long state = OK;
        if (device != null) {
            if (device.masterId != user.userId) {
                return new HwRegisterResp.Builder().state(OFFLINE).build();
            }
            state = UPDATED;
        } else {
            device = new Device(req.serialNum);
            device.masterId = user.userId;
            device.members.put(user.userId, new Member(now()));
            backend.devices.put(device.serialNum, device);
        }
        device.nickname = req.nickname;
        device.desc = req.desc;
        HwRegisterResp.Result result = new HwRegisterResp.Result.Builder().avatar(device.avatar).build();
        return new HwRegisterResp.Builder().state(state).result(result).build();
    }

    /** The devices the user is a member of. */
    private Message list(HwListReq req) {
        List<HwListResp.ObjHardware> devices = new ArrayList<HwListResp.ObjHardware>();
        for (Device device : backend.devices.values()) {
            Member member = device.members.get(req.userId);
            if (member == null) {
                continue;
            }
            User master = backend.users.get(device.masterId);
            List<HwListResp.ObjHardware.ObjMember> members = new ArrayList<HwListResp.ObjHardware.ObjMember>();
            for (Long memberId : device.members.keySet()) {
                User user = backend.users.get(memberId);
                members.add(new HwListResp.ObjHardware.ObjMember.Builder()
                        .userId(memberId)
                        .avatar(user != null ? user.avatar : null)
                        .build());
            }
            devices.add(new HwListResp.ObjHardware.Builder()
                    .serialNum(device.serialNum)
                    .nickname(device.nickname)
                    .avatar(device.avatar)
                    .desc(device.desc)
                    .state(ONLINE)
                    .masterId(device.masterId)
                    .masterNickname(master != null ? master.nickname : null)
                    .memberCount((long) device.members.size())
                    .objMember(members)
                    .updateStatus(0L)
                    .playPermis(member.playPermis)
                    .monitorPermis(member.monitorPermis)
                    .talkPermis(member.talkPermis)
                    .networkMode(device.is4G ? ON_4G : ON_WIFI)
                    .build());
        }
        return new HwListResp.Builder().state(OK).objHardware(devices).thisReqTime(now()).build();
    }

    private Message detail(HwDetailReq req) {
        Device device = backend.devices.get(req.serialNum);
        if (device == null || !device.members.containsKey(req.userId)) {
            return new HwDetailResp.Builder().state(OFFLINE).build();
        }
        User master = backend.users.get(device.masterId);
        List<HwDetailResp.Result.ObjMember> members = new ArrayList<HwDetailResp.Result.ObjMember>();
        for (Long memberId : device.members.keySet()) {
            User user = backend.users.get(memberId);
            members.add(new HwDetailResp.Result.ObjMember.Builder()
                    .userId(memberId)
                    .avatar(user != null ? user.avatar : null)
                    .build());
        }
        HwDetailResp.Result result = new HwDetailResp.Result.Builder()
                .serialNum(device.serialNum)
                .nickname(device.nickname)
                .avatar(device.avatar)
                .desc(device.desc)
                .state(ONLINE)
                .masterId(device.masterId)
                .masterNickname(master != null ? master.nickname : null)
                .memberCount((long) device.members.size())
                .objMember(members)
                .build();
        return new HwDetailResp.Builder().state(OK).result(result).build();
    }

    private Message changeName(HwChangeNameReq req) {
        long state = check(req.serialNum, value(req.userId), Permission.TALK);
        if (state == OK) {
            Device device = backend.devices.get(req.serialNum);
            if (req.nickname != null) {
                device.nickname = req.nickname;
            }
            if (req.desc != null) {
                device.desc = req.desc;
            }
        }
        return new HwChangeNameResp.Builder().state(state).build();
    }

    /** The avatar is the URL the HTTP upload returned. */
    private Message changeAvatar(HwChangeAvatarReq req) {
        long state = check(req.serialNum, value(req.userId), Permission.TALK);
        if (state == OK) {
            backend.devices.get(req.serialNum).avatar = req.avatar;
        }
        return new HwChangeAvatarResp.Builder().state(state).build();
    }

    /** The master hands the device to another member, who is told by a push. */
    private Message alterMaster(Connection connection, AlterMasterReq req) {
        Device device = backend.devices.get(req.serialNum);
        if (device == null) {
            return new AlterMasterResp.Builder().state(OFFLINE).msg("硬件不在线").build();
        }
        long newMasterId = value(req.newMasterId);
        if (device.masterId != value(req.oldMasterId) || device.masterId != connection.userId) {
            return new AlterMasterResp.Builder().state(NO_PERMISSION).msg("你不是主人").build();
        }
        Member member = device.members.get(newMasterId);
        if (member == null) {
            return new AlterMasterResp.Builder().state(NOT_FOUND).msg("该用户不是设备成员").build();
        }
        device.masterId = newMasterId;
        member.playPermis = 1;
        member.monitorPermis = 1;
        member.talkPermis = 1;
        backend.server.push(newMasterId, HARDWARE_ALTER_MASTER_TO_NEW,
                new AlterMasterToNewPush.Builder().serialNum(device.serialNum).build());
        return new AlterMasterResp.Builder().state(OK).build();
    }

    /** The master unbinds the device (its record goes); another member leaves it. */
    private Message signOff(Connection connection, SignOffReq req) {
        Device device = backend.devices.get(req.serialNum);
        if (device == null) {
            return new SignOffResp.Builder().state(OFFLINE).msg("硬件不在线").build();
        }
        if (!device.members.containsKey(connection.userId)) {
            return new SignOffResp.Builder().state(NO_PERMISSION).msg("你不在该硬件群中").build();
        }
        if (device.masterId == connection.userId) {
            backend.devices.remove(device.serialNum);
        } else {
            device.members.remove(connection.userId);
            device.removedMembers.put(connection.userId, now());
        }
        return new SignOffResp.Builder().state(OK).build();
    }

    /** The permissions of the members other than the master, a page at a time. */
    private Message permissions(HwPermissionGetReq req) {
        Device device = backend.devices.get(req.serialNum);
        List<HwPermissionGetResp.ObjMember> members = new ArrayList<HwPermissionGetResp.ObjMember>();
        List<Long> others = new ArrayList<Long>();
        if (device != null && device.members.containsKey(req.userId)) {
            for (Long memberId : device.members.keySet()) {
                if (memberId != device.masterId) {
                    others.add(memberId);
                }
            }
            for (Long memberId : page(others, req.page, req.pageSize)) {
                Member member = device.members.get(memberId);
                User user = backend.users.get(memberId);
                members.add(new HwPermissionGetResp.ObjMember.Builder()
                        .userId(memberId)
                        .nickname(user != null ? user.nickname : null)
                        .avatar(user != null ? user.avatar : null)
                        .level(user != null ? user.level : 0L)
                        .playPermis(member.playPermis)
                        .monitorPermis(member.monitorPermis)
                        .talkPermis(member.talkPermis)
                        .build());
            }
        }
        HwPermissionGetResp.Result result = new HwPermissionGetResp.Result.Builder()
                .objMember(members)
                .totalCount((long) others.size())
                .build();
        return new HwPermissionGetResp.Builder().result(result).build();
    }

    /** The master sets members' permissions; each member is told by a push. */
    private Message setPermissions(HwPermissionSetReq req) {
        Device device = backend.devices.get(req.serialNum);
        if (device == null) {
            return new HwPermissionSetResp.Builder().state(OFFLINE).msg("硬件不在线").build();
        }
        if (device.masterId != value(req.userId)) {
            return new HwPermissionSetResp.Builder().state(NO_PERMISSION).msg("你不是主人").build();
        }
        for (HwPermissionSetReq.ObjMember set : req.objMember) {
            Member member = device.members.get(set.userId);
            if (member == null || device.masterId == value(set.userId)) {
                continue;
            }
            member.playPermis = value(set.playPermis);
            member.monitorPermis = value(set.monitorPermis);
            member.talkPermis = value(set.talkPermis);
            backend.server.push(set.userId, HARDWARE_PERMISSION_PUSH, new HwPermissionPush.Builder()
                    .serialNum(device.serialNum)
                    .playPermis(member.playPermis)
                    .monitorPermis(member.monitorPermis)
                    .talkPermis(member.talkPermis)
                    .build());
        }
        return new HwPermissionSetResp.Builder().state(OK).build();
    }

    private Message setWifi(HwSetWifiReq req) {
        long state = check(req.serialNum, value(req.userId), Permission.TALK);
        if (state != OK) {
            return new HwSetWifiResp.Builder().state(state).msg("硬件不在线").build();
        }
        Device device = backend.devices.get(req.serialNum);
        device.wifiAccount = req.account;
        device.wifiPassword = req.password;
        device.is4G = req.is4G != null && req.is4G;
        return new HwSetWifiResp.Builder().state(OK).msg(device.wifiAccount).build();
    }

    /** The device answers with its network (HwWifiToAppPush; empty until the app set one) to the asker. */
    private Message getWifi(HwGetWifiReq req) {
        long state = check(req.serialNum, value(req.userId), Permission.NONE);
        if (state != OK) {
            return new HwSetWifiResp.Builder().state(state).msg("硬件不在线").build();
        }
        Device device = backend.devices.get(req.serialNum);
        backend.server.push(req.userId, HARDWARE_WIFI_TO_APP, new HwWifiToAppPush.Builder()
                .account(device.wifiAccount != null ? device.wifiAccount : "")
                .password(device.wifiPassword != null ? device.wifiPassword : "")
                .has4G(false)
                .is4G(device.is4G)
                .build());
        return new HwSetWifiResp.Builder().state(OK).msg(device.wifiAccount).build();
    }

    /** The shutdown timing or the sleep mode; the device reports its power status to the members. */
    private Message power(String serialNum, long userId, Integer timing, Integer sleepMode) {
        long state = check(serialNum, userId, Permission.TALK);
        if (state != OK) {
            return new HwCloseResp.Builder().state(state).build();
        }
        Device device = backend.devices.get(serialNum);
        if (timing != null) {
            device.timing = timing;
        }
        if (sleepMode != null) {
            device.sleepMode = sleepMode;
        }
        HwPowerStatusPush push = new HwPowerStatusPush.Builder()
                .serialNum(device.serialNum)
                .power(0)
                .powerStatus(0)
                .sleepMode(device.sleepMode)
                .timing(device.timing)
                .build();
        for (Long memberId : device.members.keySet()) {
            backend.server.push(memberId, HARDWARE_POWER_STATUS, push);
        }
        return new HwCloseResp.Builder().state(OK).build();
    }

    /**
     * The device reports its state to the user: what it plays (the custom play list when it plays
     * from it), playing (1), paused (2) or idle, with the volume, play mode and power settings.
     */
    private Message status(HwStatusReq req) {
        long state = check(req.serialNum, value(req.userId), Permission.NONE);
        if (state != OK) {
            return new HwStatusResp.Builder().state(state).msg("硬件不在线").build();
        }
        Device device = backend.devices.get(req.serialNum);
        List<Long> playList = new ArrayList<Long>();
        if (device.playingRelType == CUSTOM_LIST) {
            for (CustomVoice custom : device.customVoices) {
                playList.add(custom.voiceId);
            }
        } else if (device.playingVoiceId != 0) {
            playList.add(device.playingVoiceId);
        }
        List<HwStatusToAppPush.ObjVoice> objVoice = new ArrayList<HwStatusToAppPush.ObjVoice>();
        for (Long voiceId : playList) {
            Voice voice = backend.voices.get(voiceId);
            objVoice.add(new HwStatusToAppPush.ObjVoice.Builder()
                    .voiceId(voiceId)
                    .voiceName(voice != null ? voice.voiceName : null)
                    .voicePath(voice != null ? path(req.userId, voice) : null)
                    .voicePic(voice != null ? voice.voicePic : new ArrayList<String>())
                    .voiceLength(voice != null ? voice.voiceLength : 0L)
                    .downloadStatus(downloadStatus(device, voiceId))
                    .appVoiceType(0L)
                    .build());
        }
        backend.server.push(req.userId, HARDWARE_STATUS_TO_APP, new HwStatusToAppPush.Builder()
                .serialNum(device.serialNum)
                .voiceId(device.playingVoiceId)
                .objVoice(objVoice)
                .playMode(device.playMode)
                .volume(device.volume)
                .status(device.playingVoiceId == 0 ? IDLE : device.paused ? PAUSED : PLAYING)
                .relType(device.playingRelType)
                .relId("")
                .voiceType(0L)
                .userId(0L)
                .level(0L)
                .power(0)
                .powerStatus(0)
                .sleepMode(device.sleepMode)
                .timing(device.timing)
                .appVoiceType(0L)
                .build());
        return new HwStatusResp.Builder().state(OK).build();
    }

    private Message volume(Connection connection, HwVolumeReq req) {
        long state = check(req.serialNum, connection.userId, Permission.PLAY);
        if (state == OK && req.volume != null) {
            backend.devices.get(req.serialNum).volume = req.volume;
        }
        return new HwVolumeResp.Builder().state(state).build();
    }

    private Message playMode(Connection connection, HwPlayModeReq req) {
        long state = check(req.serialNum, connection.userId, Permission.PLAY);
        if (state == OK && req.playMode != null) {
            backend.devices.get(req.serialNum).playMode = req.playMode;
        }
        return new HwPlayModeResp.Builder().state(state).build();
    }

    /** A page of the custom play list with the voices' details, and the whole list's entries. */
    private Message customList(HwCustomVoiceListReq req) {
        Device device = backend.devices.get(req.serialNum);
        List<HwCustomVoiceListResp.ObjVoice> voices = new ArrayList<HwCustomVoiceListResp.ObjVoice>();
        List<HwCustomVoiceListResp.ObjVoiceList> entries = new ArrayList<HwCustomVoiceListResp.ObjVoiceList>();
        List<CustomVoice> all = new ArrayList<CustomVoice>();
        if (device != null && device.members.containsKey(req.userId)) {
            all = device.customVoices;
            Integer page = req.page != null ? req.page.intValue() : null;
            Integer pageSize = req.pageSize != null ? req.pageSize.intValue() : null;
            for (CustomVoice custom : page(all, page, pageSize)) {
                Voice voice = backend.voices.get(custom.voiceId);
                voices.add(new HwCustomVoiceListResp.ObjVoice.Builder()
                        .voiceId(custom.voiceId)
                        .voiceName(voice != null ? voice.voiceName : null)
                        .voicePath(voice != null ? path(req.userId, voice) : null)
                        .voicePic(voice != null ? voice.voicePic : null)
                        .voiceLength(voice != null ? voice.voiceLength : 0L)
                        .voiceDesc(voice != null ? voice.voiceDesc : null)
                        .voiceSize(backend.size(voice != null ? voice.voicePath : null))
                        .downloadStatus(downloadStatus(device, custom.voiceId))
                        .appVoiceType(custom.voiceType)
                        .build());
            }
            for (CustomVoice custom : all) {
                entries.add(new HwCustomVoiceListResp.ObjVoiceList.Builder()
                        .voiceId(custom.voiceId)
                        .voiceType(downloadStatus(device, custom.voiceId) == DOWNLOADED ? DOWNLOADED : 1L)
                        .appVoiceType(custom.voiceType)
                        .build());
            }
        }
        return new HwCustomVoiceListResp.Builder()
                .allCount((long) all.size())
                .objVoice(voices)
                .objVoiceList(entries)
                .build();
    }

    /** Voices added at the end of the custom play list (one already in it is left where it is). */
    private Message addCustom(HwAddCustomVoiceReq req) {
        long state = check(req.serialNum, value(req.userId), Permission.PLAY);
        if (state != OK) {
            return new HwAddCustomVoiceResp.Builder().state(state).msg(state == OFFLINE ? "硬件不在线" : "没有播放权限").build();
        }
        Device device = backend.devices.get(req.serialNum);
        long now = now();
        List<HwAddCustomVoiceResp.ObjVoice> added = new ArrayList<HwAddCustomVoiceResp.ObjVoice>();
        for (HwAddCustomVoiceReq.ObjVoice entry : req.objVoice) {
            if (customVoice(device, value(entry.voiceId)) != null) {
                continue;
            }
            CustomVoice custom = new CustomVoice(value(entry.voiceId), value(entry.voiceType),
                    device.customVoices.size() + 1, now);
            device.customVoices.add(custom);
            added.add(new HwAddCustomVoiceResp.ObjVoice.Builder()
                    .voiceId(custom.voiceId)
                    .voiceType(custom.voiceType)
                    .orderBy(custom.orderBy)
                    .voiceTime(custom.voiceTime)
                    .build());
        }
        customListChanged(device);
        return new HwAddCustomVoiceResp.Builder().state(OK).objVoice(added).build();
    }

    private Message deleteCustom(HwDeleteCustomVoiceReq req) {
        long state = check(req.serialNum, value(req.userId), Permission.PLAY);
        if (state != OK) {
            return new HwDeleteCustomVoiceResp.Builder().state(state).build();
        }
        Device device = backend.devices.get(req.serialNum);
        for (HwDeleteCustomVoiceReq.ObjVoice entry : req.objVoice) {
            device.customVoices.remove(customVoice(device, value(entry.voiceId)));
        }
        renumber(device);
        customListChanged(device);
        return new HwDeleteCustomVoiceResp.Builder().state(OK).build();
    }

    /**
     * The custom play list takes the order of the entries the app sent (the app moves rows and sends
     * the list; the orderBy it sends is what each voice had); voices it left out follow in their order.
     */
    private Message changeOrder(HwChangeListOrderReq req) {
        long state = check(req.serialNum, value(req.userId), Permission.PLAY);
        if (state != OK) {
            return new HwChangeListOrderResp.Builder().state(state).msg("硬件不在线").build();
        }
        Device device = backend.devices.get(req.serialNum);
        List<CustomVoice> ordered = new ArrayList<CustomVoice>();
        for (HwChangeListOrderReq.ObjVoice entry : req.objVoice) {
            CustomVoice custom = customVoice(device, value(entry.voiceId));
            if (custom != null && !ordered.contains(custom)) {
                ordered.add(custom);
            }
        }
        for (CustomVoice custom : device.customVoices) {
            if (!ordered.contains(custom)) {
                ordered.add(custom);
            }
        }
        device.customVoices.clear();
        device.customVoices.addAll(ordered);
        renumber(device);
        customListChanged(device);
        return new HwChangeListOrderResp.Builder().state(OK).build();
    }

    /** Voices the app sends to the device to keep. */
    private Message cacheVoices(HwCacheVoiceReq req) {
        long state = check(req.serialNum, value(req.userId), Permission.PLAY);
        if (state == OK) {
            Device device = backend.devices.get(req.serialNum);
            for (HwCacheVoiceReq.ObjVoice entry : req.objVoice) {
                device.cachedVoices.put(value(entry.voiceId), value(entry.appVoiceType));
            }
        }
        return new HwCacheVoiceResp.Builder().state(state).msg(state == OK ? null : "硬件不在线").build();
    }

    private Message downloadedList(HwDownloadedVoiceListReq req) {
        Device device = backend.devices.get(req.serialNum);
        List<HwDownloadedVoiceListResp.ObjVoice> voices = new ArrayList<HwDownloadedVoiceListResp.ObjVoice>();
        List<Long> ids = new ArrayList<Long>();
        if (device != null && device.members.containsKey(req.userId)) {
            ids.addAll(device.cachedVoices.keySet());
            Integer page = req.page != null ? req.page.intValue() : null;
            Integer pageSize = req.pageSize != null ? req.pageSize.intValue() : null;
            for (Long voiceId : page(ids, page, pageSize)) {
                Voice voice = backend.voices.get(voiceId);
                voices.add(new HwDownloadedVoiceListResp.ObjVoice.Builder()
                        .voiceId(voiceId)
                        .voiceName(voice != null ? voice.voiceName : null)
                        .voicePath(voice != null ? path(req.userId, voice) : null)
                        .voicePic(voice != null ? voice.voicePic : null)
                        .voiceLength(voice != null ? voice.voiceLength : 0L)
                        .voiceDesc(voice != null ? voice.voiceDesc : null)
                        .voiceSize(backend.size(voice != null ? voice.voicePath : null))
                        .isCustom(customVoice(device, voiceId) != null)
                        .appVoiceType(device.cachedVoices.get(voiceId))
                        .build());
            }
        }
        return new HwDownloadedVoiceListResp.Builder().allCount((long) ids.size()).objVoice(voices).build();
    }

    private Message deleteDownloaded(HwDeleteDownloadedVoiceReq req) {
        long state = check(req.serialNum, value(req.userId), Permission.PLAY);
        if (state == OK) {
            Device device = backend.devices.get(req.serialNum);
            for (HwDeleteDownloadedVoiceReq.ObjVoice entry : req.objVoice) {
                device.cachedVoices.remove(value(entry.voiceId));
            }
        }
        return new HwDeleteDownloadedVoiceResp.Builder().state(state).build();
    }

    /** The ids of the device group's members, voices and discussions, and the voices taken out since. */
    private Message groupInit(HwGroupInitReq req) {
        Device device = backend.devices.get(req.serialNum);
        if (device == null || !device.members.containsKey(req.userId)) {
            return new HwGroupInitResp.Builder().state(OFFLINE).msg("你不在该硬件群中").build();
        }
        long since = value(req.lastUpdateTime);
        List<Long> voiceIds = new ArrayList<Long>();
        for (GroupJobs.GroupVoice voice : device.voices) {
            voiceIds.add(voice.voiceId);
        }
        List<Long> discussIds = new ArrayList<Long>();
        for (GroupJobs.Discussion discussion : device.discussions) {
            discussIds.add(discussion.discussId);
        }
        List<HwGroupInitResp.ObjDelVoice> deleted = new ArrayList<HwGroupInitResp.ObjDelVoice>();
        for (GroupJobs.GroupVoice voice : device.deletedVoices) {
            if (voice.deleteTime >= since) {
                deleted.add(new HwGroupInitResp.ObjDelVoice.Builder().voiceId(voice.voiceId).build());
            }
        }
        return new HwGroupInitResp.Builder()
                .state(OK)
                .memberIdArray(new ArrayList<Long>(device.members.keySet()))
                .voiceIdArray(voiceIds)
                .discussIdArray(discussIds)
                .objDelVoice(deleted)
                .thisUdpTime(now())
                .build();
    }

    private Message memberList(HwMemberListReq req) {
        Device device = backend.devices.get(req.serialNum);
        if (device == null || !device.members.containsKey(req.userId)) {
            return new HwMemberListResp.Builder().state(OFFLINE).build();
        }
        List<HwMemberListResp.ObjMember> members = new ArrayList<HwMemberListResp.ObjMember>();
        for (Long memberId : req.memberIdArray) {
            Member member = device.members.get(memberId);
            User user = backend.users.get(memberId);
            if (member != null && user != null) {
                members.add(new HwMemberListResp.ObjMember.Builder()
                        .userId(memberId)
                        .nickname(user.nickname)
                        .avatar(user.avatar)
                        .level(user.level)
                        .createTime(member.joinTime)
                        .build());
            }
        }
        HwMemberListResp.Result result = new HwMemberListResp.Result.Builder().objMember(members).build();
        return new HwMemberListResp.Builder().state(OK).result(result).build();
    }

    /** For each of the user's devices: the members who joined since lastUpdateTime. */
    private Message memberChanges(HwMembersIncReq req) {
        long since = value(req.lastUpdateTime);
        List<HwMembersIncResp.ObjHw> devices = new ArrayList<HwMembersIncResp.ObjHw>();
        for (Device device : backend.devices.values()) {
            if (!device.members.containsKey(req.userId)) {
                continue;
            }
            List<HwMembersIncResp.ObjMember> joined = new ArrayList<HwMembersIncResp.ObjMember>();
            for (Map.Entry<Long, Member> entry : device.members.entrySet()) {
                User user = backend.users.get(entry.getKey());
                if (entry.getValue().joinTime >= since && user != null) {
                    joined.add(new HwMembersIncResp.ObjMember.Builder()
                            .userId(user.userId)
                            .nickname(user.nickname)
                            .avatar(user.avatar)
                            .level(user.level)
                            .build());
                }
            }
            if (!joined.isEmpty()) {
                devices.add(new HwMembersIncResp.ObjHw.Builder().serialNum(device.serialNum).objMember(joined).build());
            }
        }
        HwMembersIncResp.Result result = new HwMembersIncResp.Result.Builder()
                .objHw(devices)
                .thisReqTime(now())
                .build();
        return new HwMembersIncResp.Builder().state(OK).result(result).build();
    }

    /** A member brings users into the device group. */
    private Message invite(HwInviteReq req) {
        Device device = backend.devices.get(req.serialNum);
        if (device == null) {
            return new HwInviteResp.Builder().state(OFFLINE).build();
        }
        if (!device.members.containsKey(req.userId)) {
            return new HwInviteResp.Builder().state(NO_PERMISSION).build();
        }
        for (Long inviteeId : req.inviteUserId) {
            if (device.members.containsKey(inviteeId)) {
                return new HwInviteResp.Builder().state(ALREADY_MEMBER).build();
            }
        }
        long now = now();
        for (Long inviteeId : req.inviteUserId) {
            if (backend.users.get(inviteeId) != null) {
                device.members.put(inviteeId, new Member(now));
                device.removedMembers.remove(inviteeId);
            }
        }
        return new HwInviteResp.Builder().state(OK).build();
    }

    /** A member leaves (deleting themself) or the master removes members; the master cannot leave. */
    private Message deleteUsers(HwDeleteUserReq req) {
        Device device = backend.devices.get(req.serialNum);
        long requester = value(req.userId);
        if (device == null) {
            return new HwDeleteUserResp.Builder().state(OFFLINE).build();
        }
        if (req.deleteUserId.contains(device.masterId)) {
            return new HwDeleteUserResp.Builder().state(MASTER_LEAVING).build();
        }
        boolean leaving = req.deleteUserId.size() == 1 && req.deleteUserId.get(0) == requester;
        if (!leaving && device.masterId != requester) {
            return new HwDeleteUserResp.Builder().state(NOT_MASTER).build();
        }
        for (Long deletedId : req.deleteUserId) {
            if (!device.members.containsKey(deletedId)) {
                return new HwDeleteUserResp.Builder().state(NOT_MEMBER).build();
            }
        }
        long now = now();
        for (Long deletedId : req.deleteUserId) {
            device.members.remove(deletedId);
            device.removedMembers.put(deletedId, now);
        }
        return new HwDeleteUserResp.Builder().state(OK).build();
    }

    private Message voiceList(HwVoiceListReq req) {
        Device device = backend.devices.get(req.serialNum);
        if (device == null || !device.members.containsKey(req.userId)) {
            return new HwVoiceListResp.Builder().state(OFFLINE).build();
        }
        List<HwVoiceListResp.ObjVoice> voices = new ArrayList<HwVoiceListResp.ObjVoice>();
        for (Long voiceId : req.voiceIdArray) {
            GroupJobs.GroupVoice shared = deviceVoice(device, voiceId);
            Voice voice = backend.voices.get(voiceId);
            if (shared != null && voice != null) {
                voices.add(listVoice(device, shared, voice, req.userId));
            }
        }
        HwVoiceListResp.Result result = new HwVoiceListResp.Result.Builder()
                .objVoice(voices)
                .thisReqTime(now())
                .build();
        return new HwVoiceListResp.Builder().state(OK).result(result).build();
    }

    /** For each of the user's devices: the group voices added and taken out since lastUpdateTime. */
    private Message voiceChanges(HwVoiceChgReq req) {
        long since = value(req.lastUpdateTime);
        List<HwVoiceChgResp.ObjHw> devices = new ArrayList<HwVoiceChgResp.ObjHw>();
        for (Device device : backend.devices.values()) {
            if (!device.members.containsKey(req.userId)) {
                continue;
            }
            List<HwVoiceChgResp.ObjVoice> added = new ArrayList<HwVoiceChgResp.ObjVoice>();
            for (GroupJobs.GroupVoice shared : device.voices) {
                Voice voice = backend.voices.get(shared.voiceId);
                if (shared.shareTime >= since && voice != null) {
                    added.add(copy(listVoice(device, shared, voice, req.userId), HwVoiceChgResp.ObjVoice.class));
                }
            }
            List<HwVoiceChgResp.ObjDelVoice> deleted = new ArrayList<HwVoiceChgResp.ObjDelVoice>();
            for (GroupJobs.GroupVoice voice : device.deletedVoices) {
                if (voice.deleteTime >= since) {
                    deleted.add(new HwVoiceChgResp.ObjDelVoice.Builder().voiceId(voice.voiceId).build());
                }
            }
            if (!added.isEmpty() || !deleted.isEmpty()) {
                devices.add(new HwVoiceChgResp.ObjHw.Builder()
                        .serialNum(device.serialNum)
                        .objVoice(added)
                        .objDelVoice(deleted)
                        .build());
            }
        }
        HwVoiceChgResp.Result result = new HwVoiceChgResp.Result.Builder().objHw(devices).thisReqTime(now()).build();
        return new HwVoiceChgResp.Builder().state(OK).result(result).build();
    }

    /** The voices others shared into the user's device groups since the user last asked. */
    private Message newVoices(HwVoiceNewReq req) {
        long since = asked(voicesAsked, req.userId);
        List<HwVoiceNewResp.ObjHw> devices = new ArrayList<HwVoiceNewResp.ObjHw>();
        for (Device device : backend.devices.values()) {
            if (!device.members.containsKey(req.userId)) {
                continue;
            }
            List<HwVoiceNewResp.ObjVoice> added = new ArrayList<HwVoiceNewResp.ObjVoice>();
            for (GroupJobs.GroupVoice shared : device.voices) {
                Voice voice = backend.voices.get(shared.voiceId);
                if (shared.shareTime >= since && shared.userId != value(req.userId) && voice != null) {
                    added.add(copy(listVoice(device, shared, voice, req.userId), HwVoiceNewResp.ObjVoice.class));
                }
            }
            if (!added.isEmpty()) {
                devices.add(new HwVoiceNewResp.ObjHw.Builder().serialNum(device.serialNum).objVoice(added).build());
            }
        }
        HwVoiceNewResp.Result result = new HwVoiceNewResp.Result.Builder().objHw(devices).thisReqTime(now()).build();
        return new HwVoiceNewResp.Builder().result(result).build();
    }

    private Message shareVoice(HwShareVoiceReq req) {
        Device device = backend.devices.get(req.serialNum);
        if (device == null) {
            return new HwShareVoiceResp.Builder().state(OFFLINE).build();
        }
        if (!device.members.containsKey(req.userId)) {
            return new HwShareVoiceResp.Builder().state(NO_PERMISSION).build();
        }
        Voice voice = backend.voices.get(req.voiceId);
        if (voice == null) {
            return new HwShareVoiceResp.Builder().state(NOT_FOUND).build();
        }
        if (deviceVoice(device, voice.voiceId) != null) {
            return new HwShareVoiceResp.Builder().state(ALREADY_SHARED).build();
        }
        device.voices.add(new GroupJobs.GroupVoice(voice.voiceId, value(req.voiceType), req.userId,
                req.shareContent, now()));
        return new HwShareVoiceResp.Builder().state(OK).build();
    }

    /** A voice recorded into the device group: kept with the other voices (private to the group). */
    private Message releaseVoice(HwReleaseVoiceReq req) {
        Device device = backend.devices.get(req.serialNum);
        User user = backend.users.get(req.userId);
        if (device == null) {
            return new HwReleaseVoiceResp.Builder().state(OFFLINE).build();
        }
        if (user == null || !device.members.containsKey(user.userId)) {
            return new HwReleaseVoiceResp.Builder().state(NO_PERMISSION).build();
        }
        long now = now();
        Voice voice = new Voice(++lastVoiceId, user.userId);
        voice.voiceName = req.voiceName;
        voice.voiceDesc = req.voiceDesc;
        voice.voicePath = req.voicePath;
        voice.voicePic.addAll(req.voicePic);
        voice.voiceLength = value(req.voiceLength);
        voice.releaseTime = now;
        backend.voices.put(voice.voiceId, voice);
        device.voices.add(new GroupJobs.GroupVoice(voice.voiceId, 0L, user.userId, null, now));
        HwReleaseVoiceResp.Result result = new HwReleaseVoiceResp.Result.Builder()
                .voiceId(voice.voiceId)
                .voicePath(path(user.userId, voice))
                .voicePic(voice.voicePic)
                .createTime(now)
                .build();
        return new HwReleaseVoiceResp.Builder().state(OK).result(result).build();
    }

    /** The one who shared the voice, or the master, takes it out of the device group. */
    private Message deleteGroupVoice(HwDeleteGroupVoiceReq req) {
        Device device = backend.devices.get(req.serialNum);
        if (device == null) {
            return new HwDeleteGroupVoiceResp.Builder().state(OFFLINE).msg("硬件不在线").build();
        }
        GroupJobs.GroupVoice voice = deviceVoice(device, value(req.voiceId));
        if (voice == null) {
            return new HwDeleteGroupVoiceResp.Builder().state(NOT_FOUND).msg("该声音已不在群中").build();
        }
        if (voice.userId != value(req.userId) && device.masterId != value(req.userId)) {
            return new HwDeleteGroupVoiceResp.Builder().state(NO_PERMISSION).msg("不能删除他人的声音").build();
        }
        voice.deleteTime = now();
        device.voices.remove(voice);
        device.deletedVoices.add(voice);
        return new HwDeleteGroupVoiceResp.Builder().state(OK).build();
    }

    /** Stores the message and pushes it to the other members online (groupId: the serial number). */
    private Message addDiscuss(HwAddDiscussReq req) {
        Device device = backend.devices.get(req.serialNum);
        User user = backend.users.get(req.userId);
        if (device == null) {
            return new HwAddDiscussResp.Builder().state(OFFLINE).build();
        }
        if (user == null || !device.members.containsKey(user.userId)) {
            return new HwAddDiscussResp.Builder().state(NO_PERMISSION).build();
        }
        GroupJobs.Discussion discussion = new GroupJobs.Discussion(++lastDiscussId, user.userId,
                value(req.discussType), req.discussContent, value(req.discussLength), now());
        device.discussions.add(discussion);
        GroupMsgPush push = new GroupMsgPush.Builder()
                .avatar(user.avatar)
                .discussId(discussion.discussId)
                .discussLength(discussion.discussLength)
                .discussString(discussion.discussString)
                .discussTime(discussion.discussTime)
                .discussType(discussion.discussType)
                .groupAvatar(device.avatar)
                .groupId(device.serialNum)
                .level(user.level)
                .nickname(user.nickname)
                .userId(user.userId)
                .build();
        for (Long memberId : device.members.keySet()) {
            if (memberId != user.userId) {
                backend.server.push(memberId, COMMON_PUSH_GROUP_MSG, push);
            }
        }
        HwAddDiscussResp.Result result = new HwAddDiscussResp.Result.Builder()
                .discussId(discussion.discussId)
                .discussContent(discussion.discussString)
                .createTime(discussion.discussTime)
                .build();
        return new HwAddDiscussResp.Builder().state(OK).result(result).build();
    }

    private Message discussList(HwDiscussListReq req) {
        Device device = backend.devices.get(req.serialNum);
        if (device == null || !device.members.containsKey(req.userId)) {
            return new HwDiscussListResp.Builder().state(OFFLINE).msg("你不在该硬件群中").build();
        }
        List<HwDiscussListResp.ObjDiscuss> discussions = new ArrayList<HwDiscussListResp.ObjDiscuss>();
        for (GroupJobs.Discussion discussion : device.discussions) {
            if (!req.discussIdArray.contains(discussion.discussId)) {
                continue;
            }
            User user = backend.users.get(discussion.userId);
            discussions.add(new HwDiscussListResp.ObjDiscuss.Builder()
                    .discussId(discussion.discussId)
                    .userId(discussion.userId)
                    .nickname(user != null ? user.nickname : null)
                    .avatar(user != null ? user.avatar : null)
                    .level(user != null ? user.level : 0L)
                    .discussType(discussion.discussType)
                    .discussContent(discussion.discussString)
                    .discussLength(discussion.discussLength)
                    .createTime(discussion.discussTime)
                    .build());
        }
        HwDiscussListResp.Result result = new HwDiscussListResp.Result.Builder()
                .objDiscuss(discussions)
                .thisReqTime(now())
                .build();
        return new HwDiscussListResp.Builder().state(OK).result(result).build();
    }

    /** The author, or the master, deletes a message. */
    private Message deleteDiscuss(HwDeleteDiscussReq req) {
        Device device = backend.devices.get(req.serialNum);
        if (device == null) {
            return new HwDeleteDiscussResp.Builder().state(OFFLINE).msg("硬件不在线").build();
        }
        for (GroupJobs.Discussion discussion : device.discussions) {
            if (discussion.discussId == value(req.deleteDiscussId)) {
                if (discussion.userId != value(req.userId) && device.masterId != value(req.userId)) {
                    return new HwDeleteDiscussResp.Builder().state(NO_PERMISSION).msg("不能删除他人的消息").build();
                }
                device.discussions.remove(discussion);
                return new HwDeleteDiscussResp.Builder().state(OK).build();
            }
        }
        return new HwDeleteDiscussResp.Builder().state(NOT_FOUND).msg("该消息已删除").build();
    }

    /** The messages others wrote in the user's device groups since the user last asked. */
    private Message newDiscussions(HwDiscussNewReq req) {
        long since = asked(discussAsked, req.userId);
        List<HwDiscussNewResp.ObjHw> devices = new ArrayList<HwDiscussNewResp.ObjHw>();
        for (Device device : backend.devices.values()) {
            if (!device.members.containsKey(req.userId)) {
                continue;
            }
            List<HwDiscussNewResp.ObjDiscuss> discussions = new ArrayList<HwDiscussNewResp.ObjDiscuss>();
            for (GroupJobs.Discussion discussion : device.discussions) {
                if (discussion.discussTime < since || discussion.userId == value(req.userId)) {
                    continue;
                }
                User user = backend.users.get(discussion.userId);
                discussions.add(new HwDiscussNewResp.ObjDiscuss.Builder()
                        .discussId(discussion.discussId)
                        .userId(discussion.userId)
                        .nickname(user != null ? user.nickname : null)
                        .avatar(user != null ? user.avatar : null)
                        .level(user != null ? user.level : 0L)
                        .discussType(discussion.discussType)
                        .discussContent(discussion.discussString)
                        .discussLength(discussion.discussLength)
                        .createTime(discussion.discussTime)
                        .build());
            }
            if (!discussions.isEmpty()) {
                devices.add(new HwDiscussNewResp.ObjHw.Builder()
                        .serialNum(device.serialNum)
                        .objDiscuss(discussions)
                        .build());
            }
        }
        HwDiscussNewResp.Result result = new HwDiscussNewResp.Result.Builder()
                .objHw(devices)
                .thisReqTime(now())
                .build();
        return new HwDiscussNewResp.Builder().result(result).build();
    }

    /** The albums the server holds, newest first, of the type when one is given. */
    private List<DiscoverJobs.Album> albumsOfType(Long albumType) {
        List<DiscoverJobs.Album> albums = new ArrayList<DiscoverJobs.Album>();
        for (DiscoverJobs.Album album : backend.albums.values()) {
            if (albumType == null || album.albumType == albumType) {
                albums.add(0, album);
            }
        }
        return albums;
    }

    private static Integer intValue(Long value) {
        return value != null ? value.intValue() : null;
    }

    /** The voice as the device group's list shows it; the change and new-voice lists send the same fields. */
    private HwVoiceListResp.ObjVoice listVoice(Device device, GroupJobs.GroupVoice shared, Voice voice, Long viewerId) {
        User owner = backend.users.get(voice.userId);
        User sharer = shared.userId != voice.userId ? backend.users.get(shared.userId) : null;
        return new HwVoiceListResp.ObjVoice.Builder()
                .userId(voice.userId)
                .nickname(owner != null ? owner.nickname : null)
                .avatar(owner != null ? owner.avatar : null)
                .level(owner != null ? owner.level : 0L)
                .voiceId(voice.voiceId)
                .voiceName(voice.voiceName)
                .voiceDesc(voice.voiceDesc)
                .voicePath(path(viewerId, voice))
                .voicePic(voice.voicePic)
                .voiceLength(voice.voiceLength)
                .voiceSize(backend.size(voice.voicePath))
                .voiceType(shared.voiceType)
                .liveStatus(0L)
                .playCount(voice.playCount)
                .likeCount((long) voice.likeUserIds.size())
                .commentCount((long) voice.comments.size())
                .forwardCount(voice.forwardCount)
                .likeState(voice.likeUserIds.contains(viewerId))
                .publicState(voice.publicState)
                .shareTime(shared.shareTime)
                .forwardUserId(sharer != null ? sharer.userId : null)
                .forwardNickname(sharer != null ? sharer.nickname : null)
                .forwardAvatar(sharer != null ? sharer.avatar : null)
                .forwardLevel(sharer != null ? sharer.level : null)
                .forwardComment(shared.shareComment)
                .downloadStatus(downloadStatus(device, voice.voiceId))
                .isCustom(customVoice(device, voice.voiceId) != null)
                .isOrder(false)
                .isFree(true)
                .build();
    }

    /** The device plays the voice and tells its members what it plays (HwVoiceInfoPush). */
    private void play(Device device, HwStartPlayReq req, long userId) {
        device.playingVoiceId = value(req.voiceId);
        device.playingRelType = value(req.relType);
        device.paused = false;
        Voice voice = backend.voices.get(device.playingVoiceId);
        User user = backend.users.get(userId);
        pushToMembers(device, HARDWARE_VOICE_INFO, new HwVoiceInfoPush.Builder()
                .serialNum(device.serialNum)
                .voiceId(device.playingVoiceId)
                .voiceName(voice != null ? voice.voiceName : null)
                .voicePath(voice != null ? path(userId, voice) : null)
                .voicePic(voice != null ? voice.voicePic : new ArrayList<String>())
                .voiceLength(voice != null ? voice.voiceLength : 0L)
                .voiceType(value(req.voiceType))
                .relType(value(req.relType))
                .playUserId(userId)
                .playNickname(user != null ? user.nickname : null)
                .build());
    }

    /** The device tells its members its custom play list changed (HwVoiceListChangePush). */
    private void customListChanged(Device device) {
        pushToMembers(device, HARDWARE_VOICE_LIST_CHANGE,
                new HwVoiceListChangePush.Builder().serialNum(device.serialNum).relType(CUSTOM_LIST).build());
    }

    private void pushToMembers(Device device, int type, Message push) {
        for (Long memberId : device.members.keySet()) {
            backend.server.push(memberId, type, push);
        }
    }

    /**
     * 200 when the device was bound and the user is a member with the permission; 301 for a device no
     * one bound, 302 otherwise. The master has every permission.
     */
    private long check(String serialNum, long userId, Permission permission) {
        Device device = serialNum != null ? backend.devices.get(serialNum) : null;
        if (device == null) {
            return OFFLINE;
        }
        Member member = device.members.get(userId);
        if (member == null) {
            return NO_PERMISSION;
        }
        if (device.masterId == userId) {
            return OK;
        }
        long allowed;
        switch (permission) {
            case PLAY:
                allowed = member.playPermis;
                break;
            case MONITOR:
                allowed = member.monitorPermis;
                break;
            case TALK:
                allowed = member.talkPermis;
                break;
            default:
                allowed = 1;
                break;
        }
        return allowed == 1 ? OK : NO_PERMISSION;
    }

    private static GroupJobs.GroupVoice deviceVoice(Device device, long voiceId) {
        for (GroupJobs.GroupVoice voice : device.voices) {
            if (voice.voiceId == voiceId) {
                return voice;
            }
        }
        return null;
    }

    private static CustomVoice customVoice(Device device, long voiceId) {
        for (CustomVoice custom : device.customVoices) {
            if (custom.voiceId == voiceId) {
                return custom;
            }
        }
        return null;
    }

    /** Orders 1, 2, 3... in the list's order. */
    private static void renumber(Device device) {
        for (int i = 0; i < device.customVoices.size(); i++) {
            device.customVoices.get(i).orderBy = i + 1;
        }
    }

    private static long downloadStatus(Device device, long voiceId) {
        return device.cachedVoices.containsKey(voiceId) ? DOWNLOADED : 0L;
    }
}
