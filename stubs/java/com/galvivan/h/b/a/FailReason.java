// Stand-in for the obfuscated package's FailReason (com.galvivan.h.b.a.FailReason): Universal Image Loader's FailReason.
package com.galvivan.h.b.a;

public class FailReason extends com.nostra13.universalimageloader.core.assist.FailReason {

    public FailReason(FailType type, Throwable cause) {
        super(type, cause);
    }
}
