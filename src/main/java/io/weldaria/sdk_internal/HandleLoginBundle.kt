/*
 * Passes a login result bundle and its four outcome callbacks to handleLoginResponse, unchanged
 * and in the same order.
 */
package io.weldaria.sdk_internal

import android.os.Bundle

import io.weldaria.sdk.utils.enums.StatusCheckError

internal suspend fun handleLoginBundle(
    bundle: Bundle,
    onSuccessLoginReturnUuid: suspend (posUuid: String, tid: String) -> Unit,
    onInvalidStatus: suspend (errors: List<StatusCheckError>) -> Unit,
    onError: suspend (message: String) -> Unit,
    onPluginUpdateRequired: suspend () -> Unit,
) {
    // handleLoginResponse alone decides which callback fires and with what arguments.
    handleLoginResponse(
        bundle,
        onSuccessLoginReturnUuid,
        onInvalidStatus,
        onError,
        onPluginUpdateRequired
    )
}
