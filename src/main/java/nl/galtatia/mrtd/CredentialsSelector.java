package nl.galtatia.mrtd;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jmrtd.cert.CVCPrincipal;
import org.jmrtd.cert.CardVerifiableCertificate;

/**
 * Finds the terminal credentials whose chain starts at a certificate issued under a given CVCA.
 */
final class CredentialsSelector {
    private static final Logger logger = Logger.getLogger("nl.galtatia");

    private CredentialsSelector() {
    }

    /**
     * The first credentials whose first certificate names caReference as its authority, or null.
     */
    static EACTACredentials select(CVCPrincipal caReference, List<EACTACredentials> credentials) {
        for (EACTACredentials candidate : credentials) {
            if (candidate.getChain() == null || candidate.getChain().length == 0
                    || !(candidate.getChain()[0] instanceof CardVerifiableCertificate)) {
                continue;
            }
            try {
                if (caReference.equals(((CardVerifiableCertificate) candidate.getChain()[0]).getAuthorityReference())) {
                    return candidate;
                }
            } catch (Exception e) {
                logger.log(Level.WARNING, "Could not read authority reference", e);
            }
        }
        return null;
    }
}
