package io.weldaria.sdk_internal.hiddenApp

/** What a request asks of the payment app, sent as its id under "requestCommand". */
internal enum class RequestCommands(val id: Int) {
    LOGIN(1),
    PAYMENT(2),
    RECONCILE(3),
    GET_RECONCILIATION_BY_UUID(4),
    GET_TRANSACTION_BY_UUID(5),
    GET_RECONCILIATION_PAGE(6),
    GET_TRANSACTIONS_LIST(7),
    REVERSE(8),
    LOGOUT(9),
    SESSION(10),
    CHECK_SESSION(11),
}
