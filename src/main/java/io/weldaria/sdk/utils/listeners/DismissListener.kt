/*
 * Callbacks for a dismiss attempt that report a boolean result or a failure reason.
 */
package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.DismissFailure

interface DismissListener {
    fun onDismiss(isDismissed: Boolean)
    fun onDismissFailure(dismissFailure: DismissFailure)
}
