/*
 * Refund requests fail, install or log in before they run. An unsupported version reports
 * UNSUPPORTED_SDK_VERSION on the main dispatcher. A required install calls refund again only when
 * install() returns true. A missing login passes the same refund call to login as its function.
 * refundCallback builds the handler that hands the payment app's reply Bundle, the listener and
 * the two fallback actions to handleRefundResponse.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.enums.RefundFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.RefundListener
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun refundOnUnsupportedVersion(listener: RefundListener?) = withContext(Dispatchers.Main) {
    listener?.onRefundFailed(RefundFailure.InvalidStatus(listOf(StatusCheckError.UNSUPPORTED_SDK_VERSION)))
}

internal suspend fun WeldaRiaLogicBase.refundOnInstallRequired(
    requestId: UUID?,
    amount: Long,
    transactionUuid: String?,
    customerReferenceNumber: String?,
    enableReceiptUi: Boolean,
    enableUiDismiss: Boolean,
    enableEditableRefundAmountUi: Boolean,
    enableReversal: Boolean,
    finishTimeOut: Long,
    adminPin: String?,
    listener: RefundListener?,
) {
    // All eleven arguments are positional in refund's order, with enableUiDismiss before
    // enableEditableRefundAmountUi, so adding a parameter means updating both callers.
    if (install()) {
        refund(requestId, amount, transactionUuid, customerReferenceNumber, enableReceiptUi, enableUiDismiss,
            enableEditableRefundAmountUi, enableReversal, finishTimeOut, adminPin, listener)
    } else {
        // When install() returns false, refund is skipped and the listener gets NOT_INSTALLED.
        listener?.onRefundFailed(RefundFailure.InvalidStatus(listOf(StatusCheckError.NOT_INSTALLED)))
    }
}

internal suspend fun WeldaRiaLogicBase.refundOnNotAuthenticated(
    enableUiDismiss: Boolean,
    requestId: UUID?,
    amount: Long,
    transactionUuid: String?,
    customerReferenceNumber: String?,
    enableReceiptUi: Boolean,
    enableEditableRefundAmountUi: Boolean,
    enableReversal: Boolean,
    finishTimeOut: Long,
    adminPin: String?,
    listener: RefundListener?,
) {
    // This function takes enableUiDismiss first, but the retry inside reorders it into refund's
    // positional order. Status errors and a login message that may be null, turned into an empty
    // string, reach the listener as RefundFailure.
    login(
        enableUiDismiss = enableUiDismiss,
        function = {
            refund(requestId, amount, transactionUuid, customerReferenceNumber, enableReceiptUi, enableUiDismiss,
                enableEditableRefundAmountUi, enableReversal, finishTimeOut, adminPin, listener)
        },
        onInvalidStatus = { errors -> listener?.onRefundFailed(RefundFailure.InvalidStatus(errors)) },
        onError = { message -> listener?.onRefundFailed(RefundFailure.AuthenticationFailed(message.orEmpty())) },
    )
}

/**
 * If the listener is null, the returned handler drops every bundle and runs neither fallback.
 */
internal fun refundCallback(
    onNotAuthenticated: suspend () -> Unit,
    onInstallRequired: suspend () -> Unit,
    listener: RefundListener?,
): suspend (Bundle) -> Unit = { bundle ->
    listener?.let { handleRefundResponse(bundle, onNotAuthenticated, onInstallRequired, it) }
}
