/*
 * Gets the finished reconciliation's receipt, which may be null, or the ReconcileFailure that
 * ended it.
 */
package io.weldaria.sdk.utils.listeners

import io.weldaria.sdk.data.models.ReconciliationReceipt
import io.weldaria.sdk.utils.enums.ReconcileFailure

interface ReconcileListener {
    fun onReconcileFinished(reconciliationReceipt: ReconciliationReceipt?)
    fun onReconcileFailed(reconcileFailure: ReconcileFailure)
}
