/*
 * Holds the settings a document reader uses. These are the document type, an optional list of
 * allowed file identifiers, switches for access-control and authentication steps, preferred orders
 * for key agreement, cipher and PACE mapping, an optional AA challenge, and transfer sizes. Values
 * are written only through package-private setters, which the constructors and ReaderConfigBuilder
 * call, and read through public getters, so code outside the package can read a config but not
 * change it. Null enum preferences are replaced by the class defaults, and the file list and
 * challenge are copied on the way in.
 */
package nl.galtatia.mrtd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import nl.galtatia.mrtd.readermodel.DocumentType;

import org.jmrtd.PassportService;

public class ReaderConfig implements Serializable {
  /**
   * Each constant names one of the six orders of the three mappings CAM, GM and IM, earliest
   * first; the default is PREFER_GM_OVER_CAM_OVER_IM.
   */
  public enum PACEMappingPreferredOrder {
    PREFER_CAM_OVER_GM_OVER_IM,
    PREFER_CAM_OVER_IM_OVER_GM,
    PREFER_GM_OVER_IM_OVER_CAM,
    PREFER_IM_OVER_GM_OVER_CAM,
    PREFER_GM_OVER_CAM_OVER_IM,
    PREFER_IM_OVER_CAM_OVER_GM
  }

  public enum SymmetricCipherPreferredOrder {
    PREFER_DESEDE_OVER_AES,
    PREFER_AES_OVER_DESEDE
  }

  public enum AgreementTypePreferredOrder {
    PREFER_ECDH_OVER_DH,
    PREFER_DH_OVER_ECDH
  }

  private static final DocumentType defaultDocumentType = DocumentType.ICAO_MRTD;

  /**
   * Null means no allowed-file list is set; the constructors and setter keep null as null rather
   * than turning it into an empty list.
   */
  private static final List defaultAllowedFileList = null;

  /**
   * No challenge by default; setAAChallenge stores null as null.
   */
  private static final byte[] defaultAAChallenge = null;

  private static final SymmetricCipherPreferredOrder defaultSymmetricCipherPreferredOrder = SymmetricCipherPreferredOrder.PREFER_AES_OVER_DESEDE;

  private static final AgreementTypePreferredOrder defaultAgreementTypePreferredOrder = AgreementTypePreferredOrder.PREFER_ECDH_OVER_DH;

  /**
   * The PACE default reuses the general agreement default, so both start as PREFER_ECDH_OVER_DH.
   */
  private static final AgreementTypePreferredOrder defaultPACEAgreementTypePreferredOrder = defaultAgreementTypePreferredOrder;

  private static final PACEMappingPreferredOrder defaultPACEMappingPreferredOrder = PACEMappingPreferredOrder.PREFER_GM_OVER_CAM_OVER_IM;

  private DocumentType documentType;
  /**
   * Raw-typed inside the class while callers pass and receive List<Short>; it holds either a
   * private copy of the caller's list or null.
   */
  private List allowedFileList;
  private boolean bacByDefaultEnabled;
  private boolean bacEnabled;
  private boolean paceEnabled;
  private boolean eactaEnabled;
  private boolean primaryAccessControlFallbackEnabled;
  private boolean sfiEnabled;
  private int maxTranceiveSize;
  private int maxBufferBlockSize;
  private int progressReportingChunkSize;
  private boolean shouldCheckMAC;
  private boolean aaEnabled;
  private boolean eaccaEnabled;
  private boolean earlyEACCA;
  private boolean preferEACCAOverAAIfAARequiresExtendedLength;
  private AgreementTypePreferredOrder eaccaAgreementTypePreferredOrder;
  private SymmetricCipherPreferredOrder eaccaSymmetricCipherPreferredOrder;
  private AgreementTypePreferredOrder paceAgreementTypePreferredOrder;
  private PACEMappingPreferredOrder paceMappingPreferredOrder;
  /**
   * Marked transient, so Java serialization skips it and a deserialized config has a null
   * challenge while all other fields are written.
   */
  private transient byte[] aaChallenge;

  /**
   * Defaults: BAC by default and BAC on, PACE off, fallback on, EACTA off, AA on, EACCA off, early
   * EACCA off, preferring EACCA over AA on, SFI off and MAC checking on, with no file list and no
   * challenge. The sizes come from PassportService constants, and 1373 is passed as the progress
   * chunk size. The arguments are positional, so any edit must be checked against the main
   * constructor's parameter order.
   */
  public ReaderConfig() {
    this(defaultDocumentType, defaultAllowedFileList, true, true, false, true, false, true, false, false, true, defaultSymmetricCipherPreferredOrder, defaultAgreementTypePreferredOrder, defaultPACEAgreementTypePreferredOrder, defaultPACEMappingPreferredOrder, defaultAAChallenge, false, PassportService.NORMAL_MAX_TRANCEIVE_LENGTH, PassportService.DEFAULT_MAX_BLOCKSIZE, 1373, true);
  }

