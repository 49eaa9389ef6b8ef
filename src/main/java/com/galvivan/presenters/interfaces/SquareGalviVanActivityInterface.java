/*
 * Pairs requestFromSocket, keyed by voiceId, with three callbacks: one Square, an Audio list with
 * loadStatus and index, or an int failure code.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.bean.Audio;
import com.galvivan.bean.Square;

import java.util.List;

/* 广场多说回声的两个接口 */
public interface SquareGalviVanActivityInterface {

    /**
     * Takes a voiceId, while SquareGalviVanInterface.requestFromSocket takes a uid.
     */
    void requestFromSocket(long voiceId);

    void successSquareDataFromSocket(Square square);

    void successAudioDataFromSocket(List<Audio> list, int loadStatus, int index);

    void requestFailure(int code);

}
