package io.weldaria.sdk.databinding;

import android.view.View;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * A view binding class for the layout '<code>layout_receipt_transaction_message</code>', whose views no code looks up.
 */
public final class LayoutReceiptTransactionMessageBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private LayoutReceiptTransactionMessageBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutReceiptTransactionMessageBinding bind(@NonNull View rootView) {
    return new LayoutReceiptTransactionMessageBinding(rootView);
  }
}
