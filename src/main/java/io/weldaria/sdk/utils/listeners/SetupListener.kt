/*
 * Told that setup completed, or the SetupFailure that stopped it.
 */
package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.SetupFailure

interface SetupListener {
    fun onSetupCompleted()
    fun onSetupFailed(setupFailure: SetupFailure)
}
