/*
 * Runs install() first and, when it returns true, passes the same paging and filter arguments to
 * getTransactionsList; otherwise the listener gets one InvalidStatus failure holding
 * NOT_INSTALLED.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.GetTransactionPageListener
import java.time.LocalDateTime

internal suspend fun WeldaRiaLogicBase.getTransactionsListOnInstallRequired(
    page: Int,
    pageSize: Int,
    startDate: LocalDateTime?,
    endDate: LocalDateTime?,
    customerReferenceNumber: String?,
    isReconciled: Boolean?,
    listener: GetTransactionPageListener
) {
    if (install()) {
        return getTransactionsList(
            page,
            pageSize,
            startDate,
            endDate,
            customerReferenceNumber,
            isReconciled,
            listener
        )
    }

    // Reached only when install() returned false, so the listing is never attempted.
    return listener.onFailure(
        GetDataFailure.InvalidStatus(
            listOf(StatusCheckError.NOT_INSTALLED)
        )
    )
}
