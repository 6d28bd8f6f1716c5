/*
 * Each sealed subclass is one refund failure case, so a `when` over RefundFailure must cover all
 * six to be exhaustive.
 */
package io.weldaria.sdk.utils.enums

sealed class RefundFailure {
    /**
     * Only a decline carries TransactionData instead of text.
     */
    data class RefundDeclined(val transactionData: TransactionData) : RefundFailure()

    data class RefundRejected(val message: String) : RefundFailure()

    data class AuthenticationFailed(val message: String) : RefundFailure()

    data class InvalidStatus(val status: List<StatusCheckError>) : RefundFailure()

    object InvalidAdminPin : RefundFailure()

    data class GeneralFailure(val message: String = "") : RefundFailure()
}
