/*
 * Closed set of purchase failure cases; all are data classes, so equality compares their fields.
 */
package io.weldaria.sdk.utils.enums

sealed class PurchaseFailure {
    data class PurchaseDeclined(val transactionData: TransactionData) : PurchaseFailure()
    data class PurchaseRejected(val message: String) : PurchaseFailure()
    data class AuthenticationFailed(val message: String) : PurchaseFailure()
    data class InvalidStatus(val status: List<StatusCheckError>) : PurchaseFailure()
    /**
     * Message defaults to empty, so UserCancelled() equals UserCancelled("").
     */
    data class UserCancelled(val message: String = "") : PurchaseFailure()
    data class GeneralFailure(val message: String = "") : PurchaseFailure()
}