  /**
   * Routes every value through its setter, so the copying and null-to-default rules there apply
   * here too. The explicit null checks on the four enum arguments give the same result as the
   * setters' own checks.
   */
  public ReaderConfig(DocumentType documentType, List<Short> allowedFileList, boolean bacByDefaultEnabled, boolean bacEnabled, boolean paceEnabled, boolean primaryAccessControlFallbackEnabled, boolean eactaEnabled, boolean aaEnabled, boolean eaccaEnabled, boolean earlyEACCA, boolean preferEACCAOverAAIfAARequiresExtendedLength, SymmetricCipherPreferredOrder eaccaSymmetricCipherPreferredOrder, AgreementTypePreferredOrder eaccaAgreementTypePreferredOrder, AgreementTypePreferredOrder paceAgreementTypePreferredOrder, PACEMappingPreferredOrder paceMappingPreferredOrder, byte[] aaChallenge, boolean sfiEnabled, int maxTranceiveSize, int maxBufferBlockSize, int progressReportingChunkSize, boolean shouldCheckMAC) {
    this.setDocumentType(documentType);
    this.setAllowedFileList(allowedFileList);
    this.setBACByDefaultEnabled(bacByDefaultEnabled);
    this.setBACEnabled(bacEnabled);
    this.setPACEEnabled(paceEnabled);
    this.setPrimaryAccessControlFallbackEnabled(primaryAccessControlFallbackEnabled);
    this.setEACTAEnabled(eactaEnabled);
    this.setAAEnabled(aaEnabled);
    this.setEACCAEnabled(eaccaEnabled);
    this.setEarlyEACCA(earlyEACCA);
    this.setShouldPreferEACCAOverAAIfAARequiresExtendedLength(preferEACCAOverAAIfAARequiresExtendedLength);
    this.setEACCASymmetricCipherPreferredOrder(eaccaSymmetricCipherPreferredOrder == null ? defaultSymmetricCipherPreferredOrder : eaccaSymmetricCipherPreferredOrder);
    this.setEACCAAgreementTypePreferredOrder(eaccaAgreementTypePreferredOrder == null ? defaultAgreementTypePreferredOrder : eaccaAgreementTypePreferredOrder);
    this.setPACEAgreementTypePreferredOrder(paceAgreementTypePreferredOrder == null ? defaultPACEAgreementTypePreferredOrder : paceAgreementTypePreferredOrder);
    this.setPACEMappingPreferredOrder(paceMappingPreferredOrder == null ? defaultPACEMappingPreferredOrder : paceMappingPreferredOrder);
    this.setAAChallenge(aaChallenge);
    this.setSFIEnabled(sfiEnabled);
    this.setMaxTranceiveSize(maxTranceiveSize);
    this.setMaxBufferBlockSize(maxBufferBlockSize);
    this.setProgressReportingChunkSize(progressReportingChunkSize);
    this.setShouldCheckMAC(shouldCheckMAC);
  }

  /**
   * Copies another config field by field through the main constructor, so the new instance gets
   * its own file list and challenge array. A null argument throws NullPointerException on the
   * first field access.
   */
  ReaderConfig(ReaderConfig other) {
    this(other.documentType, other.allowedFileList, other.bacByDefaultEnabled, other.bacEnabled, other.paceEnabled, other.primaryAccessControlFallbackEnabled, other.eactaEnabled, other.aaEnabled, other.eaccaEnabled, other.earlyEACCA, other.preferEACCAOverAAIfAARequiresExtendedLength, other.eaccaSymmetricCipherPreferredOrder, other.eaccaAgreementTypePreferredOrder, other.paceAgreementTypePreferredOrder, other.paceMappingPreferredOrder, other.aaChallenge, other.sfiEnabled, other.maxTranceiveSize, other.maxBufferBlockSize, other.progressReportingChunkSize, other.shouldCheckMAC);
  }

  void setDocumentType(DocumentType documentType) {
    this.documentType = documentType;
  }

  void setAllowedFileList(List fileList) {
    // A new ArrayList is made so that later changes to the caller's list do not reach this config;
    // the elements themselves are shared.
    this.allowedFileList = fileList == null ? null : new ArrayList(fileList);
  }

  void setBACByDefaultEnabled(boolean bacByDefaultEnabled) {
    this.bacByDefaultEnabled = bacByDefaultEnabled;
  }

  void setBACEnabled(boolean bacEnabled) {
    this.bacEnabled = bacEnabled;
  }

  void setPACEEnabled(boolean paceEnabled) {
    this.paceEnabled = paceEnabled;
  }

