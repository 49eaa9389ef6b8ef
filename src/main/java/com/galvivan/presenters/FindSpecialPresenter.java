package com.galvivan.presenters;

import android.content.Context;

import com.galvivan.bean.FindSpecial;
import com.galvivan.models.Find.FindSpecialBlobCacheModel;
import com.galvivan.presenters.interfaces.FindSpecialFragmentInterface;
import com.galvivan.presenters.interfaces.FindSpecialInterface;

import java.util.List;

/**
 * Relays results from the blob cache model to the fragment; this presenter is the callback the
 * model reports to.
 */
public class FindSpecialPresenter extends BasePresenter implements FindSpecialInterface {
    private FindSpecialFragmentInterface findSpecialFragmentInterface;
    private final FindSpecialBlobCacheModel blobCacheModel;

    public FindSpecialPresenter(FindSpecialFragmentInterface findSpecialFragmentInterface, Context context){
        super();
        this.findSpecialFragmentInterface = findSpecialFragmentInterface;
        this.blobCacheModel = new FindSpecialBlobCacheModel(this, context);
    }

    /**
     * Starts with loadCache(). Results come back through successDataFromHttpSocket or
     * requestFailure.
     */
    public void getDataFromSocket(){
        blobCacheModel.loadCache();
    }

    @Override
    public void destroy() {

    }

    @Override
    public void successDataFromHttpSocket(List<FindSpecial> findSpecials) {
        findSpecialFragmentInterface.successDataFromHttpSocket(findSpecials);
    }


    @Override
    public void requestFailure(int code) {
        findSpecialFragmentInterface.requestFailure(code);
    }
}
