package io.weldaria.sdk.utils.enums

sealed class ReversalFailure {
    data class FailureMessage(val message: String) : ReversalFailure()

    data class AuthenticationFailed(val message: String) : ReversalFailure()

    data class InvalidStatus(val status: List<StatusCheckError>) : ReversalFailure()

    /**
     * The message says what went wrong; it is empty where nothing more is known.
     */
    data class GeneralFailure(val message: String = "") : ReversalFailure()
}
