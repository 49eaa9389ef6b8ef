/*
 * Shows a swipeable full-screen gallery of the Picture list passed in the launching Intent,
 * starting at the tapped index. One page view is inflated per picture up front and kept in
 * pageViews. PictureAdapter attaches and detaches those same views, and fills each image only when
 * the pager asks for that page, choosing the source by picture type. A row of dots, one per page,
 * follows the current page through PageChangeListener, and tapping any page closes the screen with
 * a zoom exit animation.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melrorio.galvivan.R;
import com.galvivan.image.loader.DisplayOptions;
import com.galvivan.image.loader.PictureLoader;
import com.galvivan.image.loader.download.PictureDownloader;
import com.galvivan.model.Picture;

import java.util.ArrayList;

/**
 * 类描述：图片浏览
 */
public class LookPictureActivity extends Activity{

	private ViewPager viewPager;
	private ArrayList<Picture> picList;
	
	private int position;
	private ArrayList<View> pageViews;
	
	private LinearLayout dotsLayout;
	private ImageView[] dots;

	private Intent intent;

	private ImageView dotView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_lookpicture_main);
		
		intent = getIntent();
		// The caller must put "picList" in the Intent, because createPageViews reads its size.
		// position falls back to 0 when "onclickPos" is absent.
		picList = (ArrayList<Picture>) intent.getSerializableExtra("picList");
		position = intent.getIntExtra("onclickPos",0);
		
		initViews();
		
		super.onCreate(savedInstanceState);
	}

	private void initViews() {
		viewPager = findViewById(R.id.viewpager);
		dotsLayout = findViewById(R.id.layout_dian);
		
		// Every dot shares this one params object: 20x20 pixels with a 20-pixel left margin.
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(20,20);
		params.setMargins(20, 0, 0, 0);
		
		pageViews = new ArrayList<View>();
		createPageViews();

		// The dot array is sized from pageViews, so there is exactly one dot per picture. The
		// first dot starts highlighted whatever position is.
		dots = new ImageView[pageViews.size()];
		for (int i = 0; i < pageViews.size(); i++) {
			dotView = new ImageView(this);
			dotView.setLayoutParams(params);
			dotView.setPadding(20, 0, 20, 0);
			
			dots[i] = dotView;
			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.picture_rotate_hl);
			} else {
				dots[i].setBackgroundResource(R.drawable.picture_rotate_normal);
			}
			dotsLayout.addView(dots[i]);
		}
		
		viewPager.setAdapter(new PictureAdapter());
		// The listener is registered before setCurrentItem, so the jump to position goes through
		// onPageSelected and moves the highlight to the matching dot.
		viewPager.setOnPageChangeListener(new PageChangeListener());
		viewPager.setCurrentItem(position);
	}
	
	private void createPageViews() {
		for (int i = 0; i < picList.size(); i++) {
			// Views are inflated eagerly and reused by the adapter, so each index always maps to
			// the same view.
			View pageView = LayoutInflater.from(this).inflate(R.layout.layout_lookpicture_loadpic, null);
			pageView.setOnClickListener(new CloseClickListener());
			pageViews.add(pageView);
		}
	}
	
	/**
	 * Each page's key object is its view, which isViewFromObject compares by identity.
	 */
	class PictureAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pageViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			View pageView = pageViews.get(arg1);
			ImageView iv = pageView.findViewById(R.id.iv_loadpic);
			
			Picture item = picList.get(arg1);
			// Type 0 tags the ImageView with its path and loads that path through PictureLoader.
			// Type 3 wraps a local path as a file URI and loads it with default options. Any other
			// type shows a bundled drawable by resource id.
			if(item.getType() == 0) {
				iv.setTag(item.getPath());
				PictureLoader.getInstance().display(item.getPath(), iv,0);
			}
			//如果是本地图片
			else if(item.getType() == 3) {
				DisplayOptions options = DisplayOptions.defaultOptions();
				String newpath = PictureDownloader.UriScheme.FILE.toUri(item.getPath());
				PictureLoader.getInstance().display(newpath, iv, options);
			}
			else {
				iv.setImageResource(item.getResId());
			}
			
			((ViewPager) arg0).addView(pageView);
			return pageView;
		}
	}
	
	class PageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			//更改小圆点的背景
			for(int i=0;i<dots.length;i++){
				// Highlights the selected dot and resets all others. For example, selecting page 2
				// of 4 leaves dot 2 highlighted and dots 0, 1 and 3 normal.
				dots[arg0].setBackgroundResource(R.drawable.picture_rotate_hl);
				if(arg0!=i){
					dots[i].setBackgroundResource(R.drawable.picture_rotate_normal);
				}
			}
		}
	}
	
	class CloseClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
			// No enter animation, with zoom_exit as the exit animation.
			overridePendingTransition(0, R.anim.zoom_exit);
		}
	}

	@Override
	protected void onDestroy() {
		
		super.onDestroy();
	}

}
