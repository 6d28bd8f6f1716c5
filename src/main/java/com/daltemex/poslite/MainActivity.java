/*
 * Hosts the React Native component "POSlite" in a full-screen activity. On creation it turns on
 * the WebRTC media projection option, starts the printer service helper with this activity, and
 * hides the system bars. It hides them again whenever a visibility change shows the status bar or
 * the window regains focus.
 */
package com.daltemex.poslite;

import android.os.Bundle;
import android.view.View;

import com.daltemex.printing.NativeModulesClasses.utils.SunmiPrintHelper;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.oney.WebRTCModule.WebRTCModuleOptions;

public class MainActivity extends ReactActivity {

  @Override
  protected String getMainComponentName() {
    return "POSlite";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // This shared WebRTC option turns on the module's media projection (screen capture) service.
    WebRTCModuleOptions.getInstance().enableMediaProjectionService = true;

    SunmiPrintHelper.getInstance().initSunmiPrinterService(this);

    hideSystemUI();
      
    setupSystemUIListener();
  }

  private void setupSystemUIListener() {
    getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(
      visibility -> {
        // A cleared FULLSCREEN bit means the status bar has been shown again, so the hiding flags
        // are set once more.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
          hideSystemUI();
        }
      }
    );
  }

  private void hideSystemUI() {
    // In sticky immersive mode the bars are hidden and a swipe only shows them for a moment. The
    // layout flags keep the content laid out as if the bars were absent.
    getWindow().getDecorView().setSystemUiVisibility(
      View.SYSTEM_UI_FLAG_LAYOUT_STABLE
      | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
      | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
      | View.SYSTEM_UI_FLAG_FULLSCREEN
      | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
      | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    );
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
      super.onWindowFocusChanged(hasFocus);
      // The flags are set again on each focus gain, so the app is still full screen after another
      // window closes.
      if (hasFocus) {
        hideSystemUI();
      }
  }


  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    // The delegate renders the same component name, and Fabric is on only if the entry point
    // reports it enabled.
    return new DefaultReactActivityDelegate(
        this,
        getMainComponentName(),
        // If you opted-in for the New Architecture, we enable the Fabric Renderer.
        DefaultNewArchitectureEntryPoint.getFabricEnabled());
  }
}
