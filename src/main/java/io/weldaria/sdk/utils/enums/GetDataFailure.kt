/*
 * Closed set of failure cases, so a when over them needs no else branch.
 */
package io.weldaria.sdk.utils.enums

sealed class GetDataFailure {
    data class FailureMessage(val message: String) : GetDataFailure()
    data class AuthenticationFailed(val message: String) : GetDataFailure()
    data class InvalidStatus(val status: List<StatusCheckError>) : GetDataFailure()
    /**
     * Single shared instance with no details attached.
     */
    object GeneralFailure : GetDataFailure()
}
