/*
 * Carries horizontal and vertical placement plus Arabic and English payment text, and the
 * companion splits one UIPosition into those two axes. Each mapping is a when expression with no
 * else branch, so a new UIPosition value fails compilation until both functions map it.
 */
package io.weldaria.sdk.utils

import io.weldaria.sdk.utils.enums.HorizontalUI
import io.weldaria.sdk.utils.enums.UIPosition
import io.weldaria.sdk.utils.enums.VerticalUI

class UIConfiguration(
    val horizontalUi:HorizontalUI,
    val verticalUi:VerticalUI,
    val paymentTextAr:String,
    val paymentTextEn:String
) {
    companion object{
        /**
         * The name's suffix picks START, END, LEFT or RIGHT. CENTER, CENTER_TOP and CENTER_BOTTOM
         * all map to CENTER, and DEFAULT maps to DEFAULT.
         */
        fun getHorizontalUI(uiPosition: UIPosition):HorizontalUI{
            return when(uiPosition){
                UIPosition.DEFAULT -> HorizontalUI.DEFAULT
                UIPosition.TOP_START, UIPosition.CENTER_START, UIPosition.BOTTOM_START ->HorizontalUI.START
                UIPosition.TOP_END, UIPosition.CENTER_END, UIPosition.BOTTOM_END ->HorizontalUI.END
                UIPosition.TOP_LEFT, UIPosition.CENTER_LEFT, UIPosition.BOTTOM_LEFT ->HorizontalUI.LEFT
                UIPosition.TOP_RIGHT, UIPosition.CENTER_RIGHT, UIPosition.BOTTOM_RIGHT ->HorizontalUI.RIGHT
                UIPosition.CENTER,UIPosition.CENTER_TOP,UIPosition.CENTER_BOTTOM -> HorizontalUI.CENTER
            }
        }

        /**
         * The name's row prefix decides here, so CENTER_TOP goes to TOP and CENTER_BOTTOM goes to
         * BOTTOM, while plain CENTER stays CENTER.
         */
        fun getVerticalUI(uiPosition: UIPosition):VerticalUI{
            return when(uiPosition){
                UIPosition.DEFAULT -> VerticalUI.DEFAULT
                UIPosition.TOP_START, UIPosition.TOP_END, UIPosition.TOP_RIGHT ,UIPosition.TOP_LEFT,UIPosition.CENTER_TOP ->VerticalUI.TOP
                UIPosition.CENTER_START, UIPosition.CENTER_END, UIPosition.CENTER_RIGHT ,UIPosition.CENTER_LEFT,UIPosition.CENTER ->VerticalUI.CENTER
                UIPosition.BOTTOM_LEFT, UIPosition.BOTTOM_START, UIPosition.BOTTOM_END ,UIPosition.BOTTOM_RIGHT,UIPosition.CENTER_BOTTOM ->VerticalUI.BOTTOM
            }
        }
    }
}
