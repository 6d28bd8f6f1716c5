/*
 * Pairs a localized label with a value of any non-null type.
 */
package io.weldaria.sdk.data.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
internal data class LabelField<T : Any>(
    val label: LocalizationField,
    val value: @RawValue T,
) : Parcelable
