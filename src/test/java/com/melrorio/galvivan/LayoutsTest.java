/*
 * Inflates every layout resource the app declares, each into its own FrameLayout within one
 * Robolectric activity, and collects the failures instead of stopping, so a single assertion at
 * the end reports them all.
 */
package com.melrorio.galvivan;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Every layout inflates into a FrameLayout parent within an Activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LayoutsTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        List<String> failures = new ArrayList<String>();
        // R.layout has one public static int field per layout, so reflection reaches every layout,
        // and getInt(null) reads each id from its static field.
        for (Field field : R.layout.class.getFields()) {
            try {
                // Attaching to a real parent lets a layout whose root is a merge tag inflate, and
                // it gives the root parent layout params.
                FrameLayout parent = new FrameLayout(activity);
                inflater.inflate(field.getInt(null), parent, true);
            } catch (Throwable e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + e + " <- " + cause);
            }
        }
        assertTrue(failures.size() + " layouts failed:\n" + String.join("\n", failures), failures.isEmpty());
    }
}
