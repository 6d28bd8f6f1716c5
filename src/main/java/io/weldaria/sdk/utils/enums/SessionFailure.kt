/*
 * Sealed session failure cases, where FailureMessage, AuthenticationFailed and InvalidStatus carry
 * details and the GeneralFailure singleton carries none.
 */
package io.weldaria.sdk.utils.enums

sealed class SessionFailure {
    data class FailureMessage(val message: String) : SessionFailure()

    data class AuthenticationFailed(val message: String) : SessionFailure()

    data class InvalidStatus(val status: List<StatusCheckError>) : SessionFailure()

    object GeneralFailure : SessionFailure()

}
