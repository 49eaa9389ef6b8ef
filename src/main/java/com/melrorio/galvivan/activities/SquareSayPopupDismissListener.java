package com.melrorio.galvivan.activities;

import android.widget.PopupWindow;

import com.melrorio.galvivan.R;

/**
 * When the type window of SquareSayActivity closes, the arrow of its button points down again.
 */
class SquareSayPopupDismissListener implements PopupWindow.OnDismissListener {
	private SquareSayActivity activity;
	private PopupWindow window;

	SquareSayPopupDismissListener(SquareSayActivity activity, PopupWindow window) {
		this.activity = activity;
		this.window = window;
	}

	@Override
	public void onDismiss() {
		activity.popupButton.setCompoundDrawablesWithIntrinsicBounds(null, null,
				activity.getResources().getDrawable(R.drawable.icon_say_popwin_bottom), null);
	}
}
