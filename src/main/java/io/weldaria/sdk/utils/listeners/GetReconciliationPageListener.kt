/*
 * Gets one page of reconciliations, which may be null, or the GetDataFailure that ended the
 * request.
 */
package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.data.models.ReconciliationList
import io.weldaria.sdk.utils.enums.GetDataFailure

interface GetReconciliationPageListener {
    fun onSuccess(reconciliationList: ReconciliationList?)
    fun onFailure(failure: GetDataFailure)
}
