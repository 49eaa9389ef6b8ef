/*
 * Builds its content in code: a padded vertical LinearLayout with two TextViews, nickname above
 * signature, both empty until setUserInfo fills them.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvivan.entity.UserInfo;

/**
 * Card with a user's nickname and signature.
 */
public class UserInfoDialog extends Dialog {
    private TextView tvNickname;
    private TextView tvSignature;

    public UserInfoDialog(Context context) {
        super(context);
        // Has to precede setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp converted to pixels and truncated: density 2.0 gives 32 px, and density 1.33 gives
        // 21 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        tvNickname = new TextView(context);
        tvSignature = new TextView(context);
        layout.addView(tvNickname);
        layout.addView(tvSignature);
        setContentView(layout);
    }

    public void setUserInfo(UserInfo userInfo) {
        // userInfo must not be null; each call replaces both texts.
        tvNickname.setText(userInfo.getNickname());
        tvSignature.setText(userInfo.getSignature());
    }
}
