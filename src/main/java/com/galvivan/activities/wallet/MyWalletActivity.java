/*
 * Shows the coin balance and starts top-ups. The two pay buttons pass pay type 0 or 1 to topUp.
 * topUp checks the typed amount and sends the user id, amount and type through presenter. The
 * screen only confirms that an order was submitted. The balance on screen is read from
 * AppConfig.accountMoney once in onCreate and again only when a RechargeSuccess event arrives on
 * EventBus. Registration in onCreate is paired with unregistering in onDestroy.
 */
package com.galvivan.activities.wallet;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.contract.TopicContract;
import com.galvivan.entity.PayOrder;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.topicdetail.ResultForwarder;
import com.galvivan.util.AppConfig;
import com.galvivan.util.ModelFactory;

/**
 * 我的钱包：说币余额和充值。
 * 余额只在服务端推送充值成功后增加（IoHandler累加到AppConfig.accountMoney）。
 */
public class MyWalletActivity extends Activity implements OnClickListener, TopicContract.View2 {

    /**
     * 0：微信，1：支付宝
     */
    private static final int PAY_WECHAT = 0;
    private static final int PAY_ALIPAY = 1;

    private TextView balanceView;
    private EditText amountEdit;
    private TopicContract.Model presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mywallet_main);
        // Registering lets EventBus deliver RefreshEvent to onEventMainThread on the main thread;
        // it must be undone in onDestroy.
        EventBus.getDefault().register(this);

        Button backButton = findViewById(R.id.btn_back);
        balanceView = findViewById(R.id.tv_wallet_balance);
        amountEdit = findViewById(R.id.et_wallet_amount);
        TextView wechatView = findViewById(R.id.tv_wallet_wechat);
        TextView alipayView = findViewById(R.id.tv_wallet_alipay);
        backButton.setOnClickListener(this);
        wechatView.setOnClickListener(this);
        alipayView.setOnClickListener(this);

        presenter = new ResultForwarder(this, ModelFactory.createNoticeModel(this));
        showBalance();
    }

    private void showBalance() {
        balanceView.setText(AppConfig.formatCoin(AppConfig.accountMoney) + "说币");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_wallet_wechat:
                topUp(PAY_WECHAT);
                break;
            case R.id.tv_wallet_alipay:
                topUp(PAY_ALIPAY);
                break;
            default:
                break;
        }
    }

    private void topUp(int payType) {
        String amountText = amountEdit.getText().toString().trim();
        // Text that is not a whole number, or is out of range for long, parses to 0 and is
        // rejected. For example "abc", "1.5" and "-5" all show the toast, while "12" passes.
        if (TextUtils.isEmpty(amountText) || parseAmount(amountText) <= 0) {
            ToastUtil.show(this, "请输入充值金额");
            return;
        }
        // The text is parsed a second time; the value is the same one that passed the check above.
        presenter.requestTopic(AppApplication.loginUser.getUserId(), parseAmount(amountText), payType);
    }

    private static long parseAmount(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            // Any parse failure maps to 0, which topUp treats as no amount.
            return 0;
        }
    }

    /**
     * 服务端生成了充值订单；到账以充值成功推送为准
     */
    @Override
    public void showTopicItem(PayOrder payOrder) {
        ToastUtil.show(this, "充值订单已提交");
    }

    @Override
    public void showTopicMessage(String msg) {
        ToastUtil.show(this, msg);
    }

    public void onEventMainThread(RefreshEvent event) {
        // Events for any other target are ignored. showBalance reads AppConfig.accountMoney again,
        // so the new total shows only if it was updated before this event.
        if ("RechargeSuccess".equals(event.getTarget())) {
            ToastUtil.show(this, "充值成功");
            showBalance();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
