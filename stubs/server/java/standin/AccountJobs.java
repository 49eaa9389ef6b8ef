// Part of the backend stand-in (see StandInServer): sign-in, register, login and the own profile.
package standin;

import Jjd.messagePush.vo.account.req.FillInProfileReq;
import Jjd.messagePush.vo.account.req.IdArrayReq;
import Jjd.messagePush.vo.account.req.LoginReq;
import Jjd.messagePush.vo.account.req.RegisterReq;
import Jjd.messagePush.vo.account.req.SignAnonymousReq;
import Jjd.messagePush.vo.account.resp.FillInProfileResp;
import Jjd.messagePush.vo.account.resp.IdArrayResp;
import Jjd.messagePush.vo.account.resp.LoginResp;
import Jjd.messagePush.vo.account.resp.RegisterResp;
import Jjd.messagePush.vo.account.resp.SignAnonymousResp;
import Jjd.messagePush.vo.user.req.ViewPersonalInfoReq;
import Jjd.messagePush.vo.user.resp.ViewPersonalInfoResp;

import com.squareup.wire.Message;

import java.io.IOException;
import java.util.UUID;

/**
 * The account requests, answered from the users kept in Backend.users. States as the app reads
 * them: register 200, or 0x10 (ILLEGAL_USERNAME) for a taken account; login 0x80|0x02 = 130
 * (SUCCESS, no update requested), 0x10 for an unknown account, 0x20 (ILLEGAL_PASSWORD) for a wrong
 * password.
 */
class AccountJobs {

    static final int SIGN_ANONYMOUS = 0xf001f016;
    static final int REGISTER = 0xf001f001;
    static final int LOGIN = 0xa001a001;
    static final int ID_ARRAY = 0xf001f018;
    static final int FILL_IN_PROFILE = 0xf001f005;
    static final int VIEW_PERSONAL_INFO = 0xf004f002;

    static final long OK = 200;
    static final long NOT_FOUND = 404;
    static final long LOGIN_OK = 0x80 | 0x02;
    static final long ILLEGAL_USERNAME = 0x10;
    static final long ILLEGAL_PASSWORD = 0x20;
    /** friendState as the app reads it: 0 none, 1 waiting, 2 friends. */
    static final long FRIENDS = 2;

    private final Backend backend;
    private long lastUserId;

