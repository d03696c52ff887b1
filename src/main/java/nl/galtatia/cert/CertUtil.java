package nl.galtatia.cert;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

/**
 * Helpers for the certificate stores a read trusts.
 */
public final class CertUtil {
    private CertUtil() {
    }

    /**
     * Wraps a loaded key store as a trusted cert store. Throws when the key store cannot be read or
     * holds no certificate to trust.
     */
    public static TrustedCertStore getAsTrustedCertStore(String name, KeyStore keyStore) throws GeneralSecurityException {
        TrustedCertStore store = new TrustedCertStore(name, keyStore);
        if (store.getTrustAnchors().isEmpty()) {
            throw new GeneralSecurityException("Key store " + name + " holds no certificates");
        }
        return store;
    }
}
