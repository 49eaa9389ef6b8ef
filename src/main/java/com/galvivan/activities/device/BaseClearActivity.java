package com.galvivan.activities.device;

import android.app.Activity;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;

import com.galvivan.application.AppApplication;

/**
 * Keeps each subclass's activity in AppApplication.activityNames from creation until destruction.
 */
public abstract class BaseClearActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppApplication.activityNames.add(setActivityName());
    }

    /**
     * This is the PersistableBundle overload, which the platform calls only for activities whose
     * persistableMode is persistAcrossReboots; its super call reaches onCreate(Bundle), which
     * adds the activity, so it is not added again here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState,
            PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppApplication.activityNames.remove(setActivityName());
    }

    /** 返回登记到 AppApplication 列表中的 Activity */
    public abstract Activity setActivityName();
}
