package io.weldaria.sdk.utils.enums

/** A failure of the call itself, reported to the listener beside its other GetDataFailure results. */
sealed class GetReconcileByUuidFailure : GetDataFailure() {
    data class GeneralFailure(val message: String) : GetReconcileByUuidFailure()
}
