package nl.galtatia.iddoc.connector.data

/**
 * An NFC session whose active authentication challenge comes from the server, so the server can
 * check the chip's signature over it.
 */
interface ActiveAuthenticationChallengeProvider {
    val aaChallenge: ByteArray?
}
