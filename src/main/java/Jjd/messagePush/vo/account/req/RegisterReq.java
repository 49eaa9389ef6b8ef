/*
 * Immutable Wire protocol-buffer message that holds a registration request: user name, password,
 * an optional nickname, account type and regChannel. Values arrive through the public constructor
 * or through the Builder, whose build() rejects a builder with any REQUIRED field unset. equals
 * and hashCode cover all five fields, and the hash is cached after its first use.
 */
package Jjd.messagePush.vo.account.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class RegisterReq extends Message {
    private static final long serialVersionUID = 0L;
    /**
     * Neither constructor applies these defaults, so a field that was never set stays null.
     */
    public static final String DEFAULT_USERNAME = "";
    public static final String DEFAULT_USERPWD = "";
    public static final String DEFAULT_NICKNAME = "";
    public static final Integer DEFAULT_ACCOUNTTYPE = Integer.valueOf(0);
    public static final String DEFAULT_REGCHANNEL = "";
    /**
     * Tags 1 to 5 fix the wire field numbers. Only nickname (tag 3) is optional; the other four
     * fields are REQUIRED.
     */
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.STRING)
    public final String userName;
    @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.STRING)
    public final String userPwd;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public final String nickname;
    @ProtoField(label = Message.Label.REQUIRED, tag = 4, type = Message.Datatype.INT32)
    public final Integer accountType;
    @ProtoField(label = Message.Label.REQUIRED, tag = 5, type = Message.Datatype.STRING)
    public final String regChannel;

    /**
     * No required-field check happens here; only build() enforces the REQUIRED labels.
     */
    public RegisterReq(String userName, String userPwd, String nickname, Integer accountType, String regChannel) {
        this.userName = userName;
        this.userPwd = userPwd;
        this.nickname = nickname;
        this.accountType = accountType;
        this.regChannel = regChannel;
    }

    private RegisterReq(RegisterReq.Builder builder) {
        this(builder.userName, builder.userPwd, builder.nickname, builder.accountType, builder.regChannel);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof RegisterReq)) {
            return false;
        } else {
            RegisterReq o = (RegisterReq)other;
            // Fields are compared null-safely in declaration order, and two nulls count as equal.
            return this.equals(this.userName, o.userName) && this.equals(this.userPwd, o.userPwd) && this.equals(this.nickname, o.nickname) && this.equals(this.accountType, o.accountType) && this.equals(this.regChannel, o.regChannel);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        // Zero marks a hash that has not been cached, so a message whose fields hash to 0, for
        // instance one with all fields null, recomputes the hash on each call. Example: userName
        // "a" (hash 97) with the rest null gives 97, then 3589, 132793 and so on, multiplying by
        // 37 at each step.
        if(result == 0) {
            result = this.userName != null?this.userName.hashCode():0;
            result = result * 37 + (this.userPwd != null?this.userPwd.hashCode():0);
            result = result * 37 + (this.nickname != null?this.nickname.hashCode():0);
            result = result * 37 + (this.accountType != null?this.accountType.hashCode():0);
            result = result * 37 + (this.regChannel != null?this.regChannel.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends Message.Builder<RegisterReq> {
        public String userName;
        public String userPwd;
        public String nickname;
        public Integer accountType;
        public String regChannel;

        public Builder() {
        }

        /**
         * Copies all five fields from an existing message; with a null message the fields stay
         * null.
         */
        public Builder(RegisterReq message) {
            super(message);
            if(message != null) {
                this.userName = message.userName;
                this.userPwd = message.userPwd;
                this.nickname = message.nickname;
                this.accountType = message.accountType;
                this.regChannel = message.regChannel;
            }

        }

        public RegisterReq.Builder userName(String userName) {
            this.userName = userName;
            return this;
        }

        public RegisterReq.Builder userPwd(String userPwd) {
            this.userPwd = userPwd;
            return this;
        }

        public RegisterReq.Builder nickname(String nickname) {
            this.nickname = nickname;
            return this;
        }

        public RegisterReq.Builder accountType(Integer accountType) {
            this.accountType = accountType;
            return this;
        }

        public RegisterReq.Builder regChannel(String regChannel) {
            this.regChannel = regChannel;
            return this;
        }

        public RegisterReq build() {
            // Throws through Wire's required-field check if userName, userPwd, accountType or
            // regChannel is null, so regChannel must be set even though nickname need not be.
            this.checkRequiredFields();
            return new RegisterReq(this);
        }
    }
}
