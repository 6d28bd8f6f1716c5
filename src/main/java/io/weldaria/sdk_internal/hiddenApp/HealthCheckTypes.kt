package io.weldaria.sdk_internal.hiddenApp

/** The health checks the payment app reports as failed, by their codes in "healthCheckErrors". */
internal enum class HealthCheckTypes(val code: Int) {
    None(0),
    BaseLineFailed(1),
    AppUpdateRequired(2),
    TerminalUpdating(3),
    TerminalReconciling(4),
    NfcDisable(5),
    NfcNotFound(6),
    LocationMissing(7),
    NoConnectivity(8),
    NotSecure(9),
    DeveloperModeOn(10),
    LocationPermissionMissing(11),
    VpnDetected(12),
    OperationNotSupported(13),
    PhoneStateDisabled(14);

    companion object {
        /** None for a code that names no check. */
        fun valueOf(code: Int): HealthCheckTypes = entries.firstOrNull { it.code == code } ?: None
    }
}
