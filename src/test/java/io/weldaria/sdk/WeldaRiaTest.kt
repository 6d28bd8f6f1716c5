/*
 * Exercises each WeldaRia call against a payment app installed in Robolectric's package manager
 * through PaymentAppDriver. Every setUp builds a new driver, which resets the payment app, and a
 * new WeldaRia. A test calls WeldaRia with a listener that appends a string to events; drive then
 * answers the payment app's screens until one event is reported and returns it. Assertions compare
 * those strings and, through commands, the requestCommand of each request the app received.
 * Purchases made earlier in a test are visible to that test's later refunds, reversals,
 * reconciliations and lookups.
 */
package io.weldaria.sdk

import io.weldaria.sdk.data.models.ReconciliationList
import io.weldaria.sdk.data.models.ReconciliationReceipt
import io.weldaria.sdk.data.models.Session
import io.weldaria.sdk.data.models.SessionInfo
import io.weldaria.sdk.data.models.TransactionBannerList
import io.weldaria.sdk.utils.enums.AuthenticationData
import io.weldaria.sdk.utils.enums.CancelFailure
import io.weldaria.sdk.utils.enums.CancelStatus
import io.weldaria.sdk.utils.enums.DismissFailure
import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.enums.LogoutFailure
import io.weldaria.sdk.utils.enums.PurchaseFailure
import io.weldaria.sdk.utils.enums.ReconcileFailure
import io.weldaria.sdk.utils.enums.RefundFailure
import io.weldaria.sdk.utils.enums.ReversalFailure
import io.weldaria.sdk.utils.enums.SessionFailure
import io.weldaria.sdk.utils.enums.SetupFailure
import io.weldaria.sdk.utils.enums.TransactionData
import io.weldaria.sdk.utils.listeners.CancelListener
import io.weldaria.sdk.utils.listeners.CheckSessionListener
import io.weldaria.sdk.utils.listeners.DismissListener
import io.weldaria.sdk.utils.listeners.GetReconcileListener
import io.weldaria.sdk.utils.listeners.GetReconciliationPageListener
import io.weldaria.sdk.utils.listeners.GetTransactionListener
import io.weldaria.sdk.utils.listeners.GetTransactionPageListener
import io.weldaria.sdk.utils.listeners.LogoutListener
import io.weldaria.sdk.utils.listeners.PurchaseListener
import io.weldaria.sdk.utils.listeners.ReconcileListener
import io.weldaria.sdk.utils.listeners.RefundListener
import io.weldaria.sdk.utils.listeners.ReversalListener
import io.weldaria.sdk.utils.listeners.SessionListener
import io.weldaria.sdk.utils.listeners.SetupListener
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import paymentapp.standin.PaymentAppStandIn

/** Each public call of WeldaRia, against the stand-in payment app installed in the package manager. */
@RunWith(RobolectricTestRunner::class)
class WeldaRiaTest {
    private val app = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()
    private lateinit var weldaRia: WeldaRia

    private lateinit var driver: PaymentAppDriver

    @Before
    fun setUp() {
        // The driver is built first, so the payment app is reset and its package and service
        // bindings are installed before WeldaRia is built.
        driver = PaymentAppDriver(app, events)
        weldaRia = WeldaRia.Builder()
            .context(app)
            .authenticationData(AuthenticationData.Email("owner@store.test"))
            .environment(Environments.SANDBOX)
            .build()
    }

    @After
    fun tearDown() = weldaRia.close()

    /**
     * Waits for one event, at most 10 seconds, answering requests along the way.
     */
    private fun drive() = driver.drive()

    /**
     * The command number of each request the payment app received, in order; in the tests below
     * setup sends 1 and purchase sends 2.
     */
    private fun commands() = driver.requests.map { it.getInt("requestCommand") }

    private val setupListener = object : SetupListener {
        override fun onSetupCompleted() { events += "setup" }
        override fun onSetupFailed(setupFailure: SetupFailure) { events += "$setupFailure" }
    }

    private val purchaseListener = object : PurchaseListener {
        override fun onPurchaseApproved(transactionData: TransactionData) {
            // single() fails the test unless the purchase carries exactly one receipt.
            val receipt = transactionData.receipts!!.single()
            // The uuid is the second word, which purchase() below takes back out.
            events += "approved ${receipt.uuid} ${receipt.amountAuthorized?.value}"
        }
        override fun onPurchaseFailed(purchaseFailure: PurchaseFailure) { events += "$purchaseFailure" }
    }

