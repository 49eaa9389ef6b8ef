package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.db.DownLoadAudio;
import com.galvivan.models.DownLoadModel;
import com.galvivan.presenters.interfaces.DownAudioFragmentInterface;

import java.util.Iterator;
import java.util.LinkedList;

public class DownAudioFragmentPresenter {
    private DownLoadModel downLoadModel;

    public DownAudioFragmentPresenter(DownAudioFragmentInterface downAudioFragmentInterface,Context context) {
        super();
        downLoadModel = new DownLoadModel(downAudioFragmentInterface, context);
    }

    /**
     * Used when no fragment callback is needed; the model is built from the context alone.
     */
    public DownAudioFragmentPresenter(Context context){
        downLoadModel = new DownLoadModel(context);
    }

    public  void getDataFromDataBase(){
        downLoadModel.getDownAudioData();
    }

    /**
     * Every entry whose voice id matches is deleted from the database and removed from the passed
     * list in place. Removal goes through the iterator so the loop can continue past it.
     */
    public void deleteDataFromDataBase(long voiceId, LinkedList<DownLoadAudio> downAudioList){

        Iterator<DownLoadAudio> iterDowned = downAudioList.iterator();
        while (iterDowned.hasNext()) {
            DownLoadAudio downLoadAudio = iterDowned.next();
            if (downLoadAudio.getAudio().getVoiceId()==voiceId) {
                downLoadModel.seleteDownAudioData(downLoadAudio);
                iterDowned.remove();
            }
        }
    }

    public void deleteAllDataFromDataBase(LinkedList<DownLoadAudio> downAudioList){
        downLoadModel.seleteAllDownAudioData(downAudioList);
    }

}
