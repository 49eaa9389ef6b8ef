package com.galvivan.util;

import java.util.List;

/**
 * Text helpers for display and for the comma-separated id lists kept in the database.
 */
public class StringTools {

    /** "1,2,3" as [1, 2, 3]; null or "" gives an empty list. */
    public static List<Long> stringToIdList(String values) {
        return StringUtils.splitToLongList(values);
    }

    /** [1, 2, 3] as "1,2,3"; null or empty gives "". */
    public static String idListToString(List<Long> ids) {
        return StringUtils.joinLongs(ids);
    }

    public static List<String> stringToStrList(String values) {
        return StringUtils.splitToStringList(values);
    }

    public static String strListToString(List<String> values) {
        return StringUtils.joinStrings(values);
    }

    /** A count as shown in lists: plain below 10000, else in 万 with two decimals. */
    public static String showThousandCount(long count) {
        return StringUtils.formatCount(count);
    }

    /** Full-width characters turned half-width, so lines wrap evenly. */
    public static String ToDBC(String input) {
        return StringUtils.toHalfWidth(input);
    }
}