  void setPrimaryAccessControlFallbackEnabled(boolean primaryAccessControlFallbackEnabled) {
    this.primaryAccessControlFallbackEnabled = primaryAccessControlFallbackEnabled;
  }

  void setEACTAEnabled(boolean eactaEnabled) {
    this.eactaEnabled = eactaEnabled;
  }

  void setAAEnabled(boolean aaEnabled) {
    this.aaEnabled = aaEnabled;
  }

  void setEACCAEnabled(boolean eaccaEnabled) {
    this.eaccaEnabled = eaccaEnabled;
  }

  void setEarlyEACCA(boolean earlyEACCA) {
    this.earlyEACCA = earlyEACCA;
  }

  void setShouldPreferEACCAOverAAIfAARequiresExtendedLength(boolean shouldPreferEACCAOverAAIfAARequiresExtendedLength) {
    this.preferEACCAOverAAIfAARequiresExtendedLength = shouldPreferEACCAOverAAIfAARequiresExtendedLength;
  }

  /**
   * A null preference resets to the default instead of being stored, so after construction the
   * getter never returns null for this field.
   */
  void setEACCASymmetricCipherPreferredOrder(SymmetricCipherPreferredOrder symmetricCipherPreferredOrder) {
    if (symmetricCipherPreferredOrder == null) {
      this.eaccaSymmetricCipherPreferredOrder = defaultSymmetricCipherPreferredOrder;
    } else {
      this.eaccaSymmetricCipherPreferredOrder = symmetricCipherPreferredOrder;
    }
  }

  /**
   * Null falls back to PREFER_ECDH_OVER_DH.
   */
  void setEACCAAgreementTypePreferredOrder(AgreementTypePreferredOrder agreementTypePreferredOrder) {
    if (agreementTypePreferredOrder == null) {
      this.eaccaAgreementTypePreferredOrder = defaultAgreementTypePreferredOrder;
    } else {
      this.eaccaAgreementTypePreferredOrder = agreementTypePreferredOrder;
    }
  }

  /**
   * Null falls back to the PACE default, which equals the general agreement default.
   */
  void setPACEAgreementTypePreferredOrder(AgreementTypePreferredOrder agreementTypePreferredOrder) {
    if (agreementTypePreferredOrder == null) {
      this.paceAgreementTypePreferredOrder = defaultPACEAgreementTypePreferredOrder;
    } else {
      this.paceAgreementTypePreferredOrder = agreementTypePreferredOrder;
    }
  }

  /**
   * Null falls back to PREFER_GM_OVER_CAM_OVER_IM.
   */
  void setPACEMappingPreferredOrder(PACEMappingPreferredOrder paceMappingPreferredOrder) {
    if (paceMappingPreferredOrder == null) {
      this.paceMappingPreferredOrder = defaultPACEMappingPreferredOrder;
    } else {
      this.paceMappingPreferredOrder = paceMappingPreferredOrder;
    }
  }

  /**
   * Copies the bytes into a new array of the same length, so an empty array gives an empty copy
   * and the caller's array can change afterwards without effect; null clears the challenge.
   */
  void setAAChallenge(byte[] aaChallenge) {
    if (aaChallenge == null) {
      this.aaChallenge = null;
    } else {
      this.aaChallenge = new byte[aaChallenge.length];
      System.arraycopy(aaChallenge, 0, this.aaChallenge, 0, aaChallenge.length);
    }
  }

  void setSFIEnabled(boolean sfiEnabled) {
    this.sfiEnabled = sfiEnabled;
  }

  /**
   * The size values here and in the next two setters are stored as given, with no range check.
   */
  void setMaxTranceiveSize(int maxTranceiveSize) {
    this.maxTranceiveSize = maxTranceiveSize;
  }

  void setMaxBufferBlockSize(int maxBufferBlockSize) {
    this.maxBufferBlockSize = maxBufferBlockSize;
  }

  void setProgressReportingChunkSize(int progressReportingChunkSize) {
    this.progressReportingChunkSize = progressReportingChunkSize;
  }

  void setShouldCheckMAC(boolean shouldCheckMAC) {
    this.shouldCheckMAC = shouldCheckMAC;
  }

  /**
   * Returns the stored array itself, not a copy, so writes by the caller change this config's
   * challenge.
   */
  public byte[] getAAChallenge() {
    return this.aaChallenge;
  }

  public List<Short> getAllowedFileList() {
    // Null stays null; otherwise the result is an unmodifiable view of the internal copy, so add
    // or remove through it throws UnsupportedOperationException.
    return this.allowedFileList == null ? null : Collections.unmodifiableList(this.allowedFileList);
  }

  public DocumentType getDocumentType() {
    return this.documentType;
  }

  public AgreementTypePreferredOrder getEACCAAgreementTypePreferredOrder() {
    return this.eaccaAgreementTypePreferredOrder;
  }

