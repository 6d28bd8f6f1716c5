/*
 * Checks WeldaRia's NFC compatibility check and its URL sharing service under Robolectric.
 * Listeners record each callback as a string in one shared events list, and await idles the main
 * looper until something arrives. The sharing test then plays an NFC reader against
 * ShareUrlService directly, sending command APDUs and reading back the NDEF record the service
 * serves for the URL given to startShareUrlService.
 */
package io.weldaria.sdk

import android.content.pm.PackageManager
import io.weldaria.sdk.utils.enums.AuthenticationData
import io.weldaria.sdk.utils.enums.CompatibilityFailure
import io.weldaria.sdk.utils.listeners.CompatibilityListener
import io.weldaria.sdk.utils.listeners.ShareUrlServiceListener
import io.weldaria.sdk_internal.utils.shareUrl.ShareUrlService
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNfcAdapter

@RunWith(RobolectricTestRunner::class)
class DeviceFeaturesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val events = mutableListOf<String>()
    private lateinit var weldaRia: WeldaRia

    @Before
    fun setUp() {
        // Rebuilt before each test with JWT credentials in the sandbox environment, and closed
        // after it.
        weldaRia = WeldaRia.Builder().context(app).authenticationData(AuthenticationData.Jwt("token"))
            .environment(Environments.SANDBOX).build()
    }

    @After
    fun tearDown() = weldaRia.close()

    private fun await(): List<String> {
        // Polls up to 1000 times, idling the main looper and sleeping 5 ms between tries, so it
        // gives up after roughly 5 seconds with an empty list. It stops at the first event, so
        // events posted later are not included.
        for (i in 0 until 1000) {
            ShadowLooper.idleMainLooper()
            if (events.isNotEmpty()) break
            Thread.sleep(5)
        }
        // Returns a copy and clears the shared list, so the next call starts empty.
        return events.toList().also { events.clear() }
    }

    private val compatibilityListener = object : CompatibilityListener {
        override fun onCompatible() { events += "compatible" }
        // The failure is recorded by its toString, which the tests compare as text.
        override fun onCompatibilityFailed(compatibilityFailure: CompatibilityFailure) { events += "$compatibilityFailure" }
    }

    @Test
    fun aDeviceWithNfcIsCompatible() {
        // Sets both the adapter's hardware flag and the package manager feature; the test without
        // NFC sets neither.
        ShadowNfcAdapter.setNfcHardwareExists(true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC, true)

        weldaRia.deviceCompatibility(compatibilityListener)

        assertEquals(listOf("compatible"), await())
    }

    @Test
    fun aDeviceWithoutNfcIsNot() {
        weldaRia.deviceCompatibility(compatibilityListener)

        assertEquals(listOf("Incompatible(list=[UNSUPPORTED_NFC])"), await())
    }

    private val shareListener = object : ShareUrlServiceListener {
        override fun onShareUrlStarted() { events += "started" }
        override fun onShareUrlStopped() { events += "stopped" }
        override fun onShareUrlFailed(message: String) { events += "failed" }
    }

    /**
     * Turns a hex string into bytes, two characters per byte: "0A1F" gives 10 and 31.
     */
    private fun hex(text: String) = text.chunked(2).map { it.toInt(16).toByte() }.toByteArray()

    /** Reads the NDEF message as a reader does: select the application, the NDEF file, then read it. */
    private fun readTag(service: ShareUrlService): ByteArray {
        assertArrayEquals(hex("9000"), service.processCommandApdu(hex("00A4040007D276000085010100"), null))
        assertArrayEquals(hex("9000"), service.processCommandApdu(hex("00A4000C02E104"), null))
        val length = service.processCommandApdu(hex("00B0000002"), null)
        // The first read returns a two-byte big-endian length: bytes 0x00 and 0x1A give 26.
        // Masking with 0xFF drops the sign of Kotlin's Byte before the shift.
        val size = (length[0].toInt() and 0xFF shl 8) or (length[1].toInt() and 0xFF)
        // Reads that many bytes from offset 2, just past the length, with the count written as two
        // hex digits.
        val read = service.processCommandApdu(hex("00B00002" + "%02X".format(size)), null)
        // Each response ends in two status bytes, cut off here so only the record remains.
        return read.copyOf(read.size - 2)
    }

    @Test
    fun shareUrlServesTheUrlAsAnNdefTagUntilStopped() {
        weldaRia.startShareUrlService("https://pay.example/r/42", listener = shareListener)
        // Without the host card emulation feature the start fails, and the failure is already
        // recorded without idling the looper.
        assertEquals(listOf("failed"), events.toList().also { events.clear() })

        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true)
        weldaRia.startShareUrlService("https://pay.example/r/42", listener = shareListener)
        // The service is created after the start call and is never given the URL, yet it serves
        // it, so the URL reaches it through state outside the instance.
        val service = Robolectric.buildService(ShareUrlService::class.java).create().get()

        val record = readTag(service)
        // The record ends with the URL's host and path after a one-byte code; the scheme text
        // itself is not in the bytes.
        assertArrayEquals(hex("D1011155") + byteArrayOf(4) + "pay.example/r/42".toByteArray(), record)
        weldaRia.stopShareUrlService()
        // events was not cleared after the second start, so started and stopped appear together.
        assertEquals(listOf("started", "stopped"), events)
        // After stopping, the application selection that succeeded before gets a different answer.
        assertArrayEquals(hex("6A82"), service.processCommandApdu(hex("00A4040007D276000085010100"), null))
    }

    @Test
    fun shareUrlStopsByItselfAfterItsTimeout() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_NFC_HOST_CARD_EMULATION, true)
        weldaRia.startShareUrlService("https://pay.example/r/42", 1_000, shareListener)

        // The timeout is 1,000 ms: after 999 ms on the main looper's clock nothing has stopped,
        // and the last millisecond triggers the stop.
        ShadowLooper.idleMainLooper(999, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(listOf("started"), events)
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertEquals(listOf("started", "stopped"), events)
    }
}
