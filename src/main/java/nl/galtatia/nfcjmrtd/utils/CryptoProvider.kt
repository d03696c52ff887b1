package nl.galtatia.nfcjmrtd.utils

import java.security.Provider
import org.jmrtd.Util

/**
 * A security provider under its own name that offers the Bouncy Castle services the reader needs
 * (ECDH and DH key agreement, AES and 3DES with their MACs, the signature algorithms of documents),
 * added by each reading task so those are found on platforms whose own providers lack them.
 */
class CryptoProvider : Provider("GaltatiaReader", "1.0", "Bouncy Castle services for chip reading") {

    init {
        val bouncyCastle = Util.getBouncyCastleProvider()
        for (service in bouncyCastle.services) {
            putService(Service(this, service.type, service.algorithm, service.className, null, null))
        }
        bouncyCastle.keys.filterIsInstance<String>().filter { it.startsWith("Alg.Alias.") }
            .forEach { put(it, bouncyCastle.getProperty(it)) }
    }
}
