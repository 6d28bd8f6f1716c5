/*
 * Checks the installation before fetching the user session, and reports a failure instead when
 * install() returns false.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.SessionFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.CheckSessionListener

internal suspend fun WeldaRiaLogicBase.getUserSessionOnInstallRequired(listener: CheckSessionListener) {
    if (install()) {
        getUserSession(listener)
    } else {
        // getUserSession is skipped here, and the failure carries a one-element list holding only
        // NOT_INSTALLED.
        listener.onSessionFailed(
            SessionFailure.InvalidStatus(listOf(StatusCheckError.NOT_INSTALLED))
        )
    }
}
