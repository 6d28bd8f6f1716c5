package io.weldaria.sdk.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout '<code>layout_merchant_info</code>', whose views no code looks up.
 */
public final class LayoutMerchantInfoBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private LayoutMerchantInfoBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutMerchantInfoBinding bind(@NonNull View rootView) {
    return new LayoutMerchantInfoBinding(rootView);
  }
}
