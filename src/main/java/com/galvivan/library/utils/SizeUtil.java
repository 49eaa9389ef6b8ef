/*
 * Holds byte-size constants and turns a byte count into a short text with one decimal and a unit
 * letter, using steps of 1000 when si is true and 1024 otherwise.
 */
package com.galvivan.library.utils;

/**
 * 文件大小转换工具类
 */
public class SizeUtil {

    /**
     * 1024Byte = 1Kb
     */
    public static final long KB_2_BYTE = 1024;
    /**
     * 1024Kb = 1Mb
     */
    public static final long MB_2_BYTE = 1024 * 1024;
    /**
     * 1024Mb = 1GB
     */
    public static final long GB_2_BYTE = 1024 * 1024 * 1024;

    private SizeUtil() {
        throw new AssertionError();
    }

    /**
     * bytes 转化为文件大小(B,K,M,G)
     */
    public static String bytesToString(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + "B";
        // For 1536 with si false, log(1536)/log(1024) is about 1.06, so exp is 1, the letter is
        // 'K' and the text is "1.5K".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + "";
        return String.format("%.1f%s", bytes / Math.pow(unit, exp), pre);
    }
}
