/*
 * Hosts a paid album's screens as two tabs, details and audio list, in a ViewPager. The album
 * comes from the launching Intent, and both fragments read it through getAlbum. The pager adapter
 * keeps the fragments list and the audioFragment reference pointed at the instances the
 * FragmentManager actually uses. That way setAudioUpdateCount reaches the live audio page. Leaving
 * by the back button or back key returns the album with result code 105.
 */
package com.galvivan.activities.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Album;

import java.util.ArrayList;
import java.util.List;

public class PayAlbumDetailActivity extends FragmentActivity implements OnClickListener {
	
	private ViewPager viewPager;
	/**
	 * Index 0 is the detail tab and index 1 the audio tab, the same order as the pager pages and
	 * the fragments list.
	 */
	private TextView [] tabViews = new TextView[2];
	private DetailPagerAdapter pagerAdapter;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private Album album;
	private PayAlbumAudioFragment audioFragment;
	
	/*
	 * 为true时音频页在onResume时重新加载列表
	 */
	public boolean shouldRefresh = false;

	public Album getAlbum() {
		return album;
	}

	public void setAlbum(Album album) {
		this.album = album;
	}
	
	/**
	 * Forwards to the audio page, so the audio fragment must already exist; initPager creates it
	 * in onCreate.
	 */
	public void setAudioUpdateCount (int number) {
		audioFragment.showPlannedUpdate(number);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The album is taken from the Intent in onCreate, before the pager is set up, so it is in
		// place by the time a fragment calls getAlbum in onCreateView.
		album = (Album)getIntent().getSerializableExtra("album");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paidalbumdetail_main);
		bindViews();
		initPager();
	}
	
	/**
	 * 绑定控件
	 */
	private void bindViews() {
		Button btnBack = findViewById(R.id.btn_fansback);
		tabViews[0] = findViewById(R.id.textview_detail);
		tabViews[1] = findViewById(R.id.textview_audio);
		
		btnBack.setOnClickListener(this);
		for(int i = 0;i<2;i++) {
			tabViews[i].setOnClickListener(this);
		}
	}
	
	private void initPager() {
		if (viewPager == null)
			viewPager = findViewById(R.id.trendsViewPager);
		// Fragments and the adapter are built only once; a second call just reattaches the
		// existing adapter.
		if (pagerAdapter == null && fragments.isEmpty()) {
			fragments.add(new PayAlbumDetailFragment());
			audioFragment = new PayAlbumAudioFragment();
			fragments.add(audioFragment);
			tabViews[0].setTextColor(getResources().getColor(R.color.text_light_green));
			pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
		}
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		// With two pages, a limit of 1 keeps both alive, so the audio fragment is not destroyed
		// when the detail tab is shown.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Colors only the selected tab green and all other tabs grey.
				for (int i = 0; i < 2; i++) {
					if (i != position) {
						tabViews[i].setTextColor(getResources().getColor(R.color.text_mblack_666666));
					} else {
						tabViews[position].setTextColor(getResources().getColor(R.color.text_light_green));
					}
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_fansback:
			// Returns the album, which may have been changed through setAlbum, to the caller with
			// result code 105.
			Intent intent = new Intent();
			intent.putExtra("album", album);
			setResult(105,intent);
			finish();
			break;
		case R.id.textview_detail:
			viewPager.setCurrentItem(0);
			break;
		case R.id.textview_audio:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key, with no repeats, sets the result and finishes. The
		// key still goes on to the default handling afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.putExtra("album", album);
			setResult(105,intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Serves fragments by position from the activity's fragments list.
	 */
	class DetailPagerAdapter extends FragmentStatePagerAdapter {

		public DetailPagerAdapter(FragmentManager fm) {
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

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The state pager adapter can hand back a fragment restored by the FragmentManager
			// instead of the one in the list. Writing it back keeps the list and audioFragment
			// pointing at the live instance.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, fragment);
			// Position 1 is the audio page, so setAudioUpdateCount then calls the fragment that is
			// actually on screen.
			if (position == 1) {
				audioFragment = (PayAlbumAudioFragment) fragment;
			}
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			// Reporting POSITION_NONE for every item makes the pager treat all pages as changed on
			// notifyDataSetChanged and instantiate them again.
			return PagerAdapter.POSITION_NONE;
		}
	}

}
