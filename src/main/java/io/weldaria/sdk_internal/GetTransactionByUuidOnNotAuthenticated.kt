/*
 * Runs a transaction lookup through login: the lookup call is wrapped in a lambda handed to login,
 * with success and failure callbacks built from the same listener.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.listeners.GetTransactionListener

internal suspend fun WeldaRiaLogicBase.getTransactionByUuidOnNotAuthenticated(
    transactionUuid: String?,
    enableReceiptUi: Boolean,
    finishTimeOut: Long,
    listener: GetTransactionListener?,
) {
    login(
        30L,
        true,
        {
            getTransactionByUuid(
                transactionUuid,
                enableReceiptUi,
                finishTimeOut,
                listener,
            )
        },
        transactionLoginSuccess(listener),
        transactionLoginFailure(listener),
    )
}
