package io.weldaria.sdk_internal

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.nfc.NfcAdapter
import android.os.Build
import androidx.work.WorkManager
import io.weldaria.sdk.utils.SecondDisplayConfiguration
import io.weldaria.sdk.utils.UIConfiguration
import io.weldaria.sdk.utils.enums.AuthenticationData
import io.weldaria.sdk.utils.enums.DevApi
import io.weldaria.sdk.utils.enums.DeviceCompatibility
import io.weldaria.sdk.utils.enums.NetworkConfiguration
import io.weldaria.sdk.utils.enums.SetupFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.enums.SupportSecondDisplay
import io.weldaria.sdk.utils.listeners.CancelListener
import io.weldaria.sdk.utils.listeners.CheckSessionListener
import io.weldaria.sdk.utils.listeners.CompatibilityListener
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
import io.weldaria.sdk.utils.listeners.ShareUrlServiceListener
import io.weldaria.sdk_internal.data.DataEnvironments
import io.weldaria.sdk_internal.hiddenApp.ServiceCommunication
import io.weldaria.sdk_internal.utils.shareUrl.startShareUrlService
import io.weldaria.sdk_internal.utils.shareUrl.stopShareUrlService
import java.time.LocalDateTime
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal abstract class WeldaRiaLogicBase(
    private val context: Context,
    private val authenticationData: AuthenticationData,
    private val locale: Locale,
    dataEnvironment: DataEnvironments,
    uiConfiguration: UIConfiguration,
    supportSecondDisplay: SupportSecondDisplay?,
    secondDisplayUIConfiguration: SecondDisplayConfiguration,
    loadingUi: Boolean,
    networkConfiguration: NetworkConfiguration,
    devApi: DevApi
) {


    /**
     * This is protected so subclasses can set it. While it is true, every guarded operation goes
     * to its install handler.
     */
    protected var isUpdateNeeded: Boolean = false
    protected var isForceUpdate: Boolean = false

    // PRODUCTION and STAGING fall back to the legacy plugin package when the new one is not installed.
    protected val paymentPlugin: String = backwardSupportPluginPackageName(dataEnvironment)

    /**
     * This stays null until a login succeeds or a stored one is restored. After logout it holds ""
     * rather than null.
     */
    private var loginSession: String? = null
    private var terminalId: String? = null

    /**
     * Property initializers and init blocks run in declaration order, so paymentPlugin is already
     * set when it is handed to ServiceCommunication below.
     */
    init {
        // cancel and prune all WorkManager work

        CoroutineScope(Dispatchers.IO).launch {
            try {
                WorkManager.getInstance(context).cancelAllWork()
                // pruneWork removes only finished work records, so it runs after cancelAllWork has
                // moved the pending work into a cancelled state.
                WorkManager.getInstance(context).pruneWork()
            } catch (_: Throwable) {
            }
        }

        // The identifiers are restored from preferences so a login from an earlier process is
        // reused. Before any login the session reads as null and the terminal id as an empty
        // string.
        terminalId = retrieveTerminalId()
        loginSession = retrieveLastLoginSession()

        // pass the configuration values to the plugin communication
        ServiceCommunication.setConfigurationValue(
            paymentPlugin,
            loadingUi,
            supportSecondDisplay,
            uiConfiguration,
            secondDisplayUIConfiguration,
            networkConfiguration,
            devApi
        )
    }

    private fun retrieveLastLoginSession() =
        getSharedPreferences().getString(LOGIN_SESSION_UUID, null)


    /**
     * The defaults differ: a missing terminal id reads as "", a missing session as null.
     */
    private fun retrieveTerminalId() = getSharedPreferences().getString(TERMINAL_ID, "")

    /**
     * @return the sharedPreferences to keep track on loginSession
     */
    protected fun getSharedPreferences(): SharedPreferences =
        context.getSharedPreferences("weldaria-sdk-shared-preferences", Context.MODE_PRIVATE)

    /**
     * Updates the login session with a new UUID and terminal ID.
     *
     * This method saves the provided UUID and terminal ID to shared preferences
     * and updates the internal loginSession and terminalId properties.
     *
     * @param uuid The new UUID for the login session.
     * @param terminalId The terminal ID associated with this login session.
     */
    private fun updateLoginSession(uuid: String, terminalId: String) {
        // Each commit writes synchronously and blocks the calling thread. The two keys go through
        // separate commits, so they are not one atomic update. The in-memory fields change only
        // after both writes return.
        getSharedPreferences().edit().putString(LOGIN_SESSION_UUID, uuid).commit()
        getSharedPreferences().edit().putString(TERMINAL_ID, terminalId).commit()
        loginSession = uuid
        this.terminalId = terminalId
    }

    /**
     * to check if the sdk is supported or not
     */
    private fun isSupportedSdk(): Boolean {
        // Android 8.0 (API 26) is the minimum. deviceCompatibility reports the same gate.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
    }

    /**
     * This function checks if the plugin package exists.
     *
     * @return True if the plugin package exists, false otherwise.
     */
    protected fun isPackageExist(): Boolean {
        // Flags 0 fetch only basic package info. On Android 11 and later package visibility rules
        // apply, so this lookup finds the plugin only if the app's manifest makes that package
        // visible.
        return try {
            context.packageManager.getPackageInfo(paymentPlugin, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }


    /**
     * This function checks if the plugin is not installed or if an update is needed.
     *
     * @return True if the plugin is not installed or needs to be updated, false otherwise.
     */
    private fun isInstallRequired(): Boolean {
        // The operations repeat this test inline; setup calls this method.
        return !isPackageExist() || isUpdateNeeded
    }


    internal abstract suspend fun install(): Boolean

    /**
     * Performs login functionality.
     *
     * This method handles the login process, executing the provided callback on success,
     * and managing the login session and terminal identifiers.
     *
     * @param finishTimeOut Optional timeout (default is 30).If the operation took time greater than finishTimeOut, then will close WeldaRia UI.
     * @param function The suspending function to execute upon successful login.
     * @param onInvalidStatus A suspending callback invoked with the list of status check errors
     *                        when the status checks fail.
     * @param onError A suspending callback invoked with an error message if the login process fails.
     */
    internal suspend fun login(
        finishTimeOut: Long = 30,
        enableUiDismiss: Boolean,
        function: suspend () -> Unit,
        onInvalidStatus: suspend (List<StatusCheckError>) -> Unit,
        onError: suspend (String?) -> Unit
    ) {

        // Every original argument is passed through on the main thread, so the update handler
        // receives the full login request.
        val onPluginUpdateRequired = suspend {
            withContext(Dispatchers.Main) {
                loginOnPluginUpdateRequired(
                    finishTimeOut,
                    enableUiDismiss,
                    function,
                    onInvalidStatus,
                    onError
                )
            }
        }

        // The session is stored before function runs, so any later operation on this instance
        // sends the new session.
        val onSuccessLoginReturnUuid: suspend (String, String) -> Unit = { loginSessionUuid, terminalId ->
            updateLoginSession(loginSessionUuid, terminalId)
            function()
        }

        // Unlike the other operations, login does no Android version or package check first. The
        // update case is left to the onPluginUpdateRequired handler given to the callback. This
        // call also stays on the caller's dispatcher instead of switching to IO.
        ServiceCommunication.login(
            context = context,
            loginSessionUuid = loginSession.orEmpty(),
            authenticationData = authenticationData,
            locale = locale,
            finishTimeOut = finishTimeOut,
            enableUiDismiss = enableUiDismiss,
            callback = loginCallback(
                onSuccessLoginReturnUuid = onSuccessLoginReturnUuid,
                onInvalidStatus = onInvalidStatus,
                onError = onError,
                onPluginUpdateRequired = onPluginUpdateRequired
            )
        )
    }

    /**
     * Performs a payment transaction.
     *
     * This method initiates a payment transaction with the provided parameters,
     * handling various scenarios through appropriate listener callbacks.
     *
     * @param requestId Optional UUID for the request.
     * @param amount The transaction amount in the smallest currency unit (e.g., cents).
     * @param customerReferenceNumber Optional reference number for the transaction.
     * @param enableReceiptUi Flag to enable or disable the receipt UI until the transaction finished.
     * @param enableReversal Flag to enable or disable transaction reversal.
     * @param enableUiDismiss Flag to enable or disable UI dismissal after the operation.
     * @param finishTimeOut Timeout. If the operation took time greater than finishTimeOut, then will close WeldaRia UI.
     * @param listener Optional listener for receiving transaction status updates.
     */
    suspend fun purchase(
        requestId: UUID?,
        amount: Long,
        customerReferenceNumber: String?,
        enableReceiptUi: Boolean,
        enableReversal: Boolean,
        enableUiDismiss: Boolean,
        finishTimeOut: Long,
        listener: PurchaseListener?
    ) {

        // This handler runs on the caller's dispatcher; unlike the other two it is not moved to
        // the main thread.
        val onUnsupportedVersion = suspend {
            purchaseOnUnsupportedVersion(listener)
        }

        // The handler is built once and used in two places: here, before the call, and inside
        // purchaseCallback, so the response can reach the same handler with the same arguments.
        val onInstallRequired = suspend {
            withContext(Dispatchers.Main) {
                purchaseOnInstallRequired(
                    requestId,
                    amount,
                    customerReferenceNumber,
                    enableReceiptUi,
                    enableReversal,
                    enableUiDismiss,
                    finishTimeOut,
                    listener
                )
            }
        }

        // This is reachable only through purchaseCallback; the upfront checks never call it.
        val onNotAuthenticated =
            suspend {
                withContext(Dispatchers.Main) {
                    purchaseOnNotAuthenticated(
                        enableUiDismiss,
                        requestId,
                        amount,
                        customerReferenceNumber,
                        enableReceiptUi,
                        enableReversal,
                        finishTimeOut,
                        listener
                    )
                }
            }

        when {
            // Order matters here: the Android version check comes before the package check, so
            // devices below API 26 are never sent into the install flow.
            !isSupportedSdk() -> {
                onUnsupportedVersion()
                return
            }

            // This is the same test as isInstallRequired. While a subclass keeps isUpdateNeeded
            // true, every guarded operation stops here even if the plugin is installed.
            !isPackageExist() || isUpdateNeeded -> {
                onInstallRequired()
                return
            }

            else -> {
                // Proceed with purchase logic
            }
        }

        // The plugin call runs on IO. Purchase sends an empty transaction UUID and admin PIN and no
        // editable amount. amount is in the smallest
        // currency unit, so 1050 means 10.50 in a currency with two decimals.
        withContext(Dispatchers.IO) {
            ServiceCommunication.payment(
                context = context,
                loginSessionUuid = loginSession.orEmpty(),
                requestId = requestId,
                paymentType = "purchase",
                amount = amount,
                locale = locale,
                transactionUuid = "",
                customerReferenceNumber = customerReferenceNumber.orEmpty(),
                enableReceiptUi = enableReceiptUi,
                enableReversal = enableReversal,
                enableEditableRefundAmountUi = false,
                enableUiDismiss = enableUiDismiss,
                finishTimeOut = finishTimeOut,
                adminPin = "",
                callback = purchaseCallback(
                    onNotAuthenticated = onNotAuthenticated,
                    onInstallRequired = onInstallRequired,
                    listener = listener
                )
            )
        }
    }

    /**
     * Refunds a transaction.
     *
     * This method handles the refund process.
     *
     * @param requestId Optional UUID for the request.
     * @param amount      The transaction amount in the smallest currency unit (e.g., cents).
     * @param transactionUuid the transaction uuid.
     * @param customerReferenceNumber the transaction customer reference number
     * @param enableReceiptUi enable or disable the receipt UI
     * @param enableEditableRefundAmountUi enable or disable editable amount UI
     * @param enableReversal if there is any problem happened will return it to user
     * @param enableUiDismiss disable or enable UI dismiss
     * @param finishTimeOut Timeout. If the operation took time greater than finishTimeOut, then will close WeldaRia UI.
     * @param adminPin the admin password
     * @param listener A listener for various events related to the payment process.
     */
    suspend fun refund(
        requestId: UUID?,
        amount: Long,
        transactionUuid: String?,
        customerReferenceNumber: String?,
        enableReceiptUi: Boolean,
        enableUiDismiss: Boolean,
        enableEditableRefundAmountUi: Boolean,
        enableReversal: Boolean,
        finishTimeOut: Long,
        adminPin: String?,
        listener: RefundListener?
    ) {

        val onUnsupportedVersion = suspend {
            refundOnUnsupportedVersion(listener)
        }

        val onInstallRequired = suspend {
            withContext(Dispatchers.Main) {
                refundOnInstallRequired(
                    requestId,
                    amount,
                    transactionUuid,
                    customerReferenceNumber,
                    enableReceiptUi,
                    enableUiDismiss,
                    enableEditableRefundAmountUi,
                    enableReversal,
                    finishTimeOut,
                    adminPin,
                    listener
                )
            }
        }

        val onNotAuthenticated =
            suspend {
                withContext(Dispatchers.Main) {
                    refundOnNotAuthenticated(
                        enableUiDismiss,
                        requestId,
                        amount,
                        transactionUuid,
                        customerReferenceNumber,
                        enableReceiptUi,
                        enableEditableRefundAmountUi,
                        enableReversal,
                        finishTimeOut,
                        adminPin,
                        listener
                    )
                }
            }

        when {
            !isSupportedSdk() -> {
                onUnsupportedVersion()
                return
            }

            !isPackageExist() || isUpdateNeeded -> {
                onInstallRequired()
                return
            }

            else -> {
                // Proceed with refund logic
            }
        }

        // Refund forwards transactionUuid, adminPin and the editable-amount flag, all of which
        // purchase leaves unset.
        withContext(Dispatchers.IO) {
            ServiceCommunication.payment(
                context = context,
                loginSessionUuid = loginSession.orEmpty(),
                requestId = requestId,
                paymentType = "refund",
                amount = amount,
                locale = locale,
                transactionUuid = transactionUuid.orEmpty(),
                customerReferenceNumber = customerReferenceNumber.orEmpty(),
                enableReceiptUi = enableReceiptUi,
                enableReversal = enableReversal,
                enableEditableRefundAmountUi = enableEditableRefundAmountUi,
                enableUiDismiss = enableUiDismiss,
                finishTimeOut = finishTimeOut,
                adminPin = adminPin.orEmpty(),
                callback = refundCallback(
                    onNotAuthenticated = onNotAuthenticated,
                    onInstallRequired = onInstallRequired,
                    listener = listener
                )
            )
        }
    }


    /**
     * Reconciles the transactions and displays the reconciliation result to the user until the operation finishes.
     *
     * This method reconciles the transactions. If an error occurs during the reconcile attempt,
     * an error message is displayed until the reconcile operation finishes.
     *
     * @param finishTimeOut Timeout. If the operation took time greater than finishTimeOut, then will close WeldaRia UI.
     * @param enableReceiptUi Flag to enable or disable the display of the receipt UI.
     * @param enableUiDismiss Flag to enable or disable UI dismissal after the operation.
     * @param adminPin The admin password for authentication.
     * @param reconcileId Optional UUID for reconciliation.
     * @param listener An optional listener for handling the different states of the reconcile operation.
     */
    suspend fun reconcile(
        reconcileId: UUID?,
        enableReceiptUi: Boolean,
        enableUiDismiss: Boolean,
        adminPin: String?,
        finishTimeOut: Long,
        listener: ReconcileListener?
    ) {

        val onUnsupportedVersion = suspend {
            reconcileOnUnsupportedVersion(listener)
        }

        val onInstallRequired = suspend {
            withContext(Dispatchers.Main) {
                reconcileOnInstallRequired(
                    reconcileId,
                    enableReceiptUi,
                    enableUiDismiss,
                    adminPin,
                    finishTimeOut,
                    listener
                )
            }
        }

        val onNotAuthenticated = suspend {
            withContext(Dispatchers.Main) {
                reconcileOnNotAuthenticated(
                    enableUiDismiss,
                    reconcileId,
                    enableReceiptUi,
                    adminPin,
                    finishTimeOut,
                    listener
                )
            }
        }

        when {
            !isSupportedSdk() -> {
                onUnsupportedVersion()
                return
            }

            !isPackageExist() || isUpdateNeeded -> {
                onInstallRequired()
                return
            }

            else -> {
                // Proceed with reconcile logic
            }
        }

        withContext(Dispatchers.IO) {
            // finishTimeOut and locale are passed by position after named arguments. Kotlin
            // accepts that only while they stay in their declared positions, so reordering the
            // parameters of ServiceCommunication.reconcile would break or misroute them.
            ServiceCommunication.reconcile(
                context = context,
                reconcileId = reconcileId,
                loginSessionUuid = loginSession.orEmpty(),
                enableReceiptUi = enableReceiptUi,
                enableUiDismiss = enableUiDismiss,
                adminPin = adminPin.orEmpty(),
                finishTimeOut,
                locale,
                callback = reconcileCallback(
                    onNotAuthenticated = onNotAuthenticated,
                    onInstallRequired = onInstallRequired,
                    listener = listener
                )
            )
        }
    }

    /**
     * Retrieves the reconciliation details using the given reconciliation UUID,
     * and displays the reconciliation to the user.
     *
     * @param finishTimeOut Timeout. If the operation took time greater than finishTimeOut, then will close WeldaRia UI.
     * @param reconciliationUuid The UUID of the reconciliation to retrieve.
     * @param enableReceiptUi Flag to enable or disable the display of the receipt UI.
     * @param listener An optional listener for handling the different states of the operation.
     */
    suspend fun getReconciliationByUuid(
        reconciliationUuid: String?,
        enableReceiptUi: Boolean,
        finishTimeOut: Long,
        listener: GetReconcileListener?
    ) {

        val onUnsupportedVersion = suspend {
            getReconciliationByUuidOnUnsupportedVersion(listener)
        }

        val onInstallRequired = suspend {
            withContext(Dispatchers.Main) {
                getReconciliationByUuidOnInstallRequired(
                    reconciliationUuid,
                    enableReceiptUi,
                    finishTimeOut,
                    listener!!
                )
            }
        }

        val onNotAuthenticated = suspend {
            withContext(Dispatchers.Main) {
                getReconciliationByUuidOnNotAuthenticated(
                    reconciliationUuid,
                    enableReceiptUi,
                    finishTimeOut,
                    listener
                )
            }
        }

        when {
            !isSupportedSdk() -> {
                onUnsupportedVersion()
                return
            }

            !isPackageExist() || isUpdateNeeded -> {
                onInstallRequired()
                return
            }

            else -> {
                // Proceed with reconciliation retrieval logic
            }
        }

        withContext(Dispatchers.IO) {
            ServiceCommunication.getReconciliationByUuid(
                context = context,
                loginSessionUuid = loginSession.orEmpty(),
                reconciliationUuid = reconciliationUuid.orEmpty(),
                locale = locale,
                enableReceiptUi = enableReceiptUi,
                finishTimeOut = finishTimeOut,
                callback = getReconciliationByUuidCallback(
                    listener = listener,
                    onNotAuthenticated = onNotAuthenticated,
                    onInstallRequired = onInstallRequired
                )
            )
        }
    }

    /**
     * Retrieves a transaction by its UUID and optionally displays the transaction details to the user.
     *
     * @param transactionUuid The UUID of the transaction to retrieve.
     * @param enableReceiptUi Flag to enable or disable the display of the transaction details/receipt UI.
     * @param finishTimeOut Timeout. If the operation took time greater than finishTimeOut, then will close WeldaRia UI.
     * @param listener An optional listener for handling the transaction retrieval status and results.
     */
    suspend fun getTransactionByUuid(
        transactionUuid: String?,
        enableReceiptUi: Boolean,
        finishTimeOut: Long,
        listener: GetTransactionListener?
    ) {

        val onUnsupportedVersion = suspend {
            getTransactionByUuidOnUnsupportedVersion(listener)
        }

        val onInstallRequired = suspend {
            withContext(Dispatchers.Main) {
                getTransactionByUuidOnInstallRequired(
                    transactionUuid,
                    enableReceiptUi,
                    finishTimeOut,
                    listener!!
                )
            }
        }

        val onNotAuthenticated = suspend {
            withContext(Dispatchers.Main) {
                getTransactionByUuidOnNotAuthenticated(
                    transactionUuid,
                    enableReceiptUi,
                    finishTimeOut,
                    listener
                )
            }
        }

        when {
            !isSupportedSdk() -> {
                onUnsupportedVersion()
                return
            }

            !isPackageExist() || isUpdateNeeded -> {
                onInstallRequired()
                return
            }

            else -> {
                // Proceed with transaction retrieval logic
            }
        }

        withContext(Dispatchers.IO) {
            ServiceCommunication.getTransactionByUuid(
                context = context,
                loginSessionUuid = loginSession.orEmpty(),
                transactionUuid = transactionUuid.orEmpty(),
                locale = locale,
                enableReceiptUi = enableReceiptUi,
                finishTimeOut = finishTimeOut,
                callback = getTransactionByUuidCallback(
                    listener = listener,
                    onNotAuthenticated = onNotAuthenticated,
                    onInstallRequired = onInstallRequired
                )
            )
        }
    }

    /**
     * Retrieves a paginated list of reconciliations.
     * reconcile contain multiple transactions.
     *
     * This method fetches a specific page of the reconciliations list. If an error occurs
     * during the retrieval attempt, an error message is displayed to the user.
     *
     * @param page The page number to retrieve.
     * @param pageSize The number of reconciliations per page.
     * @param startDate Optional start date to filter reconciliations.
     * @param endDate Optional end date to filter reconciliations.
     * @param listener An optional listener for handling the reconciliation retrieval status and results.
     */
    suspend fun getReconciliationListPage(
        page: Int,
        pageSize: Int,
        startDate: LocalDateTime?,
        endDate: LocalDateTime?,
        listener: GetReconciliationPageListener?
    ) {

        val onUnsupportedVersion = suspend {
            getReconciliationListPageOnUnsupportedVersion(listener)
        }

        val onInstallRequired = suspend {
            withContext(Dispatchers.Main) {
                getReconciliationListPageOnInstallRequired(
                    page,
                    pageSize,
                    startDate,
                    endDate,
                    listener
                )
            }
        }

        val onNotAuthenticated = suspend {
            withContext(Dispatchers.Main) {
                getReconciliationListPageOnNotAuthenticated(
                    page,
                    pageSize,
                    startDate,
                    endDate,
                    listener
                )
            }
        }

        when {
            !isSupportedSdk() -> {
                onUnsupportedVersion()
                return
            }

            !isPackageExist() || isUpdateNeeded -> {
                onInstallRequired()
                return
            }

            else -> {
                // Proceed with reconciliation list logic
            }
        }

        withContext(Dispatchers.IO) {
            ServiceCommunication.getReconciliationListPage(
                context = context,
                loginSessionUuid = loginSession.orEmpty(),
                page = page,
                startDate = startDate,
                endDate = endDate,
                pageSize = pageSize,
                locale = locale,
                callback = getReconciliationListPageCallback(
                    listener = listener,
                    onNotAuthenticated = onNotAuthenticated,
                    onInstallRequired = onInstallRequired
                )
            )
        }
    }

    /**
     * Retrieves a paginated list of transactions with optional filtering.
     *
     * This method fetches a specific page of the transaction list. If an error occurs
     * during the retrieval attempt, an error message is displayed to the user.
     *
     * @param page The page number to retrieve.
     * @param pageSize The number of transactions per page.
     * @param startDate Optional start date to filter transactions newer than this date.
     * @param endDate Optional end date to filter transactions older than this date.
     * @param customerReferenceNumber Optional reference number to filter transactions.
     * @param isReconciled Optional filter on the reconciled state of the transactions.
     * @param listener An optional listener for handling the transaction retrieval status and results.
     */

    suspend fun getTransactionsList(
        page: Int,
        pageSize: Int,
        startDate: LocalDateTime?,
        endDate: LocalDateTime?,
        customerReferenceNumber: String?,
        isReconciled: Boolean? = null,
        listener: GetTransactionPageListener?
    ) {

        val onUnsupportedVersion = suspend {
            getTransactionsListOnUnsupportedVersion(listener!!)
        }

        val onInstallRequired = suspend {
            withContext(Dispatchers.Main) {
                getTransactionsListOnInstallRequired(
                    page,
                    pageSize,
                    startDate,
                    endDate,
                    customerReferenceNumber,
                    isReconciled,
                    listener!!
                )
            }
        }

        val onNotAuthenticated = suspend {
            withContext(Dispatchers.Main) {
                getTransactionsListOnNotAuthenticated(
                    page,
                    pageSize,
                    startDate,
                    endDate,
                    customerReferenceNumber,
                    isReconciled,
                    listener!!
                )
            }
        }

        when {
            !isSupportedSdk() -> {
                onUnsupportedVersion()
                return
            }

            !isPackageExist() || isUpdateNeeded -> {
                onInstallRequired()
                return
            }

            else -> {
                // Proceed with transactions list logic
            }
        }

        withContext(Dispatchers.IO) {
            // isReconciled, the dates and customerReferenceNumber are forwarded as given,
            // including null. page and pageSize are not range-checked here.
            ServiceCommunication.getTransactionsList(
                context = context,
                loginSessionUuid = loginSession.orEmpty(),
                startDate = startDate,
                endDate = endDate,
                page = page,
                pageSize = pageSize,
                locale = locale,
                customerReferenceNumber = customerReferenceNumber.orEmpty(),
                isReconciled = isReconciled,
                callback = getTransactionsListCallback(
                    listener = listener,
                    onNotAuthenticated = onNotAuthenticated,
                    onInstallRequired = onInstallRequired
                )
            )
        }
    }

    /**
     * Reverses a previous transaction by its UUID.
     *
     * This method reverses a previous transaction. If an error occurs during the reversal attempt,
     * an error message is displayed to the user.
     *
     * @param transactionUuid The UUID of the transaction to reverse.
     * @param enableReceiptUi Flag to enable or disable the display of the transaction details/receipt UI.
     * @param enableUiDismiss Flag to enable or disable UI dismissal after the operation.
     * @param finishTimeOut Timeout. If the operation took time greater than finishTimeOut, then will close WeldaRia UI.
     * @param listener An optional listener for handling the reversal status and results.
     */
    suspend fun reversal(
        transactionUuid: String?,
        enableReceiptUi: Boolean,
        enableUiDismiss: Boolean,
        finishTimeOut: Long,
        listener: ReversalListener?
    ) {

        val onUnsupportedVersion = suspend {
            reversalOnUnsupportedVersion(listener)
        }

        val onInstallRequired = suspend {
            withContext(Dispatchers.Main) {
                reversalOnInstallRequired(
                    transactionUuid,
                    enableReceiptUi,
                    enableUiDismiss,
                    finishTimeOut,
                    listener
                )
            }
        }

        val onNotAuthenticated =
            suspend {
                withContext(Dispatchers.Main) {
                    reversalOnNotAuthenticated(
                        enableUiDismiss,
                        transactionUuid,
                        enableReceiptUi,
                        finishTimeOut,
                        listener
                    )
                }
            }

        when {
            !isSupportedSdk() -> {
                onUnsupportedVersion()
                return
            }

            !isPackageExist() || isUpdateNeeded -> {
                onInstallRequired()
                return
            }

            else -> {
                // Proceed with reversal logic
            }
        }

        withContext(Dispatchers.IO) {
            ServiceCommunication.reversal(
                context = context,
                loginSessionUuid = loginSession.orEmpty(),
                transactionUuid = transactionUuid.orEmpty(),
                enableReceiptUi = enableReceiptUi,
                enableUiDismiss = enableUiDismiss,
                finishTimeOut = finishTimeOut,
                locale = locale,
                callback = reversalCallback(
                    onNotAuthenticated = onNotAuthenticated,
                    onInstallRequired = onInstallRequired,
                    listener = listener
                )
            )
        }
    }


    /**
     * Requests cancellation of an ongoing transaction.
     *
     *
     * @param cancelWithReverse If true, the cancellation request also asks for the transaction to be reversed.
     * @param requestId An optional unique identifier for the request or transaction to be cancelled.
     * @param listener An optional listener to receive callbacks about the status of the cancel request
     *
     */
    suspend fun requestCancel(
        cancelWithReverse: Boolean,
        requestId: String?,
        listener: CancelListener?
    ) {
        // Cancel and dismiss skip the version and package checks and send no login session; they
        // address the plugin package directly.
        withContext(Dispatchers.IO) {
            ServiceCommunication.requestCancel(
                cancelWithReverse,
                requestId.orEmpty(),
                context,
                paymentPlugin,
                listener!!
            )
        }
    }


    /**
     * Asks the payment plugin to dismiss its current UI operation.
     *
     * @param listener An optional listener to receive callbacks about the status of the dismiss request.
     */
    suspend fun dismiss(listener: DismissListener?) {
        withContext(Dispatchers.IO) {
            ServiceCommunication.dismiss(context, paymentPlugin, listener!!)
        }
    }

    /**
     * Checks the compatibility of the current device with the SDK and NFC requirements.
     *
     * This method evaluates whether the device meets the necessary criteria for using
     * the SDK's features, including Android SDK version compatibility and NFC support.
     * The result is reported via the provided [CompatibilityListener].
     *
     * @param listener The listener that will receive the compatibility results
     *                 as a list of [DeviceCompatibility] values.
     */
    suspend fun deviceCompatibility(listener: CompatibilityListener?) {
        val compatibilities = mutableListOf<DeviceCompatibility>()
        if (!isSupportedSdk()) compatibilities.add(DeviceCompatibility.UNSUPPORTED_ANDROID_SDK)
        if (!nfcSupported()) compatibilities.add(DeviceCompatibility.UNSUPPORTED_NFC)

        // Main.immediate runs the callback inline when already on the main thread instead of
        // posting it. An empty list means both checks passed.
        withContext(Dispatchers.Main.immediate) {
            deviceCompatibilityCallback(compatibilities, listener)
        }
    }

    /**
     * Checks whether the device supports Near Field Communication (NFC).
     *
     * Devices whose model is in the known list are treated as supported; otherwise
     * the device must have an NFC adapter available.
     *
     * @return True if the device supports NFC, false otherwise.
     */
    private fun nfcSupported(): Boolean {
        // Models in this list are reported as supported without asking the NFC adapter. Matching
        // is exact and case-sensitive, which is why both "P12" and "p12" appear.
        return when (Build.MODEL) {
            "N910 Pro",
            "P3",
            "P5",
            "P8",
            "T2",
            "e5",
            "e7",
            "F20",
            "P12",
            "S30",
            "e11",
            "p12",
            "F300",
            "F600",
            "S680",
            "UN20",
            "X800",
            "rk3399-Android10" -> true

            else -> {
                // getDefaultAdapter returns null only when the device has no NFC hardware. An
                // adapter that is present but switched off still counts as supported here.
                NfcAdapter.getDefaultAdapter(context) != null
            }
        }
    }


    /**
     * Starts the service for sharing the provided URL.
     *
     * @param url The URL to be shared.
     * @param timeoutMillis The optional timeout in milliseconds.
     * @param listener Listener for the share URL service events.
     */
    fun startShareUrlService(
        url: String,
        timeoutMillis: Long?,
        listener: ShareUrlServiceListener
    ) {
        // This call has four arguments, so it resolves to the imported top-level
        // startShareUrlService, not to this three-parameter member, and does not recurse. Dropping
        // the import or matching the two signatures would change which function runs.
        startShareUrlService(context, url, timeoutMillis, listener)
    }

    /**
     * Stops the service responsible for sharing the URL.
     */
    fun stopShareUrlService() {
        // The same rule applies here: this member takes no arguments, so passing context selects
        // the imported top-level stopShareUrlService.
        stopShareUrlService(context)
    }


    /**
     * Sets custom proxy metadata.
     *
     * @param metaData Custom metadata string.
     */
    fun setProxyMetaData(metaData: String?) {

        // The value is forwarded unchanged, including null.
        ServiceCommunication.setProxyMetaData(metaData)
    }


    /**
     * Logs out the current user by sending the login session to the payment plugin.
     *
     * @param enableUiDismiss If true, the user will be allowed to dismiss the logout UI.
     * @param listener Optional callback for logout result.
     */
    suspend fun logout(enableUiDismiss: Boolean, listener: LogoutListener?) {

        val onUnsupportedVersion = suspend {
            logoutOnUnsupportedVersion(listener)
        }

        val onInstallRequired = suspend {
            withContext(Dispatchers.Main) {
                logoutOnInstallRequired(enableUiDismiss, listener)
            }
        }

        // Logout stores empty strings instead of removing the keys, so afterwards the session
        // reads back as "" and not null. This lambda is handed to logoutCallback, which decides
        // when it runs.
        val onSuccess = {
            updateLoginSession("", "")
        }

        when {
            !isSupportedSdk() -> {
                onUnsupportedVersion()
                return
            }

            !isPackageExist() || isUpdateNeeded -> {
                onInstallRequired()
                return
            }

            else -> {
                // Proceed with logout logic
            }
        }

        withContext(Dispatchers.IO) {
            // Logout has no not-authenticated handler; only the stored session is sent.
            ServiceCommunication.logout(context, loginSession.orEmpty(), enableUiDismiss, logoutCallback(onSuccess, listener))
        }
    }

    /**
     * Sets up the SDK and runs all setup checks before starting the main process.
     *
     * This method installs the plugin package when it is missing or needs an update,
     * and then continues with the authenticated setup flow.
     *
     * @param enableUiDismiss If true, the user can dismiss the setup UI.
     * @param setupListener Optional listener to receive callbacks during the setup process.
     */
    suspend fun setup(enableUiDismiss: Boolean, setupListener: SetupListener?) {

        // withContext to Main does not redispatch when the caller is already on Main, as it is on
        // the install path below.
        val onAuthenticated: suspend () -> Unit = {
            withContext(Dispatchers.Main) {
                setupAuthenticated(enableUiDismiss, setupListener)
            }
        }

        when {
            // Setup has no Android version check, unlike the other operations. install runs on the
            // main thread. When it returns false, setupAuthenticated is never called and the
            // listener receives SetupFailure.NotInstalled.
            isInstallRequired() -> {
                withContext(Dispatchers.Main) {
                    if (install())
                        onAuthenticated()
                    else setupListener?.onSetupFailed(SetupFailure.NotInstalled)
                }
            }

            else -> onAuthenticated()
        }
    }

    /**
     * Runs a payment session and optionally displays the transaction details to the user.
     *
     * Results and errors are reported through the provided listener.
     *
     * @param sessionId The unique identifier for the payment session.
     * @param requestId Optional UUID for the request.
     * @param finishTimeOut Timeout. If the operation took time greater than finishTimeOut, then will close WeldaRia UI.
     * @param enableReceiptUi Flag to enable or disable the display of the transaction details/receipt UI.
     * @param enableReversal Flag to enable or disable transaction reversal.
     * @param enableUiDismiss Flag to enable or disable UI dismissal after the operation.
     * @param listener An optional listener for handling the session status and results.
     */
    suspend fun paymentSession(
        sessionId: String?,
        requestId: UUID?,
        finishTimeOut: Long,
        enableReceiptUi: Boolean,
        enableReversal: Boolean,
        enableUiDismiss: Boolean,
        listener: SessionListener?
    ) {

        val onUnsupportedVersion = suspend {
            paymentSessionOnUnsupportedVersion(listener)
        }

        val onInstallRequired = suspend {
            withContext(Dispatchers.Main) {
                paymentSessionOnInstallRequired(
                    sessionId,
                    requestId,
                    finishTimeOut,
                    enableReceiptUi,
                    enableReversal,
                    enableUiDismiss,
                    listener!!
                )
            }
        }

        val onNotAuthenticated =
            suspend {
                withContext(Dispatchers.Main) {
                    paymentSessionOnNotAuthenticated(
                        enableUiDismiss,
                        sessionId,
                        requestId,
                        finishTimeOut,
                        enableReceiptUi,
                        enableReversal,
                        listener!!
                    )
                }
            }

        when {
            !isSupportedSdk() -> {
                onUnsupportedVersion()
                return
            }

            !isPackageExist() || isUpdateNeeded -> {
                onInstallRequired()
                return
            }

            else -> {
                // Proceed with payment session logic
            }
        }

        withContext(Dispatchers.IO) {
            // No user authentication data is sent here; the stored login session is used instead.
            // sessionId and requestId may be null and are passed unchanged.
            ServiceCommunication.session(
                context = context,
                loginSessionUuid = loginSession.orEmpty(),
                transactionUuid = "",
                sessionId = sessionId.orEmpty(),
                requestId = requestId,
                finishTimeOut = finishTimeOut,
                enableReceiptUi = enableReceiptUi,
                enableUiDismiss = enableUiDismiss,
                enableReversal = enableReversal,
                callback = paymentSessionCallback(
                    onNotAuthenticated = onNotAuthenticated,
                    onInstallRequired = onInstallRequired,
                    listener = listener
                )
            )
        }
    }


    /**
     * Checks if a user session exists in the current payment plugin.
     *
     * @param listener An optional listener for handling the result of the session check.
     */
    suspend fun getUserSession(listener: CheckSessionListener?) {

        val onUnsupportedVersion = suspend {
            getUserSessionOnUnsupportedVersion(listener!!)
        }

        val onInstallRequired = suspend {
            withContext(Dispatchers.Main) {
                getUserSessionOnInstallRequired(listener!!)
            }
        }

        when {
            !isSupportedSdk() -> {
                onUnsupportedVersion()
                return
            }

            !isPackageExist() || isUpdateNeeded -> {
                onInstallRequired()
                return
            }

            else -> {
                // Proceed with user session logic
            }
        }

        withContext(Dispatchers.IO) {
            // Only context goes to the plugin call; neither the login session nor the package name
            // is passed from here.
            ServiceCommunication.getUserSession(
                context = context,
                callback = getUserSessionCallback(listener)
            )
        }
    }

    /**
     * These key names match values already stored on devices. Renaming them leaves earlier stored
     * values unreadable.
     */
    companion object {
        // Private constants for SharedPreferences keys
        private const val LOGIN_SESSION_UUID: String = "login_session_uuid"
        private const val TERMINAL_ID: String = "terminal_id"
    }

    /**
     * This runs once, at construction. SANDBOX and TESTING always use their own package. The when
     * is an exhaustive expression over the enum, so a new DataEnvironments constant will not
     * compile until it is handled here.
     */
    private fun backwardSupportPluginPackageName(dataEnvironment: DataEnvironments): String {
        return when (dataEnvironment) {
            DataEnvironments.SANDBOX, DataEnvironments.TESTING -> dataEnvironment.pluginPackageName
            // The legacy name is returned without checking that it is installed either. If neither
            // package exists, isPackageExist later returns false and every guarded operation takes
            // its install path.
            DataEnvironments.STAGING, DataEnvironments.PRODUCTION -> try {
                context.packageManager.getPackageInfo(dataEnvironment.pluginPackageName, 0)
                dataEnvironment.pluginPackageName

            } catch (_: PackageManager.NameNotFoundException) {
                "io.weldaria.softpos"
            }
        }

    }


}
