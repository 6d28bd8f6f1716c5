/*
 * Bridges the SDK to a separate payment plugin app by packing requests into Android Bundles and
 * handing them to CommunicationActivity, or for cancel and dismiss, by binding to a plugin service
 * and exchanging Messenger messages. setConfigurationValue stores shared UI, network and plugin
 * settings in singleton fields. Each later request reads those fields and stamps them onto every
 * outgoing Bundle in send, after the operation-specific keys. Results come back through the
 * caller's suspend callback or through a CancelListener or DismissListener. setConfigurationValue
 * must run before any send-based request, because several fields are lateinit.
 */
package io.weldaria.sdk_internal.hiddenApp

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import io.weldaria.sdk.utils.SecondDisplayConfiguration
import io.weldaria.sdk.utils.UIConfiguration
import io.weldaria.sdk.utils.enums.AuthenticationData
import io.weldaria.sdk.utils.enums.CancelFailure
import io.weldaria.sdk.utils.enums.CancelStatus
import io.weldaria.sdk.utils.enums.DevApi
import io.weldaria.sdk.utils.enums.DismissFailure
import io.weldaria.sdk.utils.enums.HorizontalUI
import io.weldaria.sdk.utils.enums.NetworkConfiguration
import io.weldaria.sdk.utils.enums.SupportSecondDisplay
import io.weldaria.sdk.utils.enums.VerticalUI
import io.weldaria.sdk.utils.listeners.CancelListener
import io.weldaria.sdk.utils.listeners.DismissListener
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Locale
import java.util.UUID

/**
 * A process-wide singleton, so the configuration stored here is shared by every request until
 * setConfigurationValue is called again.
 */
internal object ServiceCommunication {

    /**
     * Read by send for the payment texts and the primary vertical and horizontal UI ids, so it
     * must be set first.
     */
    private lateinit var uiConfiguration: UIConfiguration

    /**
     * Both second-display layouts are derived together from one uiPosition in
     * setConfigurationValue and are never assigned anywhere else.
     */
    private lateinit var horizontalSecondDisplayUI: HorizontalUI
    private lateinit var verticalSecondDisplayUI: VerticalUI
    private lateinit var uiSecondDisplayConfiguration: SecondDisplayConfiguration

    /**
     * Stays true until setConfigurationValue supplies another value, and is sent as the
     * "loadingUi" flag.
     */
    private var loadingUi: Boolean = true
    /**
     * When null, send writes 0 for "supportSecondDisplay" instead of an id.
     */
    private var supportSecondDisplay: SupportSecondDisplay? = null
    private var networkConfiguration: NetworkConfiguration = NetworkConfiguration.DEFAULT
    /**
     * Set only through setProxyMetaData, independent of setConfigurationValue, and sent on every
     * later request until it is replaced.
     */
    private var proxyMetaData: String? = null
    private var devApi: DevApi = DevApi(null, null)
    /**
     * Reading it before setConfigurationValue throws UninitializedPropertyAccessException, so
     * every send-based call depends on configuration having run.
     */
    private lateinit var paymentPlugin: String

    /**
     * Overwrites all shared configuration at once except proxyMetaData, and every request sent
     * afterwards uses the new values.
     */
    fun setConfigurationValue(
        setPaymentPlugin: String,
        setLoadingUi: Boolean,
        setSupportSecondDisplay: SupportSecondDisplay?,
        setUIConfiguration: UIConfiguration,
        secondDisplayConfiguration: SecondDisplayConfiguration,
        setNetworkConfiguration: NetworkConfiguration,
        setDevApi: DevApi,
    ) {
        paymentPlugin = setPaymentPlugin
        loadingUi = setLoadingUi
        supportSecondDisplay = setSupportSecondDisplay
        uiConfiguration = setUIConfiguration
        uiSecondDisplayConfiguration = secondDisplayConfiguration
        networkConfiguration = setNetworkConfiguration
        devApi = setDevApi
        // The horizontal and vertical second-display layouts come from the same
        // secondDisplayConfiguration.uiPosition, so they always describe one position.
        horizontalSecondDisplayUI =
            UIConfiguration.getHorizontalUI(secondDisplayConfiguration.uiPosition)
        verticalSecondDisplayUI =
            UIConfiguration.getVerticalUI(secondDisplayConfiguration.uiPosition)
    }

