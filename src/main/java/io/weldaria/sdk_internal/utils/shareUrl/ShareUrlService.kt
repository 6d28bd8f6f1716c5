/*
 * Shares one URL over NFC by emulating a read-only tag. startShareUrlService encodes the URL with
 * ndefUriMessage into the file-level sharedNdefMessage, enables the ShareUrlService component and
 * arms an optional timeout on the main looper. stopShareUrlService or the timeout clears the
 * message and notifies the listener. ShareUrlService answers each reader command from the current
 * message by selecting the application, the capability container or the NDEF file, and then
 * serving binary reads from the selected file.
 */
package io.weldaria.sdk_internal.utils.shareUrl

import android.content.ComponentName
import android.content.Context
import android.content.pm.PackageManager
import android.nfc.cardemulation.HostApduService
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import io.weldaria.sdk.utils.listeners.ShareUrlServiceListener
import java.io.ByteArrayOutputStream

/**
 * A main-looper handler, so the timeout's stop() and its listener callback run on the main thread.
 */
private val handler = Handler(Looper.getMainLooper())
private var listener: ShareUrlServiceListener? = null
/**
 * A single Runnable instance, so removeCallbacks can cancel a pending timeout before a restart
 * arms a new one.
 */
private val timeout = Runnable { stop() }

/** The NDEF message being served, or null while stopped. */
@Volatile
internal var sharedNdefMessage: ByteArray? = null
    /**
     * Only this file writes it. While it is null, every command to the service gets NOT_FOUND
     * before any other check.
     */
    private set

/**
 * Serves the URL to NFC readers as an NDEF tag (NFC Forum Type 4 Tag, emulated by
 * [ShareUrlService]) until [stopShareUrlService], or until timeoutMillis have passed.
 */
fun startShareUrlService(context: Context, url: String, timeoutMillis: Long?, listener: ShareUrlServiceListener) {
    if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION)) {
        listener.onShareUrlFailed("NFC card emulation is not available on this device")
        return
    }
    // Cancels the previous share's timeout so it cannot stop this share early.
    handler.removeCallbacks(timeout)
    // Set before the component is enabled, so the first reader command finds a message.
    sharedNdefMessage = ndefUriMessage(url)
    // Qualified because the listener parameter shadows the file-level property.
    io.weldaria.sdk_internal.utils.shareUrl.listener = listener
    setServiceEnabled(context, true)
    // A null timeout keeps sharing until stopShareUrlService. The timeout path calls only stop(),
    // which leaves the component enabled but answering NOT_FOUND.
    timeoutMillis?.let { handler.postDelayed(timeout, it) }
    listener.onShareUrlStarted()
}

fun stopShareUrlService(context: Context) {
    setServiceEnabled(context, false)
    stop()
}

private fun stop() {
    handler.removeCallbacks(timeout)
    sharedNdefMessage = null
    // The listener is cleared after it is notified, so a second stop() reports nothing.
    listener?.onShareUrlStopped()
    listener = null
}

private fun setServiceEnabled(context: Context, enabled: Boolean) {
    context.packageManager.setComponentEnabledSetting(
        ComponentName(context, ShareUrlService::class.java),
        if (enabled) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
        PackageManager.DONT_KILL_APP,
    )
}

/** One NDEF record of the well-known type "U" holding the URL, with its scheme abbreviated. */
internal fun ndefUriMessage(url: String): ByteArray {
    val prefixes = listOf("https://www." to 2, "http://www." to 1, "https://" to 4, "http://" to 3)
    val (prefix, code) = prefixes.firstOrNull { url.startsWith(it.first) } ?: ("" to 0)
    val uri = url.removePrefix(prefix).toByteArray(Charsets.UTF_8)
    val payloadLength = uri.size + 1
    val record = ByteArrayOutputStream()
    // Payloads of 256 bytes or more drop the short-record flag, giving 0xC1, and take a four-byte
    // big-endian length. For example, 301 is written as 0, 0, 1, 45.
    record.write(if (payloadLength < 256) 0xD1 else 0xC1) // message begin and end, short record, well-known type
    // The type length is 1, because the type is the single byte 'U'.
    record.write(1)
    if (payloadLength < 256) {
        record.write(payloadLength)
    } else {
        for (shift in intArrayOf(24, 16, 8, 0)) record.write(payloadLength shr shift and 0xFF)
    }
    record.write('U'.code)
    record.write(code)
    record.write(uri)
    return record.toByteArray()
}

