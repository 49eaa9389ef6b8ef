/*
 * Shows the signed-in consumer's sales totals and, below them, the albums sold within a chosen
 * period. onCreate asks the presenter for the totals, which arrive later through showSales, and at
 * once shows the all-time album list. Each tab tap builds a new SalesAlbumFragment with its time
 * type and replaces the previous one in the container, so no fragment is reused between tabs.
 */
package com.galvivan.activities.revenuecenter;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.contracts.IRevenueCenter;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.revenue.RevenueCenterPresenter;
import com.galvivan.util.AppConfig;
import com.galvivan.util.Injection;

/**
 * 收益中心：总销售额、本月、今日和收益，下面是已卖专辑，可按全部/本月/今日查看
 */
public class RevenueCenterActivity extends FragmentActivity implements OnClickListener, IRevenueCenter.View {

    private TextView totalSalesView, monthSalesView, daySalesView, incomeView;
    /**
     * Indexed by time type, so showSalesAlbums can highlight the entry at index timeType.
     */
    private TextView[] tabViews = new TextView[3];
    private IRevenueCenter.Presenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revenuecenter_main);

        Button backButton = findViewById(R.id.btn_back);
        totalSalesView = findViewById(R.id.tv_total_sales);
        monthSalesView = findViewById(R.id.tv_month_sales);
        daySalesView = findViewById(R.id.tv_day_sales);
        incomeView = findViewById(R.id.tv_income);
        tabViews[0] = findViewById(R.id.tv_sales_all);
        tabViews[1] = findViewById(R.id.tv_sales_month);
        tabViews[2] = findViewById(R.id.tv_sales_day);

        backButton.setOnClickListener(this);
        for (int i = 0; i < 3; i++) {
            tabViews[i].setOnClickListener(this);
        }

        presenter = new RevenueCenterPresenter(this, Injection.injectRevenueCenterModel(this));
        // The totals come back later through showSales; until then the four views show whatever
        // they held.
        presenter.getSales(AppApplication.consumer.getUserId());
        // Starts on the all-time tab without a click.
        showSalesAlbums(0);
    }

    /**
     * timeType：0 全部，1 本月，2 今日
     */
    private void showSalesAlbums(int timeType) {
        for (int i = 0; i < 3; i++) {
            // Exactly one tab gets the highlight; a timeType outside 0 to 2 leaves all three plain
            // but still creates the fragment.
            if (i == timeType) {
                tabViews[i].setTextColor(getResources().getColor(R.color.text_light_green));
            } else {
                tabViews[i].setTextColor(getResources().getColor(R.color.text_mblack_666666));
            }
        }
        // A new fragment is built each time, even for the tab already shown; replace removes the
        // old one, so only one sits in the container.
        SalesAlbumFragment fragment = new SalesAlbumFragment();
        fragment.setTimeType(timeType);
        // A commit after the state is saved would throw IllegalStateException; this runs only from
        // onCreate and from clicks.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_sales_album, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_sales_all:
                showSalesAlbums(0);
                break;
            case R.id.tv_sales_month:
                showSalesAlbums(1);
                break;
            case R.id.tv_sales_day:
                showSalesAlbums(2);
                break;
            default:
                break;
        }
    }

    /**
     * 参数顺序同收益中心Model的回调：总销售、本月、今日、收益
     */
    @Override
    public void showSales(double totalSales, double monthSales, double daySales, double income) {
        // Only the total carries the unit suffix; all four figures use the same
        // AppConfig.formatCoin formatting.
        totalSalesView.setText("总销售额 " + AppConfig.formatCoin(totalSales) + "说币");
        monthSalesView.setText("本月 " + AppConfig.formatCoin(monthSales));
        daySalesView.setText("今日 " + AppConfig.formatCoin(daySales));
        incomeView.setText("收益 " + AppConfig.formatCoin(income));
    }

    @Override
    public void showToast(String msg) {
        // Null or empty messages are dropped, so no empty toast is shown.
        if (msg != null && msg.length() > 0) {
            ToastUtil.show(this, msg);
        }
    }
}
