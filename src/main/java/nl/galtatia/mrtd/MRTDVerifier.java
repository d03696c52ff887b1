package nl.galtatia.mrtd;

import java.util.Collection;
import java.util.Map;

import nl.galtatia.cert.TrustedCertStore;
import nl.galtatia.mrtd.readermodel.ActiveAuthenticationResult;
import nl.galtatia.mrtd.readermodel.CAResult;
import nl.galtatia.mrtd.readermodel.DocumentType;
import nl.galtatia.mrtd.readermodel.VerificationStatus;

import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.SODFile;
import org.jmrtd.protocol.PACECAMResult;

/**
 * Checks data read from a document. verify returns an overall status. verifyDS, verifyCS and
 * verifyHT return nothing and leave their outcome only in the given VerificationStatusBuilder.
 * verifyEACCA, verifyPACECAM and verifyAA record into the builder and also return whether the
 * check succeeded. MRTDReader.cancel calls cancel on every invocation, including when no read or
 * verification is running, so an implementation must accept that call at any time.
 */
public interface MRTDVerifier {

    /**
     * Returns the trusted cert stores in use by this MRTDVerifier
     */
    Collection<TrustedCertStore> getTrustedCertStores();

    /**
     * Cancel an on-going verification, if necessary.
     */
    void cancel();

    /**
     * Verifies a document from the data read from it.
     *
     * @param doc                      Document type to perform the verification for
     * @param config                   Verification configuration
     * @param cardSecurityFile         Card security file read from the document
     * @param hashes                   Data group contents by data group number
     * @param sod                      {@link SODFile} read from the document
     * @param active                   Result of AA
     * @param ca                       Result of the CA
     * @return Resulting verification status
     */
    VerificationStatus verify(DocumentType doc, VerifierConfig config, Object cardSecurityFile, Map<Integer, byte[]> hashes, SODFile sod, ActiveAuthenticationResult active, CAResult ca);

    /**
     * Verifies the document signer of {@code sod}.
     *
     * @param sod       SOD to verify
     * @param builder   Builder for keeping track of the verification state
     */
    void verifyDS(SODFile sod, VerificationStatusBuilder builder);

    /**
     * Performs the CS verification of {@code sod}.
     *
     * @param sod       SOD to verify
     * @param builder   Builder for keeping track of the verification state
     */

    void verifyCS(SODFile sod, VerificationStatusBuilder builder);

    /**
     * Verifies data groups against the hashes in {@code sod}.
     *
     * @param dataGroups        Data groups to check, by data group number
     * @param sod               SOD to verify against
     * @param builder           Builder for keeping track of the verification state
     */
    void verifyHT(Map<Integer, byte[]> dataGroups, SODFile sod, VerificationStatusBuilder builder);

    /**
     * Verifies the result of EAC Chip Authentication.
     *
     * @param doc       Document type to verify
     * @param ca        Chip Authentication result
     * @param dg14      DG14 data group to use for verification
     * @param builder   Builder for keeping track of the verification state
     * @return whether verification succeeded
     */
    boolean verifyEACCA(DocumentType doc, CAResult ca, byte[] dg14, VerificationStatusBuilder builder);

    /**
     * Verifies the result of PACE with Chip Authentication Mapping.
     *
     * @param cardSecurityFile  CardSecurityFile read from the document
     * @param result            Chip Authentication Mapping result
     * @param builder           Builder for keeping track of the verification state
     * @return whether verification succeeded
     */
    boolean verifyPACECAM(CardSecurityFile cardSecurityFile, PACECAMResult result, VerificationStatusBuilder builder);

    /**
     * Verifies the result of Active Authentication.
     */
    boolean verifyAA(DocumentType doc, ActiveAuthenticationResult aaResult, VerificationStatusBuilder builder);
}
