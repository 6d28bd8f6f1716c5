package io.weldaria.sdk.data.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** A reconciliation's totals, with the keys that the app's reconciliation layouts print. */
@Serializable
class ReconciliationReceipt internal constructor(
    val uuid: String? = null,
    internal val merchant: Merchant? = null,
    @SerialName("card_acceptor_terminal_id") val cardAcceptorTerminalId: String? = null,
    @SerialName("system_trace_audit_number") val systemTraceAuditNumber: String? = null,
    @SerialName("pos_software_version_number") val posSoftwareVersionNumber: String? = null,
    val date: String? = null,
    val time: String? = null,
    /** Each card scheme's name and totals as the payment app sends them. */
    val schemes: List<JsonObject> = emptyList(),
)

/** One page of reconciliations. */
@Serializable
data class ReconciliationList(
    val page: Int = 0,
    @SerialName("page_size") val pageSize: Int = 0,
    val total: Int = 0,
    val reconciliations: List<ReconciliationReceipt> = emptyList(),
)

/** One page of transactions. */
@Serializable
data class TransactionBannerList(
    val page: Int = 0,
    @SerialName("page_size") val pageSize: Int = 0,
    val total: Int = 0,
    val transactions: List<TransactionReceipt> = emptyList(),
)

/** A payment session and the transactions made in it. */
@Serializable
data class Session(
    val id: String? = null,
    val status: String? = null,
    val transactions: List<TransactionReceipt> = emptyList(),
)
