/*
 * Builds a map from each phone number in the device contacts, with spaces and dashes stripped, to
 * a PhoneContacts entry holding that number and its display name; ContactLoader does the same with
 * ContactInfo.
 */
package com.galvivan.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.galvivan.bean.PhoneContacts;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's address book: each number, without spaces and dashes, to its contact.
 */
public class GetPhoneContacts {

    private final Context context;

    public GetPhoneContacts(Context context) {
        this.context = context;
    }

    public Map<String, PhoneContacts> getPhoneContacts() {
        Map<String, PhoneContacts> contacts = new HashMap<String, PhoneContacts>();
        // Queries phone rows rather than contacts, so a person with a home and a mobile number
        // appears under both keys.
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER},
                null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String number = cursor.getString(1);
                // Rows without a number are skipped; "138-0000 0000" is stored as "13800000000",
                // and a repeated number keeps the last row read.
                if (number != null) {
                    number = number.replace(" ", "").replace("-", "");
                    PhoneContacts contact = new PhoneContacts();
                    contact.setPhoneName(cursor.getString(0));
                    contact.setPhoneNumber(number);
                    contacts.put(number, contact);
                }
            }
            // A null cursor yields an empty map.
            cursor.close();
        }
        return contacts;
    }
}
