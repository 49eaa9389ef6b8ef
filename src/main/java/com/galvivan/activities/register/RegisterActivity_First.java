/*
 * Runs the first registration step, in which the user enters a phone number, requests a
 * verification code and then submits that code. The activity is its own RegisterNetInterface
 * callback for the code request, while submitting the code uses a separate anonymous callback.
 * After a successful request, the phone field and the send button are locked and a 90-second
 * CountDownTimer shows the remaining seconds on the send button. When the timer finishes, the
 * phone field and resending are re-enabled. Once a code has been requested, leaving the page asks
 * for confirmation first.
 */
package com.galvivan.activities.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melrorio.galvivan.R;
import com.galvivan.customview.dialog.ActionWaitDialog;
import com.galvivan.customview.dialog.CustomDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.register.RegisterFirstPresenter;
import com.galvivan.presenters.register.RegisterNetInterface;

/**
 * 注册1
 */
public class RegisterActivity_First extends Activity implements RegisterNetInterface {
    /**
     * Created in initView and released in onDestroy.
     */
    private RegisterFirstPresenter presenter;
    private EditText etCellphone, edProvingCode;
    private Button btnFinish, btnSendProvingCode;
    private ActionWaitDialog dialog;
    /**
     * Captured when the send-code button is clicked, not when the code is submitted, so step two
     * receives the number the code was sent to; it stays null if no code was ever requested.
     */
    private String cellPhone;
    /**
     * 90,000 ms with a 1,000 ms tick, matching the 90 seconds held in wait_time.
     */
    private final int maxTime = 1000 * 90;
    /**
     * Lowered by one on each tick and reset to 90 in success(); the finish button is enabled while
     * typing only while this is above 1.
     */
    private int wait_time = 90;
    /**
     * Set true after the first successful code request and never cleared here; it decides whether
     * leaving shows the confirmation dialog.
     */
    private boolean isSendProvingCode = false;
    private CountDownTimer downTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registerfirst_main);
        // initView must run first because initListener uses the views and the button fields it
        // assigns.
        initView();
        initListener();
    }

    private void initView() {
        dialog = new ActionWaitDialog(this);
        etCellphone = findViewById(R.id.et_registerFirst_cellphone);
        edProvingCode = findViewById(R.id.et_registerFirst_provingCode);
        btnFinish = findViewById(R.id.btn_registerFirst_finish);
        btnSendProvingCode = findViewById(R.id.btn_registerFirst_sendProvingCode);

        presenter = new RegisterFirstPresenter(this);
    }

    private void initListener() {
        edProvingCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String input_cell = etCellphone.getText().toString();
                // Only enables the finish button, never disables it, so clearing the code field
                // leaves the button enabled.
                if (input_cell.length() > 0 && wait_time > 1) {
                    btnFinish.setEnabled(true);
                    btnFinish.setTextColor(getResources().getColor(R.color.white));
                }
            }
        });

        downTimer = new CountDownTimer(maxTime, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                wait_time--;
                // Integer division of the remaining milliseconds, e.g. 89,600 ms shows "89 秒".
                btnSendProvingCode.setText(millisUntilFinished / 1000 + " 秒");
            }

            @Override
            public void onFinish() {
                etCellphone.setEnabled(true);
                // The finish button stays disabled until a later edit re-enables it, which needs
                // wait_time above 1 again, as happens after the next successful request resets it
                // to 90.
                btnFinish.setEnabled(false);
                btnFinish.setTextColor(getResources().getColor(R.color.hoary));
                btnSendProvingCode.setEnabled(true);
                btnSendProvingCode.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
                btnSendProvingCode.setText("重新发送验证码");
                btnSendProvingCode.setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
            }
        };
    }

    public void onClick_Event(View v) {
        switch (v.getId()) {
            case R.id.btn_registerFirst_sendProvingCode:
                cellPhone = etCellphone.getText().toString().trim();
                // Passing this makes success(), failed() and loading() below handle the code
                // request.
                presenter.getVerificationCode(cellPhone, this);
                break;
            case R.id.btn_registerFirst_finish:
                String code = edProvingCode.getText().toString().trim();
                presenter.submitVerificationCode(code, new RegisterNetInterface() {
                    @Override
                    public void success() {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Intent intent = new Intent();
                        intent.setClass(RegisterActivity_First.this, RegisterActivity_Two.class);
                        intent.putExtra("cellPhone", cellPhone);
                        startActivity(intent);
                        // Finishing removes this step from the back stack, so returning from step
                        // two skips it.
                        finish();
                    }

                    @Override
                    public void failed(String result) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        // A null or empty message shows no toast, unlike failed() for the code
                        // request, which always toasts.
                        if (result != null && result.length() > 0) {
                            ToastUtil.show(RegisterActivity_First.this, result);
                        }
                    }

                    @Override
                    public void loading() {
                        if (dialog != null) {
                            dialog.setDiaLogMessage("请稍后");
                            dialog.show();
                        }
                    }
                });
                break;
            case R.id.btn_registerFirst_back:
                // Same rule as the back key in onKeyDown.
                if (isSendProvingCode) {
                    exitThisPage();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    private void exitThisPage() {
        final CustomDialog customdialog = new CustomDialog(this);
        customdialog.setTitle("提示");
        customdialog.setMessage("验证码短信可能略有延迟，确定取消？");
        // Only the neutral button closes the page; dismissing the dialog in any other way keeps
        // the user here.
        customdialog.setButtonNeutralOnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                customdialog.dismiss();
                RegisterActivity_First.this.finish();
            }
        });
        customdialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A repeat count of 0 reacts only to the first event of a held back key; returning true
        // consumes it.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if (isSendProvingCode) {
                exitThisPage();
            } else {
                finish();
            }
            return true;
        }
        return false;
    }

    @Override
    public void success() {
        if (dialog != null) {
            dialog.dismiss();
        }
        etCellphone.setEnabled(false);
        btnSendProvingCode.setEnabled(false);
        ToastUtil.show(this, "申请成功了，请留意短信哦");
        btnSendProvingCode.setTextColor(getResources().getColor(R.color.text_mblack_444444));
        // Reset before starting the timer so the tick count runs down from 90 for every new
        // request.
        wait_time = 90;
        downTimer.start();
        isSendProvingCode = true;

        // If a code is already typed, finishing becomes possible at once without another edit.
        if (!TextUtils.isEmpty(edProvingCode.getText())) {
            btnFinish.setEnabled(true);
        }
    }

    @Override
    public void failed(String result) {
        if (dialog != null) {
            dialog.dismiss();
        }
        ToastUtil.show(this, result);
    }

    @Override
    public void loading() {
        if (dialog != null) {
            dialog.setDiaLogMessage("正在申请验证短信");
            dialog.show();
        }
    }

    @Override
    protected void onDestroy() {
        presenter.destroy();
        // Cancelling stops onTick and onFinish from updating views after the activity is
        // destroyed.
        downTimer.cancel();
        super.onDestroy();
    }
}
