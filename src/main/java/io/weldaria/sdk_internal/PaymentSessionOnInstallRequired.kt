/*
 * Starts a payment session only when install() returns true, passing every session option through
 * unchanged. Otherwise the listener receives an InvalidStatus failure with NOT_INSTALLED.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.SessionFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.SessionListener

import java.util.UUID

internal suspend fun WeldaRiaLogicBase.paymentSessionOnInstallRequired(
    sessionId: String?,
    requestId: UUID?,
    finishTimeOut: Long,
    enableReceiptUi: Boolean,
    enableReversal: Boolean,
    enableUiDismiss: Boolean,
    listener: SessionListener,
) {
    if (install()) {
        // paymentSession takes enableUiDismiss sixth, just before the listener. Keep this order if
        // the parameter list changes.
        paymentSession(
            sessionId,
            requestId,
            finishTimeOut,
            enableReceiptUi,
            enableReversal,
            enableUiDismiss,
            listener
        )
    } else {
        listener.onSessionFailed(
            SessionFailure.InvalidStatus(listOf(StatusCheckError.NOT_INSTALLED))
        )
    }
}
