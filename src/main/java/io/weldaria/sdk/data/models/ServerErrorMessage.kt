package io.weldaria.sdk.data.models

/** An error as the payment server words it, in both languages. */
internal data class ServerErrorMessage(
    val event: String,
    val code: Int,
    val title: LocalizationField,
    val description: LocalizationField,
    val level: MessageErrorLevel,
    val source: MessageErrorSource,
)

internal enum class MessageErrorLevel {
    LOW,
    MEDIUM,
    HIGH,
}

/** Where an error comes from, and the colour it is shown in. */
internal data class MessageErrorSource(
    val ar: String,
    val en: String,
    val color: String,
)
