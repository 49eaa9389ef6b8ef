/*
 * Fronts LocalAudioModel for an audio list: it loads the list, controls playback and removes one
 * item from the caller's list; load results go to the DatabaseCallback.
 */
package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.entity.DownloadTask;
import com.galvivan.models.LocalAudioModel;
import com.galvivan.presenters.activity.DatabaseCallback;

import java.util.ArrayList;
import java.util.Iterator;

public class MessageListPresenter {
    private LocalAudioModel model;

    public MessageListPresenter(DatabaseCallback callback, Context context) {
        model = new LocalAudioModel(callback, context);
    }

    public void loadAudioList() {
        model.loadAudioList();
    }

    /**
     * pos is passed to the model's seekTo and is also matched against task ids. Only the first
     * task with that id is removed, and dataSet is changed in place.
     */
    public void removeItem(int pos, ArrayList<DownloadTask> dataSet) {
        model.seekTo(pos);

        Iterator<DownloadTask> audioIterator = dataSet.iterator();

        while (audioIterator.hasNext()) {
            DownloadTask task = audioIterator.next();
            if (task.getId() == pos) {
                audioIterator.remove();
                break;
            }
        }
    }

    public void play() {
        model.play();
    }

    public void pause() {
        model.pause();
    }

}
