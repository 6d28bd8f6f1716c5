// Stand-in for React Native's core modules (not runnable on this machine): receives permission answers.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
