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

    /**
     * This is the PersistableBundle overload, which the platform calls only for activities whose
     * persistableMode is persistAcrossReboots; other activities are never added, although
     * onDestroy always removes.
     */
    @Override
    public void onCreate(Bundle savedInstanceState,
            PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        AppApplication.activityNames.add(setActivityName());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppApplication.activityNames.remove(setActivityName());
    }

    /** 返回登记到 AppApplication 列表中的 Activity */
    public abstract Activity setActivityName();
}
