/*
 * Builds ReaderConfig values by changing a private working copy through chained with-calls and
 * handing out copies of it. The constructor copies the starting config and build copies the
 * working one. So neither the caller's starting config nor configs already built change when the
 * builder is used further, and one builder can produce several configs. Each with-call forwards to
 * the matching package-private setter, so null enum preferences revert to defaults and the file
 * list and challenge are copied.
 */
package nl.galtatia.mrtd;

import java.util.List;

import nl.galtatia.mrtd.readermodel.DocumentType;

public class ReaderConfigBuilder {
  /**
   * Working copy, never handed out directly.
   */
  private final ReaderConfig config;

  /**
   * Starts from the values set by ReaderConfig's no-argument constructor; that instance is then
   * copied again by the other constructor.
   */
  public ReaderConfigBuilder() {
    this(new ReaderConfig());
  }

  /**
   * A null argument throws NullPointerException from the copy constructor.
   */
  public ReaderConfigBuilder(ReaderConfig readerConfig) {
    this.config = new ReaderConfig(readerConfig);
  }

  /**
   * Each call yields a distinct instance with its own file list and challenge array, so later
   * with-calls do not alter it.
   */
  public ReaderConfig build() {
    return new ReaderConfig(this.config);
  }

  public ReaderConfigBuilder withAllowedFileList(List<Short> allowedFileList) {
    this.config.setAllowedFileList(allowedFileList);
    return this;
  }

  public ReaderConfigBuilder withDocumentType(DocumentType documentType) {
    this.config.setDocumentType(documentType);
    return this;
  }

  public ReaderConfigBuilder withBACByDefaultEnabled(boolean bacByDefaultEnabled) {
    this.config.setBACByDefaultEnabled(bacByDefaultEnabled);
    return this;
  }

  public ReaderConfigBuilder withBACEnabled(boolean bacEnabled) {
    this.config.setBACEnabled(bacEnabled);
    return this;
  }

  public ReaderConfigBuilder withPACEEnabled(boolean paceEnabled) {
    this.config.setPACEEnabled(paceEnabled);
    return this;
  }

  public ReaderConfigBuilder withPrimaryAccessControlFallbackEnabled(boolean fallbackPrimaryAcEnabled) {
    this.config.setPrimaryAccessControlFallbackEnabled(fallbackPrimaryAcEnabled);
    return this;
  }

  public ReaderConfigBuilder withEACTAEnabled(boolean eactaEnabled) {
    this.config.setEACTAEnabled(eactaEnabled);
    return this;
  }

  public ReaderConfigBuilder withAAEnabled(boolean aaEnabled) {
    this.config.setAAEnabled(aaEnabled);
    return this;
  }

  public ReaderConfigBuilder withEACCAEnabled(boolean eaccaEnabled) {
    this.config.setEACCAEnabled(eaccaEnabled);
    return this;
  }

  public ReaderConfigBuilder withEarlyEACCA(boolean doEarlyEACCA) {
    this.config.setEarlyEACCA(doEarlyEACCA);
    return this;
  }

  public ReaderConfigBuilder withShouldPreferEACCAOverAAIfAARequiresExtendedLength(boolean shouldPreferEACCAOverAAIfAARequiresExtendedLength) {
    this.config.setShouldPreferEACCAOverAAIfAARequiresExtendedLength(shouldPreferEACCAOverAAIfAARequiresExtendedLength);
    return this;
  }

  /**
   * Passing null restores the default order rather than storing null; the same holds for the other
   * three preference methods.
   */
  public ReaderConfigBuilder withEACCASymmetricCipherPreferredOrder(ReaderConfig.SymmetricCipherPreferredOrder symmetricCipherPreferredOrder) {
    this.config.setEACCASymmetricCipherPreferredOrder(symmetricCipherPreferredOrder);
    return this;
  }

  public ReaderConfigBuilder withEACCAAgreementTypePreferredOrder(ReaderConfig.AgreementTypePreferredOrder agreementTypePreferredOrder) {
    this.config.setEACCAAgreementTypePreferredOrder(agreementTypePreferredOrder);
    return this;
  }

  public ReaderConfigBuilder withPACEAgreementTypePreferredOrder(ReaderConfig.AgreementTypePreferredOrder agreementTypePreferredOrder) {
    this.config.setPACEAgreementTypePreferredOrder(agreementTypePreferredOrder);
    return this;
  }

  public ReaderConfigBuilder withPACEMappingPreferredOrder(ReaderConfig.PACEMappingPreferredOrder paceMappingPreferredOrder) {
    this.config.setPACEMappingPreferredOrder(paceMappingPreferredOrder);
    return this;
  }

  public ReaderConfigBuilder withAAChallenge(byte[] aaChallenge) {
    this.config.setAAChallenge(aaChallenge);
    return this;
  }

  public ReaderConfigBuilder withSFIEnabled(boolean sfiEnabled) {
    this.config.setSFIEnabled(sfiEnabled);
    return this;
  }

  /**
   * No range check is made on this value or on the other two size values.
   */
  public ReaderConfigBuilder withMaxTranceiveSize(int maxTranceiveSize) {
    this.config.setMaxTranceiveSize(maxTranceiveSize);
    return this;
  }

  public ReaderConfigBuilder withMaxBufferBlockSize(int maxBufferBlockSize) {
    this.config.setMaxBufferBlockSize(maxBufferBlockSize);
    return this;
  }

  public ReaderConfigBuilder withProgressReportingChunkSize(int progressReportingChunkSize) {
    this.config.setProgressReportingChunkSize(progressReportingChunkSize);
    return this;
  }

  public ReaderConfigBuilder withShouldCheckMAC(boolean shouldCheckMAC) {
    this.config.setShouldCheckMAC(shouldCheckMAC);
    return this;
  }
}
