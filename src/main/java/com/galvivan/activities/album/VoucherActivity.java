/*
 * Lists the user's vouchers as formatted text and redeems a typed code into a new voucher.
 * onCreate shows the loading layer and asks the presenter for the voucher list. The presenter
 * answers through the View2 callbacks: showSubjectList replaces the list, showSubjectItem prepends
 * a redeemed voucher, and the remaining callbacks switch the layer frame to a loading, no-data,
 * network-error or data-error view. Two lists, promoCodes and promoTexts, are kept index-aligned:
 * every change clears, appends or inserts into both. Tapping any row ends the screen with result
 * 555.
 */
package com.galvivan.activities.album;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.SubjectContract;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.entity.PromoCode;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.album.AlbumRecommendPresenter;
import com.galvivan.util.AppConfig;
import com.galvivan.util.ModelFactory;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券：列出已有的券，输入兑换码兑换新券；点一张券去精装区使用
 */
public class VoucherActivity extends Activity implements OnClickListener, SubjectContract.View2 {

    /**
     * 返回给首页，让发现页切到精装区
     */
    private static final int RESULT_TO_MALL = 555;

    private EasyLayerFrameLayout layerFrame;
    private EditText codeEdit;
    private ArrayAdapter<String> adapter;
    private List<PromoCode> promoCodes = new ArrayList<PromoCode>();
    /**
     * These are the strings the ArrayAdapter was built on. Edits to this list appear only after
     * notifyDataSetChanged.
     */
    private List<String> promoTexts = new ArrayList<String>();
    private SubjectContract.Model presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voucher_main);

        Button backButton = findViewById(R.id.btn_back);
        codeEdit = findViewById(R.id.et_voucher_code);
        Button exchangeButton = findViewById(R.id.btn_voucher_exchange);
        layerFrame = findViewById(R.id.easyLayerFrameLayout);
        ListView listView = findViewById(R.id.lv_voucher);

        backButton.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, promoTexts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is not read, so every row gives the same result.
                setResult(RESULT_TO_MALL);
                finish();
            }
        });

        presenter = new AlbumRecommendPresenter(this, ModelFactory.createAlbumOrderModel(this));
        layerFrame.showLoadingView();
        // The user id comes from the logged-in user held by the application. A missing login would
        // fail here, before any view is shown.
        presenter.requestSubjects(AppApplication.loginUser.getUserId(), 0, 1, 50);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_voucher_exchange:
                // The code is trimmed, so a code made only of spaces counts as empty and gets the
                // prompt toast instead of a request.
                String code = codeEdit.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.show(this, "请输入兑换码");
                } else {
                    presenter.requestSubjectByName(AppApplication.loginUser.getUserId(), code);
                }
                break;
            default:
                break;
        }
    }

    private String formatPromo(PromoCode promoCode) {
        // Builds one row of text in this order: the voucher amount in 说币, "满" plus the minimum
        // spend, then "可用  有效期至" plus the end date.
        return AppConfig.formatCoin(promoCode.getPromoPrice()) + "说币  满" + AppConfig.formatCoin(promoCode.getLimitPrice())
                + "可用  有效期至" + TimeUtil.formatDate(promoCode.getEndTime());
    }

    @Override
    public void showSubjectList(List<PromoCode> list) {
        // Both lists are replaced together so their indices stay aligned, and the adapter is
        // refreshed before the layer is chosen.
        promoCodes.clear();
        promoTexts.clear();
        promoCodes.addAll(list);
        for (PromoCode promoCode : list) {
            promoTexts.add(formatPromo(promoCode));
        }
        adapter.notifyDataSetChanged();
        if (promoCodes.isEmpty()) {
            onSubjectEmpty();
        } else {
            layerFrame.showContent();
        }
    }

    /**
     * 兑换成功的券加到最前
     */
    @Override
    public void showSubjectItem(long state, PromoCode promoCode) {
        codeEdit.setText("");
        ToastUtil.show(this, "兑换成功");
        // The redeemed voucher goes to index 0 in both lists so the row text matches its
        // PromoCode.
        promoCodes.add(0, promoCode);
        promoTexts.add(0, formatPromo(promoCode));
        adapter.notifyDataSetChanged();
        // The content layer is shown even if the no-data layer was up before this voucher arrived.
        layerFrame.showContent();
    }

    @Override
    public void onSubjectEmpty() {
        layerFrame.configureNoDataView(R.drawable.icon_public_noalbume, "还没有优惠券");
        layerFrame.showNoDataView();
    }

    @Override
    public void attach() {
        layerFrame.showLoadingView();
    }

    /**
     * 网络错误
     */
    @Override
    public void showLoading() {
        layerFrame.showNetworkErrorView();
    }

    /**
     * 没有数据
     */
    @Override
    public void hideLoading() {
        onSubjectEmpty();
    }

    /**
     * 获取数据失败
     */
    @Override
    public void detach() {
        layerFrame.showGetDataErrorView();
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }
}
