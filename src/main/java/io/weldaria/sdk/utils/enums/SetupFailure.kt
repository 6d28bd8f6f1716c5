/*
 * Sealed setup failure cases, with AlreadyInstalled, NotInstalled and GeneralFailure as
 * detail-free singletons compared by identity.
 */
package io.weldaria.sdk.utils.enums

sealed class SetupFailure {
    object AlreadyInstalled : SetupFailure()

    object NotInstalled : SetupFailure()

    data class AuthenticationFailed(val message: String) : SetupFailure()

    data class InvalidStatus(val status: List<StatusCheckError>) : SetupFailure()

    object GeneralFailure : SetupFailure()
}
