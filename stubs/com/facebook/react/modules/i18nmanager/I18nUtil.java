// Stand-in for React Native's I18nManager (not runnable on this machine): keeps whether layouts may
// turn right-to-left.
package com.facebook.react.modules.i18nmanager;

import android.content.Context;

public class I18nUtil {
    private static final String PREFERENCES = "react-i18n";
    private static final String ALLOW_RTL = "allowRTL";
    private static final I18nUtil INSTANCE = new I18nUtil();

    public static I18nUtil getInstance() {
        return INSTANCE;
    }

    public void allowRTL(Context context, boolean allowRTL) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(ALLOW_RTL, allowRTL).apply();
    }

}
