/*
 * Hosts a three-page ViewPager (follow, circle, subscribe) under a row of three title TextViews,
 * and keeps the green title and the shown page in step whether the user swipes or taps. Unread
 * dots for the circle and subscribe pages are set from AppConfig flags at creation and on an
 * EventBus message tagged "MainPage_TrendsFragment". They are cleared, with a "MainPagerActivity"
 * event posted, when those pages are opened. A one-time guide dialog appears on first creation and
 * is tracked in SharedPreferences. The class also holds public static refresh flags and a static
 * executor, and forwards pause, resume and destroy to the player view.
 */
package com.melrorio.galvivan.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.melrorio.galvivan.R;
import com.melrorio.galvivan.activities.SearchActivity;
import com.melrorio.galvivan.models.MessageEvent;
import com.melrorio.galvivan.utils.AppConfig;
import com.melrorio.galvivan.view.PlayerViewLinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainPage_TrendsFragment extends Fragment implements OnClickListener{

	
	private ViewPager trendsViewPager;
	
	/**-------------------------主界面布局--------------------------*/
	private View viewFragment;
	
	/**----------------------------------------初始化指定页面所属fragment-------------------------------------*/
	private List pageList = new ArrayList();
	private FragmentAdapter adapter ;
	
	/**
	 * Public static, so these belong to the class rather than to any one instance; this class only
	 * declares them and never reads or writes them.
	 */
	public static boolean GLOBE_REFRESH_FOLLOW = false; //关注首页刷新
	public static boolean GLOBE_REFRESH_CIRCLE = false; //圈子首页刷新
	public static boolean GLOBE_REFRESH_SUBSCRIBE = false; //话题首页刷新
	
	private SharedPreferences sp;
	
	/**
	 * Unread dots beside the circle and subscribe titles, made VISIBLE only while the matching
	 * AppConfig flag is 1.
	 */
	ImageView iv_circle_shape;
	ImageView iv_subcribe_shape;
	
	/**----------------------------------------顶部标题栏-------------------------------------*/

	TextView[] textViews = new TextView[3];
	
	/**----------------------------------------播放控件-------------------------------------*/
	private PlayerViewLinearLayout pv_findfragment;
	
	/**
	 * Created once when the class is initialised and reached through the class name; with one
	 * worker thread, submitted tasks run one at a time in submission order.
	 */
	public static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewFragment = inflater.inflate(R.layout.mainpage_trendsfragment, null);
		sp = getActivity().getSharedPreferences("galvivan", getActivity().MODE_PRIVATE);
		//判断是不是第一次进来显示控件功能引导图
		boolean setSpFrshown = sp.getBoolean("MainPage_TrendsFragment", false); 
		// initFirst stores the key as true before it shows the dialog, so the guide appears on the
		// first creation only, even if the dialog is never dismissed.
		if (!setSpFrshown) {
			initFirst();
		}
		
		/**-------------注册事件订阅-----------------*/
		EventBus.getDefault().register(this);
		
		// Must run before initViewPage, which colours textViews[0] and whose page listener uses
		// the dot views found here.
		initTextViews();
		
		initViewPage();
		return viewFragment;
	}
	/**第一次引导
	 * 
	 */
	private void initFirst() {
		View mengceng = View.inflate(getActivity(), R.layout.layout_trends_shut, null);
		final Dialog dialog = new Dialog(getActivity(), R.style.matte_guide_dialog);
		  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);  
	        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(  
	                RelativeLayout.LayoutParams.MATCH_PARENT,  
	                RelativeLayout.LayoutParams.MATCH_PARENT);  
	        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);  
	        dialog.setContentView(mengceng, params);  
	        // Either a touch outside the dialog or a tap anywhere on the overlay dismisses it.
	        dialog.setCanceledOnTouchOutside(true);
	        mengceng.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
	   //记录已显示过引导图
	   Editor ee = sp.edit();
	   ee.putBoolean("MainPage_TrendsFragment", true);
	   ee.commit();
	   dialog.show();
	}

	private void initTextViews() {
		
		iv_circle_shape = (ImageView) viewFragment.findViewById(R.id.iv_circle_shape);
		iv_subcribe_shape = (ImageView) viewFragment.findViewById(R.id.iv_subcribe_shape);
		// The dots start from the flags as they are now; later changes arrive through
		// onEventMainThread.
		if (AppConfig.circleUnreadFlag==1) {
			iv_circle_shape.setVisibility(View.VISIBLE);
		}
		if (AppConfig.subscribeUnreadFlag==1) {
			iv_subcribe_shape.setVisibility(View.VISIBLE);
		}
		
		
		pv_findfragment = (PlayerViewLinearLayout) viewFragment.findViewById(R.id.pv_findfragment);
		
		viewFragment.findViewById(R.id.ibn_serach).setOnClickListener(this);
		textViews[0] = ((TextView) viewFragment.findViewById(R.id.textviewFollow));
		textViews[1] = ((TextView) viewFragment.findViewById(R.id.textviewCircle));
		textViews[2] = ((TextView) viewFragment.findViewById(R.id.textviewSubscribe));
		
		// The three title taps and the search button are all handled by this fragment's onClick.
		for (int i = 0; i < 3; i++) {
			textViews[i].setOnClickListener(this);
		}
	}
	
	private void initViewPage()
	{
		//获取ViewPage对象
		if (trendsViewPager == null) {
			trendsViewPager =(ViewPager) viewFragment.findViewById(R.id.trendsViewPager);
		}	
		//创建ViewPage视图适配器
		if (adapter == null && pageList.isEmpty()) {
			pageList .add(new MainPage_TrendsFragment_Follow());
			// Page 0 is the first page shown, so its title starts green.
			textViews[0].setTextColor(getResources().getColor(R.color.text_light_green));
			pageList .add(new MainPage_TrendsFragment_Circle());
			pageList .add(new MainPage_TrendsFragment_Subscribe());
			adapter = new FragmentAdapter(getChildFragmentManager());
		}
		
		
		//为ViewPage绑定视图适配器
		trendsViewPager.setAdapter(adapter);
		// A limit of 2 keeps up to two pages alive on each side of the current one, so with three
		// pages none is torn down while swiping.
		trendsViewPager.setOffscreenPageLimit(2);
		
		//为ViewPage设置滑动监听事件
		trendsViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			// Example: selecting position 1 makes title 1 green and titles 0 and 2 grey, sets
			// circleUnreadFlag to 0, posts the event and hides the circle dot; position 0 only
			// recolours the titles.
			@Override
			public void onPageSelected(int position) {
				 //触发事件的对象是点击事件对应的标题不一样
			        for (int i = 0; i < 3; i++)
			        	if (i != position) {
			        		textViews[i].setTextColor(getResources().getColor(R.color.text_grey));
			        	} else {
			        		textViews[position].setTextColor(getResources().getColor(R.color.text_light_green));
			        	}
			        
			        //圈子
			        if (position == 1) {
			        	
			        	//清除未读消息标识
			        	AppConfig.circleUnreadFlag = 0;
						// This fragment's own handler ignores the "MainPagerActivity" tag, so the
						// post is meant for other subscribers.
						EventBus.getDefault().post(new MessageEvent("MainPagerActivity"));
			        	iv_circle_shape.setVisibility(View.GONE);
					}
					//话题
			        if (position == 2) {
			        	AppConfig.subscribeUnreadFlag = 0;
						EventBus.getDefault().post(new MessageEvent("MainPagerActivity"));
			        	iv_subcribe_shape.setVisibility(View.GONE);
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
	 * 
	 * @param i 切换到主界面的哪一页面
	 */
	public void setCurrtItem(int i){
		// Before onCreateView has run the pager is null, and the request is dropped.
		if (trendsViewPager != null) {
			trendsViewPager.setCurrentItem(i);
		}
	}
	
	 /**
	  * EventBus delivers to a method named onEventMainThread on the main thread, so views can be
	  * changed directly. A null tag, or any tag other than "MainPage_TrendsFragment", is ignored,
	  * and this path only shows dots and never hides them.
	  */
	 public void onEventMainThread(MessageEvent messageEvent) {
	    	String fragmentName = messageEvent.getTag();
	    	if (fragmentName == null) {
	    	}else if ("MainPage_TrendsFragment".equals(fragmentName)) {
	    		if (AppConfig.circleUnreadFlag==1) {
	    			iv_circle_shape.setVisibility(View.VISIBLE);
	    		}
	    		if (AppConfig.subscribeUnreadFlag==1) {
	    			iv_subcribe_shape.setVisibility(View.VISIBLE);
	    		}
	    	}
	    }
	 
	 /**============================点击事件====================================*/
	@Override
	public void onClick(View v) {
		// setCurrentItem fires onPageSelected only when the page actually changes, so the clearing
		// in the circle and subscribe cases also covers a tap on the page already shown; when the
		// page does change, the clearing and the post run twice.
		switch (v.getId()) {
		// 跳转至搜索界面
		case R.id.ibn_serach:
			Intent intent_frinds = new Intent();
			intent_frinds.setClass(getActivity(), SearchActivity.class);
			getActivity().startActivity(intent_frinds);
			break;
			// 关注
		case R.id.textviewFollow:
			// Follow has no unread dot, so a tap here only switches pages.
			trendsViewPager.setCurrentItem(0);
			break;
			// 圈子
		case R.id.textviewCircle:
			trendsViewPager.setCurrentItem(1);
			AppConfig.circleUnreadFlag = 0;
			EventBus.getDefault().post(new MessageEvent("MainPagerActivity"));
        	iv_circle_shape.setVisibility(View.GONE);
			break;
			// 话题
		case R.id.textviewSubscribe:
			trendsViewPager.setCurrentItem(2);
			AppConfig.subscribeUnreadFlag = 0;
			EventBus.getDefault().post(new MessageEvent("MainPagerActivity"));
        	iv_subcribe_shape.setVisibility(View.GONE);
			break;
		}
	}
	 
	 
	 
	 /**============================生命周期方法部分====================================*/
	 
	 @Override
		public void onPause() {
			super.onPause();
			// The player view calls are tied to this fragment's pause, resume and destroy.
			pv_findfragment.e();
		}
	 
	 @Override
		public void onResume() {
			super.onResume();
			pv_findfragment.d();
		}
	 
	 @Override
	public void onDestroy() {
		 pv_findfragment.f();
		 // Pairs with the register call made in onCreateView.
		 EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	 
	 
	 /**
	  * Inner, non-static class, so it reads the outer fragment's pageList directly, and getCount
	  * follows that list's size.
	  */
	 class FragmentAdapter extends  FragmentStatePagerAdapter{

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the fragment instances created in initViewPage rather than building new
			// ones.
			return (Fragment) pageList.get(position);
		}

		@Override
		public int getCount() {
			return pageList.size();
		}
		 
		 
		 @Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment above = (Fragment) super.instantiateItem(container, position);
			return above;
		}

		// 返回POSITION_NONE，刷新时重建页面
		@Override
		public int getItemPosition(Object object) {
			return -2;
		}
		 
		
	}

	

}
