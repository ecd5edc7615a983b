/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 lowercase hex characters, or null after
 * printing the stack trace if hashing throws.
 */
package com.bradano.bubugao.utils

import java.security.MessageDigest

object Md5Util {

    fun getMD5String(s: String): String? {
        try {
            val digest = MessageDigest.getInstance("MD5")
            digest.update(s.toByteArray())
            val messageDigest = digest.digest()
            // Create Hex String
            val hexString = StringBuilder()
            for (aMessageDigest in messageDigest) {
                // Masking to 0..255 drops the sign, so byte -1 becomes "ff"; byte 10 gives "a",
                // which the loop pads to "0a".
                val h = StringBuilder(Integer.toHexString(0xFF and aMessageDigest.toInt()))
                while (h.length < 2)
                    h.insert(0, "0")
                hexString.append(h)
            }
            return hexString.toString()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

}
