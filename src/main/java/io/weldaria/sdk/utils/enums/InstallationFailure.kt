/*
 * Closed set of failure cases: two carry a text, three are payload-free singletons.
 */
package io.weldaria.sdk.utils.enums

sealed class InstallationFailure {
    data class InstallFailed(val error: String) : InstallationFailure()
    data class NetworkError(val message: String) : InstallationFailure()
    /**
     * Only one instance exists, so match it with == or is.
     */
    object AlreadyInstalled : InstallationFailure()
    object UnsupportedSdkVersion : InstallationFailure()
    object DownloadedFileNotFound : InstallationFailure()
}
