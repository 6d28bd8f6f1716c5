package io.weldaria.sdk.utils.enums

/** Where the payment UI sits on the screen; DEFAULT leaves it to the payment app. */
enum class UIPosition {
    DEFAULT,
    TOP_START, TOP_END, TOP_LEFT, TOP_RIGHT,
    CENTER_START, CENTER_END, CENTER_LEFT, CENTER_RIGHT,
    BOTTOM_START, BOTTOM_END, BOTTOM_LEFT, BOTTOM_RIGHT,
    CENTER, CENTER_TOP, CENTER_BOTTOM,
}
