package io.weldaria.sdk.utils.enums

/** Which network types the payment app may use. */
enum class NetworkConfiguration(val id: Int) {
    DEFAULT(0),
}
