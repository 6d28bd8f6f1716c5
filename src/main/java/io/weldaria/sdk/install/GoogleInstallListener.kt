package io.weldaria.sdk.install

/** The install screen as its fragments see it: the payment app's package, and the news that it is installed. */
interface GoogleInstallListener {
    fun getName(): String

    fun updateValue(value: Boolean)
}

/** Reports once to the SDK whether the payment app got installed, then lets the listener go. */
internal suspend fun GoogleInstallActivity.finishInstallation() {
    GoogleInstallActivity.listener?.onInstallCompleted(GoogleInstallActivity.isSuccessfullyInstalled)
    GoogleInstallActivity.listener = null
}
