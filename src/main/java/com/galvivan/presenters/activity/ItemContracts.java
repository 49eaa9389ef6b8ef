/*
 * Groups the contracts for a single UserInfo screen. The view shows an item, an error code, an
 * empty state or a message. The loader answers through ItemActionCallback, and the updater offers
 * save, add, remove and update variants, most of them keyed by a long.
 */
package com.galvivan.presenters.activity;

import com.galvivan.entity.UserInfo;
import com.galvivan.contract.BaseCallback;
import com.galvivan.contract.Refreshable;

public interface ItemContracts {

    interface ItemView {

        void showItem(UserInfo item);

        void showError(int errorCode);

        void showEmpty();
       void showMessage(String msg);
    }

    interface ItemLoader extends BaseCallback {

        void load(UserInfo request, ItemActionCallback callback);
    }

    interface ItemUpdater extends Refreshable {

        void save(long key, UserInfo request);

        void add(long key, UserInfo request);

        void remove(UserInfo item);

        void updateWithReason(long key, UserInfo request, String reason);
        void update(long key, UserInfo item);
    }

    /**
     * Passed to ItemLoader.load, it has a success path carrying a UserInfo, a failure path with a
     * code and message, and a separate finish method.
     */
    interface ItemActionCallback {

        void onSuccess(UserInfo item);

        void onFailure(int errorCode, String msg);

        void finish();
    }
}
