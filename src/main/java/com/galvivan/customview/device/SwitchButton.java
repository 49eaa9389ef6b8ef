package com.galvivan.customview.device;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * On/off switch of the device settings.
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private boolean clicking;

    /**
     * A click listener reads the state from before the click (HomePageActivity: checked sends
     * close); the switch turns after it.
     */
    @Override
    public boolean performClick() {
        clicking = true;
        boolean handled = super.performClick();
        clicking = false;
        toggle();
        return handled;
    }

    @Override
    public void toggle() {
        if (!clicking) {
            super.toggle();
        }
    }
}
