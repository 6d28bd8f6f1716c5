/*
 * Runs a reconciliation lookup through login: the lookup call is wrapped in a lambda handed to
 * login, alongside success and failure callbacks built from the same listener.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.listeners.GetReconcileListener

internal suspend fun WeldaRiaLogicBase.getReconciliationByUuidOnNotAuthenticated(
    reconciliationUuid: String?,
    enableReceiptUi: Boolean,
    finishTimeOut: Long,
    listener: GetReconcileListener?,
) {
    login(
        30L,
        true,
        {
            getReconciliationByUuid(
                reconciliationUuid,
                enableReceiptUi,
                finishTimeOut,
                listener,
            )
        },
        reconciliationLoginSuccess(listener),
        reconciliationLoginFailure(listener),
    )
}
