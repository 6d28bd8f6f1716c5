/*
 * Passes a session-check bundle and listener unchanged to handleCheckSessionResponse, returning
 * whatever it returns.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.listeners.CheckSessionListener

internal suspend fun onUserSessionBundle(bundle: Bundle, listener: CheckSessionListener) =
    run {
        handleCheckSessionResponse(
            bundle,
            listener
        )
    }
