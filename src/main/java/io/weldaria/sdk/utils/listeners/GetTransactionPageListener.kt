/*
 * Gets one page of transactions, which may be null, or the GetDataFailure that ended the request.
 */
package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.data.models.TransactionBannerList
import io.weldaria.sdk.utils.enums.GetDataFailure

interface GetTransactionPageListener {
    fun onSuccess(transactionBannerList: TransactionBannerList?)
    fun onFailure(failure: GetDataFailure)
}
