package io.weldaria.sdk.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout '<code>layout_receipt_content</code>', whose views no code looks up.
 */
public final class LayoutReceiptContentBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private LayoutReceiptContentBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReceiptContentBinding bind(@NonNull View rootView) {
    return new LayoutReceiptContentBinding(rootView);
  }
}
