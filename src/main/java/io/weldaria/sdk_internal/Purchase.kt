/*
 * Purchase requests can stop before they run or be retried once a prerequisite is met. An
 * unsupported version fails at once on the main dispatcher. A required install calls purchase
 * again only when install() returns true. A missing login hands the retry to login as its
 * function. purchaseCallback builds the Bundle handler that passes a payment-app reply to
 * handlePurchaseResponse, together with the not-authenticated and install-required actions it is
 * given.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.enums.PurchaseFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.PurchaseListener
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * withContext(Dispatchers.Main) makes the listener run on the main thread for this failure.
 */
internal suspend fun purchaseOnUnsupportedVersion(listener: PurchaseListener?) = withContext(Dispatchers.Main) {
    listener?.onPurchaseFailed(PurchaseFailure.InvalidStatus(listOf(StatusCheckError.UNSUPPORTED_SDK_VERSION)))
}

internal suspend fun WeldaRiaLogicBase.purchaseOnInstallRequired(
    requestId: UUID?,
    amount: Long,
    customerReferenceNumber: String?,
    enableReceiptUi: Boolean,
    enableReversal: Boolean,
    enableUiDismiss: Boolean,
    finishTimeOut: Long,
    listener: PurchaseListener?,
) {
    // When install() returns false, purchase is not called and the listener receives NOT_INSTALLED
    // instead.
    if (install()) {
        purchase(requestId, amount, customerReferenceNumber, enableReceiptUi, enableReversal, enableUiDismiss, finishTimeOut, listener)
    } else {
        listener?.onPurchaseFailed(PurchaseFailure.InvalidStatus(listOf(StatusCheckError.NOT_INSTALLED)))
    }
}

internal suspend fun WeldaRiaLogicBase.purchaseOnNotAuthenticated(
    enableUiDismiss: Boolean,
    requestId: UUID?,
    amount: Long,
    customerReferenceNumber: String?,
    enableReceiptUi: Boolean,
    enableReversal: Boolean,
    finishTimeOut: Long,
    listener: PurchaseListener?,
) {
    // The retry passes arguments by position in purchase's order, where enableUiDismiss comes
    // after enableReversal, not first as in this function. A null login error message becomes an
    // empty AuthenticationFailed reason.
    login(
        enableUiDismiss = enableUiDismiss,
        function = {
            purchase(requestId, amount, customerReferenceNumber, enableReceiptUi, enableReversal, enableUiDismiss, finishTimeOut, listener)
        },
        onInvalidStatus = { errors -> listener?.onPurchaseFailed(PurchaseFailure.InvalidStatus(errors)) },
        onError = { message -> listener?.onPurchaseFailed(PurchaseFailure.AuthenticationFailed(message.orEmpty())) },
    )
}

/**
 * With a null listener, the returned handler ignores every bundle, so neither fallback action can
 * run.
 */
internal fun purchaseCallback(
    onNotAuthenticated: suspend () -> Unit,
    onInstallRequired: suspend () -> Unit,
    listener: PurchaseListener?,
): suspend (Bundle) -> Unit = { bundle ->
    listener?.let { handlePurchaseResponse(bundle, onNotAuthenticated, onInstallRequired, it) }
}
