/*
 * Connects the payment app's responses to the public listeners for transaction and reconciliation
 * lookups. Each …Callback factory returns a bundle handler. That handler passes the response to a
 * handle… function, along with the retries to run when the user is not authenticated or the
 * payment app must be installed. With a null listener the bundle is dropped. The recovery
 * functions rerun a reconciliation page request after an install or a login, and map a failure of
 * either step to GetDataFailure. The unsupported-version helpers report straight to the listener
 * on the main thread.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.GetReconcileListener
import io.weldaria.sdk.utils.listeners.GetReconciliationPageListener
import io.weldaria.sdk.utils.listeners.GetTransactionListener
import io.weldaria.sdk.utils.listeners.GetTransactionPageListener
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * One shared value serves every call, because it carries no per-call data.
 */
private val unsupportedVersion = GetDataFailure.InvalidStatus(listOf(StatusCheckError.UNSUPPORTED_SDK_VERSION))

/**
 * withContext(Dispatchers.Main) runs the listener on the main thread, and the caller suspends
 * until the listener returns.
 */
internal suspend fun getReconciliationByUuidOnUnsupportedVersion(listener: GetReconcileListener?) =
    withContext(Dispatchers.Main) { listener?.onFailure(unsupportedVersion) }

internal suspend fun getTransactionByUuidOnUnsupportedVersion(listener: GetTransactionListener?) =
    withContext(Dispatchers.Main) { listener?.onFailure(unsupportedVersion) }

internal suspend fun getReconciliationListPageOnUnsupportedVersion(listener: GetReconciliationPageListener?) =
    withContext(Dispatchers.Main) { listener?.onFailure(unsupportedVersion) }

internal suspend fun WeldaRiaLogicBase.getReconciliationListPageOnInstallRequired(
    page: Int,
    pageSize: Int,
    startDate: LocalDateTime?,
    endDate: LocalDateTime?,
    listener: GetReconciliationPageListener?,
) {
    // The result of install() is awaited before anything is reported. A successful install reruns
    // the request with its original page, pageSize and date range.
    if (install()) {
        getReconciliationListPage(page, pageSize, startDate, endDate, listener)
    } else {
        listener?.onFailure(GetDataFailure.InvalidStatus(listOf(StatusCheckError.NOT_INSTALLED)))
    }
}

internal suspend fun WeldaRiaLogicBase.getReconciliationListPageOnNotAuthenticated(
    page: Int,
    pageSize: Int,
    startDate: LocalDateTime?,
    endDate: LocalDateTime?,
    listener: GetReconciliationPageListener?,
) {
    // A successful login reruns the same page request. A failed pre-check becomes InvalidStatus,
    // and a failed login becomes AuthenticationFailed, with a null message turned into an empty
    // string.
    login(
        enableUiDismiss = true,
        function = { getReconciliationListPage(page, pageSize, startDate, endDate, listener) },
        onInvalidStatus = { errors -> listener?.onFailure(GetDataFailure.InvalidStatus(errors)) },
        onError = { message -> listener?.onFailure(GetDataFailure.AuthenticationFailed(message.orEmpty())) },
    )
}

/** Login outcomes for a transaction lookup: a failed pre-check, then a failed login. */
internal fun transactionLoginSuccess(listener: GetTransactionListener?): suspend (List<StatusCheckError>) -> Unit =
    { errors -> listener?.onFailure(GetDataFailure.InvalidStatus(errors)) }

/**
 * A null message from the login becomes an empty string in AuthenticationFailed.
 */
internal fun transactionLoginFailure(listener: GetTransactionListener?): suspend (String?) -> Unit =
    { message -> listener?.onFailure(GetDataFailure.AuthenticationFailed(message.orEmpty())) }

/** Login outcomes for a reconciliation lookup: a failed pre-check, then a failed login. */
internal fun reconciliationLoginSuccess(listener: GetReconcileListener?): suspend (List<StatusCheckError>) -> Unit =
    { errors -> listener?.onFailure(GetDataFailure.InvalidStatus(errors)) }

/**
 * This is the reconciliation counterpart of transactionLoginFailure.
 */
internal fun reconciliationLoginFailure(listener: GetReconcileListener?): suspend (String?) -> Unit =
    { message -> listener?.onFailure(GetDataFailure.AuthenticationFailed(message.orEmpty())) }

/**
 * The returned lambda is the bundle handler. With a null listener the response is not handled, so
 * neither retry ever runs.
 */
internal fun getReconciliationByUuidCallback(
    listener: GetReconcileListener?,
    onNotAuthenticated: suspend () -> Unit,
    onInstallRequired: suspend () -> Unit,
): suspend (Bundle) -> Unit = { bundle ->
    listener?.let { handleGetReconcileResponse(it, bundle, onNotAuthenticated, onInstallRequired) }
}

/**
 * This has the same shape as the reconciliation handler, but hands the bundle to the
 * transaction-by-uuid handling.
 */
internal fun getTransactionByUuidCallback(
    listener: GetTransactionListener?,
    onNotAuthenticated: suspend () -> Unit,
    onInstallRequired: suspend () -> Unit,
): suspend (Bundle) -> Unit = { bundle ->
    listener?.let { handleGetTransactionByUuidResponse(it, bundle, onNotAuthenticated, onInstallRequired) }
}

/**
 * With a null listener the page response is ignored, and so are its retries.
 */
internal fun getReconciliationListPageCallback(
    listener: GetReconciliationPageListener?,
    onNotAuthenticated: suspend () -> Unit,
    onInstallRequired: suspend () -> Unit,
): suspend (Bundle) -> Unit = { bundle ->
    listener?.let { handleGetReconciliationListPageResponse(it, bundle, onNotAuthenticated, onInstallRequired) }
}

/**
 * This has the same shape as the callbacks above, but the bundle goes to getTransactionsListPage
 * with this WeldaRiaLogicBase in scope.
 */
internal fun WeldaRiaLogicBase.getTransactionsListCallback(
    listener: GetTransactionPageListener?,
    onNotAuthenticated: suspend () -> Unit,
    onInstallRequired: suspend () -> Unit,
): suspend (Bundle) -> Unit = { bundle ->
    listener?.let { getTransactionsListPage(it, bundle, onNotAuthenticated, onInstallRequired) }
}
