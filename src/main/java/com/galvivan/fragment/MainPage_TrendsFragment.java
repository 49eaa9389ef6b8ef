/*
 * Hosts a three-page ViewPager (voice list, group list, subscribe page) with three tab labels and
 * a red-dot image per tab. Picking a page or tapping a tab recolors the labels, zeroes that tab's
 * AppConfig dot flag and posts a RefreshEvent aimed at "MainPagerActivity". An incoming
 * RefreshEvent aimed at this fragment's NAME shows dots for the tabs not in view. releaseVoice and
 * releaseOver show and hide a rotating overlay over the first page. initGuide chains guide dialogs
 * whose completion is stored in shared preferences. onCreateView must run before every other
 * public method, since it sets the views, the preferences and the EventBus registration they use.
 */
package com.galvivan.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.activities.group.fragment.MyGroupListFragment;
import com.galvivan.activities.group.fragment.VoiceListFragment;
import com.galvivan.activities.search.SearchMainActivity;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.bean.RefreshEvent;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 功能描述：动态fragment
 *
 */
public class MainPage_TrendsFragment extends Fragment implements View.OnClickListener {
    private View viewFragment;
    private List<Fragment> pageList = new ArrayList<Fragment>();
    private ViewPager trendsViewPager;
    private FragmentAdapter adapter;
    /**
     * Tab labels indexed by page position 0 to 2; the page listener colors the one matching the
     * selected page green and the rest gray.
     */
    private TextView[] textViews = new TextView[3];
    private ImageView iv_follow_shape, iv_circle_shape, iv_subcribe_shape;
    private VoiceListFragment voiceListFragment;
    private MyGroupListFragment groupListFragment;
    private Dialog dialog;
    private LinearLayout linearRelease;
    /**
     * True from releaseVoice until releaseOver; while it is set, tapping the first tab shows the
     * overlay again.
     */
    private boolean isRelease;
    /**
     * Guide layouts shown in this order, picked by index.
     */
    private int[] layouts = new int[]{R.layout.layout_trends_shut,
            R.layout.layout_trends_shut2, R.layout.layout_trends_shut3};
    /**
     * Process-wide flags shared with the child pages; the subscribe page's onResume reloads when
     * GLOBE_REFRESH_SUBSCRIBE is set and then clears it.
     */
    public static boolean GLOBE_REFRESH_FOLLOW;
    public static boolean GLOBE_REFRESH_SUBSCRIBE;
    public static boolean GLOBE_REFRESH_CIRCLE;
    /** Runs the page loads of the older trends lists one after another. */
    public static ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    /**
     * Number of guide dialogs shown so far in the current chain; it is read in the click handler
     * to choose the next layout.
     */
    private int index;
    private ImageView ivRelease;
    private Animation animation;
    private SharedPreferences sp;
    private Context mContext;
    /**
     * Last selected page; onEventMainThread uses it to leave the visible tab's dot hidden and zero
     * its flag.
     */
    private int mPosition;
    private PlayerViewLinearLayout pv_findfragment;
    private static final String NAME = "MainPage_TrendsFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        viewFragment = inflater.inflate(R.layout.mainpage_trendsfragment, null);
        mContext = viewFragment.getContext();
        sp = getActivity().getSharedPreferences("galvivan",
                Context.MODE_PRIVATE);
        sp.getBoolean(NAME, false);
        // Needed for onEventMainThread to receive RefreshEvent; onDestroy undoes it.
        EventBus.getDefault().register(this);
        linearRelease = viewFragment.findViewById(R.id.linear_trends_release);
        ivRelease = viewFragment.findViewById(R.id.iv_trends_release);//加载旋转的图片
        animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.release_rotating);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);  //匀速旋转

        // initTextViews must come first, because initViewPage colors textViews[0].
        initTextViews();
        initViewPage();
        return viewFragment;
    }

    /**
     * 上传乐评
     */
    public void releaseVoice() {
        isRelease = true;
        // Switches to page 0 so the overlay covers the voice list.
        trendsViewPager.setCurrentItem(0);
        linearRelease.setVisibility(View.VISIBLE);
        ivRelease.startAnimation(animation);
    }

    /**
     * 上传乐评完毕
     *
     * @ isRefresh---true 刷新列表----false 不刷新
     */
    public void releaseOver(boolean isRefresh) {
        isRelease = false;
        if (isRefresh) {
            // Only a true argument reloads the voice list; the overlay is hidden either way.
            voiceListFragment.refreshData();
        }
        //隐藏浮层
        if (linearRelease.getVisibility() == View.VISIBLE) {
            linearRelease.setVisibility(View.GONE);
            // Stops the rotation started in releaseVoice.
            ivRelease.clearAnimation();
        }
    }

    private void initFirst() {
        showFirstDialog(R.layout.layout_trends_shut, false);

    }

    /**
     * Shows one guide layout full screen; a tap dismisses it and, unless isOver, shows the next
     * layout. Trace: initGuide sets index to 0, layouts[0] is shown and index becomes 1; that tap
     * switches to page 1, then shows layouts[1] and index becomes 2; that tap shows layouts[2]
     * with isOver true and index becomes 3; the last tap shows nothing more.
     */
    private void showFirstDialog(int id, final boolean isOver) {
        // A detached fragment returns here without showing anything or advancing index.
        if (getActivity() == null) {
            return;
        }
        View view = View.inflate(getActivity(), id, null);
        dialog = new Dialog(getActivity(),
                R.style.matte_guide_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
        dialog.setContentView(view, lp2);
        dialog.setCanceledOnTouchOutside(true);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                //整个新手指引结束
                if (!isOver) {
                    if (index == 1) {
                        if (linearRelease.getVisibility() == View.VISIBLE) {
                            linearRelease.setVisibility(View.GONE);
                        }
                        trendsViewPager.setCurrentItem(1);
                        AppConfig.circleRedDot = 0;
                        EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
                        iv_circle_shape.setVisibility(View.GONE);
                    }
                    if (index < 3) {
                        showFirstDialog(layouts[index], index == 2 ? true : false);
                    }
                }

            }
        });
        dialog.show();
        // Incremented after show, so inside the click handler index already names the next layout.
        index++;
        // The done flag is written when the last dialog appears, not when it is tapped.
        if (isOver) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(NAME, true);
            edit.apply();
        }
    }

    private void initTextViews() {
        iv_follow_shape = (ImageView) viewFragment
                .findViewById(R.id.iv_home_follow_shape);
        iv_circle_shape = (ImageView) viewFragment
                .findViewById(R.id.iv_home_circle_shape);
        iv_subcribe_shape = (ImageView) viewFragment
                .findViewById(R.id.iv_home_subscribe_shape);
        // A dot is shown only when its flag is exactly 1.
        if (AppConfig.circleRedDot == 1) {
            iv_circle_shape.setVisibility(View.VISIBLE);
        }
        if (AppConfig.subscribeRedDot == 1) {
            iv_subcribe_shape.setVisibility(View.VISIBLE);
        }
        pv_findfragment = viewFragment.findViewById(R.id.pv_home_play);
        viewFragment.findViewById(R.id.ibn_home_add).setOnClickListener(this);
        textViews[0] = viewFragment.findViewById(R.id.tv_home_friend);
        textViews[1] = viewFragment.findViewById(R.id.tv_home_group);
        textViews[2] = (TextView) viewFragment
                .findViewById(R.id.tv_home_subscribe);
        // All three labels go through onClick.
        for (int i = 0; i < 3; i++) {
            textViews[i].setOnClickListener(this);
        }
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPage() {
        if (trendsViewPager == null) {
            trendsViewPager = (ViewPager) viewFragment
                    .findViewById(R.id.trendsViewPager);
        }
        groupListFragment = new MyGroupListFragment();
        voiceListFragment = new VoiceListFragment();
        // Pages are added and the adapter built only on the first call, while the two list fields
        // above are reassigned on every call.
        if (adapter == null && pageList.isEmpty()) {
            pageList.add(voiceListFragment);
            // Page 0 is the starting page, so its label starts green.
            textViews[0].setTextColor(Color.parseColor("#5dc215"));//当首次加载成功,把颜色初始化为绿色
            pageList.add(groupListFragment);
            pageList.add(new MainPage_TrendsFragment_Subscribe());
            // The child fragment manager makes the pages belong to this fragment.
            adapter = new FragmentAdapter(getChildFragmentManager());
        }
        trendsViewPager.setAdapter(adapter);
        // A limit of 2 keeps all three pages alive, since no page is more than two positions from
        // another.
        trendsViewPager.setOffscreenPageLimit(2);
        trendsViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                mPosition = arg0;
                // Example: selecting page 1 turns labels 0 and 2 gray and label 1 green.
                for (int i = 0; i < 3; i++) {
                    if (i != arg0) {
                        textViews[i].setTextColor(Color.parseColor("#666666"));
                    } else {
                        textViews[arg0].setTextColor(Color
                                .parseColor("#5dc215"));
                    }
                }
                //点击关注,解除红点,更新红点状态
                if (arg0 == 0) {
                    AppConfig.followRedDot = 0;
                    EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
                    iv_follow_shape.setVisibility(View.GONE);
                }
                //点击圈子,解除红点,更新红点状态
                if (arg0 == 1) {
                    AppConfig.circleRedDot = 0;
                    // The circle tab also zeroes BasicUtil.trends_group_has_dynamic, as the
                    // group-tab click does.
                    BasicUtil.trends_group_has_dynamic = 0;
                    EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
                    iv_circle_shape.setVisibility(View.GONE);
                }
                //点击订阅,解除红点,更新红点状态
                if (arg0 == 2) {
                    AppConfig.subscribeRedDot = 0;
                    EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
                    iv_subcribe_shape.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Serves pageList entries in order; POSITION_NONE makes the ViewPager treat every page as
     * changed on notifyDataSetChanged, so it rebuilds them.
     */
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
        public Object instantiateItem(ViewGroup arg0, int arg1) {
            return (Fragment) super.instantiateItem(arg0, arg1);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Runs on the main thread for each posted RefreshEvent; only events aimed at NAME are handled.
     * Example: on page 2 with followRedDot 1, the follow dot is shown and subscribeRedDot is set
     * to 0.
     */
    public void onEventMainThread(RefreshEvent e) {
        String string = e.getTarget();
        if (string == null) {
            return;
        }
        if (NAME.equals(string)) {
            if (AppConfig.followRedDot == 1 && mPosition != 0) {
                iv_follow_shape.setVisibility(View.VISIBLE);
            }
            if (AppConfig.circleRedDot == 1 && mPosition != 1) {
                iv_circle_shape.setVisibility(View.VISIBLE);
            }
            if (AppConfig.subscribeRedDot == 1 && mPosition != 2) {
                iv_subcribe_shape.setVisibility(View.VISIBLE);
            }

            // The else branch covers every position other than 0 and 1.
            if (mPosition == 0) {
                AppConfig.followRedDot = 0;
            } else if (mPosition == 1) {
                AppConfig.circleRedDot = 0;
            } else {
                AppConfig.subscribeRedDot = 0;
            }
        }

    }

    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.ibn_home_add: {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchMainActivity.class);
                getActivity().startActivity(intent);
                break;
            }
            case R.id.tv_home_friend: {
                // The first tab reloads the voice list on every tap, even when it is already
                // showing.
                if (isRelease) {
                    linearRelease.setVisibility(View.VISIBLE);
                }
                trendsViewPager.setCurrentItem(0);
                if (voiceListFragment != null) {
                    voiceListFragment.refreshData();
                }
                break;
            }
            case R.id.tv_home_group: {
                // Set here as well as in onPageSelected, so mPosition is current even before the
                // page change arrives.
                mPosition = 1;
                if (linearRelease.getVisibility() == View.VISIBLE) {
                    linearRelease.setVisibility(View.GONE);
                }
                trendsViewPager.setCurrentItem(1);
                AppConfig.circleRedDot = 0;
                BasicUtil.trends_group_has_dynamic = 0;
                // Posted after the flag change so subscribers handling the "MainPagerActivity"
                // target see the new value.
                EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
                iv_circle_shape.setVisibility(View.GONE);
                break;
            }
            case R.id.tv_home_subscribe: {
                mPosition = 2;
                if (linearRelease.getVisibility() == View.VISIBLE) {
                    linearRelease.setVisibility(View.GONE);
                }
                trendsViewPager.setCurrentItem(2);
                AppConfig.subscribeRedDot = 0;
                EventBus.getDefault().post(new RefreshEvent("MainPagerActivity"));
                iv_subcribe_shape.setVisibility(View.GONE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 口袋引导
     */
    public void initGuide() {
        // The guide runs only until the stored flag is true; resetting index starts the chain from
        // the first layout.
        boolean isFirst = sp.getBoolean(NAME, false);
        if (!isFirst) {
            index = 0;
            initFirst();
        }
    }

    /**
     * 隐藏引导
     */
    public void dialogDis() {
        // Only the most recently created guide dialog is dismissed.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the onPageStart call in onResume to time this page in StatService.
        StatService.onPageEnd(mContext, "动态"); //统计页面
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onPageStart(mContext, "动态"); //统计页面
        // Gives the player view the voice list's current items on every resume; it needs
        // voiceListFragment from onCreateView.
        pv_findfragment.setPlayList((ArrayList) voiceListFragment.getVoiceList());
    }

    @Override
    public void onDestroy() {
        // The player is released before unregistering from EventBus.
        pv_findfragment.release();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
