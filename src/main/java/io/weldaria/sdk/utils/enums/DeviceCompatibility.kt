package io.weldaria.sdk.utils.enums

/** What keeps a device from taking payments. */
enum class DeviceCompatibility {
    UNSUPPORTED_ANDROID_SDK,
    UNSUPPORTED_NFC,
}
