/*
 * Turns a semicolon-separated command string into WeldaRia calls and prints the listener events of
 * each. A PaymentAppDriver shares the events list with the listeners below. Each call is made
 * first, then the driver answers the payment app's screens until one event arrives or ten seconds
 * pass, and those events are printed and cleared before the next call. Calls run strictly one
 * after another; the only state carried between them is the uuid in last.
 */
package io.weldaria.sdk

import io.weldaria.sdk.data.models.ReconciliationReceipt
import io.weldaria.sdk.data.models.SessionInfo
import io.weldaria.sdk.utils.enums.AuthenticationData
import io.weldaria.sdk.utils.enums.LogoutFailure
import io.weldaria.sdk.utils.enums.PurchaseFailure
import io.weldaria.sdk.utils.enums.ReconcileFailure
import io.weldaria.sdk.utils.enums.RefundFailure
import io.weldaria.sdk.utils.enums.ReversalFailure
import io.weldaria.sdk.utils.enums.SessionFailure
import io.weldaria.sdk.utils.enums.TransactionData
import io.weldaria.sdk.utils.listeners.CheckSessionListener
import io.weldaria.sdk.utils.listeners.LogoutListener
import io.weldaria.sdk.utils.listeners.PurchaseListener
import io.weldaria.sdk.utils.listeners.ReconcileListener
import io.weldaria.sdk.utils.listeners.RefundListener
import io.weldaria.sdk.utils.listeners.ReversalListener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import paymentapp.standin.PaymentAppStandIn

/**
 * The payment SDK's example: builds WeldaRia against the stand-in payment app and runs the calls
 * given in the system property "payments" (separated by ";"), printing what each listener
 * received. "last" stands for the uuid of the last approved purchase. Run by the README's
 * command; its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartPayments {
    /**
     * Appended to by every listener, then read and cleared by the driver after each call.
     */
    private val events = mutableListOf<String>()
    /**
     * Empty until a purchase is approved, so refunding or reversing last before that sends an
     * empty uuid.
     */
    private var last = ""

    /**
     * Null receipts print as nothing; several receipts join with the default ", " separator, each
     * as uuid, authorized amount and English status, with missing parts printed as null.
     */
    private fun receipt(data: TransactionData) = data.receipts.orEmpty().joinToString { r ->
        "${r.uuid} ${r.amountAuthorized?.value} ${r.statusMessage?.english}"
    }

    private val purchaseListener = object : PurchaseListener {
        override fun onPurchaseApproved(transactionData: TransactionData) {
            // Keeps the uuid of the final receipt of an approved purchase, or an empty string when
            // there is none.
            last = transactionData.receipts?.lastOrNull()?.uuid.orEmpty()
            events += "purchase approved: ${receipt(transactionData)}"
        }
        override fun onPurchaseFailed(purchaseFailure: PurchaseFailure) { events += "purchase failed: $purchaseFailure" }
    }
    private val refundListener = object : RefundListener {
        override fun onRefundApproved(transactionData: TransactionData) { events += "refund approved: ${receipt(transactionData)}" }
        // Prints the failure's class name ahead of its own text.
        override fun onRefundFailed(refundFailure: RefundFailure) { events += "refund failed: ${refundFailure::class.simpleName} $refundFailure" }
    }
    private val reversalListener = object : ReversalListener {
        override fun onReversalFinished(transactionData: TransactionData) { events += "reversed: ${receipt(transactionData)}" }
        override fun onReversalFailed(reversalFailure: ReversalFailure) { events += "reversal failed: $reversalFailure" }
    }
    private val reconcileListener = object : ReconcileListener {
        override fun onReconcileFinished(reconciliationReceipt: ReconciliationReceipt?) {
            events += "reconciled: ${reconciliationReceipt?.uuid} ${reconciliationReceipt?.schemes}"
        }
        // Reconcile failures print only their class name, as logout failures do below.
        override fun onReconcileFailed(reconcileFailure: ReconcileFailure) { events += "reconcile failed: ${reconcileFailure::class.simpleName}" }
    }
    private val sessionListener = object : CheckSessionListener {
        override fun onSessionFree() { events += "user session: free" }
        override fun onSessionBusy(message: String) { events += "user session: $message" }
        override fun onSessionFailed(sessionFailure: SessionFailure) { events += "user session failed: $sessionFailure" }
        override fun getSessionInfo(info: SessionInfo) { events += "user session: $info" }
    }
    private val logoutListener = object : LogoutListener {
        override fun onLogoutCompleted() { events += "logged out" }
        override fun onLogoutFailed(logoutFailure: LogoutFailure) { events += "logout failed: ${logoutFailure::class.simpleName}" }
    }

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val driver = PaymentAppDriver(app, events)
        // Signs in by email against the sandbox environment.
        val weldaRia = WeldaRia.Builder().context(app).authenticationData(AuthenticationData.Email("owner@store.test"))
            .environment(Environments.SANDBOX).build()
        // An unset property runs no calls. "purchase 1500; refund last 500" yields two calls, and
        // empty pieces, such as one after a trailing ";", are dropped.
        for (call in System.getProperty("payments", "").split(";").map { it.trim() }.filter { it.isNotEmpty() }) {
            // Splits on any run of whitespace, so "refund  last 500 1234" gives refund, last, 500
            // and the pin 1234.
            val words = call.split(Regex("\\s+"))
            // Resolved as each call runs, so last refers to the purchase approved most recently in
            // this same run.
            fun uuid() = words[1].let { if (it == "last") last else it }
            println("> $call")
            // Amounts are parsed with toLong, so a non-numeric amount throws NumberFormatException
            // and a missing word throws an index error, ending the run. Purchase and refund pass
            // no reference, no reversal and a finish timeout of 30.
            when (words[0]) {
                "purchase" -> weldaRia.purchase(words[1].toLong(), null, enableReversal = false, finishTimeOut = 30, listener = purchaseListener)
                "refund" -> weldaRia.refund(words[2].toLong(), uuid(), null, enableReversal = false, finishTimeOut = 30,
                    adminPin = words.getOrNull(3), listener = refundListener)
                "reverse" -> weldaRia.reverse(uuid(), finishTimeOut = 30, listener = reversalListener)
                "reconcile" -> weldaRia.reconcile(adminPin = words.getOrNull(1) ?: PaymentAppStandIn.ADMIN_PIN, finishTimeOut = 30, listener = reconcileListener)
                "usersession" -> weldaRia.getUserSession(sessionListener)
                "logout" -> weldaRia.logout(logoutListener)
                else -> {
                    println("  unknown call; known: purchase <amount>, refund <uuid|last> <amount> [pin], reverse <uuid|last>, reconcile [pin], usersession, logout")
                    // Skips driving, since no request was made and no event would come.
                    continue
                }
            }
            // Uses the driver's defaults: wait for one event for at most 10 seconds, answering
            // each request the payment app receives.
            driver.drive().forEach { println("  $it") }
        }
        // Closed once, after the last call.
        weldaRia.close()
    }
}
