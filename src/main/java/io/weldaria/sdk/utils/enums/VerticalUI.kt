package io.weldaria.sdk.utils.enums

import android.view.Gravity

enum class VerticalUI(val id: Int) {
    DEFAULT(0),
    TOP(1),
    CENTER(2),
    BOTTOM(3);

    companion object {
        /** The vertical layout gravity for the id; DEFAULT is the bottom, as a bottom sheet. */
        fun verticalLayoutGravity(id: Int): Int = when (id) {
            TOP.id -> Gravity.TOP
            CENTER.id -> Gravity.CENTER_VERTICAL
            else -> Gravity.BOTTOM
        }
    }
}
