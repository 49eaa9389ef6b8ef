/*
 * Overlays payment states on this container's children: pay result, recharge result and payment
 * progress. It uses the same remove, hide and append scheme as the other state container, tracking
 * the overlay's position in childIndex. The configure methods fill in icon, text and button on the
 * lazily inflated result views, before or after they are shown. showContent removes the overlay
 * and reveals the children. Unlike the other container, construction shows no initial state.
 */
package com.galvivan.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.util.AppConfig;

/**
 * 支付状态视图
 */

public class PaymentFrameLayout extends FrameLayout {
    /**
     * The result views are inflated on first configure or show call and then reused.
     */
    private View payResultView;//支付结果的布局
    private View paymentProgressView;
    private View rechargeResultView;//充值结果的布局
    /**
     * Built once in init from the constructor's context.
     */
    private LayoutInflater inflater;
    private Context context;

    /**
     * Holds the index of the overlay added by the last show call; toggleChildrenVisibility removes
     * the child at this position.
     */
    private int childIndex = -1;//当前状态视图在容器中的索引,-1表示没有状态视图

    public PaymentFrameLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }



    public PaymentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PaymentFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        inflater = LayoutInflater.from(context);
    }


    /**
     * 显示支付结果视图
     */
    public void showPayResult() {
        toggleChildrenVisibility(false);
        // Taken before addView, so it equals the index the overlay is appended at.
        childIndex = getChildCount();
        if(payResultView == null){
            payResultView = inflater.inflate(R.layout.attach_public_payresult, null);
        }
        // Added with FrameLayout's default match-parent params because it was inflated without a
        // root.
        addView(payResultView);
    }

    /**
     * 显示充值结果视图
     */
    public void showRechargeResult() {
        toggleChildrenVisibility(false);
        childIndex = getChildCount();
        if(rechargeResultView == null){
            rechargeResultView = inflater.inflate(R.layout.attach_public_rechargeresult, null);
        }
        addView(rechargeResultView);
    }

    /**
     * 显示支付进度视图
     */
    public void setPaymentProgressView(String tip) {
        // Unlike the other show methods, this one also takes the tip text to display.
        toggleChildrenVisibility(false);
        childIndex = getChildCount();
        if(paymentProgressView == null){
            paymentProgressView = inflater.inflate(R.layout.attach_public_pay,null);
            TextView textView = paymentProgressView.findViewById(R.id.tv_getDataError);
            textView.setText(tip);
        }
        addView(paymentProgressView);
    }


    /**
     * 显示正常内容视图
     */
    public void showContent() {
        // Removes the current overlay and makes all remaining children visible again.
        toggleChildrenVisibility(true);
    }


    /**
     * 设置支付结果视图
     */
    public void configurePayResult(int iconId,String tip,String btnTxt,OnClickListener listener) {
        // Inflating here lets callers configure the result before showPayResult adds it.
        if (payResultView == null) {
            payResultView = inflater.inflate(R.layout.attach_public_payresult, null);
        }

        //设置图标
        if(iconId > 0) {
            ImageView icon = payResultView.findViewById(R.id.iv_getDataError);
            icon.setImageResource(iconId);
        }

        //设置提示文字
        if(tip != null) {
            TextView textView = payResultView.findViewById(R.id.tv_getDataError);
            textView.setText(tip);
        }

        // Button text is set only when a listener is given. The listener itself is always bound,
        // so passing null removes the previous one.
        if(listener != null){
            TextView btn = payResultView.findViewById(R.id.btn_noDataRefresh);
            btn.setText(btnTxt);
        }
        payResultView.findViewById(R.id.btn_noDataRefresh).setOnClickListener(listener);
    }


    /**
     * 设置充值结果视图
     */
    public void configureRechargeResult(int iconId,String tip,String btnTxt,String rechargeNum,double allNum,OnClickListener listener) {
        if (rechargeResultView == null) {
            rechargeResultView = inflater.inflate(R.layout.attach_public_rechargeresult, null);
        }

        //设置图标
        if(iconId > 0) {
            ImageView icon = rechargeResultView.findViewById(R.id.iv_getDataError);
            icon.setImageResource(iconId);
        }

        //设置提示文字
        if(tip != null) {
            TextView textView = rechargeResultView.findViewById(R.id.tv_getDataError);
            textView.setText(tip);
        }

        // 设置充值数目
        if (rechargeNum != null){
            TextView textView = rechargeResultView.findViewById(R.id.recharge_sum);
            // rechargeNum must be a whole-number string, since Long.parseLong throws
            // NumberFormatException otherwise. The formatted amount gets the 说币 suffix.
            textView.setText(AppConfig.formatAmount(Long.parseLong(rechargeNum))+"说币");
        }

        // 余额
        TextView textView = rechargeResultView.findViewById(R.id.recharge_allsum);
        textView.setText(AppConfig.formatAmount(allNum)+"说币");

        if(listener != null){
            TextView btn = rechargeResultView.findViewById(R.id.btn_noDataRefresh);
            btn.setText(btnTxt);
        }
        rechargeResultView.findViewById(R.id.btn_noDataRefresh).setOnClickListener(listener);
    }


    /**
     * 移除当前状态视图,并显示或隐藏children视图
     *
     * @param show true为显示,false为隐藏
     */
    private synchronized void toggleChildrenVisibility(boolean show) {
        // Removing by index assumes the overlay is still at the position recorded when it was
        // added.
        if (childIndex != -1) {
            removeViewAt(childIndex);
            childIndex = -1;
        }
        // The loops run over the children left after the overlay is removed.
        if (show) {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(VISIBLE);
            }
        } else {
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * 在容器中视图移除时调用
     */
    @Override
    protected void onDetachedFromWindow() {
        // Clears the cached views so later show calls inflate fresh ones; the inflater is kept.
        this.context = null;
        this.payResultView = null;
        this.paymentProgressView = null;
        super.onDetachedFromWindow();
    }

}
