// Stand-in for the payment app that the payment SDK drives (a device's and a server's part, not
// rebuilt here). It answers each request from the request and from what it holds: the session
// it signed in, the transactions it approved and their reconciliations. No card is read: a
// purchase of a positive amount is approved.
package paymentapp.standin

import android.os.Bundle
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonObjectBuilder
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject

object PaymentAppStandIn {
    /** The merchant's admin pin that refunds and reconciliations ask for. */
    const val ADMIN_PIN = "4321"

    private class SignedIn(val uuid: String, val terminalId: String, val user: String, val clientPackage: String?)

    private class Transaction(
        val uuid: String,
        val type: String,
        val amount: Long,
        val customerReference: String?,
        val time: Date,
        val approved: Boolean,
        var reversed: Boolean = false,
        var refunded: Long = 0,
        var reconciled: Boolean = false,
    )

    private class Reconciliation(val uuid: String, val time: Date, val transactions: List<Transaction>)

    private var signedIn: SignedIn? = null
    private val transactions = mutableListOf<Transaction>()
    private val reconciliations = mutableListOf<Reconciliation>()
    private val openSessions = mutableSetOf<String>()

    /** The id of the request on screen now, and whether it was cancelled or dismissed meanwhile. */
    @Volatile
    var runningRequest: String? = null
        private set
    private var cancelled: Boolean? = null
    private var dismissed = false

    @Synchronized
    fun reset() {
        signedIn = null
        transactions.clear()
        reconciliations.clear()
        openSessions.clear()
        runningRequest = null
    }

    /** Forgets the signed-in session, as a server whose session expired. */
    @Synchronized
    fun forgetSession() {
        signedIn = null
    }

    @Synchronized
    fun requestStarted(request: Bundle) {
        runningRequest = request.getString("localTransactionId") ?: UUID.randomUUID().toString()
        cancelled = null
        dismissed = false
    }

    /** Cancels the running request when it has the id; withReverse also reverses what it did. */
    @Synchronized
    fun cancel(requestId: String?, withReverse: Boolean): Boolean {
        if (requestId == null || !requestId.equals(runningRequest, ignoreCase = true)) return false
        cancelled = withReverse
        return true
    }

    /** Dismisses the running request's screen; false when none is on screen. */
    @Synchronized
    fun dismiss(): Boolean {
        if (runningRequest == null) return false
        dismissed = true
        return true
    }

    @Synchronized
    fun answer(request: Bundle): Bundle {
        val reply = Bundle()
        runningRequest = null
        val command = request.getInt("requestCommand")
        val session = signedIn
        when {
            command == LOGIN -> login(request, reply)
            command == CHECK_SESSION -> checkSession(request, reply)
            command == LOGOUT -> if (session != null && session.uuid == request.getString("loginSessionUuid")) {
                signedIn = null
                reply.putBoolean("isLoggedOutSucceed", true)
            } else {
                reply.putBoolean("notLoggedIn", true)
            }
            session == null || session.uuid != request.getString("loginSessionUuid") -> reply.putBoolean("notAuth", true)
            dismissed -> if (command == SESSION) reply.putString("status", "dismiss") else reply.putString("serverMessage", "Dismissed by the user")
            cancelled != null -> if (cancelled == true) reply.putBoolean("isCancelledWithReverse", true) else reply.putString("serverMessage", "Cancelled")
            command == PAYMENT -> payment(request, session, reply)
            command == RECONCILE -> reconcile(request, session, reply)
            command == GET_RECONCILIATION_BY_UUID -> {
                val found = reconciliations.firstOrNull { it.uuid == request.getString("reconciliationUuid") }
                if (found == null) reply.putString("serverMessage", "Unknown reconciliation") else succeed(reply, reconciliationJson(found, session))
            }
            command == GET_TRANSACTION_BY_UUID -> {
                val found = transactions.firstOrNull { it.uuid == request.getString("transactionUuid") }
                if (found == null) reply.putString("serverMessage", "Unknown transaction") else succeed(reply, JsonArray(listOf(receiptJson(found, session))))
            }
            command == GET_RECONCILIATION_PAGE -> {
                val page = page(request, reconciliations.filter { inRange(request, it.time) })
                reply.putBoolean("isSucceed", true)
                reply.putString("reconciliationPageResultJson", encode(pageJson(request, page.second, "reconciliations", page.first.map { reconciliationJson(it, session) })))
            }
            command == GET_TRANSACTIONS_LIST -> {
                val reference = request.getString("customerReferenceNumber").orEmpty()
                val reconciled = request.getString("isReconciled")?.toBooleanStrictOrNull()
                val matching = transactions.filter {
                    inRange(request, it.time) && (reference.isEmpty() || it.customerReference == reference) &&
                        (reconciled == null || it.reconciled == reconciled)
                }
                val page = page(request, matching)
                reply.putBoolean("isSucceed", true)
                reply.putString("transactionPageResultJson", encode(pageJson(request, page.second, "transactions", page.first.map { receiptJson(it, session) })))
            }
            command == REVERSE -> {
                val found = transactions.firstOrNull { it.uuid == request.getString("transactionUuid") && it.approved && !it.reversed }
                if (found == null) {
                    reply.putString("serverMessage", "Unknown transaction")
                } else {
                    found.reversed = true
                    succeed(reply, JsonArray(listOf(receiptJson(found, session))))
                }
            }
            command == SESSION -> paymentSession(request, session, reply)
            else -> reply.putIntArray("healthCheckErrors", intArrayOf(OPERATION_NOT_SUPPORTED))
        }
        return reply
    }

