/*
 * Lists the three toggle states: disabled, off and on.
 */
package com.galvivan.activities.device.avchat.widgets;

public enum ToggleState {
    DISABLE, OFF, ON;
}
