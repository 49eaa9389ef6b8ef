/*
 * Shows a four-tab pager for choosing audio to add to a custom play list, handing the incoming
 * "customAudioList" Intent extra to the pager adapter. Tab labels and pager stay in step both
 * ways: a label click moves the pager to that label's page, and each page change marks the
 * matching label through setIndicatorState. The player view found in initView is released in
 * onDestroy.
 */
package com.galvivan.activities.device;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.adapter.DeviceAddPagerAdapter;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;

import java.util.ArrayList;

public class CustomPlayListAudioAddActivity extends FragmentActivity implements View.OnClickListener {
    private ArrayList<AudioItem> customAudioList;
    private DevicePlayerViewLinearLayout pv_common_player;
    private TextView tv_device_groupaudio;
    private TextView tv_device_localalbum;
    private TextView tv_device_offlineaudio;
    private TextView tv_device_sdaudio;
    private ViewPager vp_device_addcontent;
    private DeviceAddPagerAdapter deviceAddAdapter;
    private TextView tv_header_title;
    private Button btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_custom_play_list_add_audio);

        initView();

        // getSerializableExtra returns null when the starting Intent has no such extra, and the
        // adapter is then given null.
        customAudioList= (ArrayList<AudioItem>) getIntent().getSerializableExtra("customAudioList");

        // The page change listener is not told about the starting page, so the first label is
        // marked by hand to match page 0.
        tv_device_groupaudio.setSelected(true);
        deviceAddAdapter = new DeviceAddPagerAdapter(this, customAudioList, getSupportFragmentManager());
        vp_device_addcontent.setAdapter(deviceAddAdapter);
        // Keeps up to two pages on each side of the current one alive, so from page 0 pages 1 and
        // 2 stay created, while page 3 is built only when the pager comes within two pages of it.
        vp_device_addcontent.setOffscreenPageLimit(2);
        initEvent();
    }

    private void initEvent() {
        vp_device_addcontent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 3 follow the same label order that onClick uses; any other
                // position leaves the labels as they were.
                switch (position){
                    case 0:
                        setIndicatorState(true,false,false,false);
                        break;
                    case 1:
                        setIndicatorState(false,true,false,false);
                        break;
                    case 2:
                        setIndicatorState(false,false,true,false);
                        break;
                    case 3:
                        setIndicatorState(false,false,false,true);
                        break;

                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tv_device_groupaudio.setOnClickListener(this);
        tv_device_localalbum.setOnClickListener(this);
        tv_device_offlineaudio.setOnClickListener(this);
        tv_device_sdaudio.setOnClickListener(this);
        btn_back.setOnClickListener(this);
    }

    /**
     * All four labels are set on every call, so marking the new tab also clears whichever label
     * was marked before.
     */
    private void setIndicatorState(boolean tvdevicegroupaudio, boolean tvdevicelocalalbum, boolean tvdeviceofflineaudio, boolean tvdevicesdaudio) {
        tv_device_groupaudio.setSelected(tvdevicegroupaudio);
        tv_device_localalbum.setSelected(tvdevicelocalalbum);
        tv_device_offlineaudio.setSelected(tvdeviceofflineaudio);
        tv_device_sdaudio.setSelected(tvdevicesdaudio);
    }

    private void initView() {
        pv_common_player = findViewById(R.id.pv_common_player);
        pv_common_player.refreshVrAnimation();
        tv_device_groupaudio = findViewById(R.id.tv_device_customplay_add_groupaudio);
        tv_device_localalbum = findViewById(R.id.tv_device_customplay_add_localalbum);
        tv_device_offlineaudio = findViewById(R.id.tv_device_customplay_add_offlineaudio);
        tv_device_sdaudio = findViewById(R.id.tv_device_customplay_add_sdaudio);
        vp_device_addcontent = findViewById(R.id.vp_device_customplay_addcontent);
        tv_header_title = findViewById(R.id.tv_header_title);
        btn_back = findViewById(R.id.btn_back);
        //初始化头部标题
        tv_header_title.setText("添加声音至自定义播放");
        tv_header_title.setVisibility(View.VISIBLE);
    }


    @Override
    public void onClick(View v) {
        // A label click only moves the pager; the labels themselves are updated by onPageSelected
        // once the page changes, and a click on the page already showing changes nothing.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_device_customplay_add_groupaudio:
                vp_device_addcontent.setCurrentItem(0);
                break;
            case R.id.tv_device_customplay_add_localalbum:
                vp_device_addcontent.setCurrentItem(1);
                break;
            case R.id.tv_device_customplay_add_offlineaudio:
                vp_device_addcontent.setCurrentItem(2);
                break;
            case R.id.tv_device_customplay_add_sdaudio:
                vp_device_addcontent.setCurrentItem(3);
                break;
        }
    }

    @Override
    public void onBackPressed() {
      super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(pv_common_player != null) {
            pv_common_player.release();
        }
    }
}
