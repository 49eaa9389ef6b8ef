/*
 * Loads one page of a paid album's audio list, ordered by orderBy, through IPayAudioList.Model
 * with this presenter as the callback. It shows the list with its page count on
 * IPayAudioList.View.
 */
package com.galvivan.presenters.album;

import com.galvivan.bean.Audio;
import com.galvivan.contracts.IPayAudioList;

import java.util.List;

public class PayAlbumAudioListPresenter implements IPayAudioList.Presenter, IPayAudioList.GetAudioListCallback {

    private IPayAudioList.View mIView;
    private IPayAudioList.Model mModel;

    public PayAlbumAudioListPresenter(IPayAudioList.View iView, IPayAudioList.Model mModel) {
        mIView = iView;
        this.mModel = mModel;
    }

    @Override
    public void loadAudioView(long userId, long albumId, int page, int pageSize, long orderBy) {
        mModel.getAlbumData(userId, albumId, page, pageSize, orderBy, this);
    }

    @Override
    public void onLoading() {
    }

    @Override
    public void onSuccess(List<Audio> mAudioList, long pageCount) {
        mIView.showAudioData(mAudioList, pageCount);
    }

    @Override
    public void onFailure(int respCode, String respMsg) {
        // Response code 504 selects the no-network view; every other code, such as 500, selects
        // the generic data-error view.
        if (respCode == 504) {
            mIView.showNoNetworkView();
        } else {
            mIView.showGetDataErrorView();
        }
    }

    @Override
    public void destroy() {

    }
}
