/*
 * Gets an approved refund's TransactionData, or the RefundFailure that ended the refund.
 */
package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.RefundFailure
import io.weldaria.sdk.utils.enums.TransactionData

interface RefundListener {
    fun onRefundApproved(transactionData: TransactionData)
    fun onRefundFailed(refundFailure: RefundFailure)
}
