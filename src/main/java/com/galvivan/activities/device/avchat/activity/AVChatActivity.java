/*
 * Shows a video call to the device account given in the extras, with a hang-up button that asks
 * the presenter to close the call on the server. The screen finishes only when the presenter
 * reports a successful close through onCloseSuccess. The static isActivie flag is true from
 * onCreate until onDestroy.
 */
package com.galvivan.activities.device.avchat.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galvivan.application.AppApplication;
import com.galvivan.contract.VideoCallContract;
import com.galvivan.models.device.HwAvChatModel;
import com.galvivan.presenters.device.HwAvChatPresenter;
import com.melrorio.galvivan.R;

/**
 * The video call to a device: shows the device called and hangs up on the button, closing the call
 * on the server. While it is open, pushes that would start another call are ignored (isActivie).
 */
public class AVChatActivity extends Activity implements VideoCallContract.View2 {

    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_CALL_TYPE = "callType";
    private static final String KEY_SOURCE = "source";

    /**
     * Static, so it is shared by all instances in the process. A second instance destroyed while
     * another is open would set it to false.
     */
    public static boolean isActivie = false;

    private HwAvChatPresenter presenter;
    private String account;

    /**
     * Puts the account, call type and source into the intent as extras and starts the screen with
     * the given context.
     */
    public static void start(Context context, String account, int callType, int source) {
        Intent intent = new Intent(context, AVChatActivity.class);
        intent.putExtra(KEY_ACCOUNT, account);
        intent.putExtra(KEY_CALL_TYPE, callType);
        intent.putExtra(KEY_SOURCE, source);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avchat);
        account = getIntent().getStringExtra(KEY_ACCOUNT);
        presenter = new HwAvChatPresenter(this, this, new HwAvChatModel(this));
        ((TextView) findViewById(R.id.tv_avchat_account)).setText(account);
        findViewById(R.id.btn_avchat_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call is closed with the current user's id. Failures do not close the screen,
                // because only onCloseSuccess calls finish.
                presenter.closeVideoCall(account, AppApplication.currentUser.getUserId());
            }
        });
        isActivie = true;
    }

    @Override
    protected void onDestroy() {
        // The flag is reset before the superclass teardown runs.
        isActivie = false;
        super.onDestroy();
    }

    @Override
    public void onCloseSuccess() {
        finish();
    }

    @Override
    public void onOpenSuccess() {
    }

    @Override
    public void onGetTokenSuccess(String token) {
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
