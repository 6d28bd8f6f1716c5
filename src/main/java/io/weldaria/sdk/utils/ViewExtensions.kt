/*
 * Small view helpers: the screen's width in dp, and setting a text colour from a colour resource.
 */
package io.weldaria.sdk.utils

import android.content.Context
import android.widget.TextView
import androidx.core.content.ContextCompat

/** The screen's width in dp. */
fun Context.getWidthDp(): Float = resources.displayMetrics.run { widthPixels / density }

fun TextView.textColor(context: Context, colorRes: Int) {
    setTextColor(ContextCompat.getColor(context, colorRes))
}
