package com.privevan.morningkisses.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the first-launch flag that decides whether WelcomeActivity shows its intro.
 */
public class PrefManager {

    private static final String PREF_NAME = "morningkisses-welcome";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    private SharedPreferences pref;

    public PrefManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        pref.edit().putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime).apply();
    }

    public boolean isFirstTimeLaunch() {
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
