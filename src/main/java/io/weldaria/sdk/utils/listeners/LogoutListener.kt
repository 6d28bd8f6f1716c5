/*
 * Told that logout completed, or the LogoutFailure that stopped it.
 */
package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.LogoutFailure

interface LogoutListener {
    fun onLogoutCompleted()
    fun onLogoutFailed(logoutFailure: LogoutFailure)
}
