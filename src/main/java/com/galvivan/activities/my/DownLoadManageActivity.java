/*
 * Download manager screen with three pages in a ViewPager: album downloads, finished audios and
 * audios still downloading. initPager registers the three fragment classes in that order, and the
 * page indices 0, 1 and 2 used by the tab buttons and the page listener follow that order. Tapping
 * a tab button moves the pager to its index. Each page change restyles all three buttons so that
 * only the current one looks selected. The player view is released when the activity is destroyed.
 */
package com.galvivan.activities.my;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;

import com.melrorio.galvivan.R;
import com.galvivan.adapter.TabPagerAdapter;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.fragment.DownAlbumFragment;
import com.galvivan.fragment.DownedAudioFragment;
import com.galvivan.fragment.DowningAudioFragment;

public class DownLoadManageActivity extends FragmentActivity{
	private ViewPager pager; //viewPager
	private Button backButton, albumButton, downedButton, downingButton;
	private PlayerViewLinearLayout playerView;
	private TabPagerAdapter pagerAdapter;
	private int selectedTab = 0; 
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.downloadmanage_main);
		playerView = findViewById(R.id.pv_downloadmanage);
		
		backButton = findViewById(R.id.btn_downmanageback);
		backButton.setOnClickListener(new BackClickListener(this));
		
		// The pager is set up before the buttons are looked up. The page listener touches the
		// buttons, but it is attached after setCurrentItem(0), so it runs only on later page
		// changes.
		initPager();
		initTabButtons();
		
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * 初始化头部分类按钮
	 */
	private void initTabButtons(){
		albumButton = findViewById(R.id.btn_albumdownbtn);
		albumButton.setOnClickListener(new TabClickListener(0));
		downedButton = findViewById(R.id.btn_downedaudiobtn);
		downedButton.setOnClickListener(new TabClickListener(1));
		downingButton = findViewById(R.id.btn_downingaudiobtn);
		downingButton.setOnClickListener(new TabClickListener(2));
	}
	
	/**
	 * 初始化ViewPager
	 */
	private void initPager() {
		
		// init viewpager
		pager = findViewById(R.id.download_viewpager);
		pagerAdapter = new TabPagerAdapter(this); //初始化TabPagerAdapter
		
		/*添加fragment*/
		//0:专辑下载列表
		pagerAdapter.addTab(DownAlbumFragment.class, null);
		//1:下载完成
		pagerAdapter.addTab(DownedAudioFragment.class, null);
		//2:下载中
		pagerAdapter.addTab(DowningAudioFragment.class, null);
		
		// With three pages, a limit of 2 keeps every fragment alive from any page, so switching
		// tabs does not rebuild them.
		pager.setOffscreenPageLimit(2); //页面保留数量
		pager.setAdapter(pagerAdapter); //设置适配器
		pager.setCurrentItem(0); //设置默认选中页面
		// Attached after the initial page is set, so the starting button styles come from the
		// layout rather than from this listener.
		pager.setOnPageChangeListener(new TabPageChangeListener());
	}
	
	@Override
	protected void onDestroy() {
		playerView.release();
		super.onDestroy();
	}

	/**
	 * Tab页面改变监听
	 */
	public class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) { }

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) { }

		@Override
		public void onPageSelected(int position) {
			// Each branch makes the current button white on a selected background, and the other
			// two green on unselected backgrounds. The left, centre and right drawables match
			// where each button sits.
			if (pager.getCurrentItem() == 0) {
				//专辑下载
				albumButton.setTextColor(getResources().getColorStateList(R.color.white));
				albumButton.setBackgroundResource(R.drawable.bg_public_leftmenu_selected);
				
				downedButton.setTextColor(getResources().getColorStateList(R.color.text_mgreen_5dc215));
				downedButton.setBackgroundResource(R.drawable.bg_public_centremenu_unselect);
				
				downingButton.setTextColor(getResources().getColorStateList(R.color.text_mgreen_5dc215));
				downingButton.setBackgroundResource(R.drawable.bg_public_rightmenu_unselect);
			}
			if (pager.getCurrentItem() == 1) {
				//已下载
				downedButton.setTextColor(getResources().getColorStateList(R.color.white));
				downedButton.setBackgroundResource(R.drawable.bg_public_centremenu_selected);
				
				downingButton.setTextColor(getResources().getColorStateList(R.color.text_mgreen_5dc215));
				downingButton.setBackgroundResource(R.drawable.bg_public_rightmenu_unselect);
				
				albumButton.setTextColor(getResources().getColorStateList(R.color.text_mgreen_5dc215));
				albumButton.setBackgroundResource(R.drawable.bg_public_leftmenu_unselect);
			}
			if (pager.getCurrentItem() == 2) {
				//正在下载
				downingButton.setTextColor(getResources().getColorStateList(R.color.white));
				downingButton.setBackgroundResource(R.drawable.bg_public_rightmenu_selected);
				
				downedButton.setTextColor(getResources().getColorStateList(R.color.text_mgreen_5dc215));
				downedButton.setBackgroundResource(R.drawable.bg_public_centremenu_unselect);
				
				albumButton.setTextColor(getResources().getColorStateList(R.color.text_mgreen_5dc215));
				albumButton.setBackgroundResource(R.drawable.bg_public_leftmenu_unselect);
			}
		}
		
	}
	
	/**
	 * tab按钮点击监听
	 */
	private class TabClickListener implements View.OnClickListener{
		/**
		 * Index of the page this button opens; 0, 1 and 2 must match the order of the addTab
		 * calls.
		 */
		private int position = 0;
		
		public TabClickListener(int position){
			this.position = position; 
		}

		@Override
		public void onClick(View v) {
			pager.setCurrentItem(position);
		}
		
	}
	

	
}
