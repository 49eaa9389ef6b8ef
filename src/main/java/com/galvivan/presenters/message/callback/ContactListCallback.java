/*
 * Defines the callback through which a list of contact items is handed over for display.
 */
package com.galvivan.presenters.message.callback;

import com.galvivan.entity.ContactItem;

import java.util.List;

public interface ContactListCallback {

    void showContacts(List<ContactItem> list);
}
