/*
 * Holds the mutable, nullable posUrl and transactionUrl values.
 */
package io.weldaria.sdk.utils.enums

data class DevApi(var posUrl: String?, var transactionUrl: String?)
