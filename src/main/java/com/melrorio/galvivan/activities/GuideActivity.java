/*
 * Runs the first-launch guide. It records isFirstInto = 1 in the "galvivan" preferences, builds
 * three indicator dots, and inflates three guide pages into `pages`. A ViewPager serves those
 * pages through GuidePagerAdapter. PageChangeListener keeps exactly one dot highlighted for the
 * selected page. The third page's start button is made visible and wired to GuideStartListener.
 * The activity also adds itself to the application's activities list.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.application.AppApplication;

import java.util.ArrayList;

// 首次进入软件时的引导界面
public class GuideActivity extends Activity {
	// 用于存放引导页面的集合
	private ArrayList pages;
	// 显示引导页面的ViewPager
	private ViewPager viewPager;
	// 存放圆点的imageview的view容器
	private LinearLayout dotContainer;
	private ImageView dotView;
	private ImageView[] dots;
	private int currentPage = 0;
	private AppApplication app;
	/**
	 * Set from the screen width in onCreate.
	 */
	private int pageWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guidea_main);

		// 把引导界面添加到应用的Activity栈中
		app = (AppApplication) getApplication();
		// Registers this screen in the application-wide activity list held by AppApplication.
		app.activities.add(this);
		// 标记已经进入过引导界面
		SharedPreferences sp = getSharedPreferences("galvivan", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("isFirstInto", 1);
		// commit() writes synchronously, so the flag is stored before the guide is built.
		editor.commit();
		// 容纳圆点的容器
		dotContainer = (LinearLayout) findViewById(R.id.layout_dian);

		LinearLayout.LayoutParams para;
		// Dot size and margins are raw pixel values, not density-scaled.
		para = new LinearLayout.LayoutParams(20, 20);
		para.setMargins(20, 0, 0, 0);
		// 保存小圆点图片的imageview的数组
		dots = new ImageView[3];
		// 生成小圆点，并添加到容器中，第一个小圆点为高亮
		for (int i = 0; i < dots.length; i++) {
			dotView = new ImageView(this);
			dotView.setLayoutParams(para);
			dotView.setPadding(20, 0, 20, 0);
			dots[i] = dotView;
			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.icon_guidepoint_hl);
			} else {
				dots[i].setBackgroundResource(R.drawable.icon_guidepoint_normal);
			}

			dotContainer.addView(dots[i]);
		}
		// 根据屏幕宽度计算页面宽度
		DisplayMetrics displayMetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		// For example, a 1080-pixel-wide screen gives 360.
		pageWidth = displayMetrics.widthPixels / 3;
		// 初始化装三个引导页的集合，以便添加到viewpager中
		pages = new ArrayList();

		// 加载视图集合
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view;
		view = inflater.inflate(R.layout.layout_guide1, null);
		RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.guide_item);
		pages.add(rl);

		view = inflater.inflate(R.layout.layout_guide2, null);
		rl = (RelativeLayout) view.findViewById(R.id.guide_item);
		pages.add(rl);

		view = inflater.inflate(R.layout.layout_guide3, null);
		rl = (RelativeLayout) view.findViewById(R.id.guide_item);
		pages.add(rl);
		// Looked up in the third inflated layout, since `view` now holds the layout_guide3
		// inflation.
		Button startGoto = (Button) view.findViewById(R.id.btn_startgoto);
		startGoto.setVisibility(View.VISIBLE);
		startGoto.setOnClickListener(new GuideStartListener(this));

		viewPager = (ViewPager) findViewById(R.id.guide_view);
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());

	}

	@Override
	protected void onDestroy() {
		// Empties and drops the page list, and drops the dot array, once the guide closes.
		pages.clear();
		pages = null;

		dots = null;
		super.onDestroy();
	}

	// viewpager适配器
	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View v, int position, Object arg2) {
			((ViewPager) v).removeView((View) arg2);

		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public int getCount() {

			// Always three here, the number of pages added in onCreate.
			return pages.size();
		}

		@Override
		public Object instantiateItem(View v, int position) {

			((ViewPager) v).addView((View) pages.get(position));
			// The page view itself serves as the key object, which is why isViewFromObject
			// compares by identity.
			return pages.get(position);
		}

		@Override
		public boolean isViewFromObject(View v, Object arg1) {

			return v == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

		@Override
		public Parcelable saveState() {

			// Nothing is saved, so the pager keeps no state of its own across recreation.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {

		}
	}

	/**
	 * 页面切换时更新小圆点的选中状态
	 */
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		// 选中新页面时调用
		@Override
		public void onPageSelected(int arg0) {
			// 设置当前页为引导页的当前页
			currentPage = arg0;
			// 将当前页对应的圆点高亮，其余恢复普通状态
			for (int i = 0; i < dots.length; i++) {
				// Re-highlights the selected dot on every pass and resets each other dot. For
				// example, selecting page 1 highlights dot 1 and sets dots 0 and 2 to normal.
				dots[arg0].setBackgroundResource(R.drawable.icon_guidepoint_hl);
				if (arg0 != i) {
					dots[i].setBackgroundResource(R.drawable.icon_guidepoint_normal);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

	}
}
