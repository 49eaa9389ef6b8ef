/*
 * Groups the view, presenter, model and callback contracts for a list of collections. The model's
 * getCollectList reports through GetCollectListCallback, whose onSuccess list has the same type
 * that the view's showCollectListView takes. Creating and deleting each have two presenter calls:
 * createCollection and deleteCollection work without ids, the latter by list position as does
 * showConfirmCancelDialog, whereas doCreate and doDelete take the uid together with the name or
 * collect id.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.bean.Audio;
import com.galvivan.bean.Collect;
import com.galvivan.contracts.IBaseModel;
import com.galvivan.contracts.IBasePresenter;
import com.galvivan.contracts.IBaseView;

import java.util.ArrayList;

public interface CollectList {

    interface IView extends IBaseView {

        void showWaitDialog();

        void hideWaitDialog();

        void showCreateCollectDialog();

        void showCollectListView(ArrayList<Collect> list);

        void showConfirmCancelDialog(int position);

    }

    interface IPresenter extends IBasePresenter {

        void loadCollectList(long uid, boolean isFirstPage);

        void editCollectName(long userId, long collectId, String collectName);

        void createCollection();

        void doCreate(long uid, String collectName);

        void deleteCollection(int position);

        void doDelete(long uid, long collectId);

        /**
         * Adds several Audio items at once to the collection given by collectId.
         */
        void addVoiceToCollect(long collectId, long userId, ArrayList<Audio> audioList);

    }

    interface IModel extends IBaseModel {

        void getCollectList(long uid, GetCollectListCallback callback);

    }

    interface GetCollectListCallback {

        void onLoading();

        void onSuccess(ArrayList<Collect> list);

        void onFailure(int code, String message);

    }

}
