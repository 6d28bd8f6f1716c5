/*
 * Enlarges text and images inside a view tree by a size level. setFont walks a ViewGroup's
 * children depth-first. Each TextView's current pixel size goes to setCustomFontSize, and each
 * ImageView goes to scaleImage. Both scale by 5% for each level above 1.
 */
package io.weldaria.sdk.utils

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

/**
 * Level 3 on a 20px size gives 1.1 × 20 = 22px, and levels 0 and 1 keep px. Any other level passes
 * px to setTextSize(float), which treats it as sp.
 */
fun TextView.setCustomFontSize(number: Int, px: Float) {
    when (number) {

        0, 1 -> setTextSize(TypedValue.COMPLEX_UNIT_PX, px)

        2 -> setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.05f * px)

        3 -> setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.1f * px)

        4 -> setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.15f * px)

        5 -> setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.2f * px)

        6 -> setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.25f * px)

        7 -> setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.3f * px)

        8 -> setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.35f * px)

        9 -> setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.4f * px)

        10 -> setTextSize(TypedValue.COMPLEX_UNIT_PX, 1.45f * px)

        else -> {
            setTextSize(px)
        }
    }

}

fun ImageView.scaleImage(fontSize: Int) {
    val px =  23f
    // Level 3 gives (3 − 1) × 0.05 + 1 = 1.1, so the height becomes 25 after truncating 25.3.
    val pixel = (calculateMultiplier(fontSize) * px).toInt()
    val layoutParams = layoutParams
    layoutParams.height = pixel
    setLayoutParams(layoutParams)
}



fun Context.pixelsToSp(px: Float): Float {
    return px / resources.displayMetrics.scaledDensity
}

fun ViewGroup.setFont(fontSize: Int) {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child is TextView) {
            // The size is read back from the view, so calling setFont twice compounds the scale.
            child.setCustomFontSize(fontSize,child.textSize)
            child.paint.isAntiAlias = false
        } else if (child is ViewGroup) {
            child.setFont(fontSize)
        }else if (child is ImageView) {
            child.scaleImage(fontSize)
        }
    }
}

private fun calculateMultiplier(fontSize: Int): Float {
    return (fontSize - 1) * 0.05f + 1.0f
}
