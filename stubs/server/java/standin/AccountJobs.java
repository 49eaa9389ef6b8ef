// Part of the backend stand-in (see StandInServer): sign-in, register, login and the own profile.
package standin;

import Jjd.messagePush.vo.account.req.BindPhoneNumberReq;
import Jjd.messagePush.vo.account.req.BindStatusReq;
import Jjd.messagePush.vo.account.req.BindThirdPartyReq;
import Jjd.messagePush.vo.account.req.EmailCodeReq;
import Jjd.messagePush.vo.account.req.EmailVerifyReq;
import Jjd.messagePush.vo.account.req.FillInProfileReq;
import Jjd.messagePush.vo.account.req.IdArrayReq;
import Jjd.messagePush.vo.account.req.LoginReq;
import Jjd.messagePush.vo.account.req.NumVeriFyReq;
import Jjd.messagePush.vo.account.req.PhoneCodeReq;
import Jjd.messagePush.vo.account.req.PhoneVerifyReq;
import Jjd.messagePush.vo.account.req.RegisterReq;
import Jjd.messagePush.vo.account.req.ResetPasswordReq;
import Jjd.messagePush.vo.account.req.SignAnonymousReq;
import Jjd.messagePush.vo.account.req.UnbindThridPartyReq;
import Jjd.messagePush.vo.account.resp.BindPhoneNumberResp;
import Jjd.messagePush.vo.account.resp.BindStatusResp;
import Jjd.messagePush.vo.account.resp.BindThirdPartyResp;
import Jjd.messagePush.vo.account.resp.EmailCodeResp;
import Jjd.messagePush.vo.account.resp.EmailVerifyResp;
import Jjd.messagePush.vo.account.resp.FillInProfileResp;
import Jjd.messagePush.vo.account.resp.IdArrayResp;
import Jjd.messagePush.vo.account.resp.LoginResp;
import Jjd.messagePush.vo.account.resp.LogoutResp;
import Jjd.messagePush.vo.account.resp.NumVerifyResp;
import Jjd.messagePush.vo.account.resp.PhoneCodeResp;
import Jjd.messagePush.vo.account.resp.PhoneVerifyResp;
import Jjd.messagePush.vo.account.resp.RegisterResp;
import Jjd.messagePush.vo.account.resp.ResetPasswordResp;
import Jjd.messagePush.vo.account.resp.SignAnonymousResp;
import Jjd.messagePush.vo.account.resp.UnbindThridPartyResp;
import Jjd.messagePush.vo.user.req.ViewPersonalInfoReq;
import Jjd.messagePush.vo.user.resp.ViewPersonalInfoResp;

import com.squareup.wire.Message;

import java.io.IOException;
import java.util.Random;
import java.util.UUID;

/**
 * The account requests, answered from the users kept in Backend.users. States as the app reads
 * them: register 200, or 0x10 (ILLEGAL_USERNAME) for a taken account; login 0x80|0x02 = 130
 * (SUCCESS, no update requested), 0x10 for an unknown account, 0x20 (ILLEGAL_PASSWORD) for a wrong
 * password. A third-party login (types 1032, 1040, 1056) registers its account on first use. Number
 * check: 200 for a free number, 501 for a taken one; bind phone 401 for a number another account holds.
 */
class AccountJobs extends Jobs {

    static final int SIGN_ANONYMOUS = 0xf001f016;
    static final int REGISTER = 0xf001f001;
    static final int LOGIN = 0xa001a001;
    static final int ID_ARRAY = 0xf001f018;
    static final int FILL_IN_PROFILE = 0xf001f005;
    static final int VIEW_PERSONAL_INFO = 0xf004f002;
    static final int LOGOUT = 0xf001f002;
    static final int NUM_VERIFY = 0xf001f020;
    static final int RESET_PASSWORD = 0xf001f022;
    static final int BIND_STATUS = 0xf001f028;
    static final int BIND_PHONE = 0xf001f010;
    static final int BIND_THIRD_PARTY = 0xf001f003;
    static final int UNBIND_THIRD_PARTY = 0xf001f004;
    static final int PHONE_CODE = 0xf001f025;
    static final int PHONE_VERIFY = 0xf001f026;
    static final int EMAIL_CODE = 0xf001f019;
    static final int EMAIL_VERIFY = 0xf001f021;

