/*
 * The ways a logout can fail, passed to LogoutListener.onLogoutFailed.
 */
package io.weldaria.sdk.utils.enums

sealed class LogoutFailure {
    object GeneralFailure : LogoutFailure()
    object AlreadyLoggedOut : LogoutFailure()
}
