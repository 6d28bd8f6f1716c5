/*
 * Gates a reconciliation lookup on install(): a true result forwards all four arguments unchanged
 * to getReconciliationByUuid, and a false one ends the request as a failure instead.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.GetReconcileListener

internal suspend fun WeldaRiaLogicBase.getReconciliationByUuidOnInstallRequired(
    reconciliationUuid: String?,
    enableReceiptUi: Boolean,
    finishTimeOut: Long,
    listener: GetReconcileListener,
) {
    if (install()) {
        getReconciliationByUuid(
            reconciliationUuid,
            enableReceiptUi,
            finishTimeOut,
            listener,
        )
    } else {
        // The failure lists only NOT_INSTALLED.
        listener.onFailure(GetDataFailure.InvalidStatus(listOf(StatusCheckError.NOT_INSTALLED)))
    }
}
