/*
 * Logs in over the socket connection and then either tells the view at once or first saves part of
 * the user's profile. login keeps the user, token, verified flag and view in fields, then sends
 * the credentials held in AppApplication.userInfo through SocketManager, with this object as the
 * callback. success reads those fields, so login must run before any reply arrives. A login reply
 * with state 129 or 130 copies counts and the account balance into global state. When verified is
 * false, submitProfile saves the profile and its callback sets the login flag and persists the
 * account.
 */
package com.galvivan.models.account;

import Jjd.messagePush.vo.account.resp.LoginResp;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvivan.bean.UserInfo2;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AccountDao;
import com.galvivan.models.ProfileEditModel;
import com.galvivan.presenters.activity.FlagCallback;
import com.galvivan.presenters.account.LoadingView;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;

import java.io.IOException;

/**
 * 登录页面进行数据验证的Model层
 * 1.获取手机和密码，请求服务器
 * 2.根据收到的信息进行判断，处理
 * 3.调用Com Dao 层保存数据
 * 4.提供内部方法回调视图，类似View层
 */

public class LoginModel implements OnMinaCallBackInterface {

    private Context context;
    private boolean verified;
    /**
     * Set only by login and used by every callback, so login must be called before any reply is
     * handled.
     */
    private LoadingView view;
    private UserInfo2 user;
    private String token;
    private ProfileEditModel submitModel;//提交公用方法


    public LoginModel(Context context) {
        this.context = context;
        submitModel = new ProfileEditModel(context);
    }

    /**
     * 通过账号、密码登录
     *
     * @param userInfo
     * @param token
     * @param verified 为false时登录后提交用户部分资料
     */
    public void login(UserInfo2 userInfo, String token, boolean verified, LoadingView view) {
        this.user = userInfo;
        this.token = token;
        this.verified = verified;
        this.view = view;
        view.hideLoading();
        // The credentials come from AppApplication.userInfo, not from the userInfo argument, so
        // the global user must be filled before login. The argument supplies only the profile
        // fields used later.
        SocketManager.getInstance(context).loginSocket(4,
                AppApplication.userInfo.getAccount(),
                AppApplication.userInfo.getPassword(),
                AppApplication.userInfo.getSignature(), AppApplication.userInfo.getToken(), true, null,
                this);

    }

    /**
     * 提交用户部分 资料
     */
    private void submitProfile(UserInfo2 userInfo, String url) {
        // Combines the global user's id with the nickname, sex and signature of the user that
        // login stored.
        submitModel.saveProfile(AppApplication.userInfo.getUserId(),
                userInfo.getNickname(),
                userInfo.getSex(),
                userInfo.getSignature(),
                url,
                new FlagCallback() {//保存成功之后
                    // setLoading is the success path here and ignores its flag. It notifies the
                    // view, sets AppConfig.isLogin and then persists the state, in that order.
                    @Override
                    public void setLoading(boolean isLoading) {
                        view.showLoading();
                        AppConfig.isLogin = true;
                        saveLoginState();

                    }

                    @Override
                    public void finish2() {
                        view.showToast("提交失败");
                    }
                });
    }

    /**
     * 将用户登录状态持久化保存
     */
    public void saveLoginState() {
        // commit writes isAutoLogin=1 to the private "galvivan" preferences synchronously, before
        // the global user is stored through AccountDao.
        SharedPreferences prefs = context.getSharedPreferences("galvivan", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("isAutoLogin", 1);
        editor.commit();
        //将账号添加到数据库
        AccountDao.getInstance(context).save(AppApplication.userInfo);
    }

    public void onFinish() {

    }

    @Override
    public void loading() {

    }

    @Override
    public void success(MsgCmdVo msgCmdVo) {
        // Replies without a body are ignored, and so is any message type other than the login case
        // below.
        if (msgCmdVo.getMsg() != null) {
            switch (msgCmdVo.getMsgType()) {
                //  登录节点
                case -1610506239:
                    // 登录
                    try {
                        LoginResp loginResp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(),
                                LoginResp.class);
                        // Only states 129 and 130 count as success. Any other state, a parse
                        // IOException or failed() all show the same failure toast.
                        if (loginResp.state == 129 || loginResp.state == 130) {
                            AppApplication.userInfo.setVoiceCount(loginResp.result.voiceCount);
                            AppApplication.userInfo.setFollowCount(loginResp.result.followCount);
                            AppApplication.userInfo.setFollowerCount(loginResp.result.followerCount);
                            AppConfig.accountMoney = loginResp.result.accountMoney;
                            // When verified is true the view is notified right away and no profile
                            // data is sent.
                            if (!verified) {//需要提交用户部分信息
                                submitProfile(user, this.token);
                            } else {
                                view.showLoading();
                            }
                        } else {
                            view.showToast("提交失败");
                        }

                    } catch (IOException e) {
                        view.showToast("提交失败");
                        e.printStackTrace();

                    }
                    break;
            }
        }
    }

    @Override
    public void failed(int failstatus) {
        view.showToast("提交失败");
    }
}
