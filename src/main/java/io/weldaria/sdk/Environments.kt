package io.weldaria.sdk

/** The payment environment a WeldaRia instance talks to. */
enum class Environments {
    STAGING,
    SANDBOX,
    TESTING,
    PRODUCTION,
}
