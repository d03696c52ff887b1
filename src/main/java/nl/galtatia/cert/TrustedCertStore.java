package nl.galtatia.cert;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.Certificate;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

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

    /**
     * Every X.509 certificate in the key store as a trust anchor. Throws when the key store has not
     * been loaded.
     */
    public Set<TrustAnchor> getTrustAnchors() throws KeyStoreException {
        Set<TrustAnchor> anchors = new HashSet<>();
        for (String alias : Collections.list(keyStore.aliases())) {
            Certificate certificate = keyStore.getCertificate(alias);
            if (certificate instanceof X509Certificate) {
                anchors.add(new TrustAnchor((X509Certificate) certificate, null));
            }
        }
        return anchors;
    }
}
