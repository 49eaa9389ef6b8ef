/*
 * Receives a list of contact items once a load has finished.
 */
package com.galvivan.models.Message.callback;

import com.galvivan.entity.ContactItem;

import java.util.List;

public interface ListCallback {

    void onLoaded(List<ContactItem> result);
}
