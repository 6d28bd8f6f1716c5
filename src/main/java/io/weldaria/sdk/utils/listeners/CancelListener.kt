/*
 * Gets the cancel's CancelStatus, or the CancelFailure that stopped it.
 */
package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.CancelFailure
import io.weldaria.sdk.utils.enums.CancelStatus

interface CancelListener {
    fun onCancel(cancelStatus: CancelStatus)
    fun onCancelFailure(cancelFailure: CancelFailure)
}
