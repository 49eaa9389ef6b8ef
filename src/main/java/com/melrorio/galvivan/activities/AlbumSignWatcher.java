/*
 * Text watcher on the album sign field that writes the field's current length into
 * albumSignCountView after each edit.
 */
package com.melrorio.galvivan.activities;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows how many characters the album sign holds.
 */
class AlbumSignWatcher implements TextWatcher {
    private AlbumAddAndEditActivity activity;

    AlbumSignWatcher(AlbumAddAndEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Editable.length counts UTF-16 units, so a character outside the basic plane adds 2 to
        // the shown number.
        activity.albumSignCountView.setText(s.length() + "");
    }
}
