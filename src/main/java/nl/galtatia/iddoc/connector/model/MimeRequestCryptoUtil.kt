/*
 * Encrypts HTTP request bodies as CMS enveloped data, with an AES-256-CBC content key wrapped for
 * a certificate's public key, and checks a certificate's public key against SHA-256 pins.
 * wrapWithEncryption returns the body unchanged when there is no certificate. Otherwise
 * EncryptedMimeRequestPart rewrites Content-Type through encryptHeaders and streams the original
 * body through openEncryptedStreamForCertificate. The pin check stands apart, and the Bouncy
 * Castle provider is the only shared state.
 */
package nl.galtatia.iddoc.connector.model

import android.util.Base64
import android.util.Log

import java.io.IOException
import java.io.OutputStream
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.PublicKey
import java.security.cert.Certificate

import nl.galtatia.iddoc.connector.http.request.HttpRequestBody

import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils
import org.bouncycastle.cms.CMSAlgorithm
import org.bouncycastle.cms.CMSEnvelopedDataStreamGenerator
import org.bouncycastle.cms.CMSException
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator
import org.jmrtd.Util

/**
 * MIME request encryption utility.
 *
 */
internal object MimeRequestCryptoUtil {
    /**
     * Used both for wrapping the content key to the recipient and for building the AES content
     * encryptor.
     */
    private val bouncyCastleProvider = Util.getBouncyCastleProvider()

    fun wrapWithEncryption(mimeRequestPart: HttpRequestBody, certificate: Certificate?) =
        certificate?.let {
            EncryptedMimeRequestPart(
                mimeRequestPart,
                it
            )
        } ?: mimeRequestPart

    /**
     * A [HttpRequestBody] implementation that encrypts the original request body.
     */
    class EncryptedMimeRequestPart(
        private val mimePart: HttpRequestBody,
        private val certificate: Certificate
    ) : HttpRequestBody {
        override fun getHeaders() = encryptHeaders(mimePart.headers)
        override fun writeBody(outputStream: OutputStream) {
            // The original body writes plaintext into the CMS stream, which encrypts as it goes.
            // use closes the stream afterwards, and closing lets the generator finish the
            // enveloped-data structure.
            openEncryptedStreamForCertificate(outputStream, certificate).use {
                mimePart.writeBody(it)
                it.flush()
            }
        }
    }

    /**
     * Returns true when the pins are null or empty or the certificate is null. Otherwise the pin
     * is Base64 of the SHA-256 digest of the encoded public key, and the result is whether the
     * collection holds that exact string. A security exception yields false.
     */
    fun checkPublicKeyPin(certificate: Certificate?, publicKeyPins: Collection<String?>?): Boolean {
        var result = true
        if (!publicKeyPins.isNullOrEmpty() && certificate != null) {
            try {
                val messageDigest = MessageDigest.getInstance("SHA-256")
                val encodedPublicKey = certificate.publicKey.encoded
                val pinBase64 = Base64.encodeToString(messageDigest.digest(encodedPublicKey), Base64.DEFAULT)

                // Trim the Base64 string
                val trimmedPinBase64 = pinBase64.trim { it <= ' ' }
                return publicKeyPins.contains(trimmedPinBase64)
            } catch (e: GeneralSecurityException) {
                Log.w("MimeRequestCryptoUtil", "Pin check failed because of exception", e)
                result = false
            }
        }
        return result
    }

    /**
     * Add "-encrypted" tags and change MIME type to encrypted MIME type for request body.
     *
     * @param headers request headers
     */
    fun encryptHeaders(headers: Map<String, String>): Map<String, String> {
        val result = HashMap(headers)
        if (headers.containsKey("Content-Type")) {
            // Only Content-Type changes, and other headers are copied as they are. For example,
            // "multipart/mixed; boundary=b" becomes "multipart/encrypted; boundary=b".
            headers["Content-Type"]?.let { mimeType ->
                result["Content-Type"] = mimeType
                    .replace("multipart/mixed", "multipart/encrypted")
                    .replace("application/json", "application/json-encrypted")
            }
        }
        return result
    }

    @Throws(IOException::class)
    fun openEncryptedStreamForCertificate(os: OutputStream?, certificate: Certificate) =
        openEncryptedStream(os, certificate.publicKey)

    @Throws(IOException::class)
    private fun openEncryptedStream(os: OutputStream?, publicKey: PublicKey): OutputStream {

        return try {
            val gen = CMSEnvelopedDataStreamGenerator()
            // The recipient info names the key by a subject key identifier computed from the
            // public key, not by issuer and serial number.
            val subjectKeyId = JcaX509ExtensionUtils().createSubjectKeyIdentifier(publicKey)
            val recInfo = JceKeyTransRecipientInfoGenerator(
                subjectKeyId.keyIdentifier,
                publicKey
            )
                .setProvider(bouncyCastleProvider)
            gen.addRecipientInfoGenerator(recInfo)
            val encryptor = JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC)
                .setProvider(bouncyCastleProvider)
                .build()
            gen.open(os, encryptor)
        } catch (e: CMSException) {
            // CMS and JCA failures both surface as IOException, so code writing a body handles
            // only I/O errors.
            throw IOException("Could not create encrypted output stream", e)
        } catch (e: GeneralSecurityException) {
            throw IOException("Could not create encrypted output stream", e)
        }
    }
}
