/*
 * Immutable protocol-buffer message, based on the Wire library, that carries the fields of a login
 * request. Each public field is bound to a wire tag and type by its @ProtoField annotation, which
 * Wire uses to encode and decode it. Callers either pass all ten values to the public constructor
 * or fill a Builder with chained setters and call build(), which checks the REQUIRED fields before
 * constructing. equals and hashCode cover all ten fields, and the hash is cached in the base
 * class's hashCode field after it is first computed.
 */
package Jjd.messagePush.vo.account.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class LoginReq extends Message {
    private static final long serialVersionUID = 0L;
    /**
     * Neither constructor applies these defaults, so a field that was never set stays null instead
     * of taking its default value.
     */
    public static final Integer DEFAULT_LOGINTYPE = Integer.valueOf(0);
    public static final String DEFAULT_USERNAME = "";
    public static final String DEFAULT_PASSWORD = "";
    public static final Integer DEFAULT_APPVERSION = Integer.valueOf(0);
    public static final Boolean DEFAULT_ISFIRSTLOGIN = Boolean.valueOf(false);
    public static final String DEFAULT_NICKNAME = "";
    public static final String DEFAULT_AVATAR = "";
    public static final String DEFAULT_REGCHANNEL = "";
    public static final Long DEFAULT_LOGINTIME = Long.valueOf(0L);
    public static final String DEFAULT_SERIALNUM = "";
    /**
     * Tags 1 to 10 are the field numbers written on the wire, so changing one breaks decoding of
     * data from peers that use the old number. loginType, username, appVersion and isFirstLogin
     * are REQUIRED; the rest are optional.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
    public final Integer loginType;
    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.STRING)
    public final String username;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String password;
    @ProtoField(label = Message.Label.REQUIRED, tag = 4, type = Message.Datatype.INT32)
    public final Integer appVersion;
    @ProtoField(label = Message.Label.REQUIRED, tag = 5, type = Message.Datatype.BOOL)
    public final Boolean isFirstLogin;
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public final String nickname;
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public final String avatar;
    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public final String regChannel;
    @ProtoField(tag = 9, type = Message.Datatype.INT64)
    public final Long loginTime;
    @ProtoField(tag = 10, type = Message.Datatype.STRING)
    public final String serialNum;

    /**
     * Stores the values exactly as given and does no required-field check, so this path can
     * produce a message whose REQUIRED fields are null; only Builder.build() enforces them.
     */
    public LoginReq(Integer loginType, String username, String password, Integer appVersion, Boolean isFirstLogin, String nickname, String avatar, String regChannel, Long loginTime, String serialNum) {
        this.loginType = loginType;
        this.username = username;
        this.password = password;
        this.appVersion = appVersion;
        this.isFirstLogin = isFirstLogin;
        this.nickname = nickname;
        this.avatar = avatar;
        this.regChannel = regChannel;
        this.loginTime = loginTime;
        this.serialNum = serialNum;
    }

    private LoginReq(LoginReq.Builder builder) {
        this(builder.loginType, builder.username, builder.password, builder.appVersion, builder.isFirstLogin, builder.nickname, builder.avatar, builder.regChannel, builder.loginTime, builder.serialNum);
        // Runs after the fields are assigned and passes the builder to the Message base class, so
        // any state held by the base builder carries over to the message.
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof LoginReq)) {
            return false;
        } else {
            LoginReq o = (LoginReq)other;
            // Each comparison uses the base class's null-safe two-argument equals, so two null
            // fields count as equal; the chain stops at the first field that differs.
            return this.equals(this.loginType, o.loginType) && this.equals(this.username, o.username) && this.equals(this.password, o.password) && this.equals(this.appVersion, o.appVersion) && this.equals(this.isFirstLogin, o.isFirstLogin) && this.equals(this.nickname, o.nickname) && this.equals(this.avatar, o.avatar) && this.equals(this.regChannel, o.regChannel) && this.equals(this.loginTime, o.loginTime) && this.equals(this.serialNum, o.serialNum);
        }
    }

    public int hashCode() {
        // A stored value of 0 means the hash has not been computed yet. If all ten fields are null
        // the result is also 0, so the hash is recomputed on every call instead of being cached.
        int result = this.hashCode;
        if(result == 0) {
            result = this.loginType != null?this.loginType.hashCode():0;
            // Each field is folded in with multiplier 37, and a null field adds 0; int overflow
            // simply wraps. For example, loginType 1 with username null gives 1*37+0 = 37 after
            // this line.
            result = result * 37 + (this.username != null?this.username.hashCode():0);
            result = result * 37 + (this.password != null?this.password.hashCode():0);
            result = result * 37 + (this.appVersion != null?this.appVersion.hashCode():0);
            result = result * 37 + (this.isFirstLogin != null?this.isFirstLogin.hashCode():0);
            result = result * 37 + (this.nickname != null?this.nickname.hashCode():0);
            result = result * 37 + (this.avatar != null?this.avatar.hashCode():0);
            result = result * 37 + (this.regChannel != null?this.regChannel.hashCode():0);
            result = result * 37 + (this.loginTime != null?this.loginTime.hashCode():0);
            result = result * 37 + (this.serialNum != null?this.serialNum.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    /**
     * Mutable companion whose public fields mirror the message's fields; each setter returns this
     * for chaining, and build() produces the immutable LoginReq.
     */
    public static final class Builder extends Message.Builder<LoginReq> {
        public Integer loginType;
        public String username;
        public String password;
        public Integer appVersion;
        public Boolean isFirstLogin;
        public String nickname;
        public String avatar;
        public String regChannel;
        public Long loginTime;
        public String serialNum;

        public Builder() {
        }

        /**
         * Copies every field of an existing message so that a modified copy can be built; a null
         * message leaves all fields null, as the no-argument constructor does.
         */
        public Builder(LoginReq message) {
            super(message);
            if(message != null) {
                this.loginType = message.loginType;
                this.username = message.username;
                this.password = message.password;
                this.appVersion = message.appVersion;
                this.isFirstLogin = message.isFirstLogin;
                this.nickname = message.nickname;
                this.avatar = message.avatar;
                this.regChannel = message.regChannel;
                this.loginTime = message.loginTime;
                this.serialNum = message.serialNum;
            }

        }

        public LoginReq.Builder loginType(Integer loginType) {
            this.loginType = loginType;
            return this;
        }

        public LoginReq.Builder username(String username) {
            this.username = username;
            return this;
        }

        public LoginReq.Builder password(String password) {
            this.password = password;
            return this;
        }

        public LoginReq.Builder appVersion(Integer appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public LoginReq.Builder isFirstLogin(Boolean isFirstLogin) {
            this.isFirstLogin = isFirstLogin;
            return this;
        }

        public LoginReq.Builder nickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public LoginReq.Builder avatar(String avatar) {
            this.avatar = avatar;
            return this;
        }

        public LoginReq.Builder regChannel(String regChannel) {
            this.regChannel = regChannel;
            return this;
        }

        public LoginReq.Builder loginTime(Long loginTime) {
            this.loginTime = loginTime;
            return this;
        }

        public LoginReq.Builder serialNum(String serialNum) {
            this.serialNum = serialNum;
            return this;
        }

        public LoginReq build() {
            // Wire's required-field check throws if a field labelled REQUIRED is null, so a
            // builder with loginType, username, appVersion or isFirstLogin unset fails here
            // instead of producing an incomplete message.
            this.checkRequiredFields();
            return new LoginReq(this);
        }
    }
}