/** Answers NFC readers as an NDEF tag holding the shared URL. */
class ShareUrlService : HostApduService() {
    private var selectedFile: ByteArray? = null

    override fun processCommandApdu(apdu: ByteArray, extras: Bundle?): ByteArray {
        val message = sharedNdefMessage ?: return NOT_FOUND
        // The NDEF file is the message preceded by its two-byte big-endian length, so a 20-byte
        // message becomes 22 bytes starting 0, 20. It is rebuilt on each command, while
        // selectedFile keeps the copy made at its select.
        val ndefFile = byteArrayOf((message.size shr 8).toByte(), message.size.toByte()) + message
        return when {
            apdu.startsWith(SELECT_NDEF_APPLICATION) -> OK
            apdu.startsWith(SELECT_FILE) && apdu.size >= 7 -> {
                // The file id is bytes 5 and 6 of the select, read big-endian.
                selectedFile = when ((apdu[5].toInt() and 0xFF shl 8) or (apdu[6].toInt() and 0xFF)) {
                    0xE103 -> CAPABILITY_CONTAINER
                    0xE104 -> ndefFile
                    else -> null
                }
                if (selectedFile != null) OK else NOT_FOUND
            }
            // Byte 1 equal to 0xB0 marks a binary read. A read before any successful file select
            // gets NOT_FOUND.
            apdu.size >= 5 && apdu[1] == 0xB0.toByte() -> {
                val file = selectedFile ?: return NOT_FOUND
                // The offset comes from bytes 2 and 3 and the length from byte 4. A read past the
                // end is cut short: offset 15 and length 15 on a 22-byte file return bytes 15 to
                // 21 plus OK, and offset 22 returns OK alone.
                val offset = (apdu[2].toInt() and 0xFF shl 8) or (apdu[3].toInt() and 0xFF)
                val length = apdu[4].toInt() and 0xFF
                if (offset > file.size) NOT_FOUND else file.copyOfRange(offset, minOf(file.size, offset + length)) + OK
            }
            else -> NOT_FOUND
        }
    }

    override fun onDeactivated(reason: Int) {
        // After deactivation, a new reader session must select a file again.
        selectedFile = null
    }

    private fun ByteArray.startsWith(prefix: ByteArray) = size >= prefix.size && prefix.indices.all { this[it] == prefix[it] }

    private companion object {
        val OK = byteArrayOf(0x90.toByte(), 0x00)
        val NOT_FOUND = byteArrayOf(0x6A, 0x82.toByte())
        val SELECT_NDEF_APPLICATION = byteArrayOf(0x00, 0xA4.toByte(), 0x04, 0x00, 0x07, 0xD2.toByte(), 0x76, 0x00, 0x00, 0x85.toByte(), 0x01, 0x01)
        val SELECT_FILE = byteArrayOf(0x00, 0xA4.toByte(), 0x00, 0x0C, 0x02)

        /** Type 4 Tag version 2.0; the NDEF file E104, up to 1 KB, readable and not writable. */
        val CAPABILITY_CONTAINER = byteArrayOf(
            0x00, 0x0F, 0x20, 0x00, 0xFF.toByte(), 0x00, 0xFF.toByte(),
            0x04, 0x06, 0xE1.toByte(), 0x04, 0x04, 0x00, 0x00, 0xFF.toByte(),
        )
    }
}
