/*
 * Binds the activity_reconciliation_receipt layout to typed fields under a LinearLayout root. bind
 * walks eleven required ids in a fixed order, turns three of them (layout_reconcile_content,
 * merchant_info, receipt_transaction_message) into nested bindings, and builds the object only if
 * all are found. Both inflate overloads funnel into bind. A layout edit that drops or retypes one
 * of these views therefore shows up as an exception on first inflation rather than later.
 */
package io.weldaria.sdk.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textview.MaterialTextView;

import io.weldaria.sdk.R;

/**
 * A view binding class for the layout '<code>activity_reconciliation_receipt</code>'.
 * This class provides direct access to the views and properties of the layout XML.
 */
public final class ActivityReconciliationReceiptBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Nested binding for an included layout; its views are reached through this object rather than
   * directly from this class.
   */
  @NonNull
  public final LayoutReconcileContentBinding layoutReconcileContent;

  @NonNull
  public final MaterialTextView merchantCategoryCode;

  @NonNull
  public final MaterialTextView merchantId;

  @NonNull
  public final LayoutMerchantInfoBinding merchantInfo;

  @NonNull
  public final MaterialTextView posSoftwareVersionNumber;

  @NonNull
  public final LayoutReceiptTransactionMessageBinding receiptTransactionMessage;

  /**
   * bind searches the descendants of the root for this id, so it is found regardless of how deep
   * it sits or what other bound views it contains.
   */
  @NonNull
  public final NestedScrollView reconcileScrollView;

  @NonNull
  public final MaterialTextView startDate;

  @NonNull
  public final MaterialTextView startTime;

  @NonNull
  public final MaterialTextView systemTraceAuditNumber;

  @NonNull
  public final MaterialTextView terminalId;

  private ActivityReconciliationReceiptBinding(@NonNull LinearLayout rootView,
      @NonNull LayoutReconcileContentBinding layoutReconcileContent,
      @NonNull MaterialTextView merchantCategoryCode, @NonNull MaterialTextView merchantId,
      @NonNull LayoutMerchantInfoBinding merchantInfo,
      @NonNull MaterialTextView posSoftwareVersionNumber,
      @NonNull LayoutReceiptTransactionMessageBinding receiptTransactionMessage,
      @NonNull NestedScrollView reconcileScrollView, @NonNull MaterialTextView startDate,
      @NonNull MaterialTextView startTime, @NonNull MaterialTextView systemTraceAuditNumber,
      @NonNull MaterialTextView terminalId) {
    this.rootView = rootView;
    this.layoutReconcileContent = layoutReconcileContent;
    this.merchantCategoryCode = merchantCategoryCode;
    this.merchantId = merchantId;
    this.merchantInfo = merchantInfo;
    this.posSoftwareVersionNumber = posSoftwareVersionNumber;
    this.receiptTransactionMessage = receiptTransactionMessage;
    this.reconcileScrollView = reconcileScrollView;
    this.startDate = startDate;
    this.startTime = startTime;
    this.systemTraceAuditNumber = systemTraceAuditNumber;
    this.terminalId = terminalId;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityReconciliationReceiptBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityReconciliationReceiptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate(inflater) passes a null parent and false, so the root gets no parent layout params
    // and is not attached. With attachToParent true, parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.activity_reconciliation_receipt, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityReconciliationReceiptBinding bind(@NonNull View rootView) {
    // Each required view is looked up in turn; the first missing one ends in the exception below.
    int id;
    // break missingId leaves the block and skips the return, landing on the resource lookup and
    // throw below. The return is reached only when all eleven required ids were found.
    missingId: {
      id = R.id.layout_reconcile_content;
      View layoutReconcileContent = ViewBindings.findChildViewById(rootView, id);
      if (layoutReconcileContent == null) {
        break missingId;
      }
      // The raw included view is wrapped in its own binding here, and only the wrapper is passed
      // to the constructor.
      LayoutReconcileContentBinding binding_layoutReconcileContent = LayoutReconcileContentBinding.bind(layoutReconcileContent);

      id = R.id.merchant_category_code;
      MaterialTextView merchantCategoryCode = ViewBindings.findChildViewById(rootView, id);
      if (merchantCategoryCode == null) {
        break missingId;
      }

      id = R.id.merchant_id;
      MaterialTextView merchantId = ViewBindings.findChildViewById(rootView, id);
      if (merchantId == null) {
        break missingId;
      }

      id = R.id.merchant_info;
      View merchantInfo = ViewBindings.findChildViewById(rootView, id);
      if (merchantInfo == null) {
        break missingId;
      }
      LayoutMerchantInfoBinding binding_merchantInfo = LayoutMerchantInfoBinding.bind(merchantInfo);

      id = R.id.pos_software_version_number;
      // A missing view and a view of the wrong type fail differently. The first gives the
      // missing-id exception, while the second throws ClassCastException on this assignment.
      MaterialTextView posSoftwareVersionNumber = ViewBindings.findChildViewById(rootView, id);
      if (posSoftwareVersionNumber == null) {
        break missingId;
      }

      id = R.id.receipt_transaction_message;
      View receiptTransactionMessage = ViewBindings.findChildViewById(rootView, id);
      if (receiptTransactionMessage == null) {
        break missingId;
      }
      LayoutReceiptTransactionMessageBinding binding_receiptTransactionMessage = LayoutReceiptTransactionMessageBinding.bind(receiptTransactionMessage);

      id = R.id.reconcile_scroll_view;
      NestedScrollView reconcileScrollView = ViewBindings.findChildViewById(rootView, id);
      if (reconcileScrollView == null) {
        break missingId;
      }

      id = R.id.start_date;
      MaterialTextView startDate = ViewBindings.findChildViewById(rootView, id);
      if (startDate == null) {
        break missingId;
      }

      id = R.id.start_time;
      MaterialTextView startTime = ViewBindings.findChildViewById(rootView, id);
      if (startTime == null) {
        break missingId;
      }

      id = R.id.system_trace_audit_number;
      MaterialTextView systemTraceAuditNumber = ViewBindings.findChildViewById(rootView, id);
      if (systemTraceAuditNumber == null) {
        break missingId;
      }

      id = R.id.terminal_id;
      MaterialTextView terminalId = ViewBindings.findChildViewById(rootView, id);
      if (terminalId == null) {
        break missingId;
      }

      // The root is cast to LinearLayout. A layout whose root is another type throws
      // ClassCastException here, after every child lookup has succeeded.
      return new ActivityReconciliationReceiptBinding((LinearLayout) rootView,
          binding_layoutReconcileContent, merchantCategoryCode, merchantId, binding_merchantInfo,
          posSoftwareVersionNumber, binding_receiptTransactionMessage, reconcileScrollView,
          startDate, startTime, systemTraceAuditNumber, terminalId);
    }
    // Reached only by a break, with id still holding the failing id. For example, when start_date
    // is found but start_time is missing, id is R.id.start_time and the message ends with
    // start_time's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
