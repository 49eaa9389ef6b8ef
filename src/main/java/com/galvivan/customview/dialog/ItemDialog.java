/*
 * A title-less Dialog built wholly in code: the constructor puts the caller's strings into a
 * ListView through an ArrayAdapter with the platform's single-text row layout, and makes that list
 * the content view.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galvivan.customview.dialog.listener.ItemDialogListener;

/**
 * List of choices; a tapped row's position goes to the ItemDialogListener.
 */
public class ItemDialog extends Dialog {

    public ItemDialog(Context context, String[] items, final ItemDialogListener listener) {
        super(context);
        // Must come before setContentView below, because the platform rejects a window feature
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps never dismiss the dialog, and with a null listener they do nothing.
                if (listener != null) {
                    listener.onDialogItemClick(position);
                }
            }
        });
        setContentView(listView);
    }
}
