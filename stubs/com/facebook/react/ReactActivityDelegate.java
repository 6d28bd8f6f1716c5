// Stand-in for React Native's host (not runnable on this machine): starts the React context and
// shows the root view of the main component.
package com.facebook.react;

import android.widget.TextView;

public class ReactActivityDelegate {
    private final ReactActivity activity;
    private final String mainComponentName;

    public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
        this.activity = activity;
        this.mainComponentName = mainComponentName;
    }

    private ReactInstanceManager getReactInstanceManager() {
        return ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
    }

    void onCreate() {
        getReactInstanceManager().createReactContextInBackground();
        TextView rootView = new TextView(activity);
        rootView.setText(mainComponentName);
        activity.setContentView(rootView);
    }

    void onResume() {
        getReactInstanceManager().onHostResume(activity);
    }

    void onDestroy() {
        getReactInstanceManager().onHostDestroy();
    }
}
