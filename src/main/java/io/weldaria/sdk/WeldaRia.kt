package io.weldaria.sdk

import android.content.Context
import io.weldaria.sdk.utils.PaymentText
import io.weldaria.sdk.utils.SecondDisplayConfiguration
import io.weldaria.sdk.utils.UIConfiguration
import io.weldaria.sdk.utils.enums.AuthenticationData
import io.weldaria.sdk.utils.enums.CancelFailure
import io.weldaria.sdk.utils.enums.CompatibilityFailure
import io.weldaria.sdk.utils.enums.DevApi
import io.weldaria.sdk.utils.enums.DismissFailure
import io.weldaria.sdk.utils.enums.GetReconcileByUuidFailure
import io.weldaria.sdk.utils.enums.GetReconciliationsListPageFailure
import io.weldaria.sdk.utils.enums.GetTransactionByUuidFailure
import io.weldaria.sdk.utils.enums.GetTransactionsListPageFailure
import io.weldaria.sdk.utils.enums.HorizontalUI
import io.weldaria.sdk.utils.enums.LogoutFailure
import io.weldaria.sdk.utils.enums.NetworkConfiguration
import io.weldaria.sdk.utils.enums.PurchaseFailure
import io.weldaria.sdk.utils.enums.ReconcileFailure
import io.weldaria.sdk.utils.enums.RefundFailure
import io.weldaria.sdk.utils.enums.ReversalFailure
import io.weldaria.sdk.utils.enums.SessionFailure
import io.weldaria.sdk.utils.enums.SetupFailure
import io.weldaria.sdk.utils.enums.SupportSecondDisplay
import io.weldaria.sdk.utils.enums.UIPosition
import io.weldaria.sdk.utils.enums.VerticalUI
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
import java.time.LocalDateTime
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * The entry point for creating a [WeldaRia] instance. This instance provides access to payment functionalities.
 *
 * @param context The application context required for initializing the SDK.
 * @param authenticationData Contains necessary details for user or session-based authentication.
 * @param locale The locale used by the SDK.
 * @param environment Specifies whether to use the staging or production environment.
 * @param uiPosition Configures the position of UI elements on the dock.
 * @param supportSecondDisplay A listener that monitors the presence of a Secondary Display on your side.
 * @param secondDisplayUIConfiguration Contains the necessary configuration details for the second
 * display immediately available upon object creation.
 * @param paymentText The text content you wish to display during a payment transaction.
 * @param loadingUi Whether to show the loading UI.
 * @param networkConfiguration Determines which network types are supported.
 * @param devApi Internal development API settings.
 */
