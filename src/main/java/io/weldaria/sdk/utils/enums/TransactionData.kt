/*
 * Carries an optional list of transaction receipts, an optional new-transaction flag and a network
 * type, and can be serialized with kotlinx or sent through an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel share one fixed field order: receipts, then flag, then network type.
 */
package io.weldaria.sdk.utils.enums

import android.os.Parcel
import android.os.Parcelable
import io.weldaria.sdk.data.models.TransactionReceipt
import kotlinx.serialization.Serializable

@Serializable
data class TransactionData(
    val receipts: List<TransactionReceipt>?,
    val isNewTransaction: Boolean ?,
    val networkType:String?= "null"
) :  Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    // Nullable fields are written as a presence flag (0/1) followed by the value.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (receipts == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            // The count comes first so the reader knows how many receipts follow; an empty list
            // writes 1 then 0, which stays distinct from null.
            parcel.writeInt(receipts.size)
            for (receipt in receipts) {
                receipt.writeToParcel(parcel, flags)
            }
        }
        if (isNewTransaction == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (isNewTransaction) 1 else 0)
        }
        // writeString handles null itself, so no presence flag is needed; the default "null" is
        // literal text, not a null value.
        parcel.writeString(networkType)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransactionData> = object : Parcelable.Creator<TransactionData> {
            override fun createFromParcel(parcel: Parcel): TransactionData {
                // Reads must mirror the write order exactly, or every later field is misread.
                val receipts = if (parcel.readInt() == 0) {
                    null
                } else {
                    val size = parcel.readInt()
                    // Each element is rebuilt from the bytes that receipt.writeToParcel wrote.
                    List(size) {
                        TransactionReceipt.CREATOR.createFromParcel(parcel)
                    }
                }

                val isNewTransaction: Boolean? = if (parcel.readInt() == 0) {
                    null
                } else {
                    // Any nonzero value reads as true.
                    parcel.readInt() != 0
                }

                val networkType: String? = parcel.readString()

                return TransactionData(
                    receipts,
                    isNewTransaction,
                    networkType
                )
            }

            override fun newArray(size: Int): Array<TransactionData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
