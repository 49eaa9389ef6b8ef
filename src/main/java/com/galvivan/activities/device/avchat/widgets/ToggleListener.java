/*
 * Declares three callbacks that each take a View, one for on, one for off and one for disabled.
 */
package com.galvivan.activities.device.avchat.widgets;

import android.view.View;

public interface ToggleListener {

    void toggleOn(View v);

    void toggleOff(View v);

    void toggleDisable(View v);
}
