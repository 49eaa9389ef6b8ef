/*
 * EditText that shows a clear icon as its right compound drawable while it has focus and holds
 * text, and empties the field when that icon is tapped. It registers itself as its own focus and
 * text listener, and both callbacks toggle the icon through setClearIconVisible; shake plays a
 * short horizontal wobble.
 */
package com.galvivan.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.melrorio.galvivan.R;

public class ClearEditText extends EditText implements TextWatcher,
		View.OnFocusChangeListener {
	private boolean focused;
	private Drawable clearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Index 2 is the right drawable; one set in the layout becomes the icon, otherwise a
		// default resource is loaded.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(
					R.drawable.edittext_delete_selector);
		}
		// setCompoundDrawables draws with the drawable's existing bounds, so they are set to its
		// intrinsic size here.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
				clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getCompoundDrawables()[2] != null) {
				// A tap counts only when its x falls inside the icon's column, between the start
				// of the right padding-plus-icon area and the inner edge of the plain right
				// padding; the y position is not checked.
				boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
						&& (event.getX() < ((getWidth() - getPaddingRight())));
				if (touchable) {
					this.setText("");
				}
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.focused = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearDrawable : null;
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Text changes made while unfocused leave the icon hidden.
		if (this.focused)
			setClearIconVisible(s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	public void shake() {
		startAnimation(createShakeAnimation(5));
	}

	public Animation createShakeAnimation(int cycleTime) {
		// CycleInterpolator(5) maps time to a sine of five full cycles, so over 1000 ms the view
		// swings between -10 and +10 pixels horizontally five times and ends back at rest.
		TranslateAnimation translate = new TranslateAnimation(0.0F, 10.0F, 0.0F, 0.0F);
		translate.setInterpolator(new CycleInterpolator(cycleTime));
		translate.setDuration(1000L);
		return translate;
	}

}
