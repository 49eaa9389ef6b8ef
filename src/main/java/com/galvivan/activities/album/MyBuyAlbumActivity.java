/*
 * Hosts two fixed pages in a ViewPager: a purchased-albums fragment at index 0 and a
 * purchased-audio fragment at index 1. Tapping a tab title moves the pager to that page. The
 * pager's onPageSelected callback then recolours the titles, so swipes and taps both end in
 * selectTab. goToMall lets a page close this screen with result code 555.
 */
package com.galvivan.activities.album;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 已购买：专辑和声音两页
 */
public class MyBuyAlbumActivity extends FragmentActivity implements OnClickListener {

    /**
     * 返回给首页，让发现页切到精装区
     */
    private static final int RESULT_TO_MALL = 555;

    private ViewPager viewPager;
    /**
     * Index 0 is the album tab and index 1 the audio tab. These indices must match the order of
     * the fragments list, because the loops below assume exactly two entries.
     */
    private TextView[] tabViews = new TextView[2];
    private List<Fragment> fragments = new ArrayList<Fragment>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mybuyalbum_main);

        Button backButton = findViewById(R.id.btn_back);
        tabViews[0] = findViewById(R.id.tv_mybuy_album);
        tabViews[1] = findViewById(R.id.tv_mybuy_audio);
        viewPager = findViewById(R.id.vp_mybuy);

        backButton.setOnClickListener(this);
        for (int i = 0; i < 2; i++) {
            tabViews[i].setOnClickListener(this);
        }

        // The order of these adds sets the pager positions that the tab clicks in onClick jump to.
        fragments.add(new MyBuyAlbumFragment());
        fragments.add(new MyBuyAudioFragment());
        viewPager.setAdapter(new BuyPagerAdapter(getSupportFragmentManager()));
        viewPager.setOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // The first tab is coloured here because the page listener is not called for the page the
        // pager starts on.
        selectTab(0);
    }

    private void selectTab(int position) {
        // The selected tab gets the green colour and the other tab is reset to grey, so exactly
        // one tab is highlighted.
        for (int i = 0; i < 2; i++) {
            if (i == position) {
                tabViews[i].setTextColor(getResources().getColor(R.color.text_light_green));
            } else {
                tabViews[i].setTextColor(getResources().getColor(R.color.text_mblack_666666));
            }
        }
    }

    /**
     * 没有购买记录时“去精装区看看”：关闭本页，首页收到555后切到精装区
     */
    public void goToMall() {
        // The result code is set before finish so the caller receives it.
        setResult(RESULT_TO_MALL);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_mybuy_album:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_mybuy_audio:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * Returns the same fragment instances from the activity's list instead of creating them.
     * getItem's position is used directly as a list index.
     */
    class BuyPagerAdapter extends FragmentPagerAdapter {

        public BuyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
