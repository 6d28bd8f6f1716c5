package io.weldaria.sdk.utils.enums

sealed class CompatibilityFailure {
    /**
     * Incompatible carries the failing entries, while GeneralFailure carries the error's message.
     */
    data class Incompatible(val list: List<DeviceCompatibility>): CompatibilityFailure()
    data class GeneralFailure(val message: String = ""): CompatibilityFailure()
}
