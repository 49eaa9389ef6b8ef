/*
 * Shows a paid album's detail screen inside its host activity. It takes the album from the
 * activity and asks the presenter for full details; when showAlbumItem delivers them, bindAlbum
 * fills in price, cover, blurred background, rating, synopsis, team, tags, audition tracks and
 * comments. Scrolling drives a floating top bar and a buy bar through onScrollChanged, using the
 * threshold that bindAlbum computes. Clicks go through onClick to the purchase, wish list, share,
 * report, comment, creation story and download screens, most of them guarded by ensureLoggedIn,
 * and results come back through onActivityResult, which reloads the album. Audition playback uses
 * the static AudioPlayService state, and an EventBus subscription, registered in onCreateView and
 * removed in onDestroy, keeps the play icons in step with it.
 */
package com.galvivan.activities.album;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.ReportActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.adapter.TeamUserAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.AlbumContract;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.CustomHorizontalScrollView;
import com.galvivan.customview.ObservableScrollView;
import com.galvivan.customview.RoundImageView;
import com.galvivan.customview.ScrollViewListener;
import com.galvivan.customview.dialog.NoMasterDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galvivan.library.util.DensityUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.album.AlbumDetailListPresenter;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BitmapBlurUtil;
import com.galvivan.util.ModelFactory;
import com.galvivan.util.ShareHelper;
import com.galvivan.util.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 付费专辑详情
 */
public class PayAlbumDetailFragment extends Fragment implements OnClickListener,AlbumContract.View2,ScrollViewListener {
    /**
     * Inflated layout root. Every view is looked up from it, and its context is used for intents,
     * toasts and row inflation, so it must be set before bindViews runs and before any click.
     */
    private View rootView;

    /**
     * Host activity, cast in onCreateView. The fragment reads the starting album from it and
     * writes refreshed albums, the update count and the refresh flag back to it.
     */
    private PayAlbumDetailActivity activity;

    /**
     * Presenter built in onCreateView with this fragment as its view; detail requests sent through
     * it are answered in showAlbumItem.
     */
    private AlbumContract.Model presenter;

    private RelativeLayout topBar, bottomBar, auditionLayout, topInfoLayout, creationTeamLayout;

    private TextView albumTitleText, payNotesText, payText, originalCostPriceText, addWishText, buyText;

    private ObservableScrollView scrollView;

    /**
     * Album currently shown. It starts as the activity's copy and is replaced by each non-null
     * result passed to showAlbumItem. Most handlers dereference it directly, so they rely on it
     * being set.
     */
    private Album album;

    /**
     * Screen Y that scrolling must pass before the floating buy bar may show. It is 0 until
     * bindAlbum sets it to the price label's screen Y minus 50, so a label at 620 gives 570.
     */
    private int scrollThreshold;
    /**
     * Combined scale and translate animation for the flying heart, rebuilt on every
     * playWishAnimation call.
     */
    public AnimationSet wishAnimation;
    private TextView albumNameText, priceText, originalCostText, finishedText, producerNameText, albumNumText;
    private TextView commentAllText, creationStoryText, expectedCountText;
    private TextView synopsisText, synopsisToggle;

    private RoundImageView albumPicture;
    private ImageView backgroundImage, reportButton, wishButton, shareButton, wishButtonTop, shareButtonTop, wishRedDot, wishRedDotTop, specialIcon, redHeartAnim, redHeartAnimTwo;
    private LinearLayout labelContainer, commentContainer, noCommentLayout, auditionContainer;
    private LinearLayout purchaseLayout, notPurchaseLayout, shareLayout, offlineLayout;
    private CircleImageView producerHead;
    private LinearLayout bottomLayout;

    private RatingBar ratingBar;

    private View originalCostView;
    private View originalCostLayout;
    private View bottomView;
    private View noticeTopView;

    private CustomHorizontalScrollView horizontalScrollView;

    // 初始简介字体行数
    private int lineLimit = 4;
    /**
     * One play-icon slot per audition track, indexed like album.getAudios(). Only the first ten
     * slots get views; any later slots stay null.
     */
    private ImageView[] playButtons;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = LayoutInflater.from(this.getContext()).inflate(
                R.layout.activity_payalbum_detail_main, null);

        // Subscribes this fragment so AudioUpdateEvent reaches onEventMainThread; the matching
        // unregister is in onDestroy.
        EventBus.getDefault().register(this);
        this.activity = (PayAlbumDetailActivity) getActivity();
        // Album handed over by the host activity. When it is null, no detail request is made and
        // the views stay unfilled.
        this.album = activity.getAlbum();


        // Views are bound before the detail request below, so that showAlbumItem has every field
        // to write into.
        bindViews();

