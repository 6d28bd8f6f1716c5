/*
 * Horizontal placements, each keyed by an int id that the companion maps to an Android Gravity.
 */
package io.weldaria.sdk.utils.enums

import android.view.Gravity

enum class HorizontalUI(val id: Int) {
    DEFAULT(0),
    START(1),
    END(2),
    LEFT(3),
    RIGHT(4),
    CENTER(5);

    companion object {
        /** The horizontal layout gravity for the id; DEFAULT centres. */
        fun horizontalLayoutGravity(id: Int): Int = when (id) {
            // CENTER's id 5 matches no branch, like unknown ids, so it falls to else.
            START.id -> Gravity.START
            END.id -> Gravity.END
            LEFT.id -> Gravity.LEFT
            RIGHT.id -> Gravity.RIGHT
            else -> Gravity.CENTER_HORIZONTAL
        }
    }
}