    private fun login(request: Bundle, reply: Bundle) {
        val user = request.getString("email") ?: request.getString("mobile") ?: request.getString("jwt")
            ?: if (request.getString("userEnter") != null) "entered user" else "linked device"
        val terminalId = request.getString("tid") ?: "T-" + UUID.nameUUIDFromBytes(user.toByteArray()).toString().take(8)
        val session = SignedIn(UUID.randomUUID().toString(), terminalId, user, request.getString("clientPackageName"))
        signedIn = session
        reply.putBoolean("isLoginSucceed", true)
        reply.putString("loginSessionUuid", session.uuid)
        reply.putString("terminalId", session.terminalId)
    }

    private fun checkSession(request: Bundle, reply: Bundle) {
        val session = signedIn ?: return
        if (session.clientPackage != null && session.clientPackage != request.getString("clientPackageName")) {
            reply.putString("package", session.clientPackage)
        } else {
            reply.putString("tid", session.terminalId)
            reply.putString("userName", session.user)
            reply.putString(if ('@' in session.user) "email" else "phone", session.user)
            reply.putString("merchantAr", MERCHANT_AR)
            reply.putString("merchantEn", MERCHANT_EN)
        }
    }

    private fun payment(request: Bundle, session: SignedIn, reply: Bundle) {
        val amount = request.getLong("amount")
        if (amount <= 0) {
            reply.putBoolean("invalidArgs", true)
            return
        }
        val reference = request.getString("customerReferenceNumber")?.ifEmpty { null }
        if (request.getString("paymentType") == "refund") {
            if (request.getString("adminPin").orEmpty().isNotEmpty() && request.getString("adminPin") != ADMIN_PIN) {
                reply.putBoolean("invalidAdminPin", true)
                return
            }
            val original = transactions.firstOrNull { it.uuid == request.getString("transactionUuid") && it.type == "purchase" && it.approved }
            if (original == null || original.reversed) {
                reply.putString("serverMessage", "Unknown transaction")
                return
            }
            val approved = original.refunded + amount <= original.amount
            if (approved) original.refunded += amount
            val refund = Transaction(UUID.randomUUID().toString(), "refund", amount, reference, Date(), approved)
            transactions += refund
            reply.putBoolean("isSucceed", approved)
            reply.putString("receiptJson", encode(JsonArray(listOf(receiptJson(refund, session)))))
            return
        }
        val purchase = Transaction(UUID.randomUUID().toString(), "purchase", amount, reference, Date(), true)
        transactions += purchase
        succeed(reply, JsonArray(listOf(receiptJson(purchase, session))))
        reply.putBoolean("isNewTransaction", true)
        reply.putString("networkType", "wifi")
    }

    private fun reconcile(request: Bundle, session: SignedIn, reply: Bundle) {
        if (request.getString("adminPin").orEmpty().isNotEmpty() && request.getString("adminPin") != ADMIN_PIN) {
            reply.putBoolean("invalidAdminPin", true)
            return
        }
        val open = transactions.filter { !it.reconciled }
        open.forEach { it.reconciled = true }
        val reconciliation = Reconciliation(request.getString("reconcileUuid") ?: UUID.randomUUID().toString(), Date(), open)
        reconciliations += reconciliation
        succeed(reply, reconciliationJson(reconciliation, session))
    }

    /** The first request for a session id opens it; the next closes it with its purchases. */
    private fun paymentSession(request: Bundle, session: SignedIn, reply: Bundle) {
        val id = request.getString("sessionId").orEmpty()
        if (openSessions.add(id)) {
            reply.putBoolean("isTransactionObject", true)
            reply.putString("receiptJson", encode(JsonArray(emptyList())))
        } else {
            openSessions.remove(id)
            reply.putString("status", "closed")
            reply.putString("receiptJson", encode(buildJsonObject {
                put("id", id)
                put("status", "closed")
                put("transactions", JsonArray(transactions.filter { it.customerReference == id }.map { receiptJson(it, session) }))
            }))
        }
    }

