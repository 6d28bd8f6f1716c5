/*
 * Gets a transaction lookup's non-null TransactionData, or the GetDataFailure that ended it.
 */
package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.enums.TransactionData

interface GetTransactionListener {
    fun onSuccess(transactionData: TransactionData)
    fun onFailure(failure: GetDataFailure)
}
