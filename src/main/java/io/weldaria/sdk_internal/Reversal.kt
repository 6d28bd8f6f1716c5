/*
 * A reversal takes one of three detours. It fails on the main dispatcher for an unsupported
 * version. It runs reversal again once install() succeeds. It passes reversal to login as the
 * function to run. reversalCallback turns the payment app's reply Bundle into a call to
 * handleReverseResponse with the listener and both fallback actions.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.enums.ReversalFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.ReversalListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun reversalOnUnsupportedVersion(listener: ReversalListener?) = withContext(Dispatchers.Main) {
    listener?.onReversalFailed(ReversalFailure.InvalidStatus(listOf(StatusCheckError.UNSUPPORTED_SDK_VERSION)))
}

internal suspend fun WeldaRiaLogicBase.reversalOnInstallRequired(
    transactionUuid: String?,
    enableReceiptUi: Boolean,
    enableUiDismiss: Boolean,
    finishTimeOut: Long,
    listener: ReversalListener?,
) {
    // If install() returns false, reversal is not called and the listener receives NOT_INSTALLED.
    if (install()) {
        reversal(transactionUuid, enableReceiptUi, enableUiDismiss, finishTimeOut, listener)
    } else {
        listener?.onReversalFailed(ReversalFailure.InvalidStatus(listOf(StatusCheckError.NOT_INSTALLED)))
    }
}

internal suspend fun WeldaRiaLogicBase.reversalOnNotAuthenticated(
    enableUiDismiss: Boolean,
    transactionUuid: String?,
    enableReceiptUi: Boolean,
    finishTimeOut: Long,
    listener: ReversalListener?,
) {
    // The retry reuses transactionUuid and the flags as given. A null login error message becomes
    // an empty AuthenticationFailed reason.
    login(
        enableUiDismiss = enableUiDismiss,
        function = { reversal(transactionUuid, enableReceiptUi, enableUiDismiss, finishTimeOut, listener) },
        onInvalidStatus = { errors -> listener?.onReversalFailed(ReversalFailure.InvalidStatus(errors)) },
        onError = { message -> listener?.onReversalFailed(ReversalFailure.AuthenticationFailed(message.orEmpty())) },
    )
}

/**
 * With a null listener, every bundle is ignored and no fallback runs.
 */
internal fun reversalCallback(
    onNotAuthenticated: suspend () -> Unit,
    onInstallRequired: suspend () -> Unit,
    listener: ReversalListener?,
): suspend (Bundle) -> Unit = { bundle ->
    listener?.let { handleReverseResponse(bundle, onNotAuthenticated, onInstallRequired, it) }
}
