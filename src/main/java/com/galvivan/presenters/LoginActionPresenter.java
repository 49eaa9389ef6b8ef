package com.galvivan.presenters;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.models.common.LoginInModel;
import com.galvivan.models.common.interfaces.LoginInInterface;
import com.galvivan.presenters.interfaces.LoginActivityInterface;
import com.galvivan.util.BasicUtil;

/**
 * Turns model login result codes into user-facing messages for the activity.
 */
public class LoginActionPresenter implements LoginInInterface {
    private LoginActivityInterface loginAcionImpl;
    private LoginInModel loginModel;
    private Context context;

    public LoginActionPresenter(LoginActivityInterface loginAcionImpl,Context context){
        super();
        this.loginAcionImpl=loginAcionImpl;
        this.context=context;
        loginModel=new LoginInModel(context,this);
    }


    /**
     * Without network the view gets code 5, which loginFail below also maps to the no-network
     * message. Exceptions from the model are printed, and no failure is reported for them.
     */
    public  void sendLoginFromNativeAccount(String userName,String pwd){
        boolean newWorkState = BasicUtil.getNetworkState();
        if (!newWorkState) {
            loginAcionImpl.loginFail(5,"网络连接失败");
        } else {
            try {
                loginModel.loginFromNativeAccount(userName,pwd);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * type 1, 2 and 3 choose Sina Weibo, QQ and WeChat; any other value starts nothing.
     */
    public  void sendLoginFromAuthorize(int type){
        boolean newWorkState = BasicUtil.getNetworkState();
        if (!newWorkState) {
            loginAcionImpl.loginFail(5,"网络连接失败");
        } else {
            switch (type){
                case 1:
                    loginModel.loginFromSinaWeibo();
                    break;
                case 2:
                    loginModel.loginFromQQ();
                    break;
                case 3:
                    loginModel.loginFromWechat();
                    break;
            }
        }
    }

    public String getLastNativeAccountLoginName(){
        String phone_number_login=loginModel.getLastNativeAccountLoginName();

        return phone_number_login;
    }

    @Override
    public void loginSucceed() {
        loginAcionImpl.loginSucceed();
    }

    /**
     * Codes 501, 503, 5 and 504 report nothing once destroy() has cleared the context. Every other
     * code is always forwarded, with unknown codes getting the generic retry message.
     */
    @Override
    public void loginFail(int code) {
        switch (code){
            case 1:
                loginAcionImpl.loginFail(code,"帐号未注册哦!");
                break;
            case 2:
                loginAcionImpl.loginFail(code,"密码输入不正确哦!");
                break;
            case 501:
                if(context!=null)loginAcionImpl.loginFail(code,context.getResources().getString(R.string.connectFail));
                break;
            case 3:
                loginAcionImpl.loginFail(code,"授权失败");
                break;
            case 4:
                loginAcionImpl.loginFail(code,"已经取消了授权");
                break;
            case 503:
                if(context!=null)loginAcionImpl.loginFail(code,"登录失败，请稍后重试！");
                break;
            case 6:
                loginAcionImpl.loginFail(code,"用户名在黑名单中");
                break;
            case 5:
            case 504:
                if(context!=null)loginAcionImpl.loginFail(code,context.getResources().getString(R.string.noNetwork));
                break;
            default:loginAcionImpl.loginFail(code,"登录失败，请稍后重试！");
                break;
        }
    }

    /**
     * After this, failures with context-dependent codes are dropped instead of reaching a
     * destroyed view.
     */
    public void destroy(){
        context=null;
        loginModel.release();
    }
}
