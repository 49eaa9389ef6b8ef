/*
 * Wraps local audio storage and playback for several different callers. Each constructor sets up
 * only the collaborator its caller needs: a presenter, an AudioPlayer with a DatabaseCallback, or
 * an AudioCache with or without a LinkedDatabaseCallback. Which methods work therefore depends on
 * the constructor used. The two list loaders read on a new thread and report on that same thread.
 * The play controls do nothing without a player.
 */
package com.galvivan.models;

import android.content.Context;

import com.galvivan.application.AppApplication;
import com.galvivan.db.AudioPlayer;
import com.galvivan.db.AudioCache;
import com.galvivan.model.AudioDownloadTask;
import com.galvivan.presenters.activity.DatabaseCallback;
import com.galvivan.presenters.activity.LinkedDatabaseCallback;
import com.galvivan.presenters.audio.IdentifyView;

import java.util.LinkedList;

public class LocalAudioModel {
    private Context context;
    private LinkedDatabaseCallback localView;
    private DatabaseCallback audioView;
    private AudioPlayer player;
    private AudioCache database;
    private IdentifyView audioPresenter;

    public LocalAudioModel(IdentifyView presenter ,Context context ){
        this.audioPresenter = presenter;
        this.context = context;
    }

    public LocalAudioModel(DatabaseCallback model , Context context){
        this.audioView = model;
        this.context = context;
        player = new AudioPlayer(context);
    }

    public LocalAudioModel(LinkedDatabaseCallback model , Context context){
        this.localView = model;
        this.context = context;
        database = new AudioCache(context);
    }

    public LocalAudioModel(Context context){
        this.context = context;
        database = new AudioCache(context);
    }

    /**
     * Requires the DatabaseCallback constructor, which is the only one that sets audioView and
     * player. The callback runs on the new background thread.
     */
    public void loadAudioList(){
        new Thread() {
            @Override
            public void run() {
                audioView.successDataFromDataBase(player.getAudioList());
            }
        }.start();
    }

    /**
     * seekTo, play and pause are no-ops unless the DatabaseCallback constructor created a player.
     */
    public void seekTo(int pos){
        if(player!=null){
            player.seekTo(pos);
        }
    }
    public void play(){
        if(player!=null){
            player.play();
        }
    }

    public void pause(){
        if(player!=null){
            player.pause();
        }
    }

    public void loadLocalAudioList(){
        new Thread() {
            @Override
            public void run() {

                // Requires the LinkedDatabaseCallback constructor. It reads the logged-in user's
                // list with the fixed argument 1, and reports on the background thread.
                localView.successDataFromDataBase(database.getAudioList(AppApplication.currentUser.getUserId(), 1));
            }
        }.start();
    }

    /**
     * saveAudio and deleteAudio skip a null task but rely on database, which only the
     * LinkedDatabaseCallback and Context constructors set.
     */
    public void saveAudio(AudioDownloadTask audio){
        if(audio!=null){
            database.save(audio);
        }
    }
    public void deleteAudio(AudioDownloadTask audio){
        if(audio!=null){
            database.delete(audio);
        }
    }
    /**
     * Unlike saveAudio, this checks database rather than the list, so a null list is passed
     * through.
     */
    public void saveAudioList(LinkedList<AudioDownloadTask> list){
        if(database!=null){
            database.saveAll(list);
        }
    }

    /**
     * Requires the IdentifyView constructor. It opens its own AudioCache rather than using the
     * database field.
     */
    public void playAudioById(long audioId){
        AudioCache cache = new AudioCache(context);
        // The id is narrowed to int, so values past the int range wrap; for example 4294967297
        // becomes 1.
        AudioDownloadTask taskEntry = cache.getById((int) audioId);
        audioPresenter.onIdentifyResult(taskEntry.getAudio().getVoiceName());

    }

}
