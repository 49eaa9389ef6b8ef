/*
 * Submits the user's profile through the model in the third registration step and passes the
 * model's loading, success and failure callbacks unchanged to the caller's interface. destroy
 * forwards to the model.
 */
package com.galvivan.presenters.register;

import android.content.Context;

import com.galvivan.bean.Consumer;
import com.galvivan.models.register.RegisterThirdModel;

public class RegisterThirdPresenter {
    private RegisterThirdModel model;

    public RegisterThirdPresenter(Context context) {
        model = new RegisterThirdModel(context);
    }

    public void submitUserInfo(Consumer consumer,String filePath,boolean isLeave, final RegisterNetInterface netInterface) {
        // An empty nickname is rejected only when isLeave is false; when isLeave is true, the data
        // goes to the model whatever the nickname is.
        if (consumer.getNickname().isEmpty()&&!isLeave){
            netInterface.failed("亲,请填写昵称！");
        }else{
            model.submitUserInfo(consumer, filePath, isLeave, new RegisterNetInterface() {
                @Override
                public void success() {
                    netInterface.success();
                }

                @Override
                public void failed(String result) {
                    netInterface.failed(result);
                }

                @Override
                public void loading() {
                    netInterface.loading();
                }
            });
        }
    }

    public void destroy() {
        model.destroy();
    }
}
