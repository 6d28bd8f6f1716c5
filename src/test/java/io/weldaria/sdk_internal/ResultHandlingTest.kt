/*
 * Checks the internal handlers that turn a reply Bundle into listener or fallback calls, mainly
 * the order in which they weigh competing keys. For purchases that order runs: cancelled with
 * reverse, then success, then receipts without success as a decline, then invalid arguments, then
 * a server message, then not authenticated, then health check codes, and finally a general
 * failure. Login, refund, session check, health code mapping and TransactionData parcelling are
 * covered too. The handlers are suspend functions, so each test calls them inside `runBlocking`.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import android.os.Parcel
import io.weldaria.sdk.data.models.SessionInfo
import io.weldaria.sdk.data.models.TransactionReceipt
import io.weldaria.sdk.utils.enums.PurchaseFailure
import io.weldaria.sdk.utils.enums.RefundFailure
import io.weldaria.sdk.utils.enums.SessionFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.enums.TransactionData
import io.weldaria.sdk.utils.listeners.CheckSessionListener
import io.weldaria.sdk.utils.listeners.PurchaseListener
import io.weldaria.sdk.utils.listeners.RefundListener
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class ResultHandlingTest {
    /**
     * A one-receipt JSON array with Arabic and English labels. `receipts()` URL-encodes it, so the
     * handlers are expected to decode it before parsing.
     */
    private val receiptJson = """[{"uuid":"t-1","pan":"4111 **** **** 1111","amount_authorized":{"label":{"arabic":"المبلغ","english":"Amount"},"value":"15.00"},"merchant":{"id":"M-1","name":{"arabic":"مقهى","english":"Cafe"}}}]"""

    /**
     * Swaps Dispatchers.Main for an unconfined test dispatcher, so work sent to Main runs at once
     * and outcomes are set before `runBlocking` returns. `resetMain` undoes this after each test.
     */
    @Before
    fun setUp() = Dispatchers.setMain(UnconfinedTestDispatcher())

    @After
    fun tearDown() = Dispatchers.resetMain()

    /**
     * Only Boolean, String and IntArray values are stored. A value of any other type is skipped
     * without an error.
     */
    private fun reply(vararg entries: Pair<String, Any>) = Bundle().apply {
        for ((key, value) in entries) {
            when (value) {
                is Boolean -> putBoolean(key, value)
                is String -> putString(key, value)
                is IntArray -> putIntArray(key, value)
            }
        }
    }

    private fun receipts() = "receiptJson" to URLEncoder.encode(receiptJson, "UTF-8")

    /** What the purchase listener and the two fallbacks received for the reply. */
    private fun purchase(bundle: Bundle): String {
        // Stays "nothing" if no callback fires. The two lambdas passed to the handler are the
        // not-authenticated and update-required fallbacks.
        var outcome = "nothing"
        val listener = object : PurchaseListener {
            override fun onPurchaseApproved(transactionData: TransactionData) {
                // `single()` throws unless exactly one receipt was parsed.
                outcome = "approved ${transactionData.receipts?.single()?.uuid}"
            }

            override fun onPurchaseFailed(purchaseFailure: PurchaseFailure) {
                // Failures are compared by their `toString`, for example
                // "UserCancelled(message=cancelledWithReverse)".
                outcome = purchaseFailure.toString()
            }
        }
        runBlocking {
            handlePurchaseResponse(bundle, { outcome = "not authenticated" }, { outcome = "update required" }, listener)
        }
        return outcome
    }

    @Test
    fun approvedPurchaseCarriesItsReceipts() {
        assertEquals("approved t-1", purchase(reply("isSucceed" to true, receipts())))
    }

    @Test
    fun cancelledWithReverseWinsOverSuccess() {
        // The reverse-cancel flag wins even though isSucceed and receipts are both present.
        assertEquals("UserCancelled(message=cancelledWithReverse)",
            purchase(reply("isCancelledWithReverse" to true, "isSucceed" to true, receipts())))
    }

    @Test
    fun receiptsWithoutSuccessAreADeclineBeforeAnyMessage() {
        // Receipts without isSucceed give PurchaseDeclined, ahead of both invalidArgs and
        // serverMessage.
        assertTrue(purchase(reply(receipts(), "invalidArgs" to true, "serverMessage" to "x")).startsWith("PurchaseDeclined"))
    }

    @Test
    fun invalidArgumentsComeBeforeTheServerMessage() {
        assertEquals("GeneralFailure(message=invalid amount)", purchase(reply("invalidArgs" to true, "serverMessage" to "Card blocked")))
    }

    @Test
    fun serverMessageComesBeforeNotAuthenticated() {
        assertEquals("PurchaseRejected(message=Card blocked)", purchase(reply("serverMessage" to "Card blocked", "notAuth" to true)))
    }

    @Test
    fun notAuthenticatedComesBeforeHealthChecks() {
        assertEquals("not authenticated", purchase(reply("notAuth" to true, "healthCheckErrors" to intArrayOf(2))))
    }

    @Test
    fun healthChecksAskForAnUpdateOrReportTheirStatus() {
        // The codes [5, 2] ask for an update, while [5] alone reports NFC_DISABLED. An empty reply
        // falls through to GeneralFailure with an empty message.
        assertEquals("update required", purchase(reply("healthCheckErrors" to intArrayOf(5, 2))))
        assertEquals("InvalidStatus(status=[NFC_DISABLED])", purchase(reply("healthCheckErrors" to intArrayOf(5))))
        assertEquals("GeneralFailure(message=)", purchase(reply()))
    }

    @Test
    fun refundChecksTheAdminPinBeforeItsArguments() {
        var failure: RefundFailure? = null
        val listener = object : RefundListener {
            override fun onRefundApproved(transactionData: TransactionData) = Unit

            override fun onRefundFailed(refundFailure: RefundFailure) {
                failure = refundFailure
            }
        }
        // invalidAdminPin is reported ahead of invalidArgs.
        runBlocking { handleRefundResponse(reply("invalidAdminPin" to true, "invalidArgs" to true), {}, {}, listener) }

        assertEquals(RefundFailure.InvalidAdminPin, failure)
    }

    @Test
    fun loginReportsSuccessUpdateStatusOrError() {
        val outcomes = mutableListOf<String>()
        // The callbacks are, in order: success (session uuid, terminal id), status errors, server
        // message and update required.
        suspend fun login(bundle: Bundle) = handleLoginResponse(bundle,
            { uuid, tid -> outcomes += "ok $uuid $tid" }, { outcomes += "status $it" }, { outcomes += "error $it" }, { outcomes += "update" })
        runBlocking {
            login(reply("isLoginSucceed" to true, "loginSessionUuid" to "s-1", "terminalId" to "T-9"))
            login(reply("healthCheckErrors" to intArrayOf(2, 8)))
            login(reply("healthCheckErrors" to intArrayOf(8)))
            login(reply("serverMessage" to "Wrong password"))
        }

        // Code 2 in [2, 8] wins as an update request. [8] alone reports CONNECTIVITY_UNAVAILABLE.
        assertEquals(listOf("ok s-1 T-9", "update", "status [CONNECTIVITY_UNAVAILABLE]", "error Wrong password"), outcomes)
    }

    @Test
    fun checkSessionPrefersTheSignedInTerminalThenABusyPackage() {
        val outcomes = mutableListOf<String>()
        val listener = object : CheckSessionListener {
            override fun onSessionFree() { outcomes += "free" }
            override fun onSessionBusy(message: String) { outcomes += message }
            override fun onSessionFailed(sessionFailure: SessionFailure) { outcomes += "failed" }
            override fun getSessionInfo(info: SessionInfo) { outcomes += "${info.tid} ${info.userName} ${info.merchantEn}" }
        }
        runBlocking {
            // When a tid is present, the session info is reported and the package key is ignored.
            // A package alone reports busy, and an empty reply reports free.
            handleCheckSessionResponse(reply("tid" to "T-9", "userName" to "Sara", "merchantEn" to "Cafe", "package" to "other.app"), listener)
            handleCheckSessionResponse(reply("package" to "other.app"), listener)
            handleCheckSessionResponse(reply(), listener)
        }

        assertEquals(listOf("T-9 Sara Cafe", "Already connected to other.app", "free"), outcomes)
    }

    @Test
    fun healthCheckCodesMapToStatusErrors() {
        // Codes 0 and 99 produce nothing, and the order of the others is kept.
        assertEquals(listOf(StatusCheckError.UPDATED_REQUIRED, StatusCheckError.VPN_DETECTED, StatusCheckError.PHONE_STATE_DISABLED),
            intArrayOf(0, 2, 12, 99, 14).getHealthCheckErrors())
        // Gives null, not an empty list, when no code maps to an error.
        assertNull(intArrayOf(0).getHealthCheckErrors())
    }

    @Test
    fun transactionDataSurvivesAParcel() {
        val receipts = runBlocking { reply(receipts()).getTransactionReceiptsData() }
        val parcel = Parcel.obtain()
        TransactionData(receipts, false, "wifi").writeToParcel(parcel, 0)
        // Rewinds the parcel so that `createFromParcel` reads from the start.
        parcel.setDataPosition(0)

        val copy = TransactionData.CREATOR.createFromParcel(parcel)

        assertEquals(false, copy.isNewTransaction)
        assertEquals("wifi", copy.networkType)
        val receipt: TransactionReceipt = copy.receipts!!.single()
        assertEquals("t-1", receipt.uuid)
        assertEquals("15.00", receipt.amountAuthorized?.value)
        assertEquals("Cafe", receipt.merchant?.name?.english)
    }
}
