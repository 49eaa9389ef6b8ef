/*
 * Passes a device nickname change straight to SetNicknameModel. It hands the model the
 * SetNicknameResultInterface given with each call, whose methods carry loading, the resulting
 * nickname or a failure code.
 */
package com.galvivan.presenters.device;

import android.content.Context;

import com.galvivan.models.device.SetNicknameModel;

public class SetNicknamePresenter {

    private SetNicknameModel model;
    private Context context;

    public SetNicknamePresenter(Context context) {
        this.context = context;
        model = new SetNicknameModel(context);
    }

    public void setHwNickname(String serialNum, String oldNickname, String newNickname, long optUserId, SetNicknameResultInterface resultInterface) {
        model.setHwNickname(serialNum, oldNickname, newNickname, optUserId, resultInterface);
    }

}
