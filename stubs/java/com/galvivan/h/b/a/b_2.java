// Stand-in for the obfuscated FailReason (com.galvivan.h.b.a.b): Universal Image Loader's FailReason.
package com.galvivan.h.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b_2 extends FailReason {

    public b_2(FailType type, Throwable cause) {
        super(type, cause);
    }
}