    /**
     * Adds the common session, client and configuration keys to the operation's Bundle and
     * forwards it to CommunicationActivity, which delivers the plugin's reply Bundle to callback.
     */
    private fun send(
        context: Context,
        loginSessionUuid: String?,
        requestCommands: RequestCommands,
        dataBundle: Bundle = Bundle(),
        enableUiDismiss: Boolean,
        callback: suspend (bundle: Bundle) -> Unit
    ) {
        // apply changes and returns the caller's own Bundle. The common keys are written after the
        // operation keys, so a shared name such as "localeLanguage" would be overwritten here.
        val struct =
            dataBundle.apply {
                putString("loginSessionUuid", loginSessionUuid)
                // Uses the application context's package name, so the value names the host app
                // whatever kind of Context is passed.
                putString("clientPackageName", context.applicationContext.packageName)
                putBoolean("enableUiDismiss", enableUiDismiss)
                putString("paymentTextAr", uiConfiguration.paymentTextAr)
                putString("paymentTextEn", uiConfiguration.paymentTextEn)
                putInt("verticalUi", uiConfiguration.verticalUi.id)
                putInt("horizontalUi", uiConfiguration.horizontalUi.id)
                // For example, a null supportSecondDisplay sends 0, while a non-null value sends
                // its id.
                putInt("supportSecondDisplay", supportSecondDisplay?.id ?: 0)
                putInt("pinPosition", uiSecondDisplayConfiguration.pinPosition.id)
                putInt("verticalUiSecondDisplay", verticalSecondDisplayUI.id)
                putInt("horizontalUiSecondDisplay", horizontalSecondDisplayUI.id)
                putInt("networkConfiguration", networkConfiguration.id)
                putString("posUrl", devApi.posUrl)
                putString("transactionUrl", devApi.transactionUrl)
                putBoolean("loadingUi", loadingUi)
                putInt("requestCommand", requestCommands.id)
                putString("paymentPlugin", paymentPlugin)
                // A fixed string sent on every request, whatever the configuration.
                putString("sdkVersion", "115")
                putString("proxyMetaData", proxyMetaData)
            }

        // The reply path is entirely inside CommunicationActivity, and this object keeps no
        // per-request state.
        CommunicationActivity.send(context, struct, callback)
    }

    /**
     * Sends a LOGIN request whose credential keys depend on the AuthenticationData subtype, plus
     * the timeout and language.
     */
    suspend fun login(
        context: Context,
        loginSessionUuid: String,
        authenticationData: AuthenticationData,
        locale: Locale,
        finishTimeOut: Long,
        enableUiDismiss: Boolean,
        callback: suspend (bundle: Bundle) -> Unit
    ) {

        val requestCommands = RequestCommands.LOGIN
        val dataBundle = Bundle()

        // Each branch adds only its own keys. UserEnter and DeviceLinking send the text "true"
        // instead of a Boolean, so the receiver must read them as strings.
        when (authenticationData) {
            is AuthenticationData.Jwt -> {
                dataBundle.putString("jwt", authenticationData.jwt)
            }

            is AuthenticationData.Email -> {
                dataBundle.putString("email", authenticationData.email)
                dataBundle.putString("tid", authenticationData.tid)
            }

            is AuthenticationData.Mobile -> {
                dataBundle.putString("mobile", authenticationData.mobile)
                dataBundle.putString("tid", authenticationData.tid)
            }

            is AuthenticationData.UserEnter -> {
                dataBundle.putString("userEnter", "true")
            }

            is AuthenticationData.DeviceLinking -> {
                dataBundle.putString("DeviceConnect", "true")
            }
        }
        dataBundle.putLong("finishTimeOut", finishTimeOut)
        // Only the language code travels, so Locale("ar", "SA") is sent as "ar" and the region is
        // dropped.
        dataBundle.putString("localeLanguage", locale.language)

        // The callback is wrapped in a new lambda that forwards the reply Bundle unchanged.
        send(
            context,
            loginSessionUuid,
            requestCommands,
            dataBundle,
            enableUiDismiss,
            { bundle -> callback(bundle) }
        )
    }

