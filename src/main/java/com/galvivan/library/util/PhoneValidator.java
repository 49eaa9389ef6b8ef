package com.galvivan.library.util;

import com.galvivan.library.utils.PhoneNumUtil;

public class PhoneValidator {

    /** True for a mainland mobile number, as PhoneNumUtil.isPhoneNum says. */
    public static boolean isMobile(String phone) {
        return PhoneNumUtil.isPhoneNum(phone);
    }
}
