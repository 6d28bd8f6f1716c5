/*
 * Reasons a cancel can fail: a message, or the unmatched requestId.
 */
package io.weldaria.sdk.utils.enums

sealed class CancelFailure {
    data class GeneralFailure(val message: String): CancelFailure()
    data class NoTransactionToCancel(val requestId: String): CancelFailure()
}
