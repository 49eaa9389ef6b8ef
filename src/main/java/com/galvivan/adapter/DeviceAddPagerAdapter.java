package com.galvivan.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvivan.entity.AudioItem;
import com.galvivan.fragment.DeviceAddGroupAudioFragment;
import com.galvivan.fragment.DeviceAddLocalAlbumFragment;
import com.galvivan.fragment.DeviceAddOfflineAudioFragment;
import com.galvivan.fragment.DeviceAddSDAudioFragment;

import java.util.ArrayList;
import java.util.List;

public class DeviceAddPagerAdapter extends FragmentPagerAdapter {

	private DeviceAddGroupAudioFragment groupFragment;
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private DeviceAddLocalAlbumFragment localAlbumFragment;
	private DeviceAddOfflineAudioFragment offlineFragment;

	public DeviceAddPagerAdapter(Context context,
			ArrayList<AudioItem> algmdata, FragmentManager fm) {
		super(fm);
		createFragments();
	}

	/**
	 * Builds the fixed page list: group audio at 0, local album at 1, offline audio at 2, SD-card
	 * audio at 3, as the screen's four tabs. The constructor calls this once, so there are always
	 * four pages.
	 */
	private void createFragments() {
		if (groupFragment == null) {
			groupFragment = new DeviceAddGroupAudioFragment();
		}
		if (localAlbumFragment == null) {
			localAlbumFragment = new DeviceAddLocalAlbumFragment();
		}
		if (offlineFragment == null) {
			offlineFragment = new DeviceAddOfflineAudioFragment();
		}
		// Insertion order defines the page index that getItem(arg0) returns.
		fragments.add(groupFragment);
		fragments.add(localAlbumFragment);
		fragments.add(offlineFragment);
		fragments.add(new DeviceAddSDAudioFragment());
	}

	@Override
	public Fragment getItem(int arg0) {
		return fragments.get(arg0);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
