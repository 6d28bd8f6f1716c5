/*
 * Gets a finished reversal's TransactionData, or the ReversalFailure that ended the reversal.
 */
package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.ReversalFailure
import io.weldaria.sdk.utils.enums.TransactionData

interface ReversalListener {
    fun onReversalFinished(transactionData: TransactionData)
    fun onReversalFailed(reversalFailure: ReversalFailure)
}
