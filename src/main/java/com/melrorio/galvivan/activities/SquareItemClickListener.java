package com.melrorio.galvivan.activities;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.entity.AudioItem;

/**
 * A tapped voice of SquareYiSayActivity's list opens in the player; the header and footer rows
 * carry no voice and do nothing.
 */
class SquareItemClickListener implements AdapterView.OnItemClickListener {
	private SquareYiSayActivity activity;

	SquareItemClickListener(SquareYiSayActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getItemAtPosition(position);
		if (item instanceof AudioItem) {
			Intent intent = new Intent();
			intent.putExtra("audio", (AudioItem) item);
			intent.setClass(activity, AudioPlayActivity.class);
			activity.startActivity(intent);
		}
	}
}
