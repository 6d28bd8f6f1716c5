/*
 * Binds the activity_transaction_receipt layout, whose root is a LinearLayoutCompat holding two
 * included layouts. bind finds merchant_info and then receipts_content, wraps each in its own
 * binding and stores those; the inflate overloads end in the same bind.
 */
package io.weldaria.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import io.weldaria.sdk.R;

/**
 * A view binding class for the layout '<code>activity_transaction_receipt</code>'.
 * This class provides direct access to the views and properties of the layout XML.
 */
public final class ActivityTransactionReceiptBinding implements ViewBinding {
  @NonNull
  private final LinearLayoutCompat rootView;

  /**
   * Both public fields are nested bindings, so callers reach the receipt's inner views through
   * merchantInfo and receiptsContent rather than through this class.
   */
  @NonNull
  public final LayoutMerchantInfoBinding merchantInfo;

  @NonNull
  public final LayoutReceiptContentBinding receiptsContent;

  private ActivityTransactionReceiptBinding(@NonNull LinearLayoutCompat rootView,
      @NonNull LayoutMerchantInfoBinding merchantInfo,
      @NonNull LayoutReceiptContentBinding receiptsContent) {
    this.rootView = rootView;
    this.merchantInfo = merchantInfo;
    this.receiptsContent = receiptsContent;
  }

  @Override
  @NonNull
  public LinearLayoutCompat getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTransactionReceiptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTransactionReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false and adding by hand keeps the returned view the layout's
    // own root; with true the inflater would return the parent, and bind would cast the wrong
    // view.
    View root = inflater.inflate(R.layout.activity_transaction_receipt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTransactionReceiptBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one ends in the exception below.
    int id;
    missingId: {
      id = R.id.merchant_info;
      // Order matters for error reporting: if both included views are absent, the exception names
      // merchant_info because it is checked first.
      View merchantInfo = ViewBindings.findChildViewById(rootView, id);
      if (merchantInfo == null) {
        break missingId;
      }
      LayoutMerchantInfoBinding binding_merchantInfo = LayoutMerchantInfoBinding.bind(merchantInfo);

      id = R.id.receipts_content;
      View receiptsContent = ViewBindings.findChildViewById(rootView, id);
      if (receiptsContent == null) {
        break missingId;
      }
      LayoutReceiptContentBinding binding_receiptsContent = LayoutReceiptContentBinding.bind(receiptsContent);

      // The root cast needs no lookup. If the layout's root is not a LinearLayoutCompat, this line
      // throws ClassCastException even though both children were found.
      return new ActivityTransactionReceiptBinding((LinearLayoutCompat) rootView,
          binding_merchantInfo, binding_receiptsContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
