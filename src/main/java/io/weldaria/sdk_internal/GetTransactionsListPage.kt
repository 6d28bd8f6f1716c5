/*
 * Delegates a transaction page request entirely to handleTransactionListPageResponse; the two
 * suspend fallbacks are passed through uncalled, so whether they run is decided there.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.listeners.GetTransactionPageListener

internal suspend fun WeldaRiaLogicBase.getTransactionsListPage(
    listener: GetTransactionPageListener,
    bundle: Bundle,
    onNotAuthenticated: suspend () -> Unit,
    onInstallRequired: suspend () -> Unit,
) {
    handleTransactionListPageResponse(
        listener,
        bundle,
        onNotAuthenticated,
        onInstallRequired,
    )
}
