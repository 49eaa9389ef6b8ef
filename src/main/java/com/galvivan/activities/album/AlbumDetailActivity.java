/*
 * Shows one album, passed in the launching Intent under "album", as a header above a two-page
 * ViewPager: page 0 is the audio list fragment and page 1 the album info fragment. onCreate binds
 * the views, fills the header from the Intent's album, then asks AlbumCombinedPresenter to load
 * fresh data. The presenter answers through showAlbum, which swaps in the new album and refreshes
 * the header and both fragments, and through getSubscribeData, which flips the subscribe state.
 * Tab taps and page swipes both go through updateTabs so highlight and page stay in step. Leaving
 * by the back button or back key returns the current album with result code 205.
 */
package com.galvivan.activities.album;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melrorio.galvivan.R;
import com.galvivan.entity.Album;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.FloatLayout;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.album.AlbumCombinedPresenter;
import com.galvivan.presenters.album.AlbumItemCallback;
import com.galvivan.presenters.activity.SubscribeCallback;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.BitmapBlurUtil;
import com.galvivan.util.ShareHelper;

import java.util.ArrayList;
import java.util.List;

public class AlbumDetailActivity extends FragmentActivity implements View.OnClickListener, AlbumItemCallback, SubscribeCallback {

    /**
     * Starts analytics timing for this page; onPause ends it under the same label, and the two
     * labels must match for the visit to be counted.
     */
    @Override
    protected void onResume() {
        StatService.onPageStart(this, "专辑详情页");
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatService.onPageEnd(this, "专辑详情页");
        super.onPause();
    }

    /**
     * Releases the bottom player view when the activity goes away.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerView != null) {
            playerView.destroy();
        }
    }

    /**
     * Returns the album currently shown, which is the loaded one once updateAlbum has run and the
     * Intent's one before that.
     */
    public Album getAlbum() {
        return album;
    }

    /**
     * Starts as the Intent extra, is replaced by the presenter's result, has its subscribed flag
     * flipped locally after subscribe calls, and is handed back to the caller on exit.
     */
    private Album album;
    private AlbumCombinedPresenter presenter;

    private AlbumDetailAudioFragment audioFragment;          //录音列表界面
    private AlbumInfoFragment albumDetailInfoFragment;       //专辑信息界面

    private TextView albumNameView, authorNameView, playNameView;      //专辑名字，作者名字，正在播放的名字
    private TextView audioTab, detailTab;                                          //标签
    private ImageView authorPicView, coverView, collectView, vipIcon;              //头像， 专辑封面
    private RelativeLayout topLayout, toHomeLayout;                                      //专辑顶部布局
    private Button backButton;                                                     //返回按钮
    private View audioIndicator, detailIndicator;                                  //标记
    private FloatLayout floatLayout;
    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Selected page index, 0 for audio and 1 for info; refreshAlbumInfo reuses it so a reload
     * keeps the current tab highlighted.
     */
    private int currentPage;

