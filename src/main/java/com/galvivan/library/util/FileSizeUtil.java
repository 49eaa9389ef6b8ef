package com.galvivan.library.util;

import com.galvivan.library.utils.SizeUtil;

/**
 * A byte count as shown to the user: "512B", "1.5K", "2.3M".
 */
public class FileSizeUtil {

    public static String formatSize(long bytes, boolean si) {
        return SizeUtil.bytesToString(bytes, si);
    }

    public static String format(long bytes, boolean si) {
        return SizeUtil.bytesToString(bytes, si);
    }
}