    private fun succeed(reply: Bundle, json: JsonElement) {
        reply.putBoolean("isSucceed", true)
        reply.putString("receiptJson", encode(json))
    }

    private fun encode(json: JsonElement) = URLEncoder.encode(json.toString(), "UTF-8")

    private fun inRange(request: Bundle, time: Date): Boolean {
        val start = request.getString("startDate")?.toLongOrNull()
        val end = request.getString("endDate")?.toLongOrNull()
        return (start == null || time.time >= start) && (end == null || time.time <= end)
    }

    /** The requested page of the items (pages count from 1), and how many items there are. */
    private fun <T> page(request: Bundle, items: List<T>): Pair<List<T>, Int> {
        val size = request.getInt("pageSize").coerceAtLeast(1)
        val from = (request.getInt("page").coerceAtLeast(1) - 1) * size
        return items.drop(from).take(size) to items.size
    }

    private fun pageJson(request: Bundle, total: Int, key: String, items: List<JsonObject>) = buildJsonObject {
        put("page", request.getInt("page"))
        put("page_size", request.getInt("pageSize"))
        put("total", total)
        put(key, JsonArray(items))
    }

    private fun JsonObjectBuilder.localized(key: String, arabic: String, english: String) = putJsonObject(key) {
        put("arabic", arabic)
        put("english", english)
    }

    private fun merchantJson() = buildJsonObject {
        put("id", "M-0001")
        put("category_code", "5999")
        localized("name", MERCHANT_AR, MERCHANT_EN)
        localized("address", "الرياض", "Riyadh")
    }

    private fun amount(value: Long) = String.format(Locale.ROOT, "%d.%02d", value / 100, value % 100)

    private fun receiptJson(transaction: Transaction, session: SignedIn) = buildJsonObject {
        put("uuid", transaction.uuid)
        put("merchant", merchantJson())
        put("start_date", SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(transaction.time))
        put("start_time", SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(transaction.time))
        putJsonObject("amount_authorized") {
            localized("label", "المبلغ", "Amount")
            put("value", amount(transaction.amount))
        }
        putJsonObject("transaction_type") {
            if (transaction.type == "refund") localized("name", "استرداد", "Refund") else localized("name", "شراء", "Purchase")
        }
        putJsonObject("approval_code") {
            localized("label", "رمز الموافقة", "Approval code")
            put("value", if (transaction.approved) transaction.uuid.take(6).uppercase(Locale.ROOT) else "")
        }
        if (transaction.approved) localized("status_message", "مقبولة", "Approved") else localized("status_message", "مرفوضة", "Declined")
        put("tid", session.terminalId)
        put("system_trace_audit_number", String.format(Locale.ROOT, "%06d", transactions.indexOf(transaction) + 1))
    }

    private fun reconciliationJson(reconciliation: Reconciliation, session: SignedIn) = buildJsonObject {
        put("uuid", reconciliation.uuid)
        put("merchant", merchantJson())
        put("card_acceptor_terminal_id", session.terminalId)
        put("date", SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(reconciliation.time))
        put("time", SimpleDateFormat("HH:mm", Locale.ROOT).format(reconciliation.time))
        val purchases = reconciliation.transactions.filter { it.approved && !it.reversed && it.type == "purchase" }.sumOf { it.amount }
        val refunds = reconciliation.transactions.filter { it.approved && it.type == "refund" }.sumOf { it.amount }
        put("schemes", JsonArray(listOf(buildJsonObject {
            putJsonObject("name") { localized("label", "بطاقات", "Cards") }
            putJsonObject("pos") { putJsonObject("total") { put("total", amount(purchases - refunds)) } }
        })))
    }

    private const val MERCHANT_AR = "متجر تجريبي"
    private const val MERCHANT_EN = "Stand-in store"
    private const val LOGIN = 1
    private const val PAYMENT = 2
    private const val RECONCILE = 3
    private const val GET_RECONCILIATION_BY_UUID = 4
    private const val GET_TRANSACTION_BY_UUID = 5
    private const val GET_RECONCILIATION_PAGE = 6
    private const val GET_TRANSACTIONS_LIST = 7
    private const val REVERSE = 8
    private const val LOGOUT = 9
    private const val SESSION = 10
    private const val CHECK_SESSION = 11
    private const val OPERATION_NOT_SUPPORTED = 13
}

