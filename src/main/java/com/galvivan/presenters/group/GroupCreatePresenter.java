/*
 * Manages favorite folders. QueryLoader fetches the FavoriteEntity list and reports back to this
 * presenter, while four separate models add, delete and rename a folder and add AudioItems to one.
 * Add, delete and rename each end a success by calling model.query again for the same followed id,
 * so the list reloads and the query result hides the progress. Adding voices does not reload; it
 * hides progress and shows a toast itself. A failure from any of the four models hides progress
 * and shows that model's message.
 */
package com.galvivan.presenters.group;

import com.galvivan.entity.AudioItem;
import com.galvivan.entity.FavoriteEntity;
import com.galvivan.models.AddFavoriteVoicesModel;
import com.galvivan.models.AddFavoritesModel;
import com.galvivan.models.DeleteFavoritesModel;
import com.galvivan.models.EditFavoritesNameModel;
import com.galvivan.presenters.activity.QueryCallbacks;

import java.util.ArrayList;

public class GroupCreatePresenter implements QueryCallbacks.QueryResultCallback, QueryCallbacks.QueryUpdater{
    private QueryCallbacks.QueryView view;
    private QueryCallbacks.QueryLoader model;
    private DeleteFavoritesModel groupModel;
    private AddFavoritesModel noticeModel;
    private EditFavoritesNameModel inviteModel;
    private AddFavoriteVoicesModel joinModel;

    public GroupCreatePresenter(QueryCallbacks.QueryView view, QueryCallbacks.QueryLoader model, DeleteFavoritesModel groupModel,
                                AddFavoritesModel noticeModel, EditFavoritesNameModel inviteModel,
                                AddFavoriteVoicesModel joinModel) {
        this.view = view;
        this.model = model;
        this.groupModel = groupModel;
        this.noticeModel = noticeModel;
        this.inviteModel = inviteModel;
        this.joinModel = joinModel;
    }

    @Override
    public void setFlag(final long isPr, final boolean isAtt) {
        if(isAtt){
            view.attach();
        }
        // isAtt attaches the view before the query. The query result comes back to this
        // presenter's onSuccess, onEmpty or onFailure.
        model.query(isPr, this);
    }

    @Override
    public void reset() {
        view.resetView();
    }

    @Override
    public void setLabel(final long followed, String favoriteName){
        // No progress is shown before the add, unlike delete and rename. On success a fixed toast
        // is shown before the reload.
        noticeModel.addFavorite(followed, favoriteName, new AddFavoritesModel.AddFavoritesCallback() {
            @Override
            public void onSuccess() {
                view.showToast("创建成功");
                // GroupCreatePresenter.this is needed because a plain this here would be the
                // anonymous callback, not the presenter the loader reports to.
                model.query(followed, GroupCreatePresenter.this);
            }

            @Override
            public void onFailure(String errMsg) {
                view.hideProgress();
                view.showToast(errMsg);
            }
        });

    }

    @Override
    public void setRange(final long followed, long followerId) {
        view.showProgress();
        // Deletes folder followerId under followed. Success relies on the reloaded query to hide
        // progress.
        groupModel.deleteFavorite(followed, followerId, new DeleteFavoritesModel.DeleteFavoritesCallback() {
            @Override
            public void onSuccess() {
                model.query(followed, GroupCreatePresenter.this);
            }

            @Override
            public void onFailure(String errMsg) {
                view.hideProgress();
                view.showToast(errMsg);
            }
        });

    }

    @Override
    public void setRangeWithNote(final long followed, long favoriteId, String newName){
        view.showProgress();
        // Renames favoriteId to newName, then reloads the same way as a delete.
        inviteModel.editName(followed, favoriteId, newName, new EditFavoritesNameModel.EditFavoritesNameCallback() {
            @Override
            public void onSuccess() {
                model.query(followed, GroupCreatePresenter.this);
            }

            @Override
            public void onFailure(String errMsg) {
                view.hideProgress();
                view.showToast(errMsg);
            }
        });
    }

    @Override
    public void setRangeItems(long followed, long followerId, ArrayList<AudioItem> items){
        view.showProgress();
        // Adding voices keeps the current list. Success only hides progress and shows a fixed
        // toast, with no query.
        joinModel.addVoices(followed, followerId, items, new AddFavoriteVoicesModel.AddFavoriteVoicesCallback() {
            @Override
            public void onSuccess() {
                view.hideProgress();
                view.showToast("添加成功");
            }

            @Override
            public void onFailure(String errMsg) {
                view.hideProgress();
                view.showToast(errMsg);
            }
        });
    }

    @Override
    public void setCount(int total) {
        view.showCount(total);
    }

    @Override
    public void refresh(){
        model.onStart();
    }

    @Override
    public void onEmpty() {
        view.hideProgress();
    }

    @Override
    public void onSuccess(ArrayList<FavoriteEntity> favoriteEntities) {
        view.hideProgress();
        // An empty result shows the empty state; otherwise the whole list is handed to showList.
        if(favoriteEntities.isEmpty()){
            view.showEmpty();
        } else {
            view.showList(favoriteEntities);
        }
    }

    @Override
    public void onFailure(int type, String message) {
        view.hideProgress();
        view.showToast(message);
        // Type 0 stops after the toast, 504 detaches the view, and any other type calls
        // showLoading. For example, type 0 leaves the view as it is, while type 500 shows loading.
        switch (type){
            case 0:
                break;
            case 504:
                view.detach();
                break;
            default:
                view.showLoading();
                break;
        }
    }
}
