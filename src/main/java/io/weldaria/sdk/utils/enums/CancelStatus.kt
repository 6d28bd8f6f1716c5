/*
 * Outcomes passed to CancelListener.onCancel; Cancelled carries a request id.
 */
package io.weldaria.sdk.utils.enums

sealed class CancelStatus {
    data class Cancelled(val requestId: String) : CancelStatus()
}