        this.presenter = new AlbumDetailListPresenter(this, ModelFactory
                .createAlbumInfoModel(rootView.getContext()), ModelFactory.createAlbumEditModel(rootView.getContext()));


        if (album != null) {
            // Requests full details for the current user, passing the album and its last item id;
            // the answer arrives in showAlbumItem.
            presenter.requestAlbumItem(AppApplication.loginUser.getUserId(), album, album.getLastItemId());//查询专辑详情
        }
        return rootView;
    }

    /**
     * Looks up every view from rootView and wires the listeners. Most clicks go to this fragment's
     * onClick switch, and the scroll view reports to onScrollChanged.
     */
    private void bindViews() {
        synopsisText = rootView.findViewById(R.id.tv_album_synopsis_long);
        synopsisToggle = rootView.findViewById(R.id.tv_album_synopsis_spread);
        auditionContainer = rootView.findViewById(R.id.ll_album_audition);
        labelContainer = rootView.findViewById(R.id.layout_albumlabel);
        commentContainer = rootView.findViewById(R.id.ll_album_comment);
        notPurchaseLayout = rootView.findViewById(R.id.layout_not_purchase);
        purchaseLayout = rootView.findViewById(R.id.layout_purchase);
        shareLayout = rootView.findViewById(R.id.layout_share_album);
        offlineLayout = rootView.findViewById(R.id.layout_off_line);
        bottomLayout = rootView.findViewById(R.id.layout_bottom_all);
        noCommentLayout = rootView.findViewById(R.id.ll_nocomment);
        topBar = rootView.findViewById(R.id.rlayout_top);
        bottomBar = rootView.findViewById(R.id.rlayout_bottom);
        topInfoLayout = rootView.findViewById(R.id.rl_top);
        auditionLayout = rootView.findViewById(R.id.rl_album_audition);
        creationTeamLayout = rootView.findViewById(R.id.rl_creation_team);
        scrollView = rootView.findViewById(R.id.scrollViewListener);
        commentAllText = rootView.findViewById(R.id.tv_album_comment_all);
        buyText = rootView.findViewById(R.id.tv_buy);
        creationStoryText = rootView.findViewById(R.id.tv_creation_story);
        expectedCountText = rootView.findViewById(R.id.tv_expectedCount);
        backgroundImage = rootView.findViewById(R.id.iv_paidalbum_bg);
        reportButton = rootView.findViewById(R.id.iv_report);
        wishRedDot = rootView.findViewById(R.id.iv_wish_red);
        shareButton = rootView.findViewById(R.id.iv_share_album);
        shareButtonTop = rootView.findViewById(R.id.iv_sharealbum_top);
        wishRedDotTop = rootView.findViewById(R.id.iv_wish_red_top);
        redHeartAnim = rootView.findViewById(R.id.iv_red_heart);
        redHeartAnimTwo = rootView.findViewById(R.id.iv_red_heart_two);
        wishButton = rootView.findViewById(R.id.iv_wish);
        specialIcon = rootView.findViewById(R.id.iv_special);
        wishButtonTop = rootView.findViewById(R.id.iv_wish_top);
        albumPicture = rootView.findViewById(R.id.image_album_pic);
        albumNameText = rootView.findViewById(R.id.tv_album_name);
        ratingBar = rootView.findViewById(R.id.ratingbar);
        priceText = rootView.findViewById(R.id.tv_album_money);
        finishedText = rootView.findViewById(R.id.tv_isFinished);
        originalCostText = rootView.findViewById(R.id.tv_album_original_cost);
        producerHead = rootView.findViewById(R.id.iv_producer_head);
        producerNameText = rootView.findViewById(R.id.tv_producer_name);
        albumNumText = rootView.findViewById(R.id.tv_album_num);
        albumTitleText = rootView.findViewById(R.id.text_album_name);
        originalCostView = rootView.findViewById(R.id.view_original_cost);
        originalCostLayout = rootView.findViewById(R.id.original_cost);
        bottomView = rootView.findViewById(R.id.view_bottom);
        noticeTopView = rootView.findViewById(R.id.view_notice_top);
        payNotesText = rootView.findViewById(R.id.tv_payNotes);
        payText = rootView.findViewById(R.id.tv_album_pay);
        originalCostPriceText = rootView.findViewById(R.id.tv_original_cost);
        addWishText = rootView.findViewById(R.id.tv_add_wish);
        horizontalScrollView = rootView.findViewById(R.id.horizontalscrollview);

        commentAllText.setOnClickListener(this);
        scrollView.setScrollViewListener(this);
        buyText.setOnClickListener(this);
        reportButton.setOnClickListener(this);//举报
        wishButton.setOnClickListener(this);//愿望单
        shareButton.setOnClickListener(this);
        shareButtonTop.setOnClickListener(this);
        wishButtonTop.setOnClickListener(this);
        addWishText.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        offlineLayout.setOnClickListener(this);
        creationStoryText.setOnClickListener(this);
        producerHead.setOnClickListener(this);

        // The synopsis toggle gets its own listener object because that object keeps the expanded
        // flag between clicks.
        synopsisToggle.setOnClickListener(new SynopsisToggleListener());
    }

    @Override
    public void onScrollChanged(ObservableScrollView observableScrollView, int x, int y, int oldX, int oldY) {
        if (y > scrollThreshold && album != null) {
            // The buy bar is for viewers who have not bought the album, or for its owner; a buyer
            // who is not the owner never sees it. For an off-shelf album the method returns early,
            // which leaves the buy bar as it was and skips the top-bar update for that scroll
            // event.
            if (!album.isPurchased() || album.getOwnerId() == AppApplication.loginUser.getUserId()) {
                if (album.isOffShelf())
                    return;
                bottomBar.setVisibility(View.VISIBLE);
                // A discounted album shows the discount price plus an original-price label ("原价" +
                // price + "说币"). Otherwise only the plain price shows, and the original-price
                // views are hidden.
                if (album.isDiscounted()) {
                    payText.setVisibility(View.VISIBLE);
                    originalCostPriceText.setVisibility(View.VISIBLE);
                    payText.setText(album.getDiscountPrice() + "");
                    originalCostPriceText.setText("原价" + album.getPrice() + "说币");
                } else {
                    originalCostPriceText.setVisibility(View.GONE);
                    originalCostLayout.setVisibility(View.GONE);
                    payText.setText(album.getPrice() + "");
                }

                // Mirrors a visible wish red dot onto the floating bar's wish button.
                if (wishRedDot.getVisibility() == View.VISIBLE) {
                    wishRedDotTop.setVisibility(View.VISIBLE);
                }
            } else
                bottomBar.setVisibility(View.GONE);
        } else {
            bottomBar.setVisibility(View.GONE);
        }
        // The top bar uses its own fixed 80-pixel trigger, not scrollThreshold, and shows only for
        // albums still on shelf.
        if (y > 80) {
            if (album != null && !album.isOffShelf())
                topBar.setVisibility(View.VISIBLE);
            if (album != null) {
                albumTitleText.setText(album.getName());

                if (album.getOwnerId() == AppApplication.loginUser.getUserId()) {//如果当前用户就是创建人则隐藏分享和愿望单按钮
                    shareButtonTop.setVisibility(View.GONE);
                    wishButtonTop.setVisibility(View.GONE);
                } else {
                    shareButtonTop.setVisibility(View.VISIBLE);
                    wishButtonTop.setVisibility(View.VISIBLE);
                }


            }
        } else {
            topBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void attach() {
    }


    @Override
    public void showAlbumItem(Album album) {
        if (album != null) {
            this.album = album;
            if (activity != null) {
                activity.setAlbum(album);
            }
            bindAlbum(this.album);
            activity.setAudioUpdateCount((int) album.getAudioUpdateCount());
        }
    }


    @Override
    public void onAlbumEmpty() {
        addWishText.setText(R.string.album_alreadyadd_wishlist);
        addWishText.setTextColor(Color.parseColor("#cccccc"));
        wishRedDot.setVisibility(View.VISIBLE);
        album.setWished(true);
        if (topBar.getVisibility() == View.VISIBLE) {
            wishRedDotTop.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void detach() {
    }

    @Override
    public void showToast(String message) {
        ToastUtil.show(rootView.getContext(), message);
    }

    /**
     * Fills every section from one album and runs on each load from showAlbumItem. Because it runs
     * repeatedly, most sections set their visibility in both directions and the comment and
     * audition containers are emptied before refilling. It ends by measuring the price label to
     * set scrollThreshold, so the threshold reflects where that label is on screen at that moment.
     */
    private void bindAlbum(Album album) {
        // The purchased and not-purchased blocks are mutually exclusive; exactly one is visible.
        if (album.isPurchased()) {
            notPurchaseLayout.setVisibility(View.GONE);
            purchaseLayout.setVisibility(View.VISIBLE);
        } else {
            purchaseLayout.setVisibility(View.GONE);
            notPurchaseLayout.setVisibility(View.VISIBLE);
        }
        if (album.isDiscounted()) {
            originalCostView.setVisibility(View.VISIBLE);
            specialIcon.setVisibility(View.VISIBLE);
            originalCostText.setVisibility(View.VISIBLE);
            priceText.setText(album.getDiscountPrice() + "");
            originalCostText.setText("原价" + album.getPrice() + "说币");
        } else {
            originalCostView.setVisibility(View.GONE);
            specialIcon.setVisibility(View.GONE);
            originalCostText.setVisibility(View.GONE);
            priceText.setText(album.getPrice() + "");
        }
        // The cover is shown only for a non-empty URL, but the small load below runs regardless
        // and feeds the blurred background.
        if (album.getCoverUrl() != null && album.getCoverUrl().length() > 0) {
            ImageLoader.getInstance().displayImage(album.getCoverUrl(), albumPicture);
        }

        // A 50 by 50 target size keeps the decoded bitmap small; it is used only as the blurred
        // background.
        ImageSize imageSize = new ImageSize(50, 50, 0);
        ImageLoader.getInstance().loadImage(album.getCoverUrl(), imageSize, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view,
                                          Bitmap bitmap) {
                // Applies the blur only if the loaded URI still equals the current album's cover.
                // A load started for an earlier album therefore cannot overwrite the background
                // after showAlbumItem has swapped albums.
                if (s.equals(PayAlbumDetailFragment.this.album.getCoverUrl())) {
                    setBlurredBackground(backgroundImage, bitmap);
                }
            }

            // 用户看到已停止加载图片
            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        albumNameText.setText(album.getName());
        // Scores use a ten-times scale: a score of 45 gives 4.5 stars and the text "4.5".
        ratingBar.setRating((float) (album.getScore() / 10.0));
        albumNumText.setText(album.getScore() / 10.0 + "");
        payNotesText.setText(album.getPayNotes());
        if (album.isWished()) {
            addWishText.setText(R.string.album_alreadyadd_wishlist);
            addWishText.setTextColor(Color.parseColor("#cccccc"));
        } else
            addWishText.setText(R.string.album_add_wishlist);
        // An off-shelf album hides the top info and bottom action areas and shows the off-shelf
        // label instead of the serial status.
        if (album.isOffShelf()) {
            bottomView.setVisibility(View.GONE);
            finishedText.setText(R.string.paid_album_off);
            topInfoLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
        } else {
            topInfoLayout.setVisibility(View.VISIBLE);
            // Serial status 1 shows the serializing label, plus "预计更新N集" when the expected update
            // count is positive. Status 2 shows the finished label. Any other value leaves the
            // label unchanged.
            if (album.getSerialStatus() == 1) {
                finishedText.setText(R.string.paid_album_serialize);
                if (album.getAudioUpdateCount() > 0) {
                    expectedCountText.setVisibility(View.VISIBLE);
                    expectedCountText.setText("预计更新" + album.getAudioUpdateCount() + "集");
                } else {
                    expectedCountText.setVisibility(View.GONE);
                }
            } else if (album.getSerialStatus() == 2) {
                finishedText.setText(R.string.paid_album_finished);
            }
        }
        producerNameText.setText(album.getProducerName());

        if (album.getProducerAvatar() != null && album.getProducerAvatar().length() > 0) {
            ImageLoader.getInstance().displayImage(album.getProducerAvatar(),
                    producerHead);
        }
        if (album.hasCreationStory()) {
            creationStoryText.setVisibility(View.VISIBLE);
        } else {
            creationStoryText.setVisibility(View.GONE);
        }
        // A positive VIP level puts the v_icon badge at the avatar's bottom right; passing 0 as
        // the resource clears it.
        if (album.getProducerVipLevel() > 0) {
            producerHead.setDrawableBottom_right(R.drawable.v_icon);
        } else {
            producerHead.setDrawableBottom_right(0);
        }
        // A synopsis longer than four lines is clipped to lineLimit lines and gets the toggle. For
        // example, with a line height of 40 the text is set to 160 pixels. A null or empty
        // synopsis leaves both the text and the toggle as they were.
        if (album.getSynopsis() != null && album.getSynopsis().length() > 0) {
            synopsisText.setText(album.getSynopsis());
            // 当简介超过4行时显示展开按钮
            if (synopsisText.getLineCount() > 4) {
                synopsisToggle.setVisibility(View.VISIBLE);
                // 设置初始状态
                synopsisText.setHeight(synopsisText.getLineHeight() * lineLimit);
            } else {
                synopsisToggle.setVisibility(View.GONE);
            }
        }
        // The creation team row shows only when there is at least one member; the members are fed
        // through TeamUserAdapter into the horizontal scroller.
        if (album.getTeamUsers() != null && album.getTeamUsers().size() > 0) {
            creationTeamLayout.setVisibility(View.VISIBLE);
            TeamUserAdapter teamUserAdapter = new TeamUserAdapter(rootView.getContext(), album.getTeamUsers());
            horizontalScrollView.setAdapter(teamUserAdapter);
        } else {
            creationTeamLayout.setVisibility(View.GONE);
        }
        fillLabels();
        fillAuditions();
        fillComments();

        // Turns the price label's screen position into the buy-bar threshold that onScrollChanged
        // compares against.
        int[] location = new int[2];
        priceText.getLocationOnScreen(location);
        scrollThreshold = location[1] - 50;
    }


    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void setBlurredBackground(ImageView view, Bitmap bitmap) {
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_public_voice_album);
        }

        try {
            if (rootView.getContext() != null) {
                // setBackground exists only from API 16 (JELLY_BEAN); older versions go through
                // the deprecated setBackgroundDrawable, which is why the lint suppressions are on
                // this method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) // 在API 16及以上之间
                {
                    view.setBackground(new BitmapDrawable(getResources(),
                            BitmapBlurUtil.blur(rootView.getContext(), bitmap, 25)));
                } else {
                    view.setBackgroundDrawable(new BitmapDrawable(getResources(),
                            BitmapBlurUtil.blur(rootView.getContext(), bitmap, 25)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds at most three tag buttons. A tag longer than four characters is cut to its first four
     * plus "...", so a six-character tag shows four characters and an ellipsis. With no tags, the
     * method returns before clearing the container.
     */
    private void fillLabels() {
        if (album.getTags() == null || album.getTags().size() == 0)
            return;
        labelContainer.removeAllViews();
        // Works on a local copy of the album's tag list.
        List<String> tempLists = new ArrayList<>();
        tempLists.addAll(album.getTags());
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 10-pixel left margin separates the buttons; setMargins takes raw pixels, not dp.
        buttonLayoutParams.setMargins(10, 0, 0, 0);
        for (int i = 0; i < tempLists.size() && i < 3; i++) {
            Button button = new Button(rootView.getContext());
            button.setBackgroundResource(R.drawable.bg_audio_topic);
            button.setPadding(20, 8, 20, 12);
            button.setMaxWidth(DensityUtil.dp2px(getContext(), 100));
            button.setSingleLine();
            button.setTextColor(Color.parseColor("#FFFFFF"));
            StringBuffer buffer = new StringBuffer();
            if (tempLists.get(i).length() > 4) {

                button.setText(buffer.append(tempLists.get(i).substring(0, 4)).append("...").toString());
            } else {
                button.setText(tempLists.get(i));
            }
            button.setTextSize(10);
            // The full tag is kept as the view tag even when the visible label is truncated.
            button.setTag(tempLists.get(i));
            labelContainer.addView(button, buttonLayoutParams);
        }
    }

    /**
     * Shows the audition block only when the album has audios. Rows are capped at ten (indices 0
     * to 9), while playButtons is sized to the full list, so later slots remain null and
     * onEventMainThread skips them.
     */
    private void fillAuditions() {
        if (album.getAudios() == null || album.getAudios().size() == 0) {
            auditionLayout.setVisibility(View.GONE);
            noticeTopView.setVisibility(View.GONE);
        } else {
            auditionLayout.setVisibility(View.VISIBLE);
            noticeTopView.setVisibility(View.VISIBLE);
            auditionContainer.removeAllViews();
            playButtons = new ImageView[album.getAudios().size()];
            for (int i = 0; i < album.getAudios().size() && i <= 9; i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                View audioView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.itemview_paidalbum_audio_audition, null);
                playButtons[i] = audioView.findViewById(R.id.iv_playaudio);
                TextView audioName = audioView.findViewById(R.id.tv_audio_name);
                TextView audioTime = audioView.findViewById(R.id.tv_audio_time);
                audioName.setText(album.getAudios().get(i).getName());
                audioTime.setText(TimeUtil.formatDuration(album.getAudios().get(i).getDuration()));

                audioView.setLayoutParams(params);
                // The row index is stored as an Integer tag so that onAuditionPlayClick can unbox
                // it and find the matching audio.
                playButtons[i].setTag(i);
                playButtons[i].setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onAuditionPlayClick(view);
                    }
                });
                auditionContainer.addView(audioView);
            }
        }
    }

    // 播放试听音频动作
    private void onAuditionPlayClick(View button) {
        // Tag应该与型号一致，否则Java拆箱时抛出异常。
        int tag = (int) button.getTag();
        // If the tapped track is already the service's current track, matched by path, and the
        // play type is 0 (the type this fragment passes to play), the tap toggles playback: state
        // 1 stops it, any other state resumes. Otherwise the whole audition list replaces the
        // service playlist and the tapped track starts with auto-advance on. A track with a null
        // path always takes the restart branch.
        if (AudioPlayService.playIngAudio != null
                && album.getAudios().get(tag).getPath() != null
                && AudioPlayService.playIngAudio.getPath().equals(album.getAudios().get(tag).getPath())
                && AudioPlayService.playType == 0) {
            if (AudioPlayService.playState == 1) {
                AppApplication.audioPlayer.stopPlay();
            } else {
                AppApplication.audioPlayer.goOnPlay();
            }
        } else {
            // The playlist is static service state, so clearing and refilling it replaces whatever
            // was queued before.
            AudioPlayService.playList.clear();
            AudioPlayService.playList.addAll(album.getAudios());
            AudioPlayService.is_auto_play_next = true; // 试听列表是一个播放列表。
            AppApplication.audioPlayer.play(album.getAudios().get(tag), 0);
        }
    }

    /**
     * EventBus calls this on the main thread for each AudioUpdateEvent because of its method name.
     * It redraws every play icon: the row whose audio id matches the service's current audio in
     * play type 0 shows icon_album_audio_play when the state is 1 and icon_album_audio_stop
     * otherwise, and every other row shows icon_album_audio_stop. Matching here is by id, while
     * the click handler matches by path. Events that arrive before the auditions are built return
     * early.
     */
    public void onEventMainThread(AudioUpdateEvent event) {
        if (album == null || album.getAudios() == null || playButtons == null)
            return;
        for (int i = 0; i < album.getAudios().size(); i++) {
            // 只为前十个试听音频创建了播放按钮
            if (playButtons[i] == null)
                continue;
            if (AudioPlayService.playIngAudio != null
                    && AudioPlayService.playIngAudio.getId() == album.getAudios().get(i).getId()
                    && AudioPlayService.playType == 0) {
                if (AudioPlayService.playState == 1)//正在播放
                {
                    playButtons[i].setImageResource(R.drawable.icon_album_audio_play);
                } else {
                    playButtons[i].setImageResource(R.drawable.icon_album_audio_stop);
                }
            } else {
                playButtons[i].setImageResource(R.drawable.icon_album_audio_stop);
            }

        }

    }

    /**
     * Rebuilds the comment list from scratch, inflating one row per comment with name, time and
     * content. With no comments, it shows the empty placeholder and relabels the link to "发表评论".
     */
    private void fillComments() {
        commentContainer.removeAllViews();
        if (album.getComments() == null || album.getComments().size() == 0) {
            noCommentLayout.setVisibility(View.VISIBLE);
            commentAllText.setText("发表评论");
        } else {
            noCommentLayout.setVisibility(View.GONE);
            for (int i = 0; i < album.getComments().size(); i++) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                View commentView = LayoutInflater.from(rootView.getContext()).inflate(R.layout.itemview_paidalbum_audio_comment, null);

                TextView userName = commentView.findViewById(R.id.tv_user_name);
                TextView commentTime = commentView.findViewById(R.id.tv_comment_time);
                TextView commentContent = commentView.findViewById(R.id.tv_album_comment);
                userName.setText(album.getComments().get(i).getUserName());
                commentTime.setText(album.getComments().get(i).getTime());
                commentContent.setText(album.getComments().get(i).getContent());
                commentView.setLayoutParams(params);
                commentContainer.addView(commentView);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_buy://购买
                if (!ensureLoggedIn()) {
                    Intent intent = new Intent();
                    List<Album> albumList = new ArrayList<Album>();
                    albumList.add(album);
                    intent.putExtra("albumList", (Serializable) albumList);
                    // Prices are held as strings, so the total is parsed to a double; when
                    // discounted, the discount price is charged.
                    intent.putExtra("totalprice", album.isDiscounted() ? Double.parseDouble(album.getDiscountPrice()) : Double.parseDouble(album.getPrice()));
                    intent.setClass(this.rootView.getContext(), AlbumOrdersActivity.class);
                    // Request code 104 pairs with onActivityResult, which reloads the album when
                    // the result code is 104.
                    startActivityForResult(intent, 104);
                }
                break;
            case R.id.tv_add_wish://增加到愿望清单
                if (!ensureLoggedIn()) {
                    // Only an album not yet on the wish list starts the heart animation and the
                    // request; tapping for an album already wished does nothing.
                    if (!album.isWished()) {
                        playWishAnimation();
                        // Sends the add-to-wish-list request for this album id and the current
                        // user.
                        presenter.requestAlbum(AppApplication.loginUser.getUserId(), 0L, album.getId());
                    }
                }
                break;
            case R.id.iv_share_album://分享专辑
            case R.id.iv_sharealbum_top:
            case R.id.layout_share_album:
                ShareHelper.shareAlbum(album);
                break;
            case R.id.iv_wish:
            case R.id.iv_wish_top://打开愿望单
                // Opening the wish list clears both red dots. The list screen's result code 207 is
                // handled in onActivityResult.
                if (!ensureLoggedIn()) {
                    if (wishRedDot.getVisibility() == View.VISIBLE) {
                        wishRedDot.setVisibility(View.GONE);
                    }
                    if (wishRedDotTop.getVisibility() == View.VISIBLE) {
                        wishRedDotTop.setVisibility(View.GONE);
                    }
                    Intent intent = new Intent();
                    intent.setClass(rootView.getContext(), WishListActivity.class);
                    startActivityForResult(intent, 207);
                }
                break;
            case R.id.iv_report://举报
                // Reporting asks for confirmation in a dialog first. Login is checked only after
                // the user confirms, and the album id is then passed as an int together with
                // fromType 3.
                final NoMasterDialog dialog = new NoMasterDialog(rootView.getContext());
                dialog.setTitle("举报该专辑");
                dialog.setSize(200, 55);
                dialog.setButtonBackgroundColor("#FFFFFF");
                dialog.setButtonTextColor("#333333");
                dialog.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (!ensureLoggedIn()) {
                            Intent intent = new Intent();
                            intent.putExtra("fromType", 3);
                            intent.putExtra("exception_rel_id", (int) album.getId());
                            intent.setClass(rootView.getContext(), ReportActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                dialog.show();
                break;
            case R.id.iv_producer_head://查看创建人信息
                // The producer's page gets a UserInfo built from the album's producer fields, and
                // this path needs no login. FLAG_ACTIVITY_CLEAR_TOP closes any activities above an
                // existing instance of that page in the task.
                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(album.getProducerId());
                userInfo.setNickname(album.getProducerName());
                userInfo.setAvatarUrl(album.getProducerAvatar());
                Intent intent = new Intent();
                intent.putExtra("user", userInfo);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setClass(rootView.getContext(), UserHomePageActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_creation_story://查看创作故事
                Intent creation = new Intent();
                creation.setClass(rootView.getContext(), CreateStoryActivity.class);
                creation.putExtra("album", album);
                startActivityForResult(creation, 104);
                break;
            case R.id.tv_album_comment_all://点击查看评论
                if (!ensureLoggedIn()) {
                    Intent comment = new Intent();
                    comment.putExtra("album", album);
                    // When comments exist, the full comment list opens. Otherwise posting requires
                    // a purchase and is refused for the album's owner, and each refusal is shown
                    // as a toast.
                    if (album.getComments() != null && album.getComments().size() > 0) {
                        comment.setClass(rootView.getContext(), AlbumCommentActivity.class);
                        startActivityForResult(comment, 104);
                    } else {
                        if (album.isPurchased()) {
                            if (album.getOwnerId() != AppApplication.loginUser.getUserId()) {
                                comment.setClass(rootView.getContext(), AlbumCommentReportActivity.class);
                                startActivityForResult(comment, 104);
                            } else {
                                ToastUtil.show(rootView.getContext(), "自己不能发表评论哦~");
                            }
                        } else {
                            ToastUtil.show(rootView.getContext(), "要先购买专辑才能发表评论哦~");
                        }
                    }
                }
                break;
            case R.id.layout_off_line://离线下载
                if (!ensureLoggedIn()) {
                    Intent roomIntent = new Intent();
                    roomIntent.setClass(rootView.getContext(), AlbumDownLoadActivity.class);
                    roomIntent.putExtra("album", album);
                    startActivity(roomIntent);
                }
                break;
        }

    }

    /**
     * Flies a heart image from the add-to-wish label to whichever wish button is visible: the
     * header button when the top bar is hidden, the top-bar button otherwise. When both bars show,
     * the second heart aims at the button's corner; in the other cases the first heart aims at the
     * corner offset by half the wish button's width. Example: a start of (300, 900) and a target
     * of (650, 80) translate by (350, -820) while scaling from 1 to 0.1 over 2000 ms.
     */
    public void playWishAnimation() {
        int[] location = new int[2];
        addWishText.getLocationOnScreen(location);
        int animStartX = location[0];
        int animStartY = location[1];

        int animEndX;
        int animEndY;
        //悬浮条出现时分享愿望按钮在上边界
        if (topBar.getVisibility() == View.VISIBLE) {
            //有专辑出现时执行的动画参照需更换位置
            if (bottomBar.getVisibility() == View.VISIBLE) {
                redHeartAnimTwo.setVisibility(View.VISIBLE);
                int[] locations = new int[2];
                wishButtonTop.getLocationOnScreen(locations);
                animEndX = locations[0];
                animEndY = locations[1];
            } else {
                redHeartAnim.setVisibility(View.VISIBLE);
                // Left padding of half the label width shifts the heart image toward the label's
                // centre before it flies.
                redHeartAnim.setPadding(addWishText.getWidth() / 2, 0, 0, 20);
                int[] locations = new int[2];
                wishButtonTop.getLocationOnScreen(locations);
                animEndX = locations[0] + wishButton.getWidth() / 2;
                animEndY = locations[1] + wishButton.getWidth() / 2;
            }
        } else {
            //logo在上边界的时候
            redHeartAnim.setVisibility(View.VISIBLE);
            redHeartAnim.setPadding(addWishText.getWidth() / 2, 0, 0, 20);
            int[] locations = new int[2];
            wishButton.getLocationOnScreen(locations);
            animEndX = locations[0] + wishButton.getWidth() / 2;
            animEndY = locations[1] + wishButton.getWidth() / 2;
        }
        wishAnimation = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(0, animEndX - animStartX, 0, animEndY - animStartY);
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f);
        wishAnimation.addAnimation(scale);
        wishAnimation.addAnimation(translate);

        wishAnimation.setDuration(2000);
        // Uses the same condition as the first branch above, so the heart made visible there is
        // the one that gets animated.
        if (topBar.getVisibility() == View.VISIBLE && bottomBar.getVisibility() == View.VISIBLE) {
            redHeartAnimTwo.setAnimation(wishAnimation);
            redHeartAnimTwo.startAnimation(wishAnimation);
        } else {
            redHeartAnim.setAnimation(wishAnimation);
            redHeartAnim.startAnimation(wishAnimation);
        }
        // When the animation ends, both hearts are cleared and hidden, whichever one actually ran.
        wishAnimation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                redHeartAnim.clearAnimation();
                redHeartAnim.setVisibility(View.GONE);
                redHeartAnimTwo.clearAnimation();
                redHeartAnimTwo.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            if (resultCode == 207) {
                List<Album> delWishAlbum = (List<Album>) data.getSerializableExtra("delAlbumList");
                List<Long> addAlbum = (List<Long>) data.getSerializableExtra("albumId");

                if (delWishAlbum != null && delWishAlbum.size() > 0) {
                    for (int i = 0; i < delWishAlbum.size(); i++) {
                        if (delWishAlbum.get(i).getId() == album.getId()) {//包含当前专辑
                            addWishText.setText(R.string.album_add_wishlist);
                            addWishText.setTextColor(Color.parseColor("#5dc215"));
                            album.setWished(false);
                        }
                    }
                }
                if (addAlbum != null && addAlbum.size() > 0) {
                    for (int i = 0; i < addAlbum.size(); i++) {
                        if (addAlbum.get(i) == album.getId()) {//包含当前专辑
                            activity.shouldRefresh = true;
                            presenter.requestAlbumItem(AppApplication.loginUser.getUserId(), album, album.getLastItemId());
                        }
                    }

                }

            } else if (resultCode == 104) {
                presenter.requestAlbumItem(AppApplication.loginUser.getUserId(), album, album.getLastItemId());
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns false when a user is logged in with a non-zero id. Otherwise it starts LoginActivity
     * with into_type 1 and returns true, so callers treat true as "stop here".
     */
    private boolean ensureLoggedIn() {
        boolean toLogin = true;
        if (AppConfig.isLogin && 0 != AppApplication.loginUser.getUserId()) {
            toLogin = false;
        } else {
            Intent intent = new Intent();
            intent.putExtra("into_type", 1);
            intent.setClass(rootView.getContext(), LoginActivity.class);
            startActivity(intent);
        }
        return toLogin;
    }

    @Override
    public void onDestroy() {
        // Balances the register call in onCreateView so that EventBus stops delivering events to
        // this fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Expands or collapses the synopsis with a 200 ms height animation. expanded starts false,
     * matching the four-line height set in bindAlbum.
     */
    private class SynopsisToggleListener implements OnClickListener {
        boolean expanded;

        @Override
        public void onClick(View v) {
            // 1、更新展开/收回状态
            expanded = !expanded;

            synopsisText.clearAnimation();

            // Starts from the current measured height, so a tap during a running animation
            // continues from wherever clearAnimation stopped it. Example: with a line height of 40
            // and 10 lines, expanding from 160 targets 400, the delta is 240, and halfway through
            // the height is 280.
            final int start = synopsisText.getHeight();
            final int delta;

            // 2、更新文本
            if (expanded) {
                final int end = synopsisText.getLineHeight() * synopsisText.getLineCount();
                delta = end - start;
                synopsisToggle.setText(R.string.paid_album_synopsis_retract);
            } else {
                final int end = synopsisText.getLineHeight() * lineLimit;
                delta = end - start;
                synopsisToggle.setText(R.string.paid_album_synopsis_spread);
            }

            // 3、执行动画
            Animation animation = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // Each frame sets the height linearly between start and start + delta
                    // according to the interpolated time.
                    final int h = (int) (start + delta * interpolatedTime);
                    synopsisText.setHeight(h);
                }
            };
            animation.setDuration(200);
            synopsisText.startAnimation(animation);
        }
    }


}
