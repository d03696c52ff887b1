package nl.galtatia.cert;

import java.security.KeyStore;

/**
 * A named key store whose certificates are trusted as CSCA anchors when a document signer's chain
 * is checked.
 */
public class TrustedCertStore {
    private final String name;
    private final KeyStore keyStore;

    public TrustedCertStore(String name, KeyStore keyStore) {
        this.name = name;
        this.keyStore = keyStore;
    }

    public String getName() {
        return name;
    }

    public KeyStore getKeyStore() {
        return keyStore;
    }
}
