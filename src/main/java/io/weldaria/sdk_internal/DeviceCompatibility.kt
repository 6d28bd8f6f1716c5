package io.weldaria.sdk_internal

import io.weldaria.sdk.utils.enums.CompatibilityFailure
import io.weldaria.sdk.utils.enums.DeviceCompatibility
import io.weldaria.sdk.utils.listeners.CompatibilityListener

/** Compatible when nothing stands in the way, else Incompatible with what does. */
internal fun deviceCompatibilityCallback(compatibilities: List<DeviceCompatibility>, listener: CompatibilityListener?) {
    if (compatibilities.isEmpty()) {
        listener?.onCompatible()
    } else {
        listener?.onCompatibilityFailed(CompatibilityFailure.Incompatible(compatibilities))
    }
}
