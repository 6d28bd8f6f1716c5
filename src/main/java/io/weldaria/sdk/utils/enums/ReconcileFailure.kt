/*
 * Closed set of reconcile failure cases; most carry a message or a status list.
 */
package io.weldaria.sdk.utils.enums

sealed class ReconcileFailure {
    data class FailureMessage(val message: String) : ReconcileFailure()
    data class AuthenticationFailed(val message: String) : ReconcileFailure()
    data class InvalidStatus(val status: List<StatusCheckError>) : ReconcileFailure()
    /**
     * Only case with no payload, held as a single object.
     */
    object InvalidAdminPin : ReconcileFailure()
    data class GeneralFailure(val message: String = "") : ReconcileFailure()
}
