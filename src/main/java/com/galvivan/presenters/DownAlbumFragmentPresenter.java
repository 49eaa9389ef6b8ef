package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.db.DownLoadAlbum;
import com.galvivan.models.DownLoadModel;
import com.galvivan.presenters.interfaces.DownAlbumFragmentInterface;

import java.util.ArrayList;
import java.util.Iterator;

public class DownAlbumFragmentPresenter {
    private DownLoadModel downLoadModel;

    public DownAlbumFragmentPresenter(DownAlbumFragmentInterface downAlbumFragmentInterface,Context context){
        super();
        downLoadModel=new DownLoadModel(downAlbumFragmentInterface,context);
    }

    public  void getDataFromDataBase(){
        downLoadModel.getDownAlbumData();
    }

    /**
     * The album is deleted from the database first. Then the first entry with a matching id is
     * removed from the caller's list in place, and the loop stops there. Later entries with the
     * same id stay in the list.
     */
    public void deleteDataFromDataBase(int voidId, ArrayList<DownLoadAlbum> albumList){
        downLoadModel.seleteDownAlbumData(voidId);

        Iterator<DownLoadAlbum> iterDowned = albumList.iterator();
        while (iterDowned.hasNext()) {
            DownLoadAlbum downLoadAlbum = iterDowned.next();
            if (downLoadAlbum.getAlbumId() == voidId) {
                iterDowned.remove();
                break;
            }
        }
    }

    public void deleteAllDataFromDataBase(){
        downLoadModel.seleteAllDownAlbumData();
    }

    public void deleteAllDataDownedNum(){
        downLoadModel.seleteAllDownAlbumDownedNum();
    }
}