    private val refundListener = object : RefundListener {
        override fun onRefundApproved(transactionData: TransactionData) {
            events += "refunded ${transactionData.receipts!!.single().amountAuthorized?.value}"
        }
        override fun onRefundFailed(refundFailure: RefundFailure) {
            // Declines are matched by type and the invalid pin by equality; other failures print
            // their own text.
            events += when (refundFailure) {
                is RefundFailure.RefundDeclined -> "declined"
                RefundFailure.InvalidAdminPin -> "InvalidAdminPin"
                else -> "$refundFailure"
            }
        }
    }

    /** Purchases the amount and returns the approved transaction's uuid. */
    private fun purchase(amount: Long, reference: String? = null): String {
        weldaRia.purchase(amount, reference, enableReversal = false, finishTimeOut = 30, listener = purchaseListener)
        // single() requires exactly one event within the wait; for an approved purchase its second
        // word is the uuid.
        return drive().single().split(" ")[1]
    }

    @Test
    fun setupSignsIn() {
        weldaRia.setup(setupListener)

        assertEquals(listOf("setup"), drive())
        // setup makes one request, command 1.
        assertEquals(listOf(1), commands())
    }

    @Test
    fun purchaseSignsInThenIsApproved() {
        weldaRia.purchase(1500, "INV-7", enableReversal = false, finishTimeOut = 30, listener = purchaseListener)

        // 1500 in minor units is reported as 15.00.
        assertTrue(drive().single().endsWith(" 15.00"))
        // With no setup first, the purchase request (2) is followed by a sign-in (1) and then the
        // purchase again (2).
        assertEquals(listOf(2, 1, 2), commands())
        // The last request carries the amount unscaled, as a Long.
        assertEquals(1500L, driver.requests.last().getLong("amount"))
    }

    @Test
    fun purchaseOfNothingIsAnInvalidAmount() {
        weldaRia.purchase(0, null, enableReversal = false, finishTimeOut = 30, listener = purchaseListener)

        // Zero is rejected with a general failure naming the invalid amount.
        assertEquals(listOf("GeneralFailure(message=invalid amount)"), drive())
    }

    @Test
    fun refundNamesAHeldTransactionWithinItsAmount() {
        val uuid = purchase(1500)

        weldaRia.refund(500, uuid, null, enableReversal = false, finishTimeOut = 30, listener = refundListener)
        assertEquals(listOf("refunded 5.00"), drive())
        weldaRia.refund(1100, uuid, null, enableReversal = false, finishTimeOut = 30, listener = refundListener)
        // 500 of the 1500 is already refunded, so 1100 more would bring refunds to 1600, past the
        // purchase, and is declined.
        assertEquals(listOf("declined"), drive())
        weldaRia.refund(500, "no-such-uuid", null, enableReversal = false, finishTimeOut = 30, listener = refundListener)
        // A uuid the payment app does not hold is rejected rather than declined.
        assertEquals(listOf("RefundRejected(message=Unknown transaction)"), drive())
        weldaRia.refund(500, uuid, null, enableReversal = false, finishTimeOut = 30, adminPin = "0000", listener = refundListener)
        // With a pin of 0000 the refund fails on the pin.
        assertEquals(listOf("InvalidAdminPin"), drive())
    }

    @Test
    fun reverseUndoesAHeldTransaction() {
        val uuid = purchase(1500)
        val listener = object : ReversalListener {
            override fun onReversalFinished(transactionData: TransactionData) { events += "reversed ${transactionData.receipts!!.single().uuid}" }
            override fun onReversalFailed(reversalFailure: ReversalFailure) { events += "$reversalFailure" }
        }

        weldaRia.reverse(uuid, finishTimeOut = 30, listener = listener)
        assertEquals(listOf("reversed $uuid"), drive())
        weldaRia.reverse(uuid, finishTimeOut = 30, listener = listener)
        // Once reversed, the transaction is no longer found, so a second reversal fails.
        assertEquals(listOf("FailureMessage(message=Unknown transaction)"), drive())
    }

    private val reconcileListener = object : ReconcileListener {
        override fun onReconcileFinished(reconciliationReceipt: ReconciliationReceipt?) {
            // Expects exactly one scheme and prints its pos entry.
            events += "reconciled ${reconciliationReceipt!!.uuid} ${reconciliationReceipt.schemes.single()["pos"]}"
        }
        override fun onReconcileFailed(reconcileFailure: ReconcileFailure) { events += "${reconcileFailure::class.simpleName}" }
    }

