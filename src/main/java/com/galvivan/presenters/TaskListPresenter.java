/*
 * Manages downloaded audio tasks through LocalAudioModel: it loads them, saves a list, and deletes
 * tasks from the store while keeping the caller's list in step.
 */
package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.model.AudioDownloadTask;
import com.galvivan.models.LocalAudioModel;
import com.galvivan.presenters.activity.LinkedDatabaseCallback;

import java.util.Iterator;
import java.util.LinkedList;

public class TaskListPresenter {
    private LocalAudioModel model;

    public TaskListPresenter(LinkedDatabaseCallback callback, Context context) {
        model = new LocalAudioModel(callback, context);
    }

    public TaskListPresenter(Context context) {
        model = new LocalAudioModel(context);
    }

    public void loadTasks() {
        model.loadLocalAudioList();
    }

    public void removeTaskById(long taskId, LinkedList<AudioDownloadTask> taskList) {
        Iterator<AudioDownloadTask> taskIterator = taskList.iterator();
        // This loop does not stop at the first match. Every task whose audio id equals taskId is
        // deleted from the store and removed through the iterator, which avoids a
        // ConcurrentModificationException.
        while (taskIterator.hasNext()) {
            AudioDownloadTask task = taskIterator.next();
            if (task.getAudioInfo().getAudioId() == taskId) {
                model.deleteAudio(task);
                taskIterator.remove();
            }
        }
    }

    /**
     * Deletes every task of the list from the store; the caller clears the list itself.
     */
    public void deleteTasks(LinkedList<AudioDownloadTask> taskList) {
        for (AudioDownloadTask task : taskList) {
            model.deleteAudio(task);
        }
    }

    public void saveTasks(LinkedList<AudioDownloadTask> taskList) {
        model.saveAudioList(taskList);
    }

}