    /**
     * Packs amount, identifiers, UI flags and adminPin into a PAYMENT request.
     */
    suspend fun payment(
        context: Context,
        loginSessionUuid: String,
        requestId: UUID?,
        paymentType: String,
        amount: Long,
        locale: Locale,
        transactionUuid: String,
        customerReferenceNumber: String,
        enableReceiptUi: Boolean,
        enableReversal: Boolean,
        enableEditableRefundAmountUi: Boolean,
        enableUiDismiss: Boolean,
        finishTimeOut: Long,
        adminPin: String,
        callback: suspend (bundle: Bundle) -> Unit
    ) {
        val requestCommands = RequestCommands.PAYMENT
        val dataBundle = Bundle()
        dataBundle.putString("paymentType", paymentType)
        // A null requestId stores a null String under "localTransactionId" rather than leaving the
        // key out.
        dataBundle.putString("localTransactionId", requestId?.toString())
        dataBundle.putLong("amount", amount)
        dataBundle.putString("transactionUuid", transactionUuid)
        dataBundle.putLong("finishTimeOut", finishTimeOut)
        dataBundle.putString("customerReferenceNumber", customerReferenceNumber)
        dataBundle.putBoolean("enableReceiptUi", enableReceiptUi)
        dataBundle.putBoolean("enableReversal", enableReversal)
        dataBundle.putBoolean("enableEditableRefundAmountUi", enableEditableRefundAmountUi)

        dataBundle.putString("localeLanguage", locale.language)
        dataBundle.putString("adminPin", adminPin)
        send(context, loginSessionUuid, requestCommands, dataBundle, enableUiDismiss,
            { bundle -> callback(bundle) })
    }

    /**
     * Sends a RECONCILE request; a null reconcileId is stored as a null "reconcileUuid" value.
     */
    suspend fun reconcile(
        context: Context,
        reconcileId: UUID?,
        loginSessionUuid: String,
        enableReceiptUi: Boolean,
        enableUiDismiss: Boolean,
        adminPin: String,
        finishTimeOut: Long,
        locale: Locale,
        callback: suspend (bundle: Bundle) -> Unit
    ) {
        val requestCommands = RequestCommands.RECONCILE
        val dataBundle = Bundle()
        dataBundle.putString("reconcileUuid", reconcileId?.toString())
        dataBundle.putBoolean("enableReceiptUi", enableReceiptUi)
        dataBundle.putString("adminPin", adminPin)
        dataBundle.putString("localeLanguage", locale.language)
        dataBundle.putLong("finishTimeOut", finishTimeOut)
        send(context, loginSessionUuid, requestCommands, dataBundle,
            enableUiDismiss, { bundle -> callback(bundle) })
    }

    /**
     * Lookups always pass true for enableUiDismiss, so the caller cannot turn UI dismissal off
     * here.
     */
    suspend fun getReconciliationByUuid(
        context: Context,
        loginSessionUuid: String,
        reconciliationUuid: String,
        locale: Locale,
        enableReceiptUi: Boolean,
        finishTimeOut: Long,
        callback: suspend (bundle: Bundle) -> Unit
    ) {
        val requestCommands = RequestCommands.GET_RECONCILIATION_BY_UUID
        val dataBundle = Bundle()
        dataBundle.putString("reconciliationUuid", reconciliationUuid)
        dataBundle.putBoolean("enableReceiptUi", enableReceiptUi)
        dataBundle.putLong("finishTimeOut", finishTimeOut)
        dataBundle.putString("localeLanguage", locale.language)
        send(context, loginSessionUuid, requestCommands, dataBundle,
            true, { bundle -> callback(bundle) })
    }

