package io.weldaria.sdk.utils.enums

/** A failure of the call itself, reported to the listener beside its other GetDataFailure results. */
sealed class GetTransactionsListPageFailure : GetDataFailure() {
    data class GeneralFailure(val message: String) : GetTransactionsListPageFailure()
}
