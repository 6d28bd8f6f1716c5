package io.weldaria.sdk.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout '<code>layout_reconcile_content</code>', whose views no code looks up.
 */
public final class LayoutReconcileContentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private LayoutReconcileContentBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReconcileContentBinding bind(@NonNull View rootView) {
    return new LayoutReconcileContentBinding(rootView);
  }
}
