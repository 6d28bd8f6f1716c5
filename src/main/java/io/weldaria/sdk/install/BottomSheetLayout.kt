package io.weldaria.sdk.install

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * The install screen's sheet, which brings its BottomSheetBehavior into the coordinator layout's
 * params itself: the coordinator layout reads layout_behavior through the hand-written
 * androidx.coordinatorlayout.R, whose attr ids Debian's aapt cannot give the resource table.
 */
class BottomSheetLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        if (params is CoordinatorLayout.LayoutParams && params.behavior == null) {
            params.behavior = BottomSheetBehavior<BottomSheetLayout>()
        }
        super.setLayoutParams(params)
    }
}
