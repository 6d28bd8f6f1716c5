/*
 * Pairs each second-display setting with an integer id: Enable is 1, Disable 2.
 */
package io.weldaria.sdk.utils.enums

enum class SupportSecondDisplay(val id:Int){Enable(1), Disable(2)}
