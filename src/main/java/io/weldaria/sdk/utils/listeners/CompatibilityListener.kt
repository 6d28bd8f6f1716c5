/*
 * Told whether the device can take payments, or the reasons it cannot.
 */
package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.CompatibilityFailure

interface CompatibilityListener {
    fun onCompatible()
    fun onCompatibilityFailed(compatibilityFailure: CompatibilityFailure)
}
