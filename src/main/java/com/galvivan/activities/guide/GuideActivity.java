/*
 * Shows a full-screen, four-page intro pager on first launch and then hands off to the login,
 * register or main screen. onCreate records in shared preferences that the guide has been seen,
 * then builds the pages and dot indicators and attaches a GuidePageTransformer that moves the
 * shared microphone view and the register/login texts. Two screen measurements feed that
 * transformer: onWindowFocusChanged places the microphone view and sets the second-page offset
 * from the line image's on-screen Y, and a one-time layout listener on page three sets the
 * third-page offset from that same stored Y. Page selection drives the dot highlight, the register
 * text colour and the per-page animations.
 */
package com.galvivan.activities.guide;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.MainPagerActivity;
import com.galvivan.customview.GuidePageTransformer;
import com.galvivan.library.util.DensityUtil;

import java.util.ArrayList;

public class GuideActivity extends FragmentActivity implements View.OnClickListener {
	private ViewPager viewPager;
	private TextView registerText,loginText,startButton,itemRegisterText;
	private ImageView oneImage, lineImage, twoImage, threeImage, item3Image, itemLoginImage;
	private ImageView[] dots;
	private View microphoneView;
	private AlphaAnimation fadeAnimation;
	private ArrayList<View> pages;
	/**
	 * Status bar height in pixels, or -1 when the system dimension resource cannot be found; it is
	 * added into the second-page offset.
	 */
	private int statusBarHeight;
	/**
	 * On-screen Y positions in pixels; lineScreenY is written on every focus change and read by
	 * the page-three layout listener.
	 */
	private int lineScreenY, item3ScreenY;
	/**
	 * Gate so the page-three offset is computed once, even though the global layout listener stays
	 * registered and fires on every later layout pass.
	 */
	private boolean firstLayout = true;
	private GuidePageTransformer pageTransformer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//获取status bar的高度
		statusBarHeight = -1;
		// Looks up the platform's status bar dimension by name; a result of 0 means it does not
		// exist, so the -1 default is kept.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}
		
		//去掉标题栏和状态栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_guide_main);
		
		//标记已经进来过了
		SharedPreferences preferences = getSharedPreferences("galvivan", MODE_PRIVATE);
		 // Written before any view work, so the flag is stored as soon as the guide is opened,
		 // even if the user leaves without pressing a button.
		 SharedPreferences.Editor editor= preferences.edit();
		 editor.putInt("isFirstInto", 1);
		 editor.apply();

		//初始化视图
		initViews();
		
