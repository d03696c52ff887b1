package nl.galtatia.iddoc.connector.data

import nl.galtatia.mrtd.BlindedCAParameters

/**
 * An NFC session whose chip authentication is blinded by the server: the chip's DG14 is sent for a
 * challenge, which the read then fetches and performs.
 */
interface ChipAuthenticationChallengeProvider {

    /** Asks for the challenge for the chip with these DG14 contents. */
    fun requestCAChallenge(dg14: ByteArray)

    /** The challenge asked for, or null when there is none. */
    fun getCAChallenge(dg14: ByteArray): BlindedCAParameters?
}
