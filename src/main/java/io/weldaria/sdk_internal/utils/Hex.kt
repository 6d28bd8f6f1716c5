/*
 * Converts between byte arrays and lowercase hex text, two characters per byte. A null string
 * decodes to an empty array.
 */
package io.weldaria.sdk_internal.utils

private val HEX_ARRAY = "0123456789abcdef".toCharArray()
fun ByteArray.toHexString(): String {
    val hexChars = CharArray(size * 2)
    for (j in indices) {
        // Masking to 0..255 drops sign extension, so byte -1 becomes 255 and is written as "ff".
        val v = get(j).toInt() and 0xFF
        hexChars[j * 2] = HEX_ARRAY[v / 16]
        hexChars[j * 2 + 1] = HEX_ARRAY[v % 16]
    }
    return String(hexChars)
}
fun String?.hexStringToByteArray(): ByteArray {
    val length = this?.length ?: 0
    val s = this ?: ""
    val data = ByteArray(length / 2)
    var i = 0
    while (i < s.length) {
        data[i / 2] = ((Character.digit(s[i], 16) shl 4) +
                Character.digit(s[i + 1], 16)).toByte()
        i += 2
    }
    return data
}
