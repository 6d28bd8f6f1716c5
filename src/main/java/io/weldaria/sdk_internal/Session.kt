/*
 * Builds the failure reports and reply handlers for the session, session check and logout
 * requests. Session failures carry StatusCheckError lists or an authentication message. Logout
 * failures are always LogoutFailure.GeneralFailure. Each callback wraps a listener so that a
 * payment-app reply Bundle goes to its matching handle or onUserSessionBundle function.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.enums.LogoutFailure
import io.weldaria.sdk.utils.enums.SessionFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.CheckSessionListener
import io.weldaria.sdk.utils.listeners.LogoutListener
import io.weldaria.sdk.utils.listeners.SessionListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun paymentSessionOnUnsupportedVersion(listener: SessionListener?) = withContext(Dispatchers.Main) {
    listener?.onSessionFailed(SessionFailure.InvalidStatus(listOf(StatusCheckError.UNSUPPORTED_SDK_VERSION)))
}

/**
 * Returns a handler for a list of status errors rather than reporting anything, so the caller
 * decides when it runs.
 */
internal fun paymentSessionNotAuthenticatedInvalidStatus(listener: SessionListener?): suspend (List<StatusCheckError>) -> Unit =
    { errors -> listener?.onSessionFailed(SessionFailure.InvalidStatus(errors)) }

/**
 * A null message becomes an empty AuthenticationFailed reason.
 */
internal fun paymentSessionNotAuthenticatedError(listener: SessionListener?): suspend (String?) -> Unit =
    { message -> listener?.onSessionFailed(SessionFailure.AuthenticationFailed(message.orEmpty())) }

internal fun paymentSessionCallback(
    onNotAuthenticated: suspend () -> Unit,
    onInstallRequired: suspend () -> Unit,
    listener: SessionListener?,
): suspend (Bundle) -> Unit = { bundle ->
    listener?.let { handleSessionResponse(bundle, onNotAuthenticated, onInstallRequired, it) }
}

/**
 * With a null listener, the reply bundle is ignored.
 */
internal fun getUserSessionCallback(listener: CheckSessionListener?): suspend (Bundle) -> Unit = { bundle ->
    listener?.let { onUserSessionBundle(bundle, it) }
}

/**
 * Logout has no status-list failure, so an unsupported version reports GeneralFailure on the main
 * dispatcher.
 */
internal suspend fun logoutOnUnsupportedVersion(listener: LogoutListener?) = withContext(Dispatchers.Main) {
    listener?.onLogoutFailed(LogoutFailure.GeneralFailure)
}

internal suspend fun WeldaRiaLogicBase.logoutOnInstallRequired(enableUiDismiss: Boolean, listener: LogoutListener?) {
    // When install() returns false, logout is skipped and GeneralFailure is reported, as for an
    // unsupported version.
    if (install()) {
        logout(enableUiDismiss, listener)
    } else {
        listener?.onLogoutFailed(LogoutFailure.GeneralFailure)
    }
}

/** onSuccess forgets the stored session once the payment app has logged out. */
internal fun logoutCallback(onSuccess: () -> Unit, listener: LogoutListener?): suspend (Bundle) -> Unit = { bundle ->
    listener?.let { handleLogoutResponse({ onSuccess() }, bundle, it) }
}
