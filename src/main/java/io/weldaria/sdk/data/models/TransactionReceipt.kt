/*
 * Models for a card receipt, decoded from the payment app's JSON with kotlinx.serialization: the
 * merchant, two-language named fields and the receipt itself. Every receipt and merchant property
 * is nullable with a null default, so a key missing from the JSON decodes as null instead of
 * failing. To cross into a parcel, the receipt writes one string with its own serializer and reads
 * it back with the same one. The parcel's content therefore follows the @SerialName keys, not the
 * Kotlin property names.
 */
package io.weldaria.sdk.data.models

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/** The merchant a receipt names. */
@Serializable
internal data class Merchant(
    val id: String? = null,
    @SerialName("category_code") val categoryCode: String? = null,
    val name: LocalizationField? = null,
    val address: LocalizationField? = null,
)

/** A named thing (scheme, transaction type) with its label in both languages. */
@Serializable
internal data class NamedField(val name: LocalizationField? = null)

/**
 * One card transaction's receipt, with the keys that the app's SoftPOS receipt layouts print. It
 * travels in a parcel as its JSON.
 */
@Serializable
class TransactionReceipt internal constructor(
    val uuid: String? = null,
    internal val merchant: Merchant? = null,
    @SerialName("start_date") val startDate: String? = null,
    @SerialName("start_time") val startTime: String? = null,
    @SerialName("end_date") val endDate: String? = null,
    @SerialName("end_time") val endTime: String? = null,
    val pan: String? = null,
    @SerialName("card_expiration") val cardExpiration: String? = null,
    @SerialName("amount_authorized") internal val amountAuthorized: LabelField<String>? = null,
    @SerialName("transaction_type") internal val transactionType: NamedField? = null,
    @SerialName("card_scheme") internal val cardScheme: NamedField? = null,
    @SerialName("approval_code") internal val approvalCode: LabelField<String>? = null,
    @SerialName("status_message") internal val statusMessage: LocalizationField? = null,
    @SerialName("verification_method") internal val verificationMethod: LocalizationField? = null,
    @SerialName("thanks_message") internal val thanksMessage: LocalizationField? = null,
    @SerialName("save_receipt_message") internal val saveReceiptMessage: LocalizationField? = null,
    val tid: String? = null,
    @SerialName("card_scheme_sponsor") val cardSchemeSponsor: String? = null,
    @SerialName("pos_software_version_number") val posSoftwareVersionNumber: String? = null,
    @SerialName("entry_mode") val entryMode: String? = null,
    @SerialName("system_trace_audit_number") val systemTraceAuditNumber: String? = null,
    @SerialName("retrieval_reference_number") val retrievalReferenceNumber: String? = null,
    @SerialName("action_code") val actionCode: String? = null,
    @SerialName("application_identifier") val applicationIdentifier: String? = null,
    @SerialName("terminal_verification_result") val terminalVerificationResult: String? = null,
    @SerialName("transaction_state_information") val transactionStateInformation: String? = null,
    @SerialName("cardholader_verfication_result") val cardholderVerificationResult: String? = null,
    @SerialName("cryptogram_information_data") val cryptogramInformationData: String? = null,
    @SerialName("application_cryptogram") val applicationCryptogram: String? = null,
    @SerialName("kernel_id") val kernelId: String? = null,
    @SerialName("qr_code") val qrCode: String? = null,
) : Parcelable {
    // Nothing special such as a file descriptor is written into the parcel, so the contents flags
    // are 0.
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The whole receipt becomes one JSON string, and the write flags are not used.
        parcel.writeString(Json.encodeToString(serializer(), this))
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TransactionReceipt> = object : Parcelable.Creator<TransactionReceipt> {
            // This must read exactly the one string that writeToParcel wrote. If the parcel holds
            // null there, the !! throws a NullPointerException. The default Json instance rejects
            // undeclared keys, which suits a string that encodeToString made from this same class.
            override fun createFromParcel(parcel: Parcel): TransactionReceipt =
                Json.decodeFromString(serializer(), parcel.readString()!!)

            // Parcelable arrays start with every slot null until their elements are read.
            override fun newArray(size: Int): Array<TransactionReceipt?> = arrayOfNulls(size)
        }
    }
}
