/*
 * Login plumbing for the SDK's logic: a factory that turns login outcome handlers into a bundle
 * handler, a recovery path for when the payment app needs an update, and setup carried out as a
 * login.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.enums.SetupFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.SetupListener

/**
 * handleLoginBundle reads the bundle and chooses which of the four handlers runs.
 */
internal fun loginCallback(
    onSuccessLoginReturnUuid: suspend (String, String) -> Unit,
    onInvalidStatus: suspend (List<StatusCheckError>) -> Unit,
    onError: suspend (String?) -> Unit,
    onPluginUpdateRequired: suspend () -> Unit,
): suspend (Bundle) -> Unit = { bundle ->
    handleLoginBundle(bundle, onSuccessLoginReturnUuid, onInvalidStatus, onError, onPluginUpdateRequired)
}

/** Installs the payment app's update, then logs in again; NOT_INSTALLED when it is not installed. */
internal suspend fun WeldaRiaLogicBase.loginOnPluginUpdateRequired(
    finishTimeOut: Long,
    enableUiDismiss: Boolean,
    function: suspend () -> Unit,
    onInvalidStatus: suspend (List<StatusCheckError>) -> Unit,
    onError: suspend (String?) -> Unit,
) {
    // After a successful install, the login is retried with the same timeout, dismiss flag and
    // handlers, so a later failure still reaches the original caller.
    if (install()) {
        login(finishTimeOut, enableUiDismiss, function, onInvalidStatus, onError)
    } else {
        onInvalidStatus(listOf(StatusCheckError.NOT_INSTALLED))
    }
}

/** Logs in with the SDK's authentication data and reports the outcome as the setup's. */
internal suspend fun WeldaRiaLogicBase.setupAuthenticated(enableUiDismiss: Boolean, setupListener: SetupListener?) {
    // Setup has no call of its own: a successful login completes it, and each login failure
    // becomes a SetupFailure.
    login(
        enableUiDismiss = enableUiDismiss,
        function = { setupListener?.onSetupCompleted() },
        onInvalidStatus = { errors -> setupListener?.onSetupFailed(SetupFailure.InvalidStatus(errors)) },
        onError = { message -> setupListener?.onSetupFailed(SetupFailure.AuthenticationFailed(message.orEmpty())) },
    )
}
