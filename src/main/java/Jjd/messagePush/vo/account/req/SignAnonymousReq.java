/*
 * Immutable Wire protocol-buffer message with a required 64-bit terminal and an optional serialNum
 * string. It is built either directly through the constructor or through its Builder, whose
 * build() checks that terminal is set.
 */
package Jjd.messagePush.vo.account.req;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class SignAnonymousReq extends Message {
    private static final long serialVersionUID = 0L;
    public static final Long DEFAULT_TERMINAL = Long.valueOf(0L);
    public static final String DEFAULT_SERIALNUM = "";
    @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT64)
    public final Long terminal;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public final String serialNum;

    /**
     * This constructor skips the required-field check, so terminal may be null on this path.
     */
    public SignAnonymousReq(Long terminal, String serialNum) {
        this.terminal = terminal;
        this.serialNum = serialNum;
    }

    private SignAnonymousReq(SignAnonymousReq.Builder builder) {
        this(builder.terminal, builder.serialNum);
        this.setBuilder(builder);
    }

    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof SignAnonymousReq)) {
            return false;
        } else {
            SignAnonymousReq o = (SignAnonymousReq)other;
            return this.equals(this.terminal, o.terminal) && this.equals(this.serialNum, o.serialNum);
        }
    }

    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            // A stored 0 means the hash has not been computed yet. Example: terminal 1L hashes to
            // 1 and a null serialNum adds 0, so the result is 1*37+0 = 37. With both fields null
            // the result is 0, and it is recomputed on each call.
            result = this.terminal != null?this.terminal.hashCode():0;
            result = result * 37 + (this.serialNum != null?this.serialNum.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    public static final class Builder extends Message.Builder<SignAnonymousReq> {
        public Long terminal;
        public String serialNum;

        public Builder() {
        }

        /**
         * Copies both fields from an existing message; a null message leaves them unset.
         */
        public Builder(SignAnonymousReq message) {
            super(message);
            if(message != null) {
                this.terminal = message.terminal;
                this.serialNum = message.serialNum;
            }

        }

        public SignAnonymousReq.Builder terminal(Long terminal) {
            this.terminal = terminal;
            return this;
        }

        public SignAnonymousReq.Builder serialNum(String serialNum) {
            this.serialNum = serialNum;
            return this;
        }

        public SignAnonymousReq build() {
            // Throws through Wire's required-field check when terminal is null; serialNum may
            // remain null.
            this.checkRequiredFields();
            return new SignAnonymousReq(this);
        }
    }
}