class WeldaRia private constructor(
    private val context: Context,
    private var authenticationData: AuthenticationData,
    private val locale: Locale,
    environment: Environments,
    uiPosition: UIPosition,
    private val supportSecondDisplay: SupportSecondDisplay?,
    private val secondDisplayUIConfiguration: SecondDisplayConfiguration,
    paymentText: PaymentText,
    private val loadingUi: Boolean,
    private val networkConfiguration: NetworkConfiguration,
    private val devApi: DevApi,
) {

  /**
   * Builder that collects settings for a WeldaRia. Context, authentication data and environment
   * have no default and must be set before build. Locale, UI position, second display
   * configuration, payment text, loading UI and network configuration fall back to the values
   * given here. The second display listener stays null unless set.
   */
  class Builder {
    private var _authenticationData: AuthenticationData? = null
    private var _context: Context? = null
    private var _environment: Environments? = null
    private var _supportSecondDisplay: SupportSecondDisplay? = null

    private var _locale: Locale = Locale.getDefault()
    private var _uiPosition: UIPosition = UIPosition.DEFAULT
    private var _secondDisplayConfiguration: SecondDisplayConfiguration =
      SecondDisplayConfiguration()
    private var _paymentText: PaymentText = PaymentText()
    private var _loadingUi: Boolean = true

    private var _networkConfiguration: NetworkConfiguration = NetworkConfiguration.DEFAULT

    /**
     * Set the context for WeldaRia.
     *
     * @param context The application context required for initializing the SDK.
     * @return The [WeldaRia.Builder] instance for method chaining.
     */
    fun context(context: Context) = apply { this._context = context }

    /**
     * Set the authentication data for WeldaRia.
     *
     * @param authenticationData Contains necessary details for user or session-based authentication.
     * @return The [WeldaRia.Builder] instance for method chaining.
     */
    fun authenticationData(authenticationData: AuthenticationData) =
      apply { this._authenticationData = authenticationData }

    /**
     * Set the default locale for WeldaRia.
     *
     * @param locale The default locale to be used.
     * @return The [WeldaRia.Builder] instance for method chaining.
     */
    fun locale(locale: Locale) = apply { this._locale = locale }

    /**
     * Set the environment for WeldaRia.
     *
     * @param environments Specifies whether to use the staging or production environment.
     * @return The [WeldaRia.Builder] instance for method chaining.
     */
    fun environment(environments: Environments) = apply { this._environment = environments }

    /**
     * Set the UI position for WeldaRia.
     *
     * @param uiPosition Configures the position of UI elements on the dock.
     * @return The [WeldaRia.Builder] instance for method chaining.
     */
    fun uiPosition(uiPosition: UIPosition) = apply { this._uiPosition = uiPosition }

    /**
     * Set the second display configuration for WeldaRia.
     *
     * @param secondDisplayConfiguration Configuration details for the second display.
     * @return The [WeldaRia.Builder] instance for method chaining.
     */
    fun secondDisplayConfiguration(secondDisplayConfiguration: SecondDisplayConfiguration) =
      apply { this._secondDisplayConfiguration = secondDisplayConfiguration }

    /**
     * Set the support for a second display.
     *
     * @param supportSecondDisplay Listener monitoring the presence of a Secondary Display.
     * @return The [WeldaRia.Builder] instance for method chaining.
     */
    fun supportSecondDisplay(supportSecondDisplay: SupportSecondDisplay) =
      apply { this._supportSecondDisplay = supportSecondDisplay }

    /**
     * Set the payment text for WeldaRia.
     *
     * @param paymentText The text content displayed during a payment transaction.
     * @return The [WeldaRia.Builder] instance for method chaining.
     */
    fun paymentText(paymentText: PaymentText) =
      apply { this._paymentText = paymentText }

    /**
     * Set the loading UI for WeldaRia.
     *
     * @param loadingUi Boolean indicating whether to show loading UI.
     * @return The [WeldaRia.Builder] instance for method chaining.
     */
    fun loadingUi(loadingUi: Boolean) =
      apply { this._loadingUi = loadingUi }

    /**
     * Set the connection selection for WeldaRia.
     *
     * @param connectionSelection Configuration option to determine which network types are supported.
     * @return The [WeldaRia.Builder] instance for method chaining.
     */
    fun networkConfiguration(connectionSelection: NetworkConfiguration) =
      apply { this._networkConfiguration = connectionSelection }

    private var _devApi: DevApi = DevApi(null, null)

    /**
     * Accepts an internal development API setting; the value is currently ignored.
     */
    fun internalDevApi(devApi: DevApi) = apply {
    }


    /**
     * Build the WeldaRia instance with the configured parameters.
     *
     * @throws Throwable if required parameters are missing.
     * @return An instance of [WeldaRia].
     */
    fun build(): WeldaRia {
      // The required fields are checked in a fixed order (context, then authentication data, then
      // environment), so only the first missing one is reported. The error is a plain Throwable,
      // not an Exception, so a caller catching only Exception will not catch it.
      if (_context == null)
        throw Throwable("_context can not be null")


      if (_authenticationData == null)
        throw Throwable("_authenticationData can not be null")


      if (_environment == null)
        throw Throwable("_environment can not be null")

      // The null checks above guarantee that the non-null assertions below do not throw on a
      // builder that is not changed concurrently.
      return WeldaRia(
        context = _context!!,
        authenticationData = _authenticationData!!,
        locale = _locale,
        environment = _environment!!,
        uiPosition = _uiPosition,
        supportSecondDisplay = _supportSecondDisplay,
        secondDisplayUIConfiguration = _secondDisplayConfiguration,
        paymentText = _paymentText,
        loadingUi = _loadingUi,
        networkConfiguration = _networkConfiguration,
        devApi = DevApi(null, null),
      )
    }
  }

  /**
   * Constructor for WeldaRia with second display support.
   *
   * @param context The application context required for initializing the SDK.
   * @param authenticationData Contains necessary details for user or session-based authentication.
   * @param locale The default locale is `Locale.getDefault()`.
   * @param environment Specifies whether to use the staging or production environment. The default is `STAGING`.
   * @param uiPosition Configures the position of UI elements on the dock. The default is `DEFAULT`.
   * @param secondDisplayUIConfiguration Contains the necessary configuration details for the second
   * display immediately available upon object creation.
   * @param paymentText The text content you wish to display during a payment transaction. The default is an empty `PaymentText()`.
   * @param supportSecondDisplay A listener that monitors the presence of a Secondary Display on your side.
   * @param loadingUi Whether to show the loading UI. The default is `true`.
   */
  @Deprecated("Use WeldaRia.Builder() instead.")
  @JvmOverloads
  constructor(
    context: Context,
    authenticationData: AuthenticationData,
    locale: Locale = Locale.getDefault(),
    environment: Environments = Environments.STAGING,
    uiPosition: UIPosition = UIPosition.DEFAULT,
    secondDisplayUIConfiguration: SecondDisplayConfiguration,
    paymentText: PaymentText = PaymentText(),
    supportSecondDisplay: SupportSecondDisplay? = null,
    loadingUi: Boolean = true,
  ) : this(
    context = context,
    authenticationData = authenticationData,
    locale = locale,
    environment = environment,
    uiPosition = uiPosition,
    supportSecondDisplay = supportSecondDisplay,
    secondDisplayUIConfiguration = secondDisplayUIConfiguration,
    paymentText = paymentText,
    loadingUi = loadingUi,
    networkConfiguration = NetworkConfiguration.DEFAULT,
    devApi = DevApi(null, null),
  )

  /**
   * A coroutine job that manages the lifecycle of asynchronous operations.
   * This job is instantiated once per WeldaRia instance.
   */
  private val job: CompletableJob = Job()

  /**
   * The [CoroutineScope] used to manage all coroutine-based tasks within WeldaRia.
   * It is bound to the [Job] created during the instance initialization
   * and uses the [Dispatchers.Default] for general-purpose and background tasks.
   */
  private val scope = CoroutineScope(Dispatchers.Default + job)



  /**
   * The [DataEnvironments] instance used to determine the environment for the WeldaRia SDK.
   * It is initialized based on the provided [Environments] parameter and can be one of:
   * - [DataEnvironments.STAGING]
   * - [DataEnvironments.SANDBOX]
   * - [DataEnvironments.TESTING]
   * - [DataEnvironments.PRODUCTION]
   */
  private val dataEnvironments = when (environment) {
    // This is a when expression with no else branch, so it compiles only while these four cases
    // cover every Environments value. A new environment must be mapped here before the code
    // builds.
    Environments.STAGING -> DataEnvironments.STAGING
    Environments.SANDBOX -> DataEnvironments.SANDBOX
    Environments.TESTING -> DataEnvironments.TESTING
    Environments.PRODUCTION -> DataEnvironments.PRODUCTION
  }

  /**
   * Represents the horizontal position of the UI elements, derived from the UI position.
   */
  private val horizontalUI: HorizontalUI = UIConfiguration.getHorizontalUI(uiPosition)

  /**
   * Represents the vertical position of the UI elements, derived from the UI position.
   */
  private val verticalUI: VerticalUI = UIConfiguration.getVerticalUI(uiPosition)

  /**
   * The UI configuration settings that determine the layout and text options for payment-related UI elements.
   * This includes the position of the payment UI and the payment text in both Arabic and English.
   */
  val uiConfiguration = UIConfiguration(
    horizontalUi = horizontalUI,
    verticalUi = verticalUI,
    paymentTextAr = paymentText.paymentTextAr,
    paymentTextEn = paymentText.paymentTextEn,
  )

  /**
   * Retrieves or creates an instance of [WeldaRiaLogic] using the provided configuration.
   *
   * This property initializes or returns an existing [WeldaRiaLogic] instance based on the
   * current environment, UI configurations, and payment settings.
   *
   * @return An instance of [WeldaRiaLogic] configured with the given parameters.
   */
  private val weldariaLogic: WeldaRiaLogic
    get() {
      // The value is resolved again on every access rather than stored per instance. After the
      // shared cached logic has been cleared, the next call builds a fresh one from this
      // instance's current fields. While a cached logic exists, it is returned as is, even if it
      // was built from another WeldaRia's settings.
      return WeldaRia.getWeldaRiaLogicOrCreate(
        context = context,
        authenticationData = authenticationData,
        locale = locale,
        dataEnvironments = dataEnvironments,
        uiConfiguration = uiConfiguration,
        secondDisplayUIConfiguration = secondDisplayUIConfiguration,
        supportSecondDisplay = supportSecondDisplay,
        loadingUi = loadingUi,
        networkConfiguration = networkConfiguration,
        devApi = devApi
      )
    }

  /**
   * Initiates the setup process for the WeldaRia SDK.
   *
   * @param setupListener A listener that receives status updates during the setup process.
   *
   * ## Error Codes
   * - [SetupFailure.GeneralFailure]: A general error occurred during setup.
   */
  fun setup(
    setupListener: SetupListener,
  ) {
    // Any exception thrown by setup is reported only as GeneralFailure, and its cause is dropped.
    // The callback runs on a Dispatchers.Default thread, not on the caller's thread.
    val setupExceptionHandler = CoroutineExceptionHandler { _, _ ->
      setupListener.onSetupFailed(SetupFailure.GeneralFailure)
    }
    // Setup returns immediately, and its outcome reaches the caller only through setupListener.
    // The first argument is passed through unchanged, and its meaning lies in WeldaRiaLogic.
    scope.launch(setupExceptionHandler) {
      weldariaLogic.setup(true,setupListener)
    }
  }

  /**
   * Updates the authentication data for the WeldaRia SDK.
   *
   * @param authenticationData The new authentication data to be applied.
   */
  fun updateAuthentication(authenticationData: AuthenticationData) {
    // The field must change before the cached logic is cleared. The next access then rebuilds the
    // logic with the new authentication data. Without the clear, the cached logic would keep the
    // old data, since it is not rebuilt while it exists.
    this.authenticationData = authenticationData
    // The cache is shared by every WeldaRia instance in the process, so this also forces other
    // instances to rebuild on their next call.
    deleteWeldariaLogic()
  }

  /**
   * Retrieves the current user session from the WeldaRia SDK.
   *
   * @param listener A listener that receives the result of the session check.
   *
   * ## Error Codes
   * - [SessionFailure.GeneralFailure]: A general error occurred.
   */
  fun getUserSession(listener: CheckSessionListener) {
    // Like setup, a thrown exception becomes SessionFailure.GeneralFailure with no detail,
    // delivered from a background thread.
    val getUserSessionExceptionHandler = CoroutineExceptionHandler { _, _ ->
      listener.onSessionFailed(SessionFailure.GeneralFailure)
    }

    // The session result reaches the caller only through the listener, so this method returns
    // before the check completes.
    scope.launch(getUserSessionExceptionHandler) {
      weldariaLogic.getUserSession(
        listener = listener
      )
    }
  }

  /**
   * Initiates a payment purchase transaction.
   *
   * @param requestId Unique identifier for the request.
   * @param amount The total amount of the purchase.
   * @param customerReferenceNumber The customer's reference number for the transaction.
   * @param enableReceiptUi Indicates whether the payment receipt UI should be displayed.
   * @param enableReversal Must be set to true if the app supports auto-reversal transactions.
   * @param enableUiDismiss Indicates whether the UI should dismiss on completion of the payment transaction.
   * @param finishTimeOut The timeout duration for completing the transaction if `enableUiDismiss` is false.
   * @param listener A listener that receives the result of the purchase transaction.
   *
   * ## Error Codes
   * - [PurchaseFailure.GeneralFailure]: A general error occurred.
   */
  fun purchase(
    amount: Long,
    customerReferenceNumber: String?,
    enableReceiptUi: Boolean = true,
    enableReversal: Boolean,
    finishTimeOut: Long,
    requestId: UUID? = null,
    enableUiDismiss: Boolean = true,
    listener: PurchaseListener,
  ) {

    // The purchase failure carries no exception text, so the cause of an unexpected error is not
    // passed to the listener.
    val purchaseExceptionHandler = CoroutineExceptionHandler { _, _ ->
      listener.onPurchaseFailed(PurchaseFailure.GeneralFailure())
    }

    // Amount and timeout are forwarded unchanged, so any range checks on them happen in
    // WeldaRiaLogic. When requestId is null, null is passed on as is and no id is generated here.
    scope.launch(purchaseExceptionHandler) {
      weldariaLogic.purchase(
        requestId = requestId,
        amount = amount,
        customerReferenceNumber = customerReferenceNumber,
        enableReceiptUi = enableReceiptUi,
        enableReversal = enableReversal,
        enableUiDismiss = enableUiDismiss,
        finishTimeOut = finishTimeOut,
        listener = listener
      )
    }


  }

  /**
   * Initiates a refund transaction using WeldaRia SDK.
   *
   * @param requestId Optional. Used to track the request.
   * @param amount The refund amount.
   * @param transactionUuid The UUID of the original transaction to be refunded.
   * @param customerReferenceNumber A reference number for the customer.
   * @param enableReceiptUi Indicates whether to show the refund receipt UI.
   * @param enableReversal Must be set to `true` if the app supports auto-reversal transactions.
   * @param enableEditableRefundAmountUi Flag to enable editing of the refund amount in the UI.
   * @param enableUiDismiss Set to `false` to disable automatic UI dismissal on completion.
   * If set to `false`, the transaction session will timeout if not completed within the provided `finishTimeOut`.
   * @param finishTimeOut The session timeout duration.
   * @param adminPin The admin PIN required for authorizing the refund.
   * @param listener A listener to handle the result of the refund transaction.
   *
   * ## Error Codes
   * - [RefundFailure.GeneralFailure]: A general error occurred.
   */
  fun refund(
    amount: Long,
    transactionUuid: String?,
    customerReferenceNumber: String?,
    enableReceiptUi: Boolean = true,
    enableReversal: Boolean,
    enableEditableRefundAmountUi: Boolean = true,
    finishTimeOut: Long,
    requestId: UUID? = null,
    adminPin: String? = null,
    enableUiDismiss: Boolean = true,
    listener: RefundListener,
  ) {

    // As with purchase, the cause of an unexpected error is not passed to
    // RefundFailure.GeneralFailure.
    val refundExceptionHandler = CoroutineExceptionHandler { _, _ ->
      listener.onRefundFailed(RefundFailure.GeneralFailure())
    }

    // transactionUuid and adminPin may be null and are forwarded unchanged. No validation happens
    // at this layer.
    scope.launch(refundExceptionHandler) {
      weldariaLogic.refund(
        requestId = requestId,
        amount = amount,
        transactionUuid = transactionUuid,
        customerReferenceNumber = customerReferenceNumber,
        enableReceiptUi = enableReceiptUi,
        enableUiDismiss = enableUiDismiss,
        enableEditableRefundAmountUi = enableEditableRefundAmountUi,
        enableReversal = enableReversal,
        finishTimeOut = finishTimeOut,
        adminPin = adminPin,
        listener = listener
      )
    }
  }

  /**
   * Initiates a payment session transaction.
   *
   * @param requestId Optional. Used to track the request.
   * @param sessionId The session ID for the payment transaction.
   * @param enableReceiptUi Flag to enable or disable the receipt UI after the transaction.
   * @param enableReversal If `true`, auto-reversal transactions must be enabled.
   * @param enableUiDismiss Set to `false` to disable automatic UI dismissal on completion.
   * This will cause the transaction session to timeout if not completed within the `finishTimeOut`.
   * @param finishTimeOut The session timeout duration.
   * @param listener A listener to handle the result of the payment session.
   *
   * ## Error Codes
   * - [SessionFailure.GeneralFailure]: A general error occurred.
   */
  fun session(
    sessionId: String,
    requestId: UUID? = null,
    enableReceiptUi: Boolean,
    enableReversal: Boolean,
    finishTimeOut: Long,
    enableUiDismiss: Boolean = true,
    listener: SessionListener,
  ) {

    // The failure is reported through the same SessionFailure.GeneralFailure used by
    // getUserSession, so a listener cannot tell the two apart by this value alone.
    val sessionExceptionHandler = CoroutineExceptionHandler { _, _ ->
      listener.onSessionFailed(SessionFailure.GeneralFailure)
    }

    scope.launch(sessionExceptionHandler) {
      weldariaLogic.paymentSession(
        sessionId = sessionId,
        requestId = requestId,
        finishTimeOut = finishTimeOut,
        enableReceiptUi = enableReceiptUi,
        enableReversal = enableReversal,
        enableUiDismiss = enableUiDismiss,
        listener = listener
      )
    }
  }

  /**
   * Cancels a transaction using the transaction reference.
   *
   * @param cancelWithReverse Indicates if the transaction should be reversed when cancelled.
   * @param requestId The ID associated with the cancellation request.
   * @param listener A listener to handle the result of the cancellation operation.
   *
   * ## Error Codes
   * - [CancelFailure.GeneralFailure]: A general error occurred.
   */
  fun requestCancel(cancelWithReverse: Boolean, requestId: String, listener: CancelListener) {

    // Unlike purchase and refund, this failure keeps the exception's toString(), which holds the
    // exception class name and its message if it has one.
    val cancelExceptionHandler = CoroutineExceptionHandler { _, exception ->
      listener.onCancelFailure(CancelFailure.GeneralFailure(exception.toString()))
    }
    // Cancellation of the transaction is handed to WeldaRiaLogic together with the listener, and
    // the actual result arrives there.
    scope.launch(cancelExceptionHandler) {
      weldariaLogic.requestCancel(cancelWithReverse, requestId, listener)
    }
  }

  /**
   * Dismisses any interactive UI for viewing a purchase receipt.
   *
   * @param listener A listener to handle the result of the dismiss operation.
   *
   * ## Error Codes
   * - [DismissFailure.GeneralFailure]: A general error occurred.
   */
  fun dismiss(listener: DismissListener) {

    // The exception text is kept in the failure passed to the listener.
    val dismissExceptionHandler = CoroutineExceptionHandler { _, exception ->
      listener.onDismissFailure(DismissFailure.GeneralFailure(exception.toString()))
    }

    // Dismissal runs asynchronously like the other operations, so the UI may still be visible when
    // this method returns.
    scope.launch(dismissExceptionHandler) {
      weldariaLogic.dismiss(listener)
    }
  }

  /**
   * Reverses a transaction.
   *
   * @param transactionUuid The UUID of the transaction to reverse.
   * @param enableReceiptUi Flag to enable or disable the receipt UI after the reversal.
   * @param enableUiDismiss Set to `false` to disable automatic UI dismissal on completion.
   * This will cause the transaction session to timeout if not completed within the `finishTimeOut`.
   * @param finishTimeOut The session timeout duration.
   * @param listener A listener to handle the result of the reversal operation.
   *
   * ## Error Codes
   * - [ReversalFailure.GeneralFailure]: A general error occurred.
   */
  fun reverse(
    transactionUuid: String?,
    enableReceiptUi: Boolean = true,
    finishTimeOut: Long,
    enableUiDismiss: Boolean = true,
    listener: ReversalListener,
  ) {
    // The exception text is kept in the failure passed to the listener.
    val reverseExceptionHandler = CoroutineExceptionHandler { _, exception ->
      listener.onReversalFailed(ReversalFailure.GeneralFailure(exception.toString()))
    }
    // The parameter is forwarded as transactionUuid, and a null value is passed on
    // unchanged.
    scope.launch(reverseExceptionHandler) {
      weldariaLogic.reversal(
        transactionUuid = transactionUuid,
        enableReceiptUi = enableReceiptUi,
        enableUiDismiss = enableUiDismiss,
        finishTimeOut = finishTimeOut,
        listener = listener
      )
    }
  }

  /**
   * Performs a settlement reconciliation.
   *
   * @param reconcileId Optional. The ID to track the reconciliation process; a random one is used when absent.
   * @param enableReceiptUi Flag to enable or disable the receipt UI after reconciliation.
   * @param adminPin The admin PIN for authorized operations.
   * @param enableUiDismiss Set to `false` to disable automatic UI dismissal on completion.
   * This will cause the transaction session to timeout if not completed within the `finishTimeOut`.
   * @param finishTimeOut The session timeout duration.
   * @param listener A listener to handle the result of the settlement reconciliation.
   *
   * ## Error Codes
   * - [ReconcileFailure.GeneralFailure]: A general error occurred.
   */
  fun reconcile(
    reconcileId: UUID? = null,
    enableReceiptUi: Boolean = true,
    adminPin: String? = null,
    finishTimeOut: Long,
    enableUiDismiss: Boolean = true,
    listener: ReconcileListener,
  ) {
    // The exception text is kept in the failure passed to the listener.
    val reconcileExceptionHandler = CoroutineExceptionHandler { _, exception ->
      listener.onReconcileFailed(ReconcileFailure.GeneralFailure(exception.toString()))
    }
    scope.launch(reconcileExceptionHandler) {
      // A missing id is replaced inside the coroutine, so every call without an id gets a fresh
      // random UUID. Two such calls are never treated as the same reconciliation by id.
      val reconcileReqId = reconcileId ?: UUID.randomUUID()

      weldariaLogic.reconcile(
        reconcileId = reconcileReqId,
        enableReceiptUi = enableReceiptUi,
        enableUiDismiss = enableUiDismiss,
        adminPin = adminPin,
        finishTimeOut = finishTimeOut,
        listener = listener
      )
    }
  }

  /**
   * Retrieves reconciliation details by its UUID.
   *
   * @param reconciliationUuid The UUID of the reconciliation.
   * @param enableReceiptUi Indicate whether to print the reconciliation receipt slip.
   * @param finishTimeOut Optional. The session timeout duration. Default is `30L`.
   * @param listener A listener to handle the result of retrieving the reconciliation details.
   *
   * ## Error Codes
   * - [GetReconcileByUuidFailure.GeneralFailure]: A general error occurred.
   */
  fun getReconciliationByUuid(
    reconciliationUuid: String,
    enableReceiptUi: Boolean = false,
    finishTimeOut: Long = 30L,
    listener: GetReconcileListener,
  ) {
    // The exception text is kept in the failure passed to the listener.
    val getReconciliationByUuidExceptionHandler = CoroutineExceptionHandler { _, exception ->
      listener.onFailure(GetReconcileByUuidFailure.GeneralFailure(exception.toString()))
    }
    // By default no receipt is shown and the timeout is 30, forwarded unchanged.
    scope.launch(getReconciliationByUuidExceptionHandler) {
      weldariaLogic.getReconciliationByUuid(
        reconciliationUuid = reconciliationUuid,
        enableReceiptUi = enableReceiptUi,
        finishTimeOut = finishTimeOut,
        listener = listener
      )
    }
  }

  /**
   * Retrieves transaction details by its UUID.
   *
   * @param transactionUuid The UUID of the transaction.
   * @param enableReceiptUi Indicate whether to print the transaction receipt slip.
   * @param finishTimeOut Optional. The session timeout duration. Default is `30L`.
   * @param listener A listener to handle the result of retrieving the transaction details.
   *
   * ## Error Codes
   * - [GetTransactionByUuidFailure.GeneralFailure]: A general error occurred.
   */
  fun getTransactionByUuid(
    transactionUuid: String,
    enableReceiptUi: Boolean = false,
    finishTimeOut: Long = 30L,
    listener: GetTransactionListener,
  ) {
    // The exception text is kept in a GetTransactionByUuidFailure.
    val getTransactionByUuidExceptionHandler = CoroutineExceptionHandler { _, exception ->
      listener.onFailure(GetTransactionByUuidFailure.GeneralFailure(exception.toString()))
    }

    // By default no receipt is shown and the timeout is 30, forwarded unchanged.
    scope.launch(getTransactionByUuidExceptionHandler) {
      weldariaLogic.getTransactionByUuid(
        transactionUuid = transactionUuid,
        enableReceiptUi = enableReceiptUi,
        finishTimeOut = finishTimeOut,
        listener = listener
      )
    }
  }

  /**
   * Retrieves a paginated list of reconciliations.
   *
   * @param page The page number to retrieve.
   * @param pageSize The number of reconciliations per page.
   * @param startDate The start date for filtering reconciliations.
   * @param endDate The end date for filtering reconciliations.
   * @param listener A listener to handle the result of retrieving the reconciliation list.
   *
   * ## Error Codes
   * - [GetReconciliationsListPageFailure.GeneralFailure]: A general error occurred.
   */
  fun getReconciliationListPage(
    page: Int,
    pageSize: Int,
    startDate: LocalDateTime?,
    endDate: LocalDateTime?,
    listener: GetReconciliationPageListener,
  ) {
    // The exception text is kept in the failure passed to the listener.
    val getReconciliationListPageExceptionHandler = CoroutineExceptionHandler { _, exception ->
      listener.onFailure(GetReconciliationsListPageFailure.GeneralFailure(exception.toString()))
    }

    // Page number, page size and dates are forwarded unchanged. Null dates pass through as null,
    // and any limits on page values are enforced in WeldaRiaLogic.
    scope.launch(getReconciliationListPageExceptionHandler) {
      weldariaLogic.getReconciliationListPage(
        page = page,
        pageSize = pageSize,
        startDate = startDate,
        endDate = endDate,
        listener = listener
      )
    }
  }

  /**
   * Retrieves a paginated list of transactions.
   *
   * @param page The page number to retrieve.
   * @param pageSize The number of transactions per page.
   * @param startDate The start date for filtering transactions.
   * @param endDate The end date for filtering transactions.
   * @param customerReferenceNumber The customer reference number for filtering transactions. Optional.
   * @param isReconciled Indicates whether the transactions have been reconciled. Optional.
   * @param listener A listener to handle the result of retrieving the transaction list.
   *
   * ## Error Codes
   * - [GetTransactionsListPageFailure.GeneralFailure]: A general error occurred.
   */
  fun getTransactionListPage(
    page: Int,
    pageSize: Int,
    startDate: LocalDateTime?,
    endDate: LocalDateTime?,
    customerReferenceNumber: String? = null,
    isReconciled: Boolean? = null,
    listener: GetTransactionPageListener,
  ) {
    // The exception text is kept in the failure passed to the listener.
    val getTransactionListPageExceptionHandler = CoroutineExceptionHandler { _, exception ->
      listener.onFailure(GetTransactionsListPageFailure.GeneralFailure(exception.toString()))
    }

    // customerReferenceNumber and isReconciled default to null and are forwarded as null, not as
    // empty or false values.
    scope.launch(getTransactionListPageExceptionHandler) {
      weldariaLogic.getTransactionsList(
        page = page,
        pageSize = pageSize,
        startDate = startDate,
        endDate = endDate,
        customerReferenceNumber = customerReferenceNumber,
        isReconciled = isReconciled,
        listener = listener
      )
    }
  }

  /**
   * Checks device compatibility with the WeldaRia SDK.
   *
   * @param listener A listener to handle the result of the device compatibility check.
   *
   * ## Error Codes
   * - [CompatibilityFailure.GeneralFailure]: A general error occurred.
   */
  fun deviceCompatibility(listener: CompatibilityListener) {
    // The exception text is kept in the failure passed to the listener.
    val deviceCompatibilityExceptionHandler = CoroutineExceptionHandler { _, exception ->
      listener.onCompatibilityFailed(CompatibilityFailure.GeneralFailure(exception.toString()))
    }
    // Even a compatibility check builds the shared logic if none is cached yet.
    scope.launch(deviceCompatibilityExceptionHandler) {
      weldariaLogic.deviceCompatibility(
        listener = listener
      )
    }
  }

  /**
   * Logs out from the WeldaRia SDK.
   *
   * @param listener A listener to handle the result of the logout operation.
   *
   * ## Error Codes
   * - [LogoutFailure.GeneralFailure]: A general error occurred.
   */
  fun logout(listener: LogoutListener) {
    // Logout failure carries no exception detail.
    val logoutExceptionHandler = CoroutineExceptionHandler { _, _ ->
      listener.onLogoutFailed(LogoutFailure.GeneralFailure)
    }
    scope.launch(logoutExceptionHandler) {
      // Logout always lets the payment app's screen be dismissed, and callers cannot turn this off.
      weldariaLogic.logout(enableUiDismiss = true, listener = listener)
    }
  }

  /**
   * Starts the share-URL service for the specified URL.
   *
   * @param url the URL string to share
   * @param timeoutMillis the timeout duration in milliseconds, or null for no timeout
   * @param listener the listener to handle service events
   */
  fun startShareUrlService(
    url: String,
    timeoutMillis: Long? = null,
    listener: ShareUrlServiceListener,
  ) {
    // This runs on the caller's thread rather than in the coroutine scope. Exceptions reach the
    // caller directly instead of a failure callback. Because it does not use the scope, it still
    // works after close and rebuilds the logic if needed.
    weldariaLogic.startShareUrlService(url, timeoutMillis, listener)
  }

  /**
   * Stops the currently running share-URL service.
   */
  fun stopShareUrlService() {
    // This runs synchronously, and if no logic is cached, reading weldariaLogic creates one before
    // stopping.
    weldariaLogic.stopShareUrlService()
  }

  /**
   * Sets proxy metadata for the WeldaRia SDK.
   *
   * @param metaData The metadata string to set for the proxy.
   */
  fun setProxyMetaData(metaData: String?) {
    // This runs synchronously on the caller's thread, and a null value is forwarded as is.
    weldariaLogic.setProxyMetaData(metaData)
  }

  /**
   * Closes the WeldaRia session and performs clean up:
   * - Cancels all running coroutines associated with the current session.
   * - Deletes the WeldaRiaLogic instance to free resources.
   */
  fun close() {
    // Once the scope is cancelled, this instance cannot start new coroutine-based operations. The
    // scope cannot be restarted, so a new WeldaRia is needed.
    scope.cancel()
    // This clears the logic shared by all WeldaRia instances, not only this one's.
    deleteWeldariaLogic()
  }

  /**
   * Finalizer that automatically calls [close] when the object is being garbage-collected.
   */
  protected fun finalize() {
    // Garbage collection of any WeldaRia instance clears the shared logic as well. Another live
    // instance then rebuilds it on its next call.
    close()
  }

  companion object {
    /**
     * There is a single cached logic per process, held in the companion object and shared by every
     * WeldaRia instance.
     */
    private var weldaRiaLogic: WeldaRiaLogic? = null

    /**
     * Clearing the cache does not stop work already running in the old logic. Only later lookups
     * get a new instance.
     */
    @Synchronized
    private fun deleteWeldariaLogic() {
      weldaRiaLogic = null
    }

    // Synchronized, so calls launched at once on the default dispatcher share one logic.
    @Synchronized
    private fun getWeldaRiaLogicOrCreate(
      context: Context,
      authenticationData: AuthenticationData,
      locale: Locale,
      dataEnvironments: DataEnvironments,
      uiConfiguration: UIConfiguration,
      secondDisplayUIConfiguration: SecondDisplayConfiguration,
      supportSecondDisplay: SupportSecondDisplay?,
      loadingUi: Boolean,
      networkConfiguration: NetworkConfiguration,
      devApi: DevApi,
    ): WeldaRiaLogic {
      // When a logic is already cached, all the arguments are ignored. For example, a STAGING
      // instance followed by a PRODUCTION instance both use the STAGING logic until the cache is
      // cleared.
      val weldaRiaLogic = weldaRiaLogic ?: WeldaRiaLogic(
        context = context,
        authenticationData = authenticationData,
        locale = locale,
        dataEnvironment = dataEnvironments,
        uiConfiguration = uiConfiguration,
        secondDisplayUiConfiguration = secondDisplayUIConfiguration,
        supportSecondDisplay = supportSecondDisplay,
        loadingUi = loadingUi,
        networkConfiguration = networkConfiguration,
        devApi = devApi
      ).also {
        // The new logic is stored before it is returned, so later lookups from any instance reuse
        // it.
        weldaRiaLogic = it
      }

      // This returns the local value, so the caller gets a non-null logic even if the cache is
      // cleared right after.
      return weldaRiaLogic
    }
  }
}
