/*
 * Single callback handing over DownLoadAudio records, loaded from the database, as a LinkedList.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.db.DownLoadAudio;

import java.util.LinkedList;

public interface DownAudioFragmentInterface {

    void successDataFromDataBase(LinkedList<DownLoadAudio> audioList);

}
