/*
 * Declares a model holding a Context field, with a constructor that takes a Context.
 */
package com.galvivan.models.device;

import android.content.Context;

public class CustomPlayListModel {

    private Context context;

    public CustomPlayListModel(Context context){
    }

}
