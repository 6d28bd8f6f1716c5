/*
 * Gets an approved purchase's TransactionData, or the PurchaseFailure that ended the purchase.
 */
package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.utils.enums.PurchaseFailure
import io.weldaria.sdk.utils.enums.TransactionData

interface PurchaseListener {
    fun onPurchaseApproved(transactionData: TransactionData)
    fun onPurchaseFailed(purchaseFailure: PurchaseFailure)
}
