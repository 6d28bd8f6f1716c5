/*
 * Turns result Bundles from SDK operations (login, purchase, refund, reconcile, reversal, data
 * queries, logout and sessions) into calls on the matching listeners or the caller's suspend
 * callbacks. Each handler switches to Dispatchers.Main, reads flags from its bundle in a fixed
 * order of precedence, and the first match picks the callback. When no flag matches, the raw
 * health check codes are mapped through getHealthCheckErrors, and UPDATED_REQUIRED diverts to
 * onPluginUpdateRequired instead of a failure. JSON payloads are URL-decoded and then parsed with
 * kotlinx.serialization, and any failure yields null. The functions keep no state, so the only
 * input each one reads is its bundle.
 */
package io.weldaria.sdk_internal

import android.os.Bundle
import io.weldaria.sdk.data.models.ReconciliationList
import io.weldaria.sdk.data.models.ReconciliationReceipt
import io.weldaria.sdk.data.models.Session
import io.weldaria.sdk.data.models.SessionInfo
import io.weldaria.sdk.data.models.TransactionBannerList
import io.weldaria.sdk.data.models.TransactionReceipt
import io.weldaria.sdk.utils.enums.GetDataFailure
import io.weldaria.sdk.utils.enums.LogoutFailure
import io.weldaria.sdk.utils.enums.PurchaseFailure
import io.weldaria.sdk.utils.enums.ReconcileFailure
import io.weldaria.sdk.utils.enums.RefundFailure
import io.weldaria.sdk.utils.enums.ReversalFailure
import io.weldaria.sdk.utils.enums.SessionFailure
import io.weldaria.sdk.utils.enums.StatusCheckError
import io.weldaria.sdk.utils.enums.TransactionData
import io.weldaria.sdk.utils.listeners.CheckSessionListener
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
import io.weldaria.sdk_internal.hiddenApp.HealthCheckTypes
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json

    // Maps raw health check codes to status errors; returns null when there is none
    internal fun IntArray.getHealthCheckErrors(): List<StatusCheckError>? {
        // Order and duplicates are kept: an array whose codes resolve to None, NfcDisable and
        // NfcDisable yields [NFC_DISABLED, NFC_DISABLED].
        val errors = toList()
            .map { healthCheck ->
                when (HealthCheckTypes.valueOf(healthCheck)) {
                    // None maps to null so that the mapNotNull below drops it rather than
                    // reporting a non-error.
                    HealthCheckTypes.None -> null
                    HealthCheckTypes.BaseLineFailed -> StatusCheckError.UNSUPPORTED_DEVICE
                    HealthCheckTypes.AppUpdateRequired -> StatusCheckError.UPDATED_REQUIRED
                    HealthCheckTypes.TerminalUpdating -> StatusCheckError.TERMINAL_UPDATING
                    HealthCheckTypes.TerminalReconciling -> StatusCheckError.TERMINAL_RECONCILING
                    HealthCheckTypes.NfcDisable -> StatusCheckError.NFC_DISABLED
                    HealthCheckTypes.NfcNotFound -> StatusCheckError.NFC_NOT_FOUND
                    HealthCheckTypes.LocationMissing -> StatusCheckError.LOCATION_MISSING
                    HealthCheckTypes.NoConnectivity -> StatusCheckError.CONNECTIVITY_UNAVAILABLE
                    HealthCheckTypes.NotSecure -> StatusCheckError.NOT_SECURE
                    HealthCheckTypes.DeveloperModeOn -> StatusCheckError.DEV_MODE_ON
                    HealthCheckTypes.LocationPermissionMissing -> StatusCheckError.LOCATION_PERMISSION_MISSING
                    HealthCheckTypes.VpnDetected -> StatusCheckError.VPN_DETECTED
                    HealthCheckTypes.OperationNotSupported -> StatusCheckError.OPERATION_NOT_SUPPORTED
                    HealthCheckTypes.PhoneStateDisabled -> StatusCheckError.PHONE_STATE_DISABLED
                }
            }
            .mapNotNull { it }
        // An empty array, or one holding only None codes, returns null rather than an empty list.
        // That is why every caller's isNullOrEmpty check amounts to a null check.
        return if (errors.isNotEmpty()) {
            errors
        } else {
            null
        }
    }

    /**
     * Reads the "receiptJson" key, URL-decodes it as UTF-8 and parses a list of receipts. A
     * missing key becomes "", which fails to parse and so returns null. For example "%5B%5D"
     * decodes to "[]" and gives an empty list, which callers treat like an absent one.
     */
    internal fun Bundle.getTransactionReceiptsData(): List<TransactionReceipt>? {
        return try {
            val encodedJson: String = getString("receiptJson", "") ?: ""
            val decodedJson: String =
                URLDecoder.decode(encodedJson, StandardCharsets.UTF_8.name())
            Json.decodeFromString<List<TransactionReceipt>>(decodedJson)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * Uses the same "receiptJson" key as the receipt list but parses a single Session object. It
     * is read only when a session reports the "closed" status.
     */
    internal fun Bundle.getSessionData(): Session? {
        return try {
            val encodedJson: String = getString("receiptJson", "") ?: ""
            val decodedJson: String =
                URLDecoder.decode(encodedJson, StandardCharsets.UTF_8.name())
            Json.decodeFromString<Session>(decodedJson)
        } catch (_: Throwable) {
            null
        }
    }

    /**
     * A success passes the session uuid and terminal id to onSuccess. A failure goes to
     * onPluginUpdateRequired, onInvalidStatus or onError, in that order of precedence.
     */
    internal suspend fun handleLoginResponse(
        bundle: Bundle,
        onSuccess: suspend (String, String) -> Unit,
        onInvalidStatus: suspend (List<StatusCheckError>) -> Unit,
        onError: suspend (String) -> Unit,
        onPluginUpdateRequired: suspend () -> Unit,
    ) = withContext(Dispatchers.Main) {
        val isLoginSucceed = bundle.getBoolean("isLoginSucceed", false)
        val uuidResult = bundle.getString(
            "loginSessionUuid",
            null
        )
        // When "terminalId" is absent, tid is the empty string rather than null.
        val tid = bundle.getString("terminalId", "")

        if (isLoginSucceed) {
            onSuccess(uuidResult, tid)
        } else {
            // Health check codes are read only after a failed login. A successful bundle that
            // still carries codes ignores them.
            val statusList = bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors()
            if (statusList != null) {
                // An update requirement outranks every other status error: [NFC_DISABLED,
                // UPDATED_REQUIRED] calls only onPluginUpdateRequired, and onInvalidStatus is not
                // called.
                if (statusList.contains(StatusCheckError.UPDATED_REQUIRED)) {
                    onPluginUpdateRequired()
                } else {
                    onInvalidStatus(statusList)
                }
            } else {
                // Without health errors the server message is reported. It falls back to "" so
                // that onError never receives null.
                onError(bundle.getString("serverMessage", "") ?: "")
            }
        }
    }

    /**
     * Precedence runs: cancelled with reverse, then success, then declined receipts, invalid
     * arguments, server message and notAuth, and finally the health checks. Only the first
     * matching branch fires.
     */
    internal suspend fun handlePurchaseResponse(
        bundle: Bundle,
        onNotAuthenticated: suspend () -> Unit,
        onPluginUpdateRequired: suspend () -> Unit,
        listener: PurchaseListener
    ) = withContext(Dispatchers.Main) {
        //region Variables
        val isSucceed: Boolean = bundle.getBoolean("isSucceed", false)
        val receiptJson: List<TransactionReceipt>? =
            bundle.getTransactionReceiptsData()
        // When the key is absent the transaction counts as new (true).
        val isNewTransaction: Boolean =
            bundle.getBoolean("isNewTransaction", true)
        val networkName: String =
            bundle.getString("networkType", "null")
        val isCancelledWithReverse: Boolean =
            bundle.getBoolean("isCancelledWithReverse", false)
        // Built once and shared by the approved and declined branches. Both therefore carry the
        // same receipts and network name.
        val transactionData =
            TransactionData(receiptJson, isNewTransaction, networkName)
        //endregion Variables

        //region Logic
        when {
            // This check comes before isSucceed, so a bundle with both flags true is reported as
            // UserCancelled and never approved.
            isCancelledWithReverse -> listener.onPurchaseFailed(
                PurchaseFailure.UserCancelled(
                    "cancelledWithReverse"
                )
            )

            isSucceed -> listener.onPurchaseApproved(transactionData)

            // Reached only when isSucceed is false. Receipts that parse into a non-empty list mark
            // a decline that carries those receipts, and it outranks invalidArgs and the server
            // message.
            !receiptJson.isNullOrEmpty() -> listener.onPurchaseFailed(
                PurchaseFailure.PurchaseDeclined(
                    transactionData
                )
            )

            bundle.getBoolean("invalidArgs", false) -> listener.onPurchaseFailed(
                PurchaseFailure.GeneralFailure("invalid amount")
            )

            // A blank message such as "  " fails this test and falls through. The message is read
            // again for the failure payload.
            !bundle.getString("serverMessage", null).isNullOrBlank() -> listener.onPurchaseFailed(
                PurchaseFailure.PurchaseRejected(bundle.getString("serverMessage", null))
            )

            // notAuth is tested after serverMessage, so a bundle with both gives PurchaseRejected
            // and onNotAuthenticated is not called.
            bundle.getBoolean("notAuth", false) -> onNotAuthenticated()

            else -> {
                val statusList: List<StatusCheckError>? =
                    bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors()
                // This checks for an update before checking for emptiness, while the other
                // handlers do the reverse. Because getHealthCheckErrors never returns an empty
                // list, both orders reach the same outcome.
                when {
                    statusList?.contains(
                        StatusCheckError.UPDATED_REQUIRED
                    ) == true -> onPluginUpdateRequired()

                    !statusList.isNullOrEmpty() -> listener.onPurchaseFailed(
                        PurchaseFailure.InvalidStatus(statusList)
                    )

                    else -> listener.onPurchaseFailed(
                        PurchaseFailure.GeneralFailure()
                    )
                }
            }
        }
        //endregion Logic
    }

    /**
     * Same ladder as purchase minus the cancelled-with-reverse case. An invalid admin PIN check
     * sits between declined receipts and invalid arguments.
     */
    internal suspend fun handleRefundResponse(
        bundle: Bundle,
        onNotAuthenticated: suspend () -> Unit,
        onPluginUpdateRequired: suspend () -> Unit,
        listener: RefundListener
    ) = withContext(Dispatchers.Main) {
        //region Variables
        val isSucceed: Boolean = bundle.getBoolean("isSucceed", false)
        val networkName: String = bundle.getString("networkType", "null")
        val receiptJson: List<TransactionReceipt>? =
            bundle.getTransactionReceiptsData()
        // Passes null where the purchase handler passes isNewTransaction.
        val transactionData = TransactionData(receiptJson, null, networkName)
        //endregion Variables

        //region Logic
        when {
            isSucceed -> listener.onRefundApproved(transactionData)

            !receiptJson.isNullOrEmpty() -> listener.onRefundFailed(
                RefundFailure.RefundDeclined(
                    transactionData
                )
            )

            // Checked before invalidArgs, so a bundle flagging both reports InvalidAdminPin.
            bundle.getBoolean("invalidAdminPin", false) -> listener.onRefundFailed(
                RefundFailure.InvalidAdminPin
            )

            bundle.getBoolean("invalidArgs", false) -> listener.onRefundFailed(
                RefundFailure.GeneralFailure("invalid amount")
            )

            !bundle.getString("serverMessage", null).isNullOrBlank() -> listener.onRefundFailed(
                RefundFailure.RefundRejected(bundle.getString("serverMessage", null))
            )

            bundle.getBoolean("notAuth", false) -> onNotAuthenticated()

            else -> {
                val statusList: List<StatusCheckError>? =
                    bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors()
                when {
                    // Testing null first lets the compiler smart-cast statusList to a non-null
                    // list in the two branches below.
                    statusList.isNullOrEmpty() -> listener.onRefundFailed(
                        RefundFailure.GeneralFailure()
                    )

                    statusList.contains(
                        StatusCheckError.UPDATED_REQUIRED
                    ) -> onPluginUpdateRequired()

                    else -> listener.onRefundFailed(RefundFailure.InvalidStatus(statusList))
                }
            }
        }
        //endregion Logic
    }

    /**
     * The reconciliation receipt is decoded only in the success branch. A payload that fails to
     * decode still calls onReconcileFinished, with null rather than a failure.
     */
    internal suspend fun handleReconcileResponse(
        bundle: Bundle,
        onNotAuthenticated: suspend () -> Unit,
        onPluginUpdateRequired: suspend () -> Unit,
        listener: ReconcileListener
    ) = withContext(Dispatchers.Main) {
        //region Variables
        val isSucceed: Boolean = bundle.getBoolean("isSucceed", false)
        //endregion Variables

        //region Logic
        when {
            isSucceed -> listener.onReconcileFinished(
                getDecodedDataFromBundle<ReconciliationReceipt>(
                    bundle,
                    "receiptJson"
                )
            )

            // The admin PIN check outranks the server message and notAuth. Unlike refund, no
            // receipt or invalidArgs checks come before it.
            bundle.getBoolean("invalidAdminPin", false) -> listener.onReconcileFailed(
                ReconcileFailure.InvalidAdminPin
            )

            !bundle.getString("serverMessage", null).isNullOrBlank() -> listener.onReconcileFailed(
                ReconcileFailure.FailureMessage(
                    bundle.getString("serverMessage", null)
                )
            )

            bundle.getBoolean("notAuth", false) -> onNotAuthenticated()

            else -> {
                val statusList: List<StatusCheckError>? =
                    bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors()
                when {
                    statusList.isNullOrEmpty() -> listener.onReconcileFailed(
                        ReconcileFailure.GeneralFailure()
                    )

                    statusList.contains(
                        StatusCheckError.UPDATED_REQUIRED
                    ) -> onPluginUpdateRequired()

                    else -> listener.onReconcileFailed(ReconcileFailure.InvalidStatus(statusList))
                }
            }
        }
        //endregion Logic
    }

    /**
     * Same ladder as reconcile without the admin PIN step. Failures are reported as GetDataFailure
     * values through onFailure.
     */
    internal suspend fun handleGetReconcileResponse(
        listener: GetReconcileListener,
        bundle: Bundle,
        onNotAuthenticated: suspend () -> Unit,
        onPluginUpdateRequired: suspend () -> Unit
    ) = withContext(Dispatchers.Main) {
        //region Logic
        when {
            // The success flag is read inline, and the receipt under "receiptJson" is decoded only
            // when it is true.
            bundle.getBoolean(
                "isSucceed",
                false
            ) -> listener.onSuccess(
                getDecodedDataFromBundle<ReconciliationReceipt>(
                    bundle,
                    "receiptJson"
                )
            )

            !bundle.getString("serverMessage", null).isNullOrBlank() -> listener.onFailure(
                GetDataFailure.FailureMessage(bundle.getString("serverMessage", null))
            )

            bundle.getBoolean("notAuth", false) -> onNotAuthenticated()

            else -> {
                val statusList: List<StatusCheckError>? =
                    bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors()
                when {
                    statusList.isNullOrEmpty() -> listener.onFailure(GetDataFailure.GeneralFailure)

                    statusList.contains(
                        StatusCheckError.UPDATED_REQUIRED
                    ) -> onPluginUpdateRequired()

                    else -> listener.onFailure(GetDataFailure.InvalidStatus(statusList))
                }
            }
        }
        //endregion Logic
    }

    /**
     * Success wraps the decoded receipt list in TransactionData with a null second argument. A
     * list that fails to decode reaches onSuccess as null.
     */
    internal suspend fun handleGetTransactionByUuidResponse(
        listener: GetTransactionListener,
        bundle: Bundle,
        onNotAuthenticated: suspend () -> Unit,
        onPluginUpdateRequired: suspend () -> Unit
    ) = withContext(Dispatchers.Main) {
        //region Variables
        val isSucceed: Boolean = bundle.getBoolean("isSucceed", false)
        //endregion Variables

        //region Logic
        when {
            isSucceed -> listener.onSuccess(
                TransactionData(
                    getDecodedDataFromBundle<List<TransactionReceipt>>(
                        bundle,
                        "receiptJson"
                    ),
                    null
                )
            )

            !bundle.getString("serverMessage", null).isNullOrBlank() -> listener.onFailure(
                GetDataFailure.FailureMessage(
                    bundle.getString("serverMessage", null)
                )
            )

            bundle.getBoolean("notAuth", false) -> onNotAuthenticated()

            else -> {
                val statusList: List<StatusCheckError>? =
                    bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors()
                when {
                    statusList.isNullOrEmpty() -> listener.onFailure(GetDataFailure.GeneralFailure)

                    statusList.contains(
                        StatusCheckError.UPDATED_REQUIRED
                    ) -> onPluginUpdateRequired()

                    else -> listener.onFailure(GetDataFailure.InvalidStatus(statusList))
                }
            }
        }
        //endregion Logic
    }

    /**
     * Reads its success payload from "reconciliationPageResultJson" instead of "receiptJson". The
     * failure ladder matches the other data queries.
     */
    internal suspend fun handleGetReconciliationListPageResponse(
        listener: GetReconciliationPageListener,
        bundle: Bundle,
        onNotAuthenticated: suspend () -> Unit,
        onPluginUpdateRequired: suspend () -> Unit
    ) = withContext(Dispatchers.Main) {
        //region Variables
        val isSucceed: Boolean = bundle.getBoolean("isSucceed", false)
        //endregion Variables

        //region Logic
        when {
            isSucceed -> listener.onSuccess(
                getDecodedDataFromBundle<ReconciliationList>(
                    bundle,
                    "reconciliationPageResultJson"
                )
            )

            !bundle.getString("serverMessage", null).isNullOrBlank() -> listener.onFailure(
                GetDataFailure.FailureMessage(
                    bundle.getString("serverMessage", null)
                )
            )

            bundle.getBoolean("notAuth", false) -> onNotAuthenticated()

            else -> {
                val statusList: List<StatusCheckError>? =
                    bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors()
                when {
                    statusList.isNullOrEmpty() -> listener.onFailure(GetDataFailure.GeneralFailure)

                    statusList.contains(
                        StatusCheckError.UPDATED_REQUIRED
                    ) -> onPluginUpdateRequired()

                    else -> listener.onFailure(GetDataFailure.InvalidStatus(statusList))
                }
            }
        }
        //endregion Logic
    }

    /**
     * Reads its success payload from "transactionPageResultJson". Otherwise it follows the same
     * success, server message, notAuth and health check order.
     */
    internal suspend fun handleTransactionListPageResponse(
        listener: GetTransactionPageListener,
        bundle: Bundle,
        onNotAuthenticated: suspend () -> Unit,
        onPluginUpdateRequired: suspend () -> Unit
    ) = withContext(Dispatchers.Main) {
        //region Variables
        val isSucceed: Boolean = bundle.getBoolean("isSucceed", false)
        //endregion Variables

        //region Logic
        when {
            isSucceed -> listener.onSuccess(
                getDecodedDataFromBundle<TransactionBannerList>(
                    bundle,
                    "transactionPageResultJson"
                )
            )

            !bundle.getString("serverMessage", null).isNullOrBlank() -> listener.onFailure(
                GetDataFailure.FailureMessage(
                    bundle.getString("serverMessage", null)
                )
            )

            bundle.getBoolean("notAuth", false) -> onNotAuthenticated()

            else -> {
                val statusList: List<StatusCheckError>? =
                    bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors()
                when {
                    statusList.isNullOrEmpty() -> listener.onFailure(GetDataFailure.GeneralFailure)

                    statusList.contains(
                        StatusCheckError.UPDATED_REQUIRED
                    ) -> onPluginUpdateRequired()

                    else -> listener.onFailure(GetDataFailure.InvalidStatus(statusList))
                }
            }
        }
        //endregion Logic
    }

    /**
     * Success delivers the decoded receipt list through onReversalFinished. Failures follow the
     * shared ladder with ReversalFailure values.
     */
    internal suspend fun handleReverseResponse(
        bundle: Bundle,
        onNotAuthenticated: suspend () -> Unit,
        onPluginUpdateRequired: suspend () -> Unit,
        listener: ReversalListener
    ) = withContext(Dispatchers.Main) {
        //region Variables
        val isSucceed: Boolean = bundle.getBoolean("isSucceed", false)
        //endregion Variables

        //region Logic
        when {
            isSucceed -> listener.onReversalFinished(
                TransactionData(getDecodedDataFromBundle<List<TransactionReceipt>>(
                    bundle,
                    "receiptJson"
                ), null)
            )

            !bundle.getString("serverMessage", null).isNullOrBlank() -> listener.onReversalFailed(
                ReversalFailure.FailureMessage(bundle.getString("serverMessage", null))
            )

            bundle.getBoolean("notAuth", false) -> onNotAuthenticated()

            else -> {
                val statusList: List<StatusCheckError>? =
                    bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors()
                when {
                    statusList.isNullOrEmpty() -> listener.onReversalFailed(ReversalFailure.GeneralFailure())

                    statusList.contains(
                        StatusCheckError.UPDATED_REQUIRED
                    ) -> onPluginUpdateRequired()

                    else -> listener.onReversalFailed(ReversalFailure.InvalidStatus(statusList))
                }
            }
        }
        //endregion Logic
    }

    /**
     * Reads the "isLoggedOutSucceed" flag rather than "isSucceed". It has no health check or
     * notAuth handling.
     */
    internal suspend fun handleLogoutResponse(
        onSuccess: suspend () -> Unit,
        bundle: Bundle,
        listener: LogoutListener
    ) = withContext(Dispatchers.Main) {
        //region Variables
        val isSucceed: Boolean = bundle.getBoolean("isLoggedOutSucceed", false)
        // Consulted only when the logout did not succeed. It separates an already-logged-out state
        // from other failures.
        val notLoggedIn: Boolean = bundle.getBoolean("notLoggedIn", false)
        //endregion Variables

        //region Logic
        when {
            !isSucceed -> when {
                notLoggedIn -> listener.onLogoutFailed(LogoutFailure.AlreadyLoggedOut)
                else -> listener.onLogoutFailed(LogoutFailure.GeneralFailure)
            }

            else -> {
                // onSuccess is a suspend call and finishes before the listener is told, so
                // listener code sees the caller's post-logout work already done.
                onSuccess()
                listener.onLogoutCompleted()
            }
        }
        //endregion Logic
    }

    /**
     * Picks one of three outcomes: session info when a terminal id is present, busy when a package
     * name is present, otherwise free.
     */
    internal suspend fun handleCheckSessionResponse(
        bundle: Bundle,
        listener: CheckSessionListener
    ) = withContext(Dispatchers.Main) {
        when {
            // A non-empty tid wins even if "package" is also set. Absent string fields reach
            // SessionInfo as null.
            !bundle.getString("tid").isNullOrEmpty() -> listener.getSessionInfo(
                SessionInfo(
                    tid = bundle.getString("tid"),
                    userName = bundle.getString("userName"),
                    email = bundle.getString("email"),
                    phone = bundle.getString("phone"),
                    merchantAr = bundle.getString("merchantAr"),
                    merchantEn = bundle.getString("merchantEn"),
                )
            )

            // The package name is read again for the message: "abc" gives "Already connected to
            // abc".
            !bundle.getString("package").isNullOrEmpty() -> listener.onSessionBusy(
                message = "Already connected to ${bundle.getString("package")}"
            )

            else -> listener.onSessionFree()
        }
    }

    /**
     * A transaction payload short-circuits everything else. Otherwise the "status" string picks
     * closed or dismissed before the notAuth and health check fallbacks.
     */
    internal suspend fun handleSessionResponse(
        bundle: Bundle,
        onNotAuthenticated: suspend () -> Unit,
        onPluginUpdateRequired: suspend () -> Unit,
        listener: SessionListener
    ) = withContext(Dispatchers.Main) {
        //region Variables
        if (bundle.getBoolean("isTransactionObject")) {
            // getBoolean without a default returns false when the key is absent. The receipts are
            // parsed from "receiptJson" like a transaction result.
            listener.onSessionOpen(TransactionData(bundle.getTransactionReceiptsData(), null))
            // Returns from the withContext block only, so none of the status branches below are
            // evaluated.
            return@withContext
        }
        val sessionOperationStatus: String? = bundle.getString("status", null)
        //endregion Variables

        //region Logic
        when {
            // An exact, case-sensitive match, so "Closed" falls through to the later branches. The
            // session may be null if its JSON fails to parse.
            sessionOperationStatus == "closed" -> listener.onSessionClosed(
                session = bundle.getSessionData()
            )

            // A dismissal is reported as a failure with a fixed message rather than as a closed
            // session.
            sessionOperationStatus == "dismiss" -> listener.onSessionFailed(
                SessionFailure.FailureMessage("User Dismiss")
            )

            // Reached for any other or missing status. Authentication then takes priority over the
            // health checks.
            bundle.getBoolean("notAuth", false) -> onNotAuthenticated()

            else -> {
                val statusList: List<StatusCheckError>? =
                    bundle.getIntArray("healthCheckErrors")?.getHealthCheckErrors()
                when {
                    statusList.isNullOrEmpty() -> listener.onSessionFailed(SessionFailure.GeneralFailure)

                    statusList.contains(
                        StatusCheckError.UPDATED_REQUIRED
                    ) -> onPluginUpdateRequired()

                    else -> listener.onSessionFailed(SessionFailure.InvalidStatus(statusList))
                }
            }
        }
        //endregion Logic
    }

    /**
     * reified together with inline lets Json.decodeFromString resolve the serializer for T at each
     * call site. Callers therefore pick the payload type through the type argument alone.
     */
    internal inline fun <reified T> getDecodedDataFromBundle(bundle: Bundle, key: String): T? {
        return try {
            // Unlike getTransactionReceiptsData, this uses getString without a default. A missing
            // key is turned into "", which fails to parse and returns null.
            val encodedJson: String = bundle.getString(key) ?: ""
            val decodedJson: String =
                URLDecoder.decode(encodedJson, StandardCharsets.UTF_8.name())
            Json.decodeFromString(decodedJson)
        } catch (_: Throwable) {
            null
        }
    }
