/*
 * Callbacks for a session check that report it free, busy with a message, or failed with a reason,
 * or deliver the session details.
 */
package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.data.models.SessionInfo
import io.weldaria.sdk.utils.enums.SessionFailure

interface CheckSessionListener {
    fun onSessionFree()
    fun onSessionBusy(message: String)
    fun onSessionFailed(sessionFailure: SessionFailure)
    fun getSessionInfo(info: SessionInfo)
}
