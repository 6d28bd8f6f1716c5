package io.weldaria.sdk.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout '<code>layout_expanded_error_dialog</code>', whose views no code looks up.
 */
public final class LayoutExpandedErrorDialogBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private LayoutExpandedErrorDialogBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutExpandedErrorDialogBinding bind(@NonNull View rootView) {
    return new LayoutExpandedErrorDialogBinding(rootView);
  }
}
