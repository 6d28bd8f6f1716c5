/*
 * Two screen positions whose id is ordinal plus one, starting at 1.
 */
package io.weldaria.sdk.utils.enums

enum class PinPosition(val id: Int) {
    PRIMARY_SCREEN(1),
    SECONDARY_SCREEN(2)
}
