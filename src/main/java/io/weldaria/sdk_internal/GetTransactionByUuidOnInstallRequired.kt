/*
 * Gates a transaction lookup on install(): a true result forwards all four arguments unchanged to
 * getTransactionByUuid, and a false one ends the request as a failure instead.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.GetTransactionListener

internal suspend fun WeldaRiaLogicBase.getTransactionByUuidOnInstallRequired(
    transactionUuid: String?,
    enableReceiptUi: Boolean,
    finishTimeOut: Long,
    listener: GetTransactionListener,
) {
    if (install()) {
        getTransactionByUuid(
            transactionUuid,
            enableReceiptUi,
            finishTimeOut,
            listener,
        )
    } else {
        // The failure lists only NOT_INSTALLED.
        listener.onFailure(GetDataFailure.InvalidStatus(listOf(StatusCheckError.NOT_INSTALLED)))
    }
}
