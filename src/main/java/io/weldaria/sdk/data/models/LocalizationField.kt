/*
 * Holds one text in Arabic and English. Both default to empty, so either may be left out when
 * built or deserialized.
 */
package io.weldaria.sdk.data.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
internal data class LocalizationField(
    val arabic: String="",
    val english: String="",
) : Parcelable
