package com.galvivan.util;

import com.galvivan.beans.AudioInfo;

/**
 * Device page state shared between screens.
 */
public class GlobalData {

    // the device's name was edited and the pages showing it must reload
    public static boolean deviceNameChanged;
    // the audio of a label list the device plays
    public static AudioInfo currentPlayAudio;

    public static String getImageUrl(String path) {
        return BasicUtil.getPictureAddress(path);
    }
}