    /**
     * Same shape as getReconciliationByUuid, but it keys the lookup by "transactionUuid".
     */
    suspend fun getTransactionByUuid(
        context: Context,
        loginSessionUuid: String,
        transactionUuid: String,
        locale: Locale,
        enableReceiptUi: Boolean,
        finishTimeOut: Long,
        callback: suspend (bundle: Bundle) -> Unit
    ) {
        val requestCommands = RequestCommands.GET_TRANSACTION_BY_UUID
        val dataBundle = Bundle()
        dataBundle.putString("transactionUuid", transactionUuid)
        dataBundle.putBoolean("enableReceiptUi", enableReceiptUi)
        dataBundle.putLong("finishTimeOut", finishTimeOut)
        dataBundle.putString("localeLanguage", locale.language)
        send(context, loginSessionUuid, requestCommands, dataBundle,
            true, { bundle -> callback(bundle) })
    }

    /**
     * Sends a paged reconciliation query whose optional date bounds are sent as epoch-millisecond
     * strings.
     */
    suspend fun getReconciliationListPage(
        context: Context,
        loginSessionUuid: String,
        page: Int,
        startDate: LocalDateTime?,
        endDate: LocalDateTime?,
        pageSize: Int,
        locale: Locale,
        callback: suspend (bundle: Bundle) -> Unit
    ) {
        // The LocalDateTime is read as wall-clock time in the device's default zone, so the same
        // input can give different milliseconds on devices set to different zones.
        val startLong: Long? =
            startDate?.atZone(ZoneId.systemDefault())?.toInstant()?.toEpochMilli();
        val endLong: Long? =
            endDate?.atZone(ZoneId.systemDefault())?.toInstant()?.toEpochMilli();

        val requestCommands = RequestCommands.GET_RECONCILIATION_PAGE
        val dataBundle = Bundle()
        dataBundle.putInt("page", page)
        dataBundle.putInt("pageSize", pageSize)
        // toString on a null Long yields the text "null", so a missing bound is sent as the string
        // "null", not as an absent key.
        dataBundle.putString("startDate", startLong.toString())
        dataBundle.putString("endDate", endLong.toString())
        dataBundle.putString("localeLanguage", locale.language)
        send(context, loginSessionUuid, requestCommands, dataBundle,
            true, { bundle -> callback(bundle) })
    }

    /**
     * Like getReconciliationListPage, but it also filters by customer reference and optionally by
     * reconciled state.
     */
    suspend fun getTransactionsList(
        context: Context,
        loginSessionUuid: String,
        startDate: LocalDateTime?,
        endDate: LocalDateTime?,
        page: Int,
        pageSize: Int,
        locale: Locale,
        customerReferenceNumber: String,
        isReconciled: Boolean? = null,
        callback: suspend (bundle: Bundle) -> Unit
    ) {
        val startLong: Long? =
            startDate?.atZone(ZoneId.systemDefault())?.toInstant()?.toEpochMilli();
        val endLong: Long? =
            endDate?.atZone(ZoneId.systemDefault())?.toInstant()?.toEpochMilli();

        val requestCommands = RequestCommands.GET_TRANSACTIONS_LIST
        val dataBundle = Bundle()
        dataBundle.putInt("page", page)
        dataBundle.putString("startDate", startLong.toString())
        dataBundle.putString("endDate", endLong.toString())
        dataBundle.putInt("pageSize", pageSize)
        dataBundle.putString("localeLanguage", locale.language)
        dataBundle.putString("customerReferenceNumber", customerReferenceNumber)
        // Unlike the dates, a null isReconciled is stored as a real null through ?.toString, while
        // true or false is sent as "true" or "false".
        dataBundle.putString("isReconciled", isReconciled?.toString())
        send(context, loginSessionUuid, requestCommands, dataBundle,
            true, { bundle -> callback(bundle) })
    }

