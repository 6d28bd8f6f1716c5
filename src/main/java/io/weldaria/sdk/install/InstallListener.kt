package io.weldaria.sdk.install

import java.util.Locale

/** What the install screen needs from the SDK, and where it reports whether the payment app is installed. */
interface InstallListener {
    val locale: Locale
    val isMustInstall: Boolean
    val paymentPluginName: String

    suspend fun onInstallCompleted(isSuccess: Boolean)
}
