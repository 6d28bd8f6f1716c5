/*
 * Reports an unsupported SDK version to the listener as an InvalidStatus failure holding
 * UNSUPPORTED_SDK_VERSION, switching to the main dispatcher first so the callback runs there.
 */
package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.listeners.GetTransactionPageListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun getTransactionsListOnUnsupportedVersion(
    listener: GetTransactionPageListener
) = withContext(Dispatchers.Main) {
    listener.onFailure(
        GetDataFailure.InvalidStatus(
            listOf(StatusCheckError.UNSUPPORTED_SDK_VERSION)
        )
    )
}