    @Test
    fun reconcileTotalsWhatWasApprovedAndChecksTheAdminPin() {
        purchase(1500)
        val id = UUID.randomUUID()

        weldaRia.reconcile(id, adminPin = PaymentAppStandIn.ADMIN_PIN, finishTimeOut = 30, listener = reconcileListener)
        // The receipt takes the uuid passed in, and the pos total is the one purchase of 1500,
        // shown as 15.00.
        assertEquals(listOf("reconciled $id {\"total\":{\"total\":\"15.00\"}}"), drive())
        weldaRia.reconcile(adminPin = "0000", finishTimeOut = 30, listener = reconcileListener)
        // The same call without an id fails on the pin 0000.
        assertEquals(listOf("InvalidAdminPin"), drive())
    }

    @Test
    fun sessionOpensThenClosesWithItsPurchases() {
        val listener = object : SessionListener {
            override fun onSessionOpen(transactionData: TransactionData) { events += "open" }
            override fun onSessionClosed(session: Session?) { events += "closed ${session!!.transactions.size}" }
            override fun onSessionFailed(sessionFailure: SessionFailure) { events += "$sessionFailure" }
        }

        weldaRia.session("S-1", enableReceiptUi = false, enableReversal = false, finishTimeOut = 30, listener = listener)
        // The first call with S-1 opens the session.
        assertEquals(listOf("open"), drive())
        // The purchase passes S-1 as its reference.
        purchase(700, "S-1")
        weldaRia.session("S-1", enableReceiptUi = false, enableReversal = false, finishTimeOut = 30, listener = listener)
        // A second call with the same id closes the session, which holds the one purchase.
        assertEquals(listOf("closed 1"), drive())
    }

    @Test
    fun getTransactionByUuidFindsHeldTransactions() {
        val uuid = purchase(1500)
        val listener = object : GetTransactionListener {
            override fun onSuccess(transactionData: TransactionData) { events += "found ${transactionData.receipts!!.single().uuid}" }
            override fun onFailure(failure: GetDataFailure) { events += "$failure" }
        }

        weldaRia.getTransactionByUuid(uuid, listener = listener)
        assertEquals(listOf("found $uuid"), drive())
        weldaRia.getTransactionByUuid("no-such-uuid", listener = listener)
        // An unknown uuid fails with the payment app's message.
        assertEquals(listOf("FailureMessage(message=Unknown transaction)"), drive())
    }

    @Test
    fun getReconciliationByUuidFindsHeldReconciliations() {
        val id = UUID.randomUUID()
        // Reconciles under a known id with the default pin and discards the event.
        weldaRia.reconcile(id, finishTimeOut = 30, listener = reconcileListener)
        drive()
        val listener = object : GetReconcileListener {
            override fun onSuccess(reconciliationReceipt: ReconciliationReceipt?) { events += "found ${reconciliationReceipt!!.uuid}" }
            override fun onFailure(failure: GetDataFailure) { events += "$failure" }
        }

        weldaRia.getReconciliationByUuid(id.toString(), listener = listener)
        assertEquals(listOf("found $id"), drive())
    }

    @Test
    fun getTransactionListPageFiltersAndPages() {
        purchase(100, "A")
        purchase(200, "B")
        purchase(300, "A")
        val listener = object : GetTransactionPageListener {
            override fun onSuccess(transactionBannerList: TransactionBannerList?) {
                events += "${transactionBannerList!!.total} ${transactionBannerList.transactions.map { it.amountAuthorized?.value }}"
            }
            override fun onFailure(failure: GetDataFailure) { events += "$failure" }
        }

        weldaRia.getTransactionListPage(1, 10, null, null, customerReferenceNumber = "A", listener = listener)
        // Filtering by reference A keeps the 100 and 300 purchases: total 2, amounts 1.00 and
        // 3.00.
        assertEquals(listOf("2 [1.00, 3.00]"), drive())
        weldaRia.getTransactionListPage(2, 2, null, null, listener = listener)
        // Pages of 2 over all three purchases: page 2 holds only the third, while total still
        // counts 3.
        assertEquals(listOf("3 [3.00]"), drive())
    }

    @Test
    fun getReconciliationListPageListsReconciliations() {
        weldaRia.reconcile(finishTimeOut = 30, listener = reconcileListener)
        drive()
        val listener = object : GetReconciliationPageListener {
            override fun onSuccess(reconciliationList: ReconciliationList?) { events += "${reconciliationList!!.total}" }
            override fun onFailure(failure: GetDataFailure) { events += "$failure" }
        }

        weldaRia.getReconciliationListPage(1, 10, null, null, listener)
        // The one reconciliation made above gives a total of 1.
        assertEquals(listOf("1"), drive())
    }

    private val cancelListener = object : CancelListener {
        override fun onCancel(cancelStatus: CancelStatus) { events += "$cancelStatus" }
        override fun onCancelFailure(cancelFailure: CancelFailure) { events += "$cancelFailure" }
    }

