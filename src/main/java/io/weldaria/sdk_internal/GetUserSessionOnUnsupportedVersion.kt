/*
 * Reports an unsupported SDK version to the session listener as an InvalidStatus failure and does
 * nothing else.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.SessionFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.CheckSessionListener

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun getUserSessionOnUnsupportedVersion(listener: CheckSessionListener) {
    // The callback runs on Dispatchers.Main, and this suspend function resumes only after it
    // returns.
    withContext(Dispatchers.Main) {
        listener.onSessionFailed(
            SessionFailure.InvalidStatus(listOf(StatusCheckError.UNSUPPORTED_SDK_VERSION))
        )
    }
}
