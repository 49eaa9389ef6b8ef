/*
 * Pairs one address-book name with its phone number as two plain strings, without formatting or
 * checks.
 */
package com.galvivan.bean;

/**
 * A contact of the phone's address book.
 */
public class PhoneContacts {

    private String phoneName;
    private String phoneNumber;

    public String getPhoneName() {
        return phoneName;
    }

    public void setPhoneName(String phoneName) {
        this.phoneName = phoneName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