    AccountJobs(final Backend backend) {
        this.backend = backend;
        backend.on(SIGN_ANONYMOUS, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return signAnonymous(connection, backend.parse(body, SignAnonymousReq.class));
            }
        });
        backend.on(REGISTER, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return register(backend.parse(body, RegisterReq.class));
            }
        });
        backend.on(LOGIN, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return login(connection, backend.parse(body, LoginReq.class));
            }
        });
        backend.on(ID_ARRAY, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return idArray(backend.parse(body, IdArrayReq.class));
            }
        });
        backend.on(FILL_IN_PROFILE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return fillInProfile(backend.parse(body, FillInProfileReq.class));
            }
        });
        backend.on(VIEW_PERSONAL_INFO, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return viewPersonalInfo(backend.parse(body, ViewPersonalInfoReq.class));
            }
        });
    }

    private Message signAnonymous(Connection connection, SignAnonymousReq req) {
        String uuid = UUID.randomUUID().toString();
        connection.signedIn(uuid);
        return new SignAnonymousResp.Builder().isSucceed(true).uuid(uuid).build();
    }

    private Message register(RegisterReq req) {
        if (userByAccount(req.userName) != null) {
            return new RegisterResp.Builder().state(ILLEGAL_USERNAME).build();
        }
        User user = new User(++lastUserId, req.userName, req.userPwd, req.accountType, req.nickname);
        backend.users.put(user.userId, user);
        return new RegisterResp.Builder().state(OK).userId(user.userId).build();
    }

    private Message login(Connection connection, LoginReq req) {
        User user = userByAccount(req.username);
        if (user == null) {
            return new LoginResp.Builder().state(ILLEGAL_USERNAME).build();
        }
        if (!user.password.equals(req.password)) {
            return new LoginResp.Builder().state(ILLEGAL_PASSWORD).build();
        }
        String uuid = UUID.randomUUID().toString();
        connection.userId = user.userId;
        connection.signedIn(uuid);
        LoginResp.Result result = new LoginResp.Result.Builder()
                .userId(user.userId)
                .nickname(user.nickname)
                .avatar(user.avatar)
                .signature(user.signature)
                .bindMobile(user.accountType == 2 ? user.account : null)
                .level(user.level)
                .voiceCount((long) user.releaseVoices.size())
                .friendCount((long) user.friends.size())
                .followCount((long) user.follows.size())
                .followerCount(followerCount(user))
                .accountMoney(user.accountMoney)
                .build();
        return new LoginResp.Builder().state(LOGIN_OK).uuid(uuid).result(result).build();
    }

    private Message idArray(IdArrayReq req) {
        User user = backend.users.get(req.userId);
        IdArrayResp.Result.Builder result = new IdArrayResp.Result.Builder()
                .thisUpdtime(System.currentTimeMillis() / 1000);
        if (user != null) {
            result.attentionUserIdArray(user.follows)
                    .collectVoiceIdArray(user.collectVoices)
                    .favoritesIdArray(user.favorites)
                    .friendUserIdArray(user.friends)
                    .groupIdArray(user.groups)
                    .recommendAlbumidArray(user.recommendAlbums)
                    .releaseVoiceIdArray(user.releaseVoices)
                    .subscribeAlbumIdArray(user.subscribeAlbums);
        }
        return new IdArrayResp.Builder().result(result.build()).build();
    }

    /** Stores the fields the app sent; an unknown user gets no result. */
    private Message fillInProfile(FillInProfileReq req) {
        User user = backend.users.get(req.userId);
        if (user == null) {
            return new FillInProfileResp.Builder().build();
        }
        if (req.nickname != null) {
            user.nickname = req.nickname;
        }
        if (req.avatar != null) {
            user.avatar = req.avatar;
        }
        if (req.sex != null) {
            user.sex = req.sex;
        }
        if (req.signature != null) {
            user.signature = req.signature;
        }
        FillInProfileResp.Result result = new FillInProfileResp.Result.Builder()
                .avatar(user.avatar)
                .nickname(user.nickname)
                .sex(user.sex)
                .signature(user.signature)
                .build();
        return new FillInProfileResp.Builder().result(result).build();
    }

    /** The profile of userId as seen by loginUserId (follow and friend state). */
    private Message viewPersonalInfo(ViewPersonalInfoReq req) {
        User user = backend.users.get(req.userId);
        if (user == null) {
            return new ViewPersonalInfoResp.Builder().state(NOT_FOUND).msg("no such user").build();
        }
        User viewer = backend.users.get(req.loginUserId);
        ViewPersonalInfoResp.Result result = new ViewPersonalInfoResp.Result.Builder()
                .userId(user.userId)
                .nickname(user.nickname)
                .avatar(user.avatar)
                .largeAvatar(user.avatar)
                .sex(user.sex)
                .level(user.level)
                .signature(user.signature)
                .voiceCount((long) user.releaseVoices.size())
                .albumCount((long) user.albums.size())
                .followCount((long) user.follows.size())
                .followerCount(followerCount(user))
                .friendCount((long) user.friends.size())
                .followState(viewer != null && viewer.follows.contains(user.userId))
                .friendState(viewer != null && viewer.friends.contains(user.userId) ? FRIENDS : 0L)
                .build();
        return new ViewPersonalInfoResp.Builder().state(OK).result(result).build();
    }

    private User userByAccount(String account) {
        for (User user : backend.users.values()) {
            if (user.account.equals(account)) {
                return user;
            }
        }
        return null;
    }

    private long followerCount(User user) {
        long count = 0;
        for (User other : backend.users.values()) {
            if (other.follows.contains(user.userId)) {
                count++;
            }
        }
        return count;
    }
}
