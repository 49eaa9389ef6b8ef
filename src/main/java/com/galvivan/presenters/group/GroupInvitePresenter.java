/*
 * Syncs a list of AudioItems through a SyncLoader that reports to this presenter, and removes
 * single voices through DeleteFavoriteVoicesModel. setWindowForced calls load and attaches the
 * view first when forced is true. setWindow calls reload without attaching. Both pass this
 * presenter, so results arrive in onSynced, onItems or onFailure.
 */
package com.galvivan.presenters.group;

import com.galvivan.entity.AudioItem;
import com.galvivan.models.DeleteFavoriteVoicesModel;
import com.galvivan.presenters.activity.SyncCallbacks;

import java.util.ArrayList;
import java.util.List;

public class GroupInvitePresenter implements SyncCallbacks.SyncResultCallback, SyncCallbacks.SyncUpdater {
    private SyncCallbacks.SyncView view;
    private SyncCallbacks.SyncLoader model;
    private DeleteFavoriteVoicesModel inviteModel;

    public GroupInvitePresenter(SyncCallbacks.SyncView view, SyncCallbacks.SyncLoader model,
                                DeleteFavoriteVoicesModel inviteModel) {
        this.view = view;
        this.model = model;
        this.inviteModel = inviteModel;
    }

    @Override
    public void setWindowForced(long start, long end, int mode, int isCircle, boolean forced) {
        if(forced){
            view.attach();
        }
        model.load(start, end, mode, isCircle, this);
    }

    @Override
    public void setWindow(long start, long end, int mode, int isCircle) {
        model.reload(start, end, mode, isCircle, this);
    }

    @Override
    public void setMode(int mode) {
        view.showMode(mode);
    }

    @Override
    public void setRange(final long followed, long followerId, long layerId, final int isCircle){
        view.showProgress();
        // deleteVoices takes a list, so the single followerId is wrapped in a one-element list.
        // Success passes the captured isCircle to showCount.
        List<Long> voices = new ArrayList<>();
        voices.add(followerId);
        inviteModel.deleteVoices(followed, voices, layerId, new DeleteFavoriteVoicesModel.DeleteFavoriteVoicesCallback() {
            @Override
            public void onSuccess() {
                view.hideProgress();
                view.showCount(isCircle);
            }

            @Override
            public void onFailure(String errMsg) {
                view.hideProgress();
                view.showToast(errMsg);
            }
        });
    }

    @Override
    public void refresh() {
        model.onStart();
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onSynced(int mode, long syncVersion, long syncTimestamp, ArrayList<AudioItem> items) {
        view.hideProgress();
        // Mode 1 with no items hides loading instead of showing an empty page. Otherwise the items
        // go to the view with their mode, syncVersion and syncTimestamp.
        if(mode == 1 && items.isEmpty()){
            view.hideLoading();
        } else {
            view.showItemsWithMode(mode, syncVersion, syncTimestamp, items);
        }
    }

    @Override
    public void onItems(ArrayList<AudioItem> items) {
        // Unlike onSynced, this path neither hides progress nor checks for an empty list.
        view.showItems(items);
    }

    @Override
    public void onFailure(int type, String message) {
        view.hideProgress();
        view.showToast(message);
        // Type 504 detaches the view; any other type shows loading after the toast.
        switch (type){
            case 504:
                view.detach();
                break;
            default:
                view.showLoading();
                break;
        }
    }
}
