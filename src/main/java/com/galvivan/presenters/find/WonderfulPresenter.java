/*
 * Loads one page of square items through WonderfulModel and passes the resulting list, or a
 * failure code, to the activity interface. The model is built with this presenter as its listener,
 * so its results come back here. No page number is returned with the list, so the caller must
 * track which page it asked for.
 */
package com.galvivan.presenters.find;

import android.content.Context;

import com.galvivan.bean.Square;
import com.galvivan.models.WonderfulModel;
import com.galvivan.presenters.interfaces.WonderfulActivityInterface;
import com.galvivan.presenters.interfaces.WonderfulInterface;

import java.util.List;

public class WonderfulPresenter implements WonderfulInterface {

    private WonderfulActivityInterface wonderfulActivityInterface;
    private WonderfulModel wonderfulModel;

    public WonderfulPresenter(WonderfulActivityInterface wonderfulActivityInterface,
                              Context context) {
        this.wonderfulActivityInterface = wonderfulActivityInterface;
        wonderfulModel = new WonderfulModel(this, context);
    }

    public void getDataFromSocket(int page) {
        wonderfulModel.loadDataFromSocket(page);
    }

    @Override
    public void successDataFromHttpSocket(List<Square> mSquareList) {
        wonderfulActivityInterface.successDataFromHttpSocket(mSquareList);
    }

    @Override
    public void requestFailure(int code) {
        wonderfulActivityInterface.requestFailure(code);
    }
}
