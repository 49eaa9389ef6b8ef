package com.galvivan.library.util;

import com.galvivan.library.utils.PhoneNumUtil;

public class PhoneUtils {

    /** True for a mainland mobile number, as PhoneNumUtil.isPhoneNum says. */
    public static boolean isPhoneNumber(String phone) {
        return PhoneNumUtil.isPhoneNum(phone);
    }
}