    private PlayerViewLinearLayout playerView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_album_detail_head);
        // The caller must supply a Serializable Album under "album", because the next steps read
        // its id without a null check.
        album = (Album) getIntent().getSerializableExtra("album");
        initViews();
        // Built after initViews so that any callback it makes finds the views already bound.
        presenter = new AlbumCombinedPresenter(this, this, this);
        presenter.loadAlbumInfo(album.getAlbumId());
    }

    //初始化界面并更新头部
    private void initViews() {

        backButton = findViewById(R.id.bt_back);
        playerView = findViewById(R.id.pv_common_player);
        playerView.init();
        albumNameView = findViewById(R.id.tv_album_name);
        authorNameView = findViewById(R.id.tv_album_author);
        authorPicView = findViewById(R.id.iv_album_author_pic);
        toHomeLayout = findViewById(R.id.rl_tohome);
        playNameView = findViewById(R.id.tv_play_name);

        audioTab = findViewById(R.id.tv_album_audio);
        detailTab = findViewById(R.id.tv_album_detail);
        audioIndicator = findViewById(R.id.view_flag_1);
        detailIndicator = findViewById(R.id.view_flag_2);
        coverView = findViewById(R.id.iv_album_cover);
        topLayout = findViewById(R.id.float_layout_top);
        floatLayout = findViewById(R.id.fl_album);

        RelativeLayout cancelLayout = findViewById(R.id.tv_cancel);
        // Draws the cancel area at 60% opacity.
        cancelLayout.setAlpha((float) 0.6);

        ImageView downloadLayout = findViewById(R.id.iv_album_down);
        ImageView sendLayout = findViewById(R.id.iv_album_send);
        collectView = findViewById(R.id.iv_album_collect);
        collectView.setOnClickListener(this);
        sendLayout.setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
        vipIcon = findViewById(R.id.iv_addv);

        // Runs before the fragments exist, which is why refreshAlbumInfo touches only header
        // views; fragment refreshes happen separately in updateAlbum.
        refreshAlbumInfo();

        viewPager = findViewById(R.id.float_layout_content);

        // Insertion order sets page indexes: audio fragment first (0), info fragment second (1),
        // matching the tab clicks in onClick.
        if (audioFragment == null) {
            audioFragment = new AlbumDetailAudioFragment();
        }
        fragments.add(audioFragment);

        if (albumDetailInfoFragment == null) {
            albumDetailInfoFragment = new AlbumInfoFragment();
            fragments.add(albumDetailInfoFragment);
        }

        viewPager.setAdapter(new AlbumPagerAdapter(getSupportFragmentManager(), fragments));

        bindListeners();
    }

    //更新收藏图标
    private void updateCollectIcon() {
        if (album != null)
            collectView.setImageResource(album.isSubscribed() ? R.drawable.icon_album_collect_normal : R.drawable.icon_album_collect_press);
    }

    //设置监听器
    private void bindListeners() {

        backButton.setOnClickListener(this);
        audioTab.setOnClickListener(this);
        toHomeLayout.setOnClickListener(this);
        detailTab.setOnClickListener(this);
        // Keeps tab colours in step with swipes, and records the page so later header refreshes
        // keep the same highlight.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                currentPage = arg0;
                updateTabs(arg0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        floatLayout.setOnHeadChange(new FloatLayout.OnHeadChangeListener() {
            @Override
            public void onHeadChanged(int pos) {
                // Shows the playing name only while 237 - pos exceeds 48, that is pos below 189:
                // pos 100 gives 137 and shows it, pos 189 gives exactly 48 and hides it.
                playNameView.setVisibility(237 - pos > 48 ? View.VISIBLE : View.GONE);
            }
        });
    }


    //刷新专辑信息
    private void refreshAlbumInfo() {

        // With no album nothing in the header changes.
        if (album != null) {
            // Falls back to a fixed placeholder title when the album has no name.
            if (album.getAlbumName() != null)
                albumNameView.setText("" + album.getAlbumName());
            else
                albumNameView.setText("专辑名");
            authorNameView.setText(album.getAuthorName());
            ImageLoader.getInstance().displayImage(album.getAuthorPic(), authorPicView, R.drawable.icon_public_voice_album);

            // Any verify type above 0 shows the badge; 0 or negative hides it.
            if (0 < album.getVerifyType())
                vipIcon.setVisibility(View.VISIBLE);
            else
                vipIcon.setVisibility(View.GONE);

            ImageSize targetSize = new ImageSize(250, 250, 0);
            // Uses loadImage with a listener instead of displayImage because the bitmap is needed
            // twice, for the cover and for the blurred header; on failure or cancel the cover and
            // background stay as they were.
            ImageLoader.getInstance().loadImage(album.getCoverUrl(), targetSize, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                                            FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                                              Bitmap loadedImage) {
                    coverView.setImageBitmap(loadedImage);
                    blurBackground(loadedImage);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });

            // The subscribe icon and tab colours are redrawn on every refresh so they match the
            // album just set.
            updateCollectIcon();

            updateTabs(currentPage);
        }

    }

    //模糊背景
    private void blurBackground(Bitmap sourceBitmap) {
        // Only called from a completed load; a null bitmap is replaced by one decoded from a
        // resource before blurring.
        if (sourceBitmap == null) {
            sourceBitmap = BitmapFactory.decodeResource(getResources(), R.color.text_mblack_666666);
        }
        // Blurs with radius 25; setBackground needs API 16, older devices use
        // setBackgroundDrawable, and any exception from the blur is logged, leaving the old
        // background.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                topLayout.setBackground(new BitmapDrawable(getResources(), BitmapBlurUtil.blur(this, sourceBitmap, 25)));
            } else {
                topLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapBlurUtil.blur(this, sourceBitmap, 25)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * 更新标签
     *
     * @param index
     */
    private void updateTabs(int index) {

        // Index 0 highlights the audio tab and 1 the detail tab; any other value greys both and
        // hides both indicators.
        audioTab.setTextColor(getResources().getColor(index == 0 ? R.color.text_mgreen_5dc215 : R.color.text_mblack_666666));
        detailTab.setTextColor(getResources().getColor(index == 1 ? R.color.text_mgreen_5dc215 : R.color.text_mblack_666666));

        audioIndicator.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        detailIndicator.setVisibility(index == 1 ? View.VISIBLE : View.GONE);

    }

    //显示toast提示
    private void showToast(String tip) {

        // Null or empty tips are dropped, so callers may pass server messages unchecked.
        if (tip == null || tip.isEmpty())
            return;
        ToastUtil.show(this, tip);

    }

    //显示正在播放的录音名
    public void updatePlayingName() {
        // Reads the playing audio from AudioPlayService's static field and clears the label when
        // nothing is playing.
        playNameView.setText(AudioPlayService.playIngAudio != null ? AudioPlayService.playIngAudio.getAudioName() : "");
    }

    @Override
    public void showAlbum(Album album) {
        // A null result is ignored, so the album from the Intent stays on screen.
        if (album != null) {
            updateAlbum(album);
        }
    }

    @Override
    public void onError(int addCount) {
    }

    @Override
    public void getSubscribeData(int flag, String message) {
        // Only the success text counts as success; flag 0 marks a finished subscribe and any other
        // flag a finished cancel, and the local flag and icon are updated without reloading. Any
        // other message is shown as is.
        if (message.equals("成功")) {
            if (flag == 0) {
                showToast("订阅成功");
                album.setSubscribed(true);
            } else {
                showToast("取消订阅成功");
                album.setSubscribed(false);
            }
            updateCollectIcon();
        } else {
            showToast(message);
        }
    }


    @Override

    public void onClick(View v) {
        switch (v.getId()) {
            // Same exit as the back key in onKeyDown: result code 205 carrying the possibly
            // changed album.
            case R.id.bt_back:
                Intent intent2 = new Intent();
                intent2.putExtra("album", album);
                setResult(205, intent2);
                finish();
                break;
            case R.id.rl_tohome:
                UserInfo mUserInfo = new UserInfo();
                // Opens the author's home page only when an author name is present, building the
                // user from the album's author id, name and picture.
                if (album.getAuthorName() != null) {
                    mUserInfo.setUserId(album.getAuthorId());
                    mUserInfo.setUserName(album.getAuthorName());
                    mUserInfo.setHeadPic(album.getAuthorPic());
                    Intent intent = new Intent();
                    intent.putExtra("user", mUserInfo);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setClass(this, UserHomePageActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_album_collect:
                // Order matters: the login check may open the login screen, then the network
                // check, then subscribe or cancel chosen by the current state; the result arrives
                // in getSubscribeData.
                if (checkLogin()) {
                    if (NetworkUtil2.isNetworkAvailable(this)) {
                        if (!album.isSubscribed()) {
                            presenter.subscribe(album);
                        } else {
                            presenter.cancelSubscribe(album.getAlbumId());
                        }
                    } else {
                        ToastUtil.showRes(this, R.string.networkerror);
                    }
                }
                break;
            case R.id.iv_album_down:
                // The empty check runs first, so an album with no loaded audio neither opens the
                // download screen nor sends the user to log in.
                if (!audioFragment.getAudioItems().isEmpty() && checkLogin()) {
                    Intent intent3 = new Intent();
                    intent3.setClass(this, AlbumDownLoadActivity.class);
                    intent3.putExtra("album", album);
                    intent3.putExtra("albumAudios", audioFragment.getAudioItems());
                    startActivity(intent3);
                }
                break;
            case R.id.iv_album_send:
                ShareHelper.shareAlbum(album);
                break;
            case R.id.tv_album_audio:
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_album_detail:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Fragments must already exist, as they do after initViews, since both are refreshed after the
     * header whenever the new album is non-null.
     */
    protected void updateAlbum(Album album) {
        this.album = album;
        refreshAlbumInfo();
        if (album != null) {
            albumDetailInfoFragment.refreshView();
            audioFragment.updateVoiceCount();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Acting only on repeat count 0 means a held back key finishes the activity once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            Intent intent2 = new Intent();
            intent2.putExtra("album", album);
            setResult(205, intent2);
            finish();
            return true;

        }
        return super.onKeyDown(keyCode, event);

    }

    public boolean checkLogin(){
        // A user id of 0 means nobody is logged in; the login screen opens and false makes the
        // caller drop the action instead of resuming it later.
        if(0L == AppApplication.currentUser.getUserId()){
            startActivity(new Intent(this, LoginActivity.class));
            return false;
        }else{
            return true;
        }

    }

    /**
     * Serves pages straight from the list it is given, so page order and count follow that list.
     */
    class AlbumPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;

        public AlbumPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int pos) {
            return fragments.get(pos);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
