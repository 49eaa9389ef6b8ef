/*
 * Validates the second registration form and, when every check passes, hands the data to the
 * model. It passes itself to the model as the model's RegisterNetInterface, so the model's
 * callbacks are relayed to the RegisterSecondInterface stored by the latest register call. Model
 * failures arrive with type 0, and local checks use type 1 for nickname, 2 for password and 3 for
 * a confirmation that does not match.
 */
package com.galvivan.presenters.register;

import android.content.Context;
import android.text.TextUtils;

import com.galvivan.models.register.RegisterSecondModel;

public class RegisterSecondPresenter implements RegisterNetInterface{
    private RegisterSecondModel model;

    private RegisterSecondInterface secondInterface;

    public RegisterSecondPresenter(Context context) {
        model = new RegisterSecondModel(context);
    }

    public void register(String callPhone, String nickName, final String pwd, String rePwd, RegisterSecondInterface secondInterface) {
        this.secondInterface = secondInterface;
        // Checks run in order and stop at the first failure; for example, nickname "a" with
        // password "123" fails with type 1 only. loading is not called for these local failures.
        if (TextUtils.isEmpty(nickName)){
            secondInterface.failed("昵称不能为空哦",1);
        }else if (nickName.length()<2){
            secondInterface.failed("昵称不能少于两个字哦",1);
        }else if (TextUtils.isEmpty(pwd)){
            secondInterface.failed("密码不能为空哦",2);
        }else if (pwd.length()<6){
            secondInterface.failed("密码不能少于六个字哦",2);
        }else if (!pwd.equals(rePwd)){
            secondInterface.failed("密码两次输入不一致哦",3);
        }else{
            model.register(callPhone,nickName,pwd,this);
        }
    }

    @Override
    public void success() {
        secondInterface.success();
    }

    @Override
    public void failed(String result) {
        secondInterface.failed(result,0);
    }

    @Override
    public void loading() {
        secondInterface.loading();
    }
}
