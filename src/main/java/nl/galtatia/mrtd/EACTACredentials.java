package nl.galtatia.mrtd;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A terminal's private key with its certificate chain (document verifier certificate first) for
 * EAC terminal authentication.
 */
public class EACTACredentials {
    private static final Logger logger = Logger.getLogger("nl.galtatia");
    private final PrivateKey privateKey;
    private final Certificate[] chain;

    public EACTACredentials(PrivateKey privateKey, Certificate[] chain) {
        this.privateKey = privateKey;
        this.chain = chain;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }

    public Certificate[] getChain() {
        return chain;
    }

    /**
     * The credentials of every private key entry (stored without password) in the key stores. A
     * null list gives null; entries that cannot be read are logged and left out.
     */
    static List<EACTACredentials> fromKeyStores(List<KeyStore> keyStores) {
        if (keyStores == null) {
            return null;
        }
        List<EACTACredentials> credentials = new ArrayList<>();
        for (KeyStore keyStore : keyStores) {
            try {
                for (String alias : Collections.list(keyStore.aliases())) {
                    if (keyStore.isKeyEntry(alias) && keyStore.getKey(alias, new char[0]) instanceof PrivateKey) {
                        credentials.add(new EACTACredentials((PrivateKey) keyStore.getKey(alias, new char[0]), keyStore.getCertificateChain(alias)));
                    }
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Could not read terminal credentials", e);
            }
        }
        return credentials;
    }
}
