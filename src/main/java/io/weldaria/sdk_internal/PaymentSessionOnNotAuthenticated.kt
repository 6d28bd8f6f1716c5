/*
 * Runs login first and starts the payment session only from login's success callback.
 * Invalid-status and error outcomes go to handlers built from the same listener.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.listeners.SessionListener

import java.util.UUID

internal suspend fun WeldaRiaLogicBase.paymentSessionOnNotAuthenticated(
    enableUiDismiss: Boolean,
    sessionId: String?,
    requestId: UUID?,
    finishTimeOut: Long,
    enableReceiptUi: Boolean,
    enableReversal: Boolean,
    listener: SessionListener,
) {
    // enableUiDismiss reaches both login and the deferred paymentSession call. In this function's
    // own parameter list it comes first.
    login(
        function = {
            paymentSession(
                sessionId,
                requestId,
                finishTimeOut,
                enableReceiptUi,
                enableReversal,
                enableUiDismiss,
                listener
            )
        },
        onInvalidStatus = paymentSessionNotAuthenticatedInvalidStatus(listener),
        onError = paymentSessionNotAuthenticatedError(listener),
        enableUiDismiss = enableUiDismiss
    )
}
