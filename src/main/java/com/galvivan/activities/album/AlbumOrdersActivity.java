/*
 * Builds the order from intent extras: an album list and a total price. It lists each album with
 * its discounted or regular price, then asks the promo presenter for the user's codes.
 * showSubjectList keeps the codes this order can use. choosePromoCode stores the pick in the
 * static selectedPromoCode, and showPayPrice shows the total minus that code, never below 0. pay
 * sends the album ids, the chosen code's id and the pay type through the pay presenter. The paying
 * flag and the disabled button block a second submit until an error arrives. The EventBus
 * registration lives from onCreate to onDestroy so a pushed PaymentSuccess event can also close
 * the screen.
 */
package com.galvivan.activities.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.contract.ProfileContract;
import com.galvivan.contract.SubjectContract;
import com.galvivan.entity.Album;
import com.galvivan.entity.PayOrder;
import com.galvivan.entity.PromoCode;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.album.AlbumRecommendPresenter;
import com.galvivan.presenters.album.CollectionPresenter;
import com.galvivan.util.AppConfig;
import com.galvivan.util.ModelFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑订单：列出要购买的专辑和总价，可选一张优惠券，用说币支付。
 * 专辑是否已购只以服务端为准：支付请求成功或收到支付成功推送后以104返回，由调用页重新查询专辑。
 */
public class AlbumOrdersActivity extends Activity implements OnClickListener, ProfileContract.View2, SubjectContract.View2 {

    /**
     * 当前选中的优惠券，优惠券列表据此标出已选项
     */
    public static PromoCode selectedPromoCode;

    /**
     * Result code for a completed payment; the Intent sent with it carries no data.
     */
    private static final int RESULT_PAID = 104;
    /**
     * 2：说币支付
     */
    private static final int PAY_TYPE_VIRTUAL = 2;

