package nl.galtatia.mrtd;

import java.io.Serializable;

/**
 * Which verifications the final step of a read runs: passive authentication of the document signer
 * and its chain (DS/CS), active authentication (AA) and chip authentication (EAC-CA). Data group
 * hashes are always checked.
 */
public class VerifierConfig implements Serializable {
    private final boolean dscsVerificationEnabled;
    private final boolean aaEnabled;
    private final boolean eaccaEnabled;

    VerifierConfig(boolean dscsVerificationEnabled, boolean aaEnabled, boolean eaccaEnabled) {
        this.dscsVerificationEnabled = dscsVerificationEnabled;
        this.aaEnabled = aaEnabled;
        this.eaccaEnabled = eaccaEnabled;
    }

    public boolean isDSCSVerificationEnabled() {
        return dscsVerificationEnabled;
    }

    public boolean isAAEnabled() {
        return aaEnabled;
    }

    public boolean isEACCAEnabled() {
        return eaccaEnabled;
    }
}
