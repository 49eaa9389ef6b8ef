/*
 * Shows a bottom sheet for choosing between two payment rows, stretched to the full display width.
 * Tapping a row marks its radio image checked and the other unchecked. The choice lives only in
 * those images; no field records which row is selected. Taps on the confirm text reach onClick but
 * fall into the default case and change nothing.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;

/**
 * <p>
 * Title:支付方式选择对话框
 * </p>
 */
public class AlbumPaymentDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private RelativeLayout rl_wechat_payment;
    private RelativeLayout rl_alipay_payment;
    private ImageView iv_iswechat;
    private ImageView iv_isalipay;
    private TextView tv_ensure_pay;

    public AlbumPaymentDialog(Context context) {
        this(context, R.style.dialog_public_style);
        this.context = context;
        setCustomView();
    }

    public AlbumPaymentDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setCustomView();
    }

    protected AlbumPaymentDialog(Context context, boolean cancelable,
                                 OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        setCustomView();
    }

    public void setCustomView() {
        final View view = getLayoutInflater()
                .inflate(R.layout.dialog_payment_way, null);
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager windowManager = window.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Writing the display width back into the window attributes makes the dialog span the
        // screen, and bottom gravity pins it to the lower edge.
        lp.width = display.getWidth();
        window.setAttributes(lp);

        rl_wechat_payment = view.findViewById(R.id.rl_wechat_payment);
        rl_alipay_payment = view.findViewById(R.id.rl_alipay_payment);
        iv_iswechat = view.findViewById(R.id.iv_iswechat);
        iv_isalipay = view.findViewById(R.id.iv_isalipay);
        tv_ensure_pay = view.findViewById(R.id.tv_ensure_pay);

        // The dialog itself handles all three clicks, told apart by view id in onClick.
        rl_wechat_payment.setOnClickListener(this);
        rl_alipay_payment.setOnClickListener(this);
        tv_ensure_pay.setOnClickListener(this);

        super.setContentView(view);
    }

    @Override
    public void onClick(View v) {
        // Each row tap sets both images, so after any row tap exactly one radio shows checked,
        // whatever the state before.
        switch (v.getId()) {
            case R.id.rl_wechat_payment:
                iv_iswechat.setImageResource(R.drawable.radio_checked);
                iv_isalipay.setImageResource(R.drawable.radio_unchecked);
                break;
            case R.id.rl_alipay_payment:
                iv_iswechat.setImageResource(R.drawable.radio_unchecked);
                iv_isalipay.setImageResource(R.drawable.radio_checked);
                break;
            default:
                break;
        }
    }

}
