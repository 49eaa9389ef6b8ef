/*
 * Hosts three child pages in a ViewPager, with three text labels acting as tabs. Tapping a label
 * calls setCurrtItem, and swiping changes the page; either way onPageSelected recolours the labels
 * so only the current one is green. A search button opens the search screen, onPause and onResume
 * report the page to Baidu StatService, and the player view is released when the fragment is
 * destroyed.
 */
package com.galvivan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melrorio.galvivan.R;
import com.galvivan.activities.search.SearchMainActivity;
import com.galvivan.customview.PlayerViewLinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：易说——MainPage_FindingFragment
 */
public class MainPage_FindingFragment extends Fragment implements View.OnClickListener {

	private View viewFragment;
	private PlayerViewLinearLayout pv_findfragment;
	private ViewPager trendsViewPager;
	
	private FragmentAdapter adapter;
	/**
	 * Filled only once per fragment instance, so the adapter hands out these same child fragments
	 * each time the view is rebuilt.
	 */
	private List<Fragment> pageList = new ArrayList<Fragment>();
	/**
	 * Index 0, 1 and 2 match page positions 0, 1 and 2, which onPageSelected relies on when it
	 * recolours by index.
	 */
	private TextView[] textViews = new TextView[3];
	/**
	 * Picks both the page shown first and the label highlighted on the first build; it is read
	 * here but never updated on page changes.
	 */
	public int currentPage=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		viewFragment = inflater.inflate(R.layout.mainpage_find, null);
		initTextViews();
		initViewPage();
		return viewFragment;
	}

	private void initTextViews() {
		pv_findfragment = viewFragment.findViewById(R.id.pv_findfragment);
		
		viewFragment.findViewById(R.id.ibn_serach).setOnClickListener(this);//搜索
		
		textViews[0] = viewFragment.findViewById(R.id.textviewFollow);
		textViews[0].setText("推荐");
		textViews[1] = viewFragment.findViewById(R.id.textviewHardcover);
		textViews[1].setText("精装");
		textViews[2] = viewFragment.findViewById(R.id.textviewCircle);
		textViews[2].setText("专题");
		for (int i = 0; i < textViews.length; i++) {
			textViews[i].setOnClickListener(this);
		}
	}

	private void initViewPage() {
		if (null == trendsViewPager) {
			trendsViewPager = viewFragment.findViewById(R.id.trendsViewPager);
		}
		// The pages, the adapter and the first highlight are set up only on the first call; later
		// view rebuilds reuse the adapter.
		if (adapter == null && pageList.isEmpty()) {
			pageList.add(new MainPage_FindingFragment_Find());
			pageList.add(new MainPage_FindingFragment_Hardcover());
			pageList.add(new MainPage_FindingFragment_special());
			textViews[currentPage].setTextColor(getResources().getColor(R.color.text_light_green));
			adapter = new FragmentAdapter(getChildFragmentManager());
		}
		trendsViewPager.setAdapter(adapter);
		trendsViewPager.setCurrentItem(currentPage);
		// A limit of 2 keeps both neighbours of any page alive, so with three pages none is
		// destroyed while swiping.
		trendsViewPager.setOffscreenPageLimit(2);
		trendsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// The fixed 3 equals textViews.length, and every label but the selected one is
				// greyed.
				for (int i = 0; i < 3; i++) {
					if (i != arg0) {
						textViews[i].setTextColor(getResources().getColor(R.color.text_mblack_666666));
					} else {
						textViews[arg0].setTextColor(getResources().getColor(R.color.text_light_green));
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

	/**
	 * 通知需要显示那个页面
	 */
	public void setCurrtItem(int currtItem) {
		// The pager is null until onCreateView has run, so an earlier call is ignored.
		if (trendsViewPager != null) {
			trendsViewPager.setCurrentItem(currtItem);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibn_serach:// 搜索
			Intent intent = new Intent();
			intent.setClass(getActivity(), SearchMainActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.textviewFollow:// 首页推荐
			setCurrtItem(0);
			break;
		case R.id.textviewHardcover:// 首页精装
			setCurrtItem(1);
			break;
		case R.id.textviewCircle:// 首页专题
			setCurrtItem(2);
			break;

		default:
			break;
		}

	}

	class FragmentAdapter extends FragmentStatePagerAdapter {
		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int arg0) {
			return pageList.get(arg0);
		}

		@Override
		public int getCount() {
			return pageList.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return (Fragment) super.instantiateItem(container, position);
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and re-add every page whenever the adapter
			// reports a data-set change.
			return POSITION_NONE;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);

	}
	/**
	 * 销毁播放器
	 */
	@Override
	public void onDestroy() {
		// pv_findfragment is set only in onCreateView, so this expects the view to have been
		// created.
		pv_findfragment.release();
		super.onDestroy();
	}
}
