/*
 * Hashes a string with the named MessageDigest algorithm and returns the digest as lowercase hex,
 * two characters per byte.
 */
package com.seldedex.ma2.util

import java.security.MessageDigest

object HashUtil {
    fun hashString(type: String, input: String): String {
        val HEX_CHARS = "0123456789abcdef"
        val bytes = MessageDigest
            .getInstance(type)
            .digest(input.toByteArray())
        val result = StringBuilder(bytes.size * 2)

        bytes.forEach {
            val i = it.toInt()
            // Bytes are signed, so shr sign-extends negatives; the 0x0f mask keeps just the high
            // nibble, e.g. byte -1 gives index 15.
            result.append(HEX_CHARS[i shr 4 and 0x0f])
            result.append(HEX_CHARS[i and 0x0f])
        }

        return result.toString()
    }
}
