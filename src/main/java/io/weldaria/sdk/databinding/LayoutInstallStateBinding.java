package io.weldaria.sdk.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout '<code>layout_install_state</code>', whose views no code looks up.
 */
public final class LayoutInstallStateBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private LayoutInstallStateBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutInstallStateBinding bind(@NonNull View rootView) {
    return new LayoutInstallStateBinding(rootView);
  }
}
