package com.galvivan.util;

/**
 * Prices and picture addresses for display.
 */
public class FormatUtil {

    public static String formatPrice(double price) {
        return AppConfig.formatPrice(price);
    }

    public static String formatPicUrl(String path) {
        return BasicUtil.getPictureAddress(path);
    }
}
