/*
 * Builds an HMAC-SHA256 Mac and an AES/CBC Cipher whose keys both come from one SHA-256 digest of
 * a fixed prefix joined to the given version string, so the same string always yields the same
 * 32-byte key for both. The digest and the cipher use the BouncyCastle provider obtained through
 * jmrtd, while the Mac uses the platform default provider.
 */
package nl.galtatia.nfcjmrtd.utils

import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.Provider
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import org.jmrtd.Util

object CryptoUtil {
    private val bouncyCastleProvider: Provider = Util.getBouncyCastleProvider()

    private fun deriveKey(versionNameAndCode: String): ByteArray {
        val digest: MessageDigest = MessageDigest.getInstance("SHA-256", bouncyCastleProvider)
        return digest.digest("<KEY_SALT_PLACEHOLDER>-$versionNameAndCode".toByteArray(StandardCharsets.UTF_8))
    }

    fun createMac(versionNameAndCode: String): Mac {
        val keyBytes = deriveKey(versionNameAndCode)
        val keySpec = SecretKeySpec(keyBytes, "HmacSHA256")
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(keySpec)
        return mac
    }

    /**
     * mode is a javax.crypto.Cipher mode constant such as Cipher.ENCRYPT_MODE or
     * Cipher.DECRYPT_MODE.
     */
    fun createCipher(mode: Int, versionNameAndCode: String): Cipher {
        val keyBytes = deriveKey(versionNameAndCode)
        val key = SecretKeySpec(keyBytes, "AES")
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding", bouncyCastleProvider)
        cipher.init(mode, key, IvParameterSpec(ByteArray(16)))
        return cipher
    }
}
