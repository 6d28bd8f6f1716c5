// Stand-in for React Native's UI manager (not runnable on this machine): a package's view managers.
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
