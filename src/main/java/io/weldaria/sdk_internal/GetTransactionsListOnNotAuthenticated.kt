package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.listeners.GetTransactionPageListener
import java.time.LocalDateTime

internal suspend fun WeldaRiaLogicBase.getTransactionsListOnNotAuthenticated(
    page: Int,
    pageSize: Int,
    startDate: LocalDateTime?,
    endDate: LocalDateTime?,
    customerReferenceNumber: String?,
    isReconciled: Boolean?,
    listener: GetTransactionPageListener
) {
    // The login screen may be dismissed. Once authentication completes, the listing is retried
    // with the same arguments. Precheck errors map to InvalidStatus, and login errors map to
    // AuthenticationFailed.
    login(
        enableUiDismiss = true,
        function = {
            getTransactionsList(
                page,
                pageSize,
                startDate,
                endDate,
                customerReferenceNumber,
                isReconciled,
                listener
            )
        },
        onInvalidStatus = { errors ->
            listener.onFailure(
                GetDataFailure.InvalidStatus(
                    errors
                )
            )
        },
        onError = { errorMessage ->
            listener.onFailure(
                GetDataFailure.AuthenticationFailed(
                    errorMessage.orEmpty()
                )
            )
        }
    )
}
