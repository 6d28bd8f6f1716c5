/*
 * Reconcile requests take the same three detours as the other operations. An unsupported version
 * fails on the main dispatcher with UNSUPPORTED_SDK_VERSION. A required install retries reconcile
 * when install() returns true. A missing login hands the retry to login. reconcileCallback wraps
 * handleReconcileResponse so that the payment app's reply Bundle reaches it along with the
 * listener and both fallback actions.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.enums.ReconcileFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.ReconcileListener
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun reconcileOnUnsupportedVersion(listener: ReconcileListener?) = withContext(Dispatchers.Main) {
    listener?.onReconcileFailed(ReconcileFailure.InvalidStatus(listOf(StatusCheckError.UNSUPPORTED_SDK_VERSION)))
}

internal suspend fun WeldaRiaLogicBase.reconcileOnInstallRequired(
    reconcileId: UUID?,
    enableReceiptUi: Boolean,
    enableUiDismiss: Boolean,
    adminPin: String?,
    finishTimeOut: Long,
    listener: ReconcileListener?,
) {
    // On false, the listener receives NOT_INSTALLED and reconcile is not called.
    if (install()) {
        reconcile(reconcileId, enableReceiptUi, enableUiDismiss, adminPin, finishTimeOut, listener)
    } else {
        listener?.onReconcileFailed(ReconcileFailure.InvalidStatus(listOf(StatusCheckError.NOT_INSTALLED)))
    }
}

internal suspend fun WeldaRiaLogicBase.reconcileOnNotAuthenticated(
    enableUiDismiss: Boolean,
    reconcileId: UUID?,
    enableReceiptUi: Boolean,
    adminPin: String?,
    finishTimeOut: Long,
    listener: ReconcileListener?,
) {
    // The retry keeps reconcileId and adminPin as given. A null login error message becomes an
    // empty AuthenticationFailed reason.
    login(
        enableUiDismiss = enableUiDismiss,
        function = { reconcile(reconcileId, enableReceiptUi, enableUiDismiss, adminPin, finishTimeOut, listener) },
        onInvalidStatus = { errors -> listener?.onReconcileFailed(ReconcileFailure.InvalidStatus(errors)) },
        onError = { message -> listener?.onReconcileFailed(ReconcileFailure.AuthenticationFailed(message.orEmpty())) },
    )
}

/**
 * A null listener makes the handler do nothing for every bundle.
 */
internal fun reconcileCallback(
    onNotAuthenticated: suspend () -> Unit,
    onInstallRequired: suspend () -> Unit,
    listener: ReconcileListener?,
): suspend (Bundle) -> Unit = { bundle ->
    listener?.let { handleReconcileResponse(bundle, onNotAuthenticated, onInstallRequired, it) }
}