  public SymmetricCipherPreferredOrder getEACCASymmetricCipherPreferredOrder() {
    return this.eaccaSymmetricCipherPreferredOrder;
  }

  public int getMaxBufferBlockSize() {
    return this.maxBufferBlockSize;
  }

  public int getMaxTranceiveSize() {
    return this.maxTranceiveSize;
  }

  public AgreementTypePreferredOrder getPACEAgreementTypePreferredOrder() {
    return this.paceAgreementTypePreferredOrder;
  }

  public PACEMappingPreferredOrder getPACEMappingPreferredOrder() {
    return this.paceMappingPreferredOrder;
  }

  public int getProgressReportingChunkSize() {
    return this.progressReportingChunkSize;
  }

  public boolean isAAEnabled() {
    return this.aaEnabled;
  }

  public boolean isBACByDefaultEnabled() {
    return this.bacByDefaultEnabled;
  }

  public boolean isBACEnabled() {
    return this.bacEnabled;
  }

  public boolean isEACCAEnabled() {
    return this.eaccaEnabled;
  }

  public boolean isEACTAEnabled() {
    return this.eactaEnabled;
  }

  public boolean isPACEEnabled() {
    return this.paceEnabled;
  }

  public boolean isPrimaryAccessControlFallbackEnabled() {
    return this.primaryAccessControlFallbackEnabled;
  }

  public boolean isSFIEnabled() {
    return this.sfiEnabled;
  }

  public boolean shouldCheckMAC() {
    return this.shouldCheckMAC;
  }

  public boolean doEarlyEACCA() {
    return this.earlyEACCA;
  }

  public boolean shouldPreferEACCAOverAAIfAARequiresExtendedLength() {
    return this.preferEACCAOverAAIfAARequiresExtendedLength;
  }

  /**
   * Mixes in the same eleven fields that equals compares, so equal configs always hash equally.
   * These are the file list, earlyEACCA, documentType, aaEnabled, bacByDefaultEnabled,
   * eaccaEnabled, eactaEnabled, paceEnabled, the two PACE orders and sfiEnabled. Each step is
   * result = 31 * result + part, with null counting as 0 and booleans as 1231 for true and 1237
   * for false. For example, a null list gives 31 * 1 + 0 = 31, then earlyEACCA false gives 31 * 31
   * + 1237 = 2198.
   */
  @Override
  public int hashCode() {
    int result = 1;
    result = 31 * result + (this.allowedFileList == null ? 0 : this.allowedFileList.hashCode());
    result = 31 * result + (this.earlyEACCA ? 1231 : 1237);
    result = 31 * result + (this.documentType == null ? 0 : this.documentType.hashCode());
    result = 31 * result + (this.aaEnabled ? 1231 : 1237);
    result = 31 * result + (this.bacByDefaultEnabled ? 1231 : 1237);
    result = 31 * result + (this.eaccaEnabled ? 1231 : 1237);
    result = 31 * result + (this.eactaEnabled ? 1231 : 1237);
    result = 31 * result + (this.paceEnabled ? 1231 : 1237);
    result = 31 * result + (this.paceAgreementTypePreferredOrder == null ? 0 : this.paceAgreementTypePreferredOrder.hashCode());
    result = 31 * result + (this.paceMappingPreferredOrder == null ? 0 : this.paceMappingPreferredOrder.hashCode());
    result = 31 * result + (this.sfiEnabled ? 1231 : 1237);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    } else if (obj == null) {
      return false;
    } else if (this.getClass() != obj.getClass()) {
      return false;
    } else {
      ReaderConfig other = (ReaderConfig)obj;
      // A null list equals only a null list; otherwise List.equals compares the elements in order.
      if (this.allowedFileList == null) {
        if (other.allowedFileList != null) {
          return false;
        }
      } else if (!this.allowedFileList.equals(other.allowedFileList)) {
        return false;
      }

      if (this.earlyEACCA != other.earlyEACCA) {
        return false;
      } else if (this.documentType != other.documentType) {
        return false;
      } else if (this.aaEnabled != other.aaEnabled) {
        return false;
      } else if (this.bacByDefaultEnabled != other.bacByDefaultEnabled) {
        return false;
      } else if (this.eaccaEnabled != other.eaccaEnabled) {
        return false;
      } else if (this.eactaEnabled != other.eactaEnabled) {
        return false;
      } else if (this.paceEnabled != other.paceEnabled) {
        return false;
      } else if (this.paceAgreementTypePreferredOrder != other.paceAgreementTypePreferredOrder) {
        return false;
      } else if (this.paceMappingPreferredOrder != other.paceMappingPreferredOrder) {
        return false;
      } else {
        return this.sfiEnabled == other.sfiEnabled;
      }
    }
  }
}
