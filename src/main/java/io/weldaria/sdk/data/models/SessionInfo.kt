/*
 * Carries nullable session and merchant fields that can be parcelled between Android components or
 * encoded with kotlinx.serialization.
 */
package io.weldaria.sdk.data.models

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * Every field is nullable, so readers must handle any value being absent.
 */
@Parcelize
@Serializable
data class SessionInfo(
    val userName:String?,
    val phone:String?,
    val email:String?,
    val tid:String?,
    val merchantEn: String?,
    val merchantAr: String?
):Parcelable
