package io.weldaria.sdk.utils.listeners

interface ShareUrlServiceListener {
    /** The URL is now served to NFC readers. */
    fun onShareUrlStarted()

    /** The URL is no longer served: stopped, or timed out. */
    fun onShareUrlStopped()

    /** The URL cannot be served, for instance on a device without NFC card emulation. */
    fun onShareUrlFailed(message: String)
}
