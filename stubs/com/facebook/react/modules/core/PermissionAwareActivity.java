// Stand-in for React Native's core modules (not runnable on this machine): an activity that asks
// for permissions on a listener's behalf.
package com.facebook.react.modules.core;

public interface PermissionAwareActivity {
    void requestPermissions(String[] permissions, int requestCode, PermissionListener listener);
}
