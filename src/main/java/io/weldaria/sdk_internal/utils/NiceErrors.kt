/*
 * Holds a fixed catalogue of locally built error messages. Each enum constant wraps one
 * ServerErrorMessage carrying an event key, a numeric code, Arabic and English title and
 * description, a severity level and a localized source label with a colour. Callers pick a
 * constant and read its messageError. Kotlin creates each object once, when the enum class is
 * initialized, and every caller gets that same object. The codes fall in two bands: 5000–5003 for
 * parsing, network and unexpected failures, and 5014–5019 for plugin install, download and store
 * failures.
 */
package io.weldaria.sdk_internal.utils

import io.weldaria.sdk.data.models.LocalizationField
import io.weldaria.sdk.data.models.MessageErrorLevel
import io.weldaria.sdk.data.models.MessageErrorSource
import io.weldaria.sdk.data.models.ServerErrorMessage

/**
 * Every constant has its own code and event string, so either one identifies the constant. English
 * titles repeat, so a title does not.
 */
internal enum class NiceErrors(
    val messageError: ServerErrorMessage
) {
    /**
     * This and NETWORK_ERROR are the only LOW-level entries. The description tells the user to
     * uninstall and install again rather than retry.
     */
    SDK_ALREADY_INSTALLED(
        ServerErrorMessage(
            event = "sdk_already_installed",
            code = 5014,
            title = LocalizationField(
                arabic = "البرنامج المساعد للدفع مثبت بالفعل",
                english = "Payment plugin is already installed "
            ),
            description = LocalizationField(
                arabic = "يرجى إلغاء التثبيت والتثبيت مرة أخرى.",
                english = "Please uninstall and install again. "
            ),
            level = MessageErrorLevel.LOW,
            source = MessageErrorSource(
                ar = "الجهاز",
                en = "Device",
                color = "#000000"
            )
        )
    ),
    /**
     * This is the only MEDIUM-level entry. It covers a download that finished but whose result
     * could not be located afterwards.
     */
    SDK_DOWNLOAD_FILE_NOT_FOUND(
        ServerErrorMessage(
            event = "sdk_download_file_not_found",
            code = 5015,
            title = LocalizationField(
                arabic = "تم تنزيل البرنامج المساعد للدفع ولكن لم يتم العثور عليه",
                english = "payment plugin downloaded but not found"
            ),
            description = LocalizationField(
                arabic = "لمزيد من المعلومات، يمكنك التواصل مع فريق الدعم الخاص بمزود الخدمة",
                english = "Contact your technical provider"
            ),
            level = MessageErrorLevel.MEDIUM,
            source = MessageErrorSource(
                ar = "الجهاز",
                en = "Device",
                color = "#000000"
            )
        )
    ),
    /**
     * Device-sourced and HIGH. It has the same "Please try again" description as
     * SDK_MARKETPLACE_STORE_FAILED but a different code, 5016.
     */
    SDK_INSTALL_FAILED(
        ServerErrorMessage(
            event = "sdk_install_failed",
            code = 5016,
            title = LocalizationField(
                arabic = "فشل تثبيت البرنامج المساعد للدفع",
                english = "payment plugin install failed"
            ),
            description = LocalizationField(
                arabic = "يرجى المحاولة مرة اخرى",
                english = "Please try again"
            ),
            level = MessageErrorLevel.HIGH,
            source = MessageErrorSource(
                ar = "الجهاز",
                en = "Device",
                color = "#000000"
            )
        )
    ),
    /**
     * The title and description refer to the SDK version and ask the user to update it. The source
     * is still the device label.
     */
    SDK_UNSUPPORTED_ANDROID_SDK_VERSION(
        ServerErrorMessage(
            event = "sdk_unsupported_android_sdk_version",
            code = 5017,
            title = LocalizationField(
                arabic = "إصدار sdk غير مدعوم",
                english = "unsupported sdk version"
            ),
            description = LocalizationField(
                arabic = "يرجى تحديث SDK الخاص بك",
                english = "Please update your SDK "
            ),
            level = MessageErrorLevel.HIGH,
            source = MessageErrorSource(
                ar = "الجهاز",
                en = "Device",
                color = "#000000"
            )
        )
    ),
    /**
     * Unlike the other plugin entries in the 5014–5019 band, its source is not the device label.
     * It uses the same non-device label as the parsing and unexpected-error entries.
     */
    SDK_DOWNLOAD_FAILED(
        ServerErrorMessage(
            event = "sdk_download_failed",
            code = 5018,
            title = LocalizationField(
                arabic = "فشل تحميل البرنامج المساعد للدفع",
                english = "payment plugin failed to download"
            ),
            description = LocalizationField(
                arabic = "",
                english = "Please try to download again "
            ),
            level = MessageErrorLevel.HIGH,
            source = MessageErrorSource(
                ar = "ExampleVendor",
                en = "ExampleVendor",
                color = "#000000"
            )
        )
    ),
    /**
     * This has the same English title, "Unexpected Error", as UNEXPECTED_ERROR and
     * PARSING_ERROR_MSG_FAILED. Only the event, 'parsing_response_failed', and code 5001 tell them
     * apart.
     */
    PARSING_RESPONSE_FAILED(
        ServerErrorMessage(
            event = "parsing_response_failed",
            code = 5001,
            title = LocalizationField(
                arabic = "حدث خطأ غير متوقع",
                english = "Unexpected Error",
            ),
            description = LocalizationField(
                arabic = "لمزيد من المعلومات، يمكنك التواصل مع فريق الدعم الخاص بمزود الخدمة",
                english = "Contact your technical provider"
            ),
            level = MessageErrorLevel.HIGH,
            source = MessageErrorSource(
                ar = "ExampleVendor",
                en = "ExampleVendor",
                color = "#000000"
            )
        )
    ),
    /**
     * LOW level with a device source. The description points the user at their Wi-Fi or mobile
     * data connection, not at the provider.
     */
    NETWORK_ERROR(
        ServerErrorMessage(
            event = "network_error",
            code = 5002,
            title = LocalizationField(
                arabic = "حدث خطأ في الشبكة",
                english = "A network error has occurred"
            ),
            description = LocalizationField(
                arabic = "تحقق من الاتصال بشبكة Wi-Fi أو 4G/5G ",
                english = "Check your Wi-Fi or 4G/5G connection" 
            ),
            level = MessageErrorLevel.LOW,
            source = MessageErrorSource(
                ar = "الجهاز",
                en = "Device",
                color = "#000000"
            )
        )
    ),
    /**
     * The English text matches PARSING_RESPONSE_FAILED word for word. The Arabic description
     * differs from those entries only in its last word.
     */
    UNEXPECTED_ERROR(
        ServerErrorMessage(
            event = "unexpected_error",
            code = 5003,
            title = LocalizationField(
                arabic = "حدث خطأ غير متوقع",
                english = "Unexpected Error",
            ),
            description = LocalizationField(
                arabic = "لمزيد من المعلومات، يمكنك التواصل مع فريق الدعم الخاص بمزود التقنية",
                english = "Contact your technical provider"
            ),
            level = MessageErrorLevel.HIGH,
            source = MessageErrorSource(
                ar = "ExampleVendor",
                en = "ExampleVendor",
                color = "#000000"
            )
        )
    ),
    /**
     * This has the lowest code, 5000, and otherwise carries the same title, description, level and
     * source as PARSING_RESPONSE_FAILED.
     */
    PARSING_ERROR_MSG_FAILED(
        ServerErrorMessage(
            event = "parsing_error_msg_failed",
            code = 5000,
            title = LocalizationField(
                arabic = "حدث خطأ غير متوقع",
                english = "Unexpected Error",
            ),
            description = LocalizationField(
                arabic = "لمزيد من المعلومات، يمكنك التواصل مع فريق الدعم الخاص بمزود الخدمة",
                english = "Contact your technical provider"
            ),
            level = MessageErrorLevel.HIGH,
            source = MessageErrorSource(
                ar = "ExampleVendor",
                en = "ExampleVendor",
                color = "#000000"
            )
        )
    ),
    /**
     * The English title contains "\n", so it shows on two lines wherever the display keeps line
     * breaks. The Arabic title is a single line.
     */
    SDK_MARKETPLACE_STORE_FAILED(
        ServerErrorMessage(
            event = "sdk_marketplace_store_failed",
            code = 5019,
            title = LocalizationField(
                arabic = "لم نستطع إيجاد التطبيق على متجر التطبيقات",
                english = "Could Not Find Payment Plugin\non App Store"
            ),
            description = LocalizationField(
                arabic = "يرجى المحاولة مرة اخرى",
                english = "Please try again"
            ),
            level = MessageErrorLevel.HIGH,
            source = MessageErrorSource(
                ar = "الجهاز",
                en = "Device",
                color = "#000000"
            )
        )
    )
}
