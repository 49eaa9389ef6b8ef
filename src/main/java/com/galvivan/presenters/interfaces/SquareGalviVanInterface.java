package com.galvivan.presenters.interfaces;

import com.galvivan.bean.Audio;
import com.galvivan.bean.Square;

import java.util.List;

/* 广场多说回声的两个接口 */
public interface SquareGalviVanInterface {

    /**
     * Takes a uid; the other three methods match SquareGalviVanActivityInterface.
     */
    void requestFromSocket(long uid);

    void successSquareDataFromSocket(Square square);

    void successAudioDataFromSocket(List<Audio> list, int loadStatus, int index);

    void requestFailure(int code);

}
