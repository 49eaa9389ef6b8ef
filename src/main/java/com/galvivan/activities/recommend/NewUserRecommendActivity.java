/*
 * Keeps three recommendation fragments in one container and shows one at a time, while the contact
 * entry opens the contact-friend screen, marked with this page as the caller. Fragments are
 * created on first use and added under fixed tags, so after recreation onCreate finds them again
 * instead of stacking duplicates. The enter button and Back both run the same exit: it sets the
 * flag, starts the main pager and closes this screen along with any open sign-in screen.
 */
package com.galvivan.activities.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.galvivan.activities.MainPagerActivity;
import com.galvivan.activities.settings.Settings_GetContactFriendActivity;
import com.galvivan.util.AppConfig;

/**
 * Shown to a new user after sign-up or the first third-party sign-in: recommended users, radio
 * stations and albums to follow in three tabs, and the contacts to add as friends. Leaving it
 * goes on to the main pager.
 */
public class NewUserRecommendActivity extends FragmentActivity implements View.OnClickListener {

	private TextView userTab, radioTab, albumTab;
	private Fragment userFragment, radioFragment, albumFragment;
	/**
	 * -1 matches no tab, so the first switchTab(1) in onCreate always runs instead of returning
	 * early.
	 */
	private int currentTab = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newuser_recommend);

		findViewById(R.id.btn_enter_home).setOnClickListener(this);
		TextView contactView = findViewById(R.id.tv_add_contact);
		contactView.setText("添加通讯录好友");
		contactView.setOnClickListener(this);
		userTab = findViewById(R.id.tv_tab_user);
		userTab.setText("热门用户");
		userTab.setOnClickListener(this);
		radioTab = findViewById(R.id.tv_tab_radio);
		radioTab.setText("推荐电台");
		radioTab.setOnClickListener(this);
		albumTab = findViewById(R.id.tv_tab_album);
		albumTab.setText("热门专辑");
		albumTab.setOnClickListener(this);

		// After recreation the fragment manager has already restored the fragments. Looking them
		// up by tag lets switchTab hide and reuse them rather than add a second copy of each.
		if (savedInstanceState != null) {
			userFragment = getSupportFragmentManager().findFragmentByTag("user");
			radioFragment = getSupportFragmentManager().findFragmentByTag("radio");
			albumFragment = getSupportFragmentManager().findFragmentByTag("album");
		}
		// Always opens on the first tab, even when the screen is recreated while another tab was
		// shown.
		switchTab(1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_enter_home:
			enterHome();
			break;
		case R.id.tv_add_contact:
			Intent intent = new Intent();
			// The extra names this page as the caller of the contact screen.
			intent.putExtra("fromPage", "NewUserRecommendActivity");
			intent.setClass(this, Settings_GetContactFriendActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_tab_user:
			switchTab(1);
			break;
		case R.id.tv_tab_radio:
			switchTab(2);
			break;
		case R.id.tv_tab_album:
			switchTab(3);
			break;
		}
	}

	/**
	 * Each tab's fragment is added on its first visit and kept; the others are hidden.
	 */
	private void switchTab(int tab) {
		// Tapping the tab already shown does nothing, so no empty transaction is committed.
		if (tab == currentTab) {
			return;
		}
		currentTab = tab;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Every existing fragment is hidden first and then the chosen one is shown, so only the
		// chosen one is visible after the commit.
		if (userFragment != null) {
			transaction.hide(userFragment);
		}
		if (radioFragment != null) {
			transaction.hide(radioFragment);
		}
		if (albumFragment != null) {
			transaction.hide(albumFragment);
		}
		Fragment shown;
		if (tab == 1) {
			if (userFragment == null) {
				userFragment = new HotUserRecommendFragment();
				transaction.add(R.id.fl_recommend_content, userFragment, "user");
			}
			shown = userFragment;
		} else if (tab == 2) {
			if (radioFragment == null) {
				radioFragment = new RadioStationRecommendFragment();
				transaction.add(R.id.fl_recommend_content, radioFragment, "radio");
			}
			shown = radioFragment;
		} else {
			if (albumFragment == null) {
				albumFragment = new HotAlbumRecommendFragment();
				transaction.add(R.id.fl_recommend_content, albumFragment, "album");
			}
			shown = albumFragment;
		}
		transaction.show(shown);
		// commit() schedules the change rather than applying it at once. Calling it after the
		// activity has saved its state throws IllegalStateException.
		transaction.commit();

		// Highlights the chosen tab's label and resets the other two.
		int normal = getResources().getColor(R.color.text_mblack_444444);
		int highlight = getResources().getColor(R.color.text_mgreen_5dc215);
		userTab.setTextColor(tab == 1 ? highlight : normal);
		radioTab.setTextColor(tab == 2 ? highlight : normal);
		albumTab.setTextColor(tab == 3 ? highlight : normal);
	}

	/**
	 * On to the main pager; the sign-in screen below is closed so it can not be returned to.
	 */
	private void enterHome() {
		// Set before the pager starts, so it is already true when the pager reads it.
		AppConfig.fromNewUserRecommend = true;
		Intent intent = new Intent();
		intent.setClass(this, MainPagerActivity.class);
		startActivity(intent);
		// The static sign-in reference can be null when that screen is not open, so it is checked
		// before finishing it.
		if (LoginActivity.instance != null) {
			LoginActivity.instance.finish();
		}
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back event is handled; key repeats from a held button are passed on, so
		// enterHome runs once per press.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			enterHome();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
