/*
 * Text helpers: compact count formatting, full-width to half-width conversion, and converting
 * between comma-separated strings and lists of longs or strings.
 */
package com.galvivan.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtils {

    public static String formatCount(long count) {
        // Negative counts show as 0 and counts below 10000 as plain digits; from 10000 up the
        // count is divided by 10000 and printed with two decimals plus 万, e.g. 123456 gives 12.35万
        // and 10000 gives 1.00万.
        if (count < 0) {
            return "0";
        } else if (count < 10000) {
            return "" + count;
        } else {
            DecimalFormat format = new DecimalFormat("#.00");
            double f = count / 10000d;
            return format.format(f) + "万";
        }
    }

    /**
     * 全角转半角的函数(DBC case)
     * <p/>
     * 全角空格为12288，半角空格为32其他字符半角(33-126)与全角(65281-65374)的对应关系是：均相差65248
     */
    public static String toHalfWidth(String input) {
        String output = null;
        // Null or empty input returns null, not an empty string.
        if (input != null && input.length() != 0) {
            char chars[] = input.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if (chars[i] == '　') {
                    chars[i] = ' ';
                } else if (chars[i] > '\uff00' && chars[i] < '｟') {
                    // Example: full-width Ａ (65313) minus 65248 gives 65, ASCII A; characters
                    // outside both cases are kept as they are.
                    chars[i] -= 65248;
                }
            }
            output = new String(chars);
        }
        return output;
    }

    public static List<Long> splitToLongList(String values) {
        List<Long> list = new ArrayList<Long>();
        if (!TextUtils.isEmpty(values)) {
            // Empty pieces are skipped, so "1,,2" gives [1, 2]; any piece Long.parseLong rejects,
            // including one with spaces, throws NumberFormatException.
            String[] tmps = values.split(",");
            for (String tmp : tmps) {
                if (tmp != null && tmp.length() > 0) {
                    list.add(Long.parseLong(tmp));
                }
            }
        }
        return list;
    }

    /**
     * Inverse of splitToLongList: [1, 2, 3] becomes "1,2,3"; null or empty lists give an empty
     * string.
     */
    public static String joinLongs(List<Long> values) {
        String ret = "";
        if (values != null && !values.isEmpty()) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < values.size(); i++) {
                buffer.append(values.get(i));
                if (i < values.size() - 1) {
                    buffer.append(",");
                }
            }
            ret = buffer.toString();
        }
        return ret;
    }

    public static List<String> splitToStringList(String values) {
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(values)) {
            // Unlike splitToLongList, inner empty pieces are kept ("a,,b" gives three entries),
            // while String.split drops trailing empty ones.
            String[] tmps = values.split(",");
            list.addAll(Arrays.asList(tmps));
        }
        return list;
    }

    public static String joinStrings(List<String> values) {
        String ret = "";
        if (values != null && !values.isEmpty()) {
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < values.size(); i++) {
                buffer.append(values.get(i));
                if (i < values.size() - 1) {
                    buffer.append(",");
                }
            }
            ret = buffer.toString();
        }
        return ret;
    }
}
