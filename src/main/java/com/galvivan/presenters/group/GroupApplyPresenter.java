/*
 * Drives a paged Applicant list. The presenter is handed to the ItemStateLoader in the constructor
 * and again as the listener on each load, so results arrive in onItems, onFailure and onEmpty.
 * Both onItems and onFailure hide the progress indicator before deciding what to show.
 */
package com.galvivan.presenters.group;

import com.galvivan.entity.Applicant;
import com.galvivan.presenters.activity.ItemStateCallbacks;

import java.util.ArrayList;

public class GroupApplyPresenter implements ItemStateCallbacks.ItemListCallback, ItemStateCallbacks.ItemStateUpdater, ItemStateCallbacks.Closer {
    private ItemStateCallbacks.ItemStateView view;
    private ItemStateCallbacks.ItemStateLoader model;

    public GroupApplyPresenter(ItemStateCallbacks.ItemStateView view, ItemStateCallbacks.ItemStateLoader model) {
        this.view = view;
        this.model = model;
        // The presenter is handed to the loader during construction, so the loader holds it before
        // any load is requested.
        model.attach(this);
    }

    @Override
    public void setWindow(long start, int end, int mode, boolean forced) {
        if(forced){
            view.attach();
        }
        model.load(start, end, mode, this);
    }

    @Override
    public void update(Applicant item) {
        view.showItem(item);
    }

    @Override
    public void remove(Applicant item) {
        // remove shows progress and then calls model.add with the item. onItems and onFailure are
        // where that progress gets hidden.
        view.showProgress();
        model.add(item);
    }

    @Override
    public void setMode(int mode){
        model.select(mode);
    }

    @Override
    public void refresh() {
        model.onStart();
    }

    @Override
    public void onEmpty() {

    }

    @Override
    public void onItems(int choice, int num, int error, ArrayList<Applicant> notices) {
        view.hideProgress();
        // An empty page with choice 1 hides loading instead of showing an empty list. For example,
        // choice 1 with no notices calls hideLoading, while choice 2 with no notices still calls
        // showItems.
        if(choice == 1 && notices.isEmpty()){
            view.hideLoading();
        } else {
            view.showItems(num, error, notices);
        }
    }

    @Override
    public void close() {
        view.showEmpty();
    }

    @Override
    public void onFailure(int type, String message) {
        view.hideProgress();
        view.showToast(message);
        // Type 504 detaches the view; every other type calls showLoading after the toast.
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
