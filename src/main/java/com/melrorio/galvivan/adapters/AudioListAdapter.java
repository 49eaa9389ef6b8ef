package com.melrorio.galvivan.adapters;

import android.content.Context;
import android.os.Handler;

import com.galvivan.service.AudioPlayService;
import com.melrorio.galvivan.data.ImageLoader;

import java.util.ArrayList;

/**
 * The album screen's rows of audio: the same rows as the selected-audio list.
 */
public class AudioListAdapter extends SelectionAudioListAdapter {

    public AudioListAdapter(ArrayList audioList, Context context, ImageLoader imageLoader, long userId,
            AudioPlayService playService, Handler handler) {
        super(audioList, context, imageLoader, userId, playService, handler);
    }
}
