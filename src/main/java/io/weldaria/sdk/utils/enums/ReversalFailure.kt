package io.weldaria.sdk.utils.enums

sealed class ReversalFailure {
    data class FailureMessage(val message: String) : ReversalFailure()

    data class AuthenticationFailed(val message: String) : ReversalFailure()

    data class InvalidStatus(val status: List<StatusCheckError>) : ReversalFailure()

    /**
     * A singleton object with no fields, so every GeneralFailure is one instance.
     */
    data class GeneralFailure(val message: String = "") : ReversalFailure()
}
