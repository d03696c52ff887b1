/*
 * Collects three check switches and turns them into a VerifierConfig in build, starting with every
 * switch on.
 */
package nl.galtatia.mrtd;

/**
 * Fluent builder of a VerifierConfig; everything is enabled unless switched off.
 */
public class VerifierConfigBuilder {
    /**
     * All three default to true, so a config built with no with-calls enables every switchable
     * check.
     */
    private boolean dscsVerificationEnabled = true;
    private boolean aaEnabled = true;
    private boolean eaccaEnabled = true;

    public VerifierConfigBuilder withDSCSVerificationEnabled(boolean dscsVerificationEnabled) {
        this.dscsVerificationEnabled = dscsVerificationEnabled;
        return this;
    }

    public VerifierConfigBuilder withAAEnabled(boolean aaEnabled) {
        this.aaEnabled = aaEnabled;
        return this;
    }

    public VerifierConfigBuilder withEACCAEnabled(boolean eaccaEnabled) {
        this.eaccaEnabled = eaccaEnabled;
        return this;
    }

    /**
     * Copies the current flags, so the builder can be changed and built again.
     */
    public VerifierConfig build() {
        return new VerifierConfig(dscsVerificationEnabled, aaEnabled, eaccaEnabled);
    }
}