		//绑定点击事件
		bindClickListeners();
	}
	
	private void initViews(){
		viewPager = findViewById(R.id.view_pager);
		registerText=findViewById(R.id.tv_register);
		loginText=findViewById(R.id.tv_login);
		startButton=findViewById(R.id.btn_startgoto);
		LinearLayout ll_dian=findViewById(R.id.layout_dian);
		// One params instance (20×20 px, 20 px left margin) is shared by all four dots.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(20,20);
		params.setMargins(20, 0, 0, 0);
		// Four dots, one per page; the first starts highlighted to match the pager's initial page.
		dots=new ImageView[4];
		for (int i = 0; i < dots.length; i++) {
			ImageView iv=new ImageView(this);
			iv.setLayoutParams(params);
			iv.setPadding(10, 0, 10, 0);
			dots[i]=iv;
			if (i==0) {
				dots[i].setBackgroundResource(R.drawable.icon_guidepoint_hl);
			}else{
				dots[i].setBackgroundResource(R.drawable.icon_guidepoint_normal);
			}
			ll_dian.addView(dots[i]);
		}
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View page1=inflater.inflate(R.layout.slide_item_1, null);
		View page2=inflater.inflate(R.layout.slide_item_2, null);
		View page3=inflater.inflate(R.layout.slide_item_3, null);
		View page4=inflater.inflate(R.layout.slide_item_4, null);
		
		oneImage = page1.findViewById(R.id.iv_one);
		lineImage = page2.findViewById(R.id.iv_line);

		twoImage = page3.findViewById(R.id.iv_two);
		threeImage = page3.findViewById(R.id.iv_three);
		item3Image = page3.findViewById(R.id.iv_item3);
		// pageTransformer is assigned further down in this method, before any layout pass can run
		// this callback, so it is not null when used.
		item3Image.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				if (firstLayout) {
					firstLayout = false;
					
					int[] location = new int[2];
					item3Image.getLocationOnScreen(location);
					item3ScreenY = location[1];
					// Offset = lineScreenY − item3ScreenY − dp2px(45); for example 900 − 700 − 135
					// gives 65 when dp2px returns 135 for 45. It uses whatever lineScreenY holds
					// at this moment.
					pageTransformer.setThirdPageOffset(lineScreenY - item3ScreenY - DensityUtil.dp2px(GuideActivity.this, 45));
				}
			}
		});
		
		itemRegisterText = page4.findViewById(R.id.tv_item_register);
		itemLoginImage = page4.findViewById(R.id.tv_item_login);
		
		microphoneView = findViewById(R.id.view_microphone);
		
		pages = new ArrayList<>();
		pages.add(page1);
		pages.add(page2);
		pages.add(page3);
		pages.add(page4);
		
		// The adapter serves the four prebuilt views from pages, so views are reused rather than
		// inflated per position.
		GuidePagerAdapter adapter=new GuidePagerAdapter();
		viewPager.setAdapter(adapter);
		pageTransformer = new GuidePageTransformer(microphoneView, registerText, loginText);
		// The first argument asks ViewPager to draw pages in reverse order while the transformer
		// runs.
		viewPager.setPageTransformer(true, pageTransformer);
		
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}
	
	private void bindClickListeners() {
		registerText.setOnClickListener(this);
		loginText.setOnClickListener(this);
		startButton.setOnClickListener(this);
		itemRegisterText.setOnClickListener(this);
		itemLoginImage.setOnClickListener(this);
	}
	
	/**
	 * Only onPageSelected acts; the scroll callbacks are left empty.
	 */
	private class GuidePageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int position) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int selIndex) {
			// Leaves only the dot at selIndex highlighted and the others normal.
			for (int i = 0; i < dots.length; i++) {
				dots[selIndex].setBackgroundResource(R.drawable.icon_guidepoint_hl);
				if (selIndex!=i) {
					dots[i].setBackgroundResource(R.drawable.icon_guidepoint_normal);
				}
				
				// Pages 0–2 each set their own register text colour; page 1 also fades in the line
				// image and page 2 rotates its two images. Page 3 changes neither.
				if (selIndex==0) 
				{
				registerText.setTextColor(Color.parseColor("#6AB4DE"));
				}else if(selIndex == 1){
					startFadeAnimation();
				registerText.setTextColor(Color.parseColor("#fca457"));
				}else if(selIndex == 2){
					startRotateAnimations();
					registerText.setTextColor(Color.parseColor("#ffd145"));
				}
			}
		}
		
	}
	
	/**
	 * Because instantiateItem returns the very View it adds, isViewFromObject can compare by
	 * identity.
	 */
	private class GuidePagerAdapter extends PagerAdapter{
		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * Removes the cached view without discarding it, so instantiateItem can add the same
		 * instance again later.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(pages.get(position));
		}
		
		@Override  
	    public Object instantiateItem(ViewGroup container, int position) {  
			container.addView(pages.get(position));  
			return  pages.get(position);  
		}
		
		/**
		 * Titles are 1-based: position 0 returns "1".
		 */
		@Override
		public CharSequence getPageTitle(int position) { 
			return "" + (position + 1);  
		}
	}
	
	/**
	 * Runs on every focus gain or loss, so the microphone view is repositioned and the second-page
	 * offset recomputed each time.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		int w = microphoneView.getWidth();
		int h = oneImage.getHeight();
		
		int[] location = new int[2];
		lineImage.getLocationOnScreen(location);
		lineScreenY = location[1];
		
		Display display = getWindowManager().getDefaultDisplay();
		int dWidth = display.getWidth();
		
		// The horizontal margin centres the microphone view: with a 1080 px display and a 200 px
		// wide view it is 540 − 100 = 440. The top margin is half of page one's image height plus
		// dp2px(90).
		ViewGroup.MarginLayoutParams marginParams = new ViewGroup.MarginLayoutParams(microphoneView.getLayoutParams());
		marginParams.setMargins(dWidth / 2 - w / 2, h / 2 + DensityUtil.dp2px(this, 90), 0, 0);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(marginParams);
		
		microphoneView.setLayoutParams(layoutParams);
		// Offset = lineScreenY − microphone top − dp2px(50) + statusBarHeight. For example, with
		// lineScreenY 900, h 600, dp2px giving 270 and 150, and status bar 60, it is 900 − (300 +
		// 270) − 150 + 60 = 240.
		pageTransformer.setSecondPageOffset(lineScreenY - (h / 2 + DensityUtil.dp2px(this, 90)) - DensityUtil.dp2px(this, 50) + statusBarHeight);
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Both login controls and both register controls open LoginActivity with into_type 0; only the
	 * fromPage extra tells the two flows apart.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.tv_login:
		case R.id.tv_item_login:
			Intent loginIntent = new Intent();
			loginIntent.putExtra("into_type", 0);
			loginIntent.putExtra("fromPage", "GuideActivity");
			loginIntent.setClass(this, LoginActivity.class);
			startActivity(loginIntent);
			// Each branch finishes the guide so Back does not return to it.
			finish();
			break;

		case R.id.tv_register:
		case R.id.tv_item_register:
			Intent registerIntent = new Intent();
			registerIntent.putExtra("into_type", 0);
			registerIntent.putExtra("fromPage", "GuideActivityToRegister");
			registerIntent.setClass(this, LoginActivity.class);
			startActivity(registerIntent);
			finish();
			break;
		case R.id.btn_startgoto:
			Intent intent = new Intent(this, MainPagerActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
	
	/**
	 * Alpha goes from 0 to 1 over one second; fill-after keeps the image fully visible once the
	 * animation ends.
	 */
	private void startFadeAnimation() {
		fadeAnimation = new AlphaAnimation(0, 1);
		fadeAnimation.setDuration(1000);
		fadeAnimation.setFillAfter(true);
		lineImage.setAnimation(fadeAnimation);
		lineImage.startAnimation(fadeAnimation);
	}
	
	private void startRotateAnimations() {
		// 第三页两张图片的旋转动画
		RotateAnimation rotateAnimation = new RotateAnimation(0, 5, Animation.RELATIVE_TO_SELF, 0.3f,
				Animation.RELATIVE_TO_SELF, 0.8f);
		// Both rotations pivot at 30% of the view's width and 80% of its height. The first tilts
		// 5° in 500 ms, the second 10° in 800 ms, and fill-after holds the final tilt.
		rotateAnimation.setDuration(500);
		rotateAnimation.setFillAfter(true);
		
		RotateAnimation rotateAnimation2 = new RotateAnimation(0, 10, Animation.RELATIVE_TO_SELF, 0.3f,
				Animation.RELATIVE_TO_SELF, 0.8f);
		rotateAnimation2.setDuration(800);
		rotateAnimation2.setFillAfter(true);
		
		twoImage.setAnimation(rotateAnimation);
		threeImage.setAnimation(rotateAnimation2);
		
		twoImage.startAnimation(rotateAnimation);
		threeImage.startAnimation(rotateAnimation2);
	}
}