    /**
     * Sends a REVERSE request for transactionUuid, with the receipt, timeout and language options.
     */
    suspend fun reversal(
        context: Context,
        loginSessionUuid: String,
        transactionUuid: String,
        enableReceiptUi: Boolean,
        enableUiDismiss: Boolean,
        finishTimeOut: Long,
        locale: Locale,
        callback: suspend (bundle: Bundle) -> Unit
    ) {
        val requestCommands = RequestCommands.REVERSE
        val dataBundle = Bundle()
        dataBundle.putString("transactionUuid", transactionUuid)
        dataBundle.putBoolean("enableReceiptUi", enableReceiptUi)
        dataBundle.putString("localeLanguage", locale.language)
        dataBundle.putLong("finishTimeOut", finishTimeOut)
        send(context, loginSessionUuid, requestCommands, dataBundle,
            enableUiDismiss, { bundle -> callback(bundle) })
    }

    /**
     * Asks the plugin's bound service to cancel the running request and reports the outcome to
     * listener instead of to a Bundle callback.
     */
    suspend fun requestCancel(
        cancelWithReverse: Boolean,
        requestId: String,
        context: Context,
        pluginPackageName: String,
        listener: CancelListener
    ) {
        // The handler refers to conn before conn is assigned, and lateinit lets the handler lambda
        // capture it. conn is always set before bindService can deliver a reply.
        lateinit var conn: ServiceConnection
        // Replies are handled on the main looper, so the listener callbacks run on the main
        // thread.
        val incomingHandler: Handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msgFromPaymentPlugin: Message) {
                super.handleMessage(msgFromPaymentPlugin)
                // The reply ends the exchange, so the binding goes with it.
                context.applicationContext.unbindService(conn)
                val bundle = msgFromPaymentPlugin.data
                // If the reply has no "requestId", the listener receives an empty string.
                val cancelledRequestId = bundle.getString("requestId") ?: ""
                // getBoolean returns false when the key is missing, so a reply without
                // "cancelStatus" is reported as NoTransactionToCancel.
                if (bundle.getBoolean("cancelStatus")) {
                    listener.onCancel(CancelStatus.Cancelled(cancelledRequestId))
                } else {
                    listener.onCancelFailure(CancelFailure.NoTransactionToCancel(cancelledRequestId))
                }
            }
        }

        // Sends one cancel message as soon as the binding completes. The reply Messenger lets the
        // plugin answer through incomingHandler.
        conn = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                val serviceMessenger = Messenger(service)
                val replyMessenger = Messenger(incomingHandler)
                // what is 0 and obj carries the reply Messenger; replyTo is also set below.
                val message: Message = Message.obtain(null, 0, replyMessenger)
                val bundle = Bundle()
                // The two flags are always opposite. For example, cancelWithReverse = true sends
                // cancelTransaction = false and cancelTransactionWithReverse = true.
                bundle.putBoolean("cancelTransaction", !cancelWithReverse)
                bundle.putBoolean("cancelTransactionWithReverse", cancelWithReverse)
                bundle.putString("requestId", requestId)
                message.data = bundle
                message.replyTo = replyMessenger // don't forget to specify replyTo
                serviceMessenger.send(message)
            }

            // Android calls this only when the connection is lost unexpectedly, not after
            // unbindService, so a normal reply does not trigger this failure.
            override fun onServiceDisconnected(name: ComponentName?) {
                listener.onCancelFailure(CancelFailure.GeneralFailure("service disconnected: $name"))
            }
        }
        val pkg = context.applicationContext
        // Only the request currently running in CommunicationActivity can be cancelled
        if (CommunicationActivity.requestId == requestId.lowercase(Locale.ROOT)) {
            // The implicit action is narrowed to pluginPackageName by setPackage, and
            // BIND_AUTO_CREATE starts the service if it is not already running.
            val intent = Intent("pluginService")
            intent.setPackage(pluginPackageName)
            pkg.bindService(intent, conn, Context.BIND_AUTO_CREATE)
        } else {
            listener.onCancelFailure(CancelFailure.GeneralFailure("there is no transaction to cancel"))
        }
    }

    /**
     * Uses the same bind, send and reply pattern as requestCancel against the "dismissService"
     * action, with no check for a running request.
     */
    fun dismiss(context: Context, pluginPackageName: String, listener: DismissListener) {
        lateinit var conn: ServiceConnection
        val incomingHandler: Handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msgFromPaymentPlugin: Message) {
                super.handleMessage(msgFromPaymentPlugin)
                context.applicationContext.unbindService(conn)
                val bundle = msgFromPaymentPlugin.data
                // A reply without "dismissStatus" reports false, because getBoolean defaults to
                // false.
                listener.onDismiss(bundle.getBoolean("dismissStatus"))
            }
        }

        conn = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                val serviceMessenger = Messenger(service)
                val replyMessenger = Messenger(incomingHandler)
                val message: Message = Message.obtain(null, 0, replyMessenger)
                val bundle = Bundle()
                // The request carries a single fixed flag and no request identifier.
                bundle.putBoolean("dismissStatus", true)
                message.data = bundle
                message.replyTo = replyMessenger // don't forget to specify replyTo
                serviceMessenger.send(message)
            }

            override fun onServiceDisconnected(name: ComponentName?) {
                listener.onDismissFailure(DismissFailure.GeneralFailure("service disconnected: $name"))
            }
        }
        val pkg = context.applicationContext
        val intent = Intent("dismissService")
        intent.setPackage(pluginPackageName)
        // Binding runs asynchronously, so this returns before the listener hears anything.
        pkg.bindService(intent, conn, Context.BIND_AUTO_CREATE)
    }

    /**
     * Uses send's default empty Bundle, so a LOGOUT request carries only the common keys.
     */
    suspend fun logout(
        context: Context,
        loginSessionUuid: String,
        enableUiDismiss: Boolean,
        callback: suspend (bundle: Bundle) -> Unit
    ) {
        send(
            context,
            loginSessionUuid,
            RequestCommands.LOGOUT,
            enableUiDismiss = enableUiDismiss,
            callback = { bundle ->
                callback(bundle)
            })
    }

    /**
     * Sends a SESSION request. Unlike most other operations, it adds no "localeLanguage" key.
     */
    suspend fun session(
        context: Context,
        loginSessionUuid: String,
        transactionUuid: String,
        sessionId: String,
        requestId: UUID?,
        finishTimeOut: Long,
        enableReceiptUi: Boolean,
        enableUiDismiss: Boolean,
        enableReversal: Boolean,
        callback: suspend (bundle: Bundle) -> Unit
    ) {
        val requestCommands = RequestCommands.SESSION
        val dataBundle = Bundle()
        dataBundle.putString("transactionUuid", transactionUuid)
        dataBundle.putString("sessionId", sessionId)
        dataBundle.putString("localTransactionId", requestId?.toString())
        dataBundle.putLong("finishTimeOut", finishTimeOut)
        dataBundle.putBoolean("enableReceiptUi", enableReceiptUi)
        dataBundle.putBoolean("enableReversal", enableReversal)

        send(context, loginSessionUuid, requestCommands, dataBundle,
            enableUiDismiss, { bundle -> callback(bundle) })
    }

    /**
     * A null value clears the metadata for later requests, and send then writes "proxyMetaData" as
     * null.
     */
    fun setProxyMetaData(metaData: String?) {
        proxyMetaData = metaData
    }

    /**
     * Sends CHECK_SESSION with a null loginSessionUuid, so the "loginSessionUuid" key is present
     * but holds null.
     */
    fun getUserSession(context: Context, callback: suspend (bundle: Bundle) -> Unit) {
        send(
            context, null,
            RequestCommands.CHECK_SESSION,
            enableUiDismiss = true,
            callback = { bundle ->
                callback(bundle)
            }
        )
    }
}
