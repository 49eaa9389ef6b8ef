/*
 * Contracts for a suggested-user list: the presenter's loadSuggestUser(uid) pairs with the model's
 * getSuggestUserData, whose callback returns CircleMember items, the type the view's
 * showSuggestUserListView takes. Presenter and model both accept a FindFriendAdapter through
 * setAdapter.
 */
package com.galvivan.presenters.interfaces;

import com.galvivan.adapter.FindFriendAdapter;
import com.galvivan.bean.CircleMember;
import com.galvivan.contracts.IBaseModel;
import com.galvivan.contracts.IBasePresenter;
import com.galvivan.contracts.IBaseView;

import java.util.ArrayList;

public interface FindFriend {

    interface IView extends IBaseView {

        void showSuggestUserListView(ArrayList<CircleMember> list);

    }

    interface IPresenter extends IBasePresenter {

        void loadSuggestUser(long uid);

        void setAdapter(FindFriendAdapter adapter);

    }

    interface IModel extends IBaseModel {

        void getSuggestUserData(long uid, GetSuggestUserCallback callback);

        void setAdapter(FindFriendAdapter adapter);

    }

    interface GetSuggestUserCallback {

        void onLoading();

        void onSuccess(ArrayList<CircleMember> list);

        void onFailure(int code, String message);

    }

}
