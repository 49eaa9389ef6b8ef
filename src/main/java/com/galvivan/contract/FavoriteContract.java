/*
 * Declares the favorite contract without a Model: the Presenter's load methods take only long ids,
 * and View2 shows a List of Album.
 */
package com.galvivan.contract;

import com.galvivan.entity.Album;

import java.util.List;

public interface FavoriteContract {

    interface Callback {

        /**
         * Accepts an AnswerContract.Callback, tying this contract to the answer contract's
         * callback type.
         */
        void onAddedWith(long id, AnswerContract.Callback boards);
        void onAdded(long id, long prop);
    }

    interface Presenter {
        void loadFavorite(long id);
        void loadFavoritePage(long id, long group);
    }


    interface View2{
        void showFavorites(List<Album> localWeiboObjList);
    }

}
