package com.galvivan.library.utils;

import java.util.regex.Pattern;

/**
 * Mainland mobile numbers: 11 digits starting 13 to 19.
 */
public class PhoneNumUtil {

    private static final Pattern MOBILE = Pattern.compile("1[3-9]\\d{9}");
    // China Telecom segments
    private static final Pattern TELECOM = Pattern.compile("(133|149|153|173|177|180|181|189|199)\\d{8}|170[0-2]\\d{7}");

    public static boolean isPhoneNum(String phone) {
        return phone != null && MOBILE.matcher(phone).matches();
    }

    public static boolean isChinaTelecomPhoneNum(String phone) {
        return phone != null && TELECOM.matcher(phone).matches();
    }

    /** The number with its middle four digits hidden: "138****5678". */
    public static String hideMiddle(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(7);
    }
}