    @Test
    fun requestCancelStopsTheRunningRequestOnly() {
        // Setup runs first, so the purchase goes to the payment app without a sign-in.
        weldaRia.setup(setupListener)
        drive()
        val id = UUID.randomUUID()
        weldaRia.purchase(1500, null, enableReversal = true, finishTimeOut = 30, requestId = id, listener = purchaseListener)
        // Polls until the purchase request reaches the payment app; the screen is created but not
        // answered, so the purchase stays in progress.
        var request = driver.nextRequest()
        while (request == null) {
            Thread.sleep(5)
            request = driver.nextRequest()
        }

        // Cancelling with true while the purchase is open reports Cancelled for that request id.
        weldaRia.requestCancel(true, id.toString(), cancelListener)
        assertEquals(listOf("Cancelled(requestId=$id)"), drive())
        // Answering the held screen afterwards ends the purchase as a user cancellation with
        // reverse.
        driver.answer(request)
        assertEquals(listOf("UserCancelled(message=cancelledWithReverse)"), drive())
        weldaRia.requestCancel(false, id.toString(), cancelListener)
        // With nothing running, a second cancel fails.
        assertEquals(listOf("GeneralFailure(message=there is no transaction to cancel)"), drive())
    }

    @Test
    fun dismissAnswersWhetherAScreenWasDismissed() {
        val listener = object : DismissListener {
            override fun onDismiss(isDismissed: Boolean) { events += "dismissed $isDismissed" }
            override fun onDismissFailure(dismissFailure: DismissFailure) { events += "$dismissFailure" }
        }

        weldaRia.dismiss(listener)

        // No screen is open, so nothing is dismissed.
        assertEquals(listOf("dismissed false"), drive())
    }

    private val sessionListener = object : CheckSessionListener {
        override fun onSessionFree() { events += "free" }
        override fun onSessionBusy(message: String) { events += message }
        override fun onSessionFailed(sessionFailure: SessionFailure) { events += "$sessionFailure" }
        override fun getSessionInfo(info: SessionInfo) { events += "${info.userName} ${info.merchantEn}" }
    }

    @Test
    fun getUserSessionIsFreeThenNamesTheSignedInUser() {
        weldaRia.getUserSession(sessionListener)
        // Before any setup, no user is signed in.
        assertEquals(listOf("free"), drive())

        weldaRia.setup(setupListener)
        drive()
        weldaRia.getUserSession(sessionListener)
        // After setup the session names the signed-in user and the merchant.
        assertEquals(listOf("owner@store.test Stand-in store"), drive())
    }

    @Test
    fun logoutEndsTheSessionOnce() {
        val listener = object : LogoutListener {
            override fun onLogoutCompleted() { events += "logged out" }
            override fun onLogoutFailed(logoutFailure: LogoutFailure) { events += "${logoutFailure::class.simpleName}" }
        }
        weldaRia.setup(setupListener)
        drive()

        weldaRia.logout(listener)
        assertEquals(listOf("logged out"), drive())
        weldaRia.logout(listener)
        // A second logout fails with AlreadyLoggedOut.
        assertEquals(listOf("AlreadyLoggedOut"), drive())
    }

    @Test
    fun updateAuthenticationSignsInTheNewUser() {
        weldaRia.setup(setupListener)
        drive()

        // The new credentials take effect through the next setup.
        weldaRia.updateAuthentication(AuthenticationData.Email("cashier@store.test"))
        weldaRia.setup(setupListener)
        drive()
        weldaRia.getUserSession(sessionListener)

        assertEquals(listOf("cashier@store.test Stand-in store"), drive())
    }

    @Test
    fun proxyMetaDataGoesWithTheNextRequest() {
        weldaRia.setProxyMetaData("till-3")
        weldaRia.setup(setupListener)
        drive()

        // setup made the only request, and it carries the metadata set before it.
        assertEquals("till-3", driver.requests.single().getString("proxyMetaData"))
    }

    @Test
    fun closeStopsFurtherCalls() {
        weldaRia.close()
        // After close, setup reaches neither a listener nor the payment app.
        weldaRia.setup(setupListener)

        // Waits only 500 ms for an event that must not come.
        assertEquals(emptyList<String>(), driver.drive(millis = 500))
        assertEquals(emptyList<Int>(), commands())
    }

    @Test
    fun aForgottenSessionSignsInAgainAndCompletes() {
        weldaRia.setup(setupListener)
        drive()
        // The payment app forgets the session that setup opened.
        PaymentAppStandIn.forgetSession()

        purchase(900)

        // Setup (1), then the purchase (2) finds no session and is followed by a sign-in (1) and
        // the purchase again (2).
        assertEquals(listOf(1, 2, 1, 2), commands())
    }
}