    static final long OK = 200;
    static final long NOT_FOUND = 404;
    static final long LOGIN_OK = 0x80 | 0x02;
    static final long ILLEGAL_USERNAME = 0x10;
    static final long ILLEGAL_PASSWORD = 0x20;
    static final long NUM_TAKEN = 501;
    static final long PHONE_TAKEN = 401;
    static final long WRONG_CODE = 401;
    /** Login types of Weibo, QQ and WeChat; the account is the platform's user id. */
    static final int WEIBO_LOGIN = 1032;
    static final int QQ_LOGIN = 1040;
    static final int WECHAT_LOGIN = 1056;
    /** friendState as the app reads it: 0 none, 1 waiting, 2 friends. */
    static final long FRIENDS = 2;

    private long lastUserId;
    private final Random random = new Random();

    AccountJobs(final Backend backend) {
        super(backend);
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
        backend.on(LOGOUT, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                connection.userId = 0;
                return new LogoutResp.Builder().state(OK).build();
            }
        });
        backend.on(NUM_VERIFY, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                NumVeriFyReq req = backend.parse(body, NumVeriFyReq.class);
                return new NumVerifyResp.Builder().state(userByNumber(req.num) != null ? NUM_TAKEN : OK).build();
            }
        });
        for (final int type : new int[] {PHONE_CODE, PHONE_VERIFY, EMAIL_CODE, EMAIL_VERIFY}) {
            backend.on(type, new Backend.Handler() {
                @Override
                public Message handle(Connection connection, byte[] body) throws IOException {
                    return code(type, body);
                }
            });
        }
        backend.on(RESET_PASSWORD, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return resetPassword(backend.parse(body, ResetPasswordReq.class));
            }
        });
        backend.on(BIND_STATUS, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return bindStatus(backend.parse(body, BindStatusReq.class));
            }
        });
        backend.on(BIND_PHONE, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                return bindPhone(backend.parse(body, BindPhoneNumberReq.class));
            }
        });
        backend.on(BIND_THIRD_PARTY, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                BindThirdPartyReq req = backend.parse(body, BindThirdPartyReq.class);
                setThirdPartyBound(backend.users.get(req.userId), req.thirdPartyId, true);
                return new BindThirdPartyResp.Builder().state(OK).build();
            }
        });
        backend.on(UNBIND_THIRD_PARTY, new Backend.Handler() {
            @Override
            public Message handle(Connection connection, byte[] body) throws IOException {
                UnbindThridPartyReq req = backend.parse(body, UnbindThridPartyReq.class);
                setThirdPartyBound(backend.users.get(req.userId), req.thirdParty, false);
                return new UnbindThridPartyResp.Builder().state(OK).build();
            }
        });
    }

    private Message signAnonymous(Connection connection, SignAnonymousReq req) {
        String uuid = UUID.randomUUID().toString();
        connection.signedIn(uuid);
        return new SignAnonymousResp.Builder().isSucceed(true).uuid(uuid).build();
    }

    private Message register(RegisterReq req) {
        if (userByNumber(req.userName) != null) {
            return new RegisterResp.Builder().state(ILLEGAL_USERNAME).build();
        }
        User user = new User(++lastUserId, req.userName, req.userPwd, req.accountType, req.nickname);
        if (req.accountType == 2) {
            user.phone = req.userName;
        }
        backend.users.put(user.userId, user);
        return new RegisterResp.Builder().state(OK).userId(user.userId).build();
    }

    private Message login(Connection connection, LoginReq req) {
        User user = userByNumber(req.username);
        boolean thirdParty = req.loginType == WEIBO_LOGIN || req.loginType == QQ_LOGIN || req.loginType == WECHAT_LOGIN;
        if (user == null && thirdParty) {
            user = new User(++lastUserId, req.username, null, req.loginType, req.nickname);
            user.avatar = req.avatar;
            setThirdPartyBound(user, req.loginType == WEIBO_LOGIN ? 1 : req.loginType == QQ_LOGIN ? 2 : 3, true);
            backend.users.put(user.userId, user);
        }
        if (user == null) {
            return new LoginResp.Builder().state(ILLEGAL_USERNAME).build();
        }
        if (!thirdParty && (user.password == null || !user.password.equals(req.password))) {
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
                .bindMobile(user.phone)
                .level(user.level)
                .voiceCount(voiceCount(user, user.userId))
                .friendCount((long) user.friends.size())
                .followCount((long) user.follows.size())
                .followerCount(followerCount(user.userId))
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
        // A save without a new picture sends an empty avatar: the stored one stays.
        if (req.avatar != null && !req.avatar.isEmpty()) {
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
                .voiceCount(voiceCount(user, req.loginUserId))
                .albumCount((long) user.albums.size())
                .followCount((long) user.follows.size())
                .followerCount(followerCount(user.userId))
                .friendCount((long) user.friends.size())
                .likeCount(likedCount(user))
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

    /** The account of this name, or the one this phone number is bound to. */
    private User userByNumber(String number) {
        User user = userByAccount(number);
        if (user == null) {
            for (User other : backend.users.values()) {
                if (number != null && number.equals(other.phone)) {
                    return other;
                }
            }
        }
        return user;
    }

    private Message resetPassword(ResetPasswordReq req) {
        User user = userByNumber(req.num);
        if (user == null) {
            return new ResetPasswordResp.Builder().state(NOT_FOUND).build();
        }
        user.password = req.pwd;
        return new ResetPasswordResp.Builder().state(OK).build();
    }

    private Message bindStatus(BindStatusReq req) {
        User user = backend.users.get(req.userId);
        BindStatusResp.Result.Builder result = new BindStatusResp.Result.Builder();
        if (user != null) {
            result.phoneNum(user.phone).weiboStatus(user.weiboBound).qqStatus(user.qqBound)
                    .weixinStatus(user.weixinBound);
        }
        return new BindStatusResp.Builder().result(result.build()).build();
    }

    /** Binds the number to the account with the password sent along (already encoded). */
    private Message bindPhone(BindPhoneNumberReq req) {
        User user = backend.users.get(req.userId);
        if (user == null) {
            return new BindPhoneNumberResp.Builder().state(NOT_FOUND).msg("no such user").build();
        }
        User holder = userByNumber(req.phone);
        if (holder != null && holder != user) {
            return new BindPhoneNumberResp.Builder().state(PHONE_TAKEN).msg("这个手机号码已经绑定过了哦").build();
        }
        user.phone = req.phone;
        user.password = req.code;
        return new BindPhoneNumberResp.Builder().state(OK).build();
    }

    /** Platforms as the app numbers them: 1 Weibo, 2 QQ, 3 WeChat. */
    private static void setThirdPartyBound(User user, long platform, boolean bound) {
        if (user == null) {
            return;
        }
        if (platform == 1) {
            user.weiboBound = bound;
        } else if (platform == 2) {
            user.qqBound = bound;
        } else if (platform == 3) {
            user.weixinBound = bound;
        }
    }

    /** The voices the user likes. */
    private long likedCount(User user) {
        long count = 0;
        for (Voice voice : backend.voices.values()) {
            if (voice.likeUserIds.contains(user.userId)) {
                count++;
            }
        }
        return count;
    }

    /** Issues a code for a phone or e-mail address, or checks the one issued; the answers carry their state only. */
    private Message code(int type, byte[] body) throws IOException {
        switch (type) {
            case PHONE_CODE:
                return new PhoneCodeResp.Builder().state(issueCode(backend.parse(body, PhoneCodeReq.class).phoneNum)).build();
            case EMAIL_CODE:
                return new EmailCodeResp.Builder().state(issueCode(backend.parse(body, EmailCodeReq.class).emailAddr)).build();
            case PHONE_VERIFY:
                PhoneVerifyReq phone = backend.parse(body, PhoneVerifyReq.class);
                return new PhoneVerifyResp.Builder().state(verifyCode(phone.phoneNum, phone.code)).build();
            default:
                EmailVerifyReq email = backend.parse(body, EmailVerifyReq.class);
                return new EmailVerifyResp.Builder().state(verifyCode(email.emailAddr, email.code)).build();
        }
    }

    /** Issues a new code for the phone or address (Backend.codes), as the SMS or mail would carry it. */
    private long issueCode(String address) {
        if (address == null || address.length() == 0) {
            return NOT_FOUND;
        }
        backend.codes.put(address, String.valueOf(1000 + random.nextInt(9000)));
        return OK;
    }

    /** 200 for the code last issued for the phone or address, WRONG_CODE for any other. */
    private long verifyCode(String address, String code) {
        return code != null && code.equals(backend.codes.get(address)) ? OK : WRONG_CODE;
    }
}
