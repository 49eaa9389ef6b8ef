/*
 * Shows the gift tab of the user's news as a static layout inflated with no parent; no data is
 * loaded or bound here.
 */
package com.melrorio.galvivan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrorio.galvivan.R;

public class MineNews_GiftFragment extends Fragment {

	private View viewFragment;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		viewFragment = inflater.inflate(R.layout.fragment_minenews_gift, null);

		
		return viewFragment;
	}
	
}