    /**
     * Never null after onCreate, because a missing extra becomes an empty list.
     */
    private List<Album> albums;
    /**
     * Taken from the intent, default 0, and not recomputed from the listed album prices.
     */
    private double totalPrice;
    /**
     * Filled only by showSubjectList, so it stays empty until the server replies.
     */
    private List<PromoCode> usablePromoCodes = new ArrayList<PromoCode>();
    private TextView totalView, promoView, payView, balanceView;
    private Button payButton;
    private ProfileContract.Model payPresenter;
    private SubjectContract.Model promoPresenter;
    /**
     * Set by pay and cleared only by the error callback; a success closes the screen without
     * clearing it.
     */
    private boolean paying;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumorders_main);
        // Needed for onEventMainThread to receive events; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        // The field is static, so it is reset here to stop a code picked on an earlier order
        // screen from carrying over.
        selectedPromoCode = null;

        albums = (List<Album>) getIntent().getSerializableExtra("albumList");
        totalPrice = getIntent().getDoubleExtra("totalprice", 0);
        if (albums == null) {
            albums = new ArrayList<Album>();
        }

        Button backButton = findViewById(R.id.btn_back);
        LinearLayout albumLayout = findViewById(R.id.ll_order_albums);
        totalView = findViewById(R.id.tv_order_total);
        promoView = findViewById(R.id.tv_order_promo);
        payView = findViewById(R.id.tv_order_pay);
        balanceView = findViewById(R.id.tv_order_balance);
        payButton = findViewById(R.id.btn_order_pay);

        backButton.setOnClickListener(this);
        promoView.setOnClickListener(this);
        payButton.setOnClickListener(this);

        for (Album album : albums) {
            TextView albumView = new TextView(this);
            albumView.setPadding(0, 8, 0, 8);
            // This is display only: a discounted album shows its discount price, otherwise its
            // price. The charge still comes from totalPrice.
            albumView.setText(album.getName() + "  " + (album.isDiscounted() ? album.getDiscountPrice() : album.getPrice()) + "说币");
            albumLayout.addView(albumView);
        }
        totalView.setText("总价：" + AppConfig.formatCoin(totalPrice) + "说币");
        balanceView.setText("余额：" + AppConfig.formatCoin(AppConfig.accountMoney) + "说币");
        // Before the codes arrive this shows "无可用" and a pay price equal to the total.
        showPayPrice();

        // Replies through showProfileData on success and showProfileMessage on error.
        payPresenter = new CollectionPresenter(this, ModelFactory.createAlbumRankModel(this));
        // Replies through showSubjectList, which filters the codes for this order.
        promoPresenter = new AlbumRecommendPresenter(this, ModelFactory.createAlbumOrderModel(this));
        promoPresenter.requestSubjects(AppApplication.loginUser.getUserId(), 0, 1, 50);
    }

    private double getPayPrice() {
        double price = totalPrice;
        if (selectedPromoCode != null) {
            // Example: total 30 with a 5 code gives 25; a 40 code gives -10, which is returned as
            // 0.
            price = price - selectedPromoCode.getPromoPrice();
        }
        return price < 0 ? 0 : price;
    }

    private void showPayPrice() {
        // A selected code takes priority over the count of usable codes.
        if (selectedPromoCode != null) {
            promoView.setText("优惠券：-" + AppConfig.formatCoin(selectedPromoCode.getPromoPrice()) + "说币");
        } else if (usablePromoCodes.isEmpty()) {
            promoView.setText("优惠券：无可用");
        } else {
            promoView.setText("优惠券：" + usablePromoCodes.size() + "张可用");
        }
        payView.setText("实付：" + AppConfig.formatCoin(getPayPrice()) + "说币");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_order_promo:
                choosePromoCode();
                break;
            case R.id.btn_order_pay:
                pay();
                break;
            default:
                break;
        }
    }

    private void choosePromoCode() {
        if (usablePromoCodes.isEmpty()) {
            ToastUtil.show(this, "没有可用的优惠券");
            return;
        }
        // Index 0 holds "no coupon", so item i+1 shows usablePromoCodes.get(i).
        String[] items = new String[usablePromoCodes.size() + 1];
        int checked = 0;
        items[0] = "不使用优惠券";
        for (int i = 0; i < usablePromoCodes.size(); i++) {
            PromoCode promoCode = usablePromoCodes.get(i);
            items[i + 1] = AppConfig.formatCoin(promoCode.getPromoPrice()) + "说币（满" + AppConfig.formatCoin(promoCode.getLimitPrice()) + "可用）";
            // Matched by id rather than by reference. Example: if the selected id is found at list
            // index 2, item 3 starts checked.
            if (selectedPromoCode != null && selectedPromoCode.getPromoId() == promoCode.getPromoId()) {
                checked = i + 1;
            }
        }
        new AlertDialog.Builder(this).setTitle("选择优惠券")
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which 0 clears the selection; which 2 picks usablePromoCodes.get(1).
                        selectedPromoCode = which == 0 ? null : usablePromoCodes.get(which - 1);
                        showPayPrice();
                        dialog.dismiss();
                    }
                }).show();
    }

    private void pay() {
        // Ignores a tap while a payment is pending or when the order has no albums.
        if (paying || albums.isEmpty()) {
            return;
        }
        paying = true;
        payButton.setEnabled(false);
        List<Long> albumIds = new ArrayList<Long>();
        for (Album album : albums) {
            albumIds.add(album.getId());
        }
        List<Long> promoIds = new ArrayList<Long>();
        if (selectedPromoCode != null) {
            promoIds.add(selectedPromoCode.getPromoId());
        }
        // Sends an empty second id list and at most one promo id, with the virtual-coin pay type.
        payPresenter.requestProfile(AppApplication.loginUser.getUserId(), albumIds, new ArrayList<Long>(), promoIds, PAY_TYPE_VIRTUAL);
    }

    private void finishPaid() {
        // The caller is expected to query the albums again from the server rather than read
        // anything from this result.
        setResult(RESULT_PAID, new Intent());
        finish();
    }

    /**
     * 服务端接受了说币支付
     */
    @Override
    public void showProfileData(PayOrder order) {
        ToastUtil.show(this, "购买成功");
        finishPaid();
    }

    @Override
    public void showProfileMessage(String err) {
        // Re-arms payment so the user can retry; a null or empty message is replaced by a default
        // text.
        paying = false;
        payButton.setEnabled(true);
        ToastUtil.show(this, err != null && err.length() > 0 ? err : "支付失败");
    }

    /**
     * 服务端推送的专辑购买成功
     */
    public void onEventMainThread(RefreshEvent event) {
        // Events with any other target are ignored.
        if ("PaymentSuccess".equals(event.getTarget())) {
            finishPaid();
        }
    }

    /**
     * 只保留本单能用的券：不限专辑或限定本单中的专辑，且总价达到使用门槛
     */
    @Override
    public void showSubjectList(List<PromoCode> promoCodes) {
        usablePromoCodes.clear();
        for (PromoCode promoCode : promoCodes) {
            // An album id of 0 means the code is not tied to an album; otherwise the code must
            // match an album in this order.
            boolean forOrder = promoCode.getAlbumId() == 0;
            for (Album album : albums) {
                if (album.getId() == promoCode.getAlbumId()) {
                    forOrder = true;
                }
            }
            // Example: with a total of 30, a code with a 20 threshold is kept and one with a 50
            // threshold is dropped.
            if (forOrder && promoCode.getLimitPrice() <= totalPrice) {
                usablePromoCodes.add(promoCode);
            }
        }
        showPayPrice();
    }

    @Override
    public void showSubjectItem(long state, PromoCode promoCode) {
    }

    @Override
    public void onSubjectEmpty() {
    }

    @Override
    public void attach() {
    }

    @Override
    public void detach() {
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Reset after unregistering so the static selection does not outlive this screen.
        selectedPromoCode = null;
        super.onDestroy();
    }
}
