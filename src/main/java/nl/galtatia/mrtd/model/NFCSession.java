package nl.galtatia.mrtd.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * The raw record of a chip read, filled by the reader as it goes: the document kind, the files
 * read (EF.COM, EF.SOd and each data group's bytes), the data groups that failed, the security
 * features the chip offers and whether BAC failed.
 */
public class NFCSession {

    private DocumentType documentType;
    private final Map<Integer, byte[]> dataGroups = new TreeMap<>();
    private final Set<Integer> failedDataGroups = new LinkedHashSet<>();
    private final List<String> features = new ArrayList<>();
    private byte[] sod;
    private byte[] com;
    private boolean bacFailed;
    private AccessControlStatus accessControlStatus;
    private VerificationStatus verificationStatus;

    public void onDocumentStart(DocumentType documentType) {
        this.documentType = documentType;
    }

    public void onBACFailed() {
        bacFailed = true;
    }

    public void onDGFinished(int dgNumber, byte[] bytes) {
        if (bytes != null) {
            dataGroups.put(dgNumber, bytes);
            failedDataGroups.remove(dgNumber);
        }
    }

    public void onDGFailed(int dgNumber) {
        failedDataGroups.add(dgNumber);
    }

    public void onSODFinished(byte[] sod, byte[] com) {
        this.sod = sod;
        this.com = com;
    }

    /**
     * Records the names of the features present: AA, ICAO_MRTD, EU_EDL, EAC_CA, PACE.
     */
    public void onFeaturesDiscovered(boolean aa, boolean icaoMrtd, boolean euEdl, boolean eacca, boolean pace) {
        features.clear();
        if (aa) {
            features.add("AA");
        }
        if (icaoMrtd) {
            features.add("ICAO_MRTD");
        }
        if (euEdl) {
            features.add("EU_EDL");
        }
        if (eacca) {
            features.add("EAC_CA");
        }
        if (pace) {
            features.add("PACE");
        }
    }

    public DocumentType getDocumentType() {
        return documentType;
    }

    /**
     * The bytes of each data group read, by data group number.
     */
    public Map<Integer, byte[]> getDataGroups() {
        return dataGroups;
    }

    public Collection<Integer> getFailedDataGroups() {
        return failedDataGroups;
    }

    public List<String> getFeatures() {
        return features;
    }

    public byte[] getSod() {
        return sod;
    }

    public byte[] getCom() {
        return com;
    }

    public boolean isBACFailed() {
        return bacFailed;
    }

    public AccessControlStatus getAccessControlStatus() {
        return accessControlStatus;
    }

    public void setAccessControlStatus(AccessControlStatus accessControlStatus) {
        this.accessControlStatus = accessControlStatus;
    }

    /**
     * The outcome of verification; its hash results hold the stored and computed hash per data group.
     */
    public VerificationStatus getVerificationStatus() {
        return verificationStatus;
    }

    public void setVerificationStatus(VerificationStatus verificationStatus) {
        this.verificationStatus = verificationStatus;
    }
}
