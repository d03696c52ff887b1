package nl.galtatia.mrtd;

import java.util.List;
import java.util.Set;

import nl.galtatia.mrtd.readermodel.AccessControlStatus;
import nl.galtatia.mrtd.readermodel.DocumentType;
import nl.galtatia.mrtd.readermodel.VerificationStatus;

import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.TerminalAuthenticationInfo;

/**
 * Works out from EF.SOd's data group list and the security infos in DG14 which protocols a
 * document supports, and records them as present (but not yet performed or checked).
 */
public class FeatureDetector {

    /**
     * Sets EAC-TA presence: an ICAO document with a TerminalAuthenticationInfo in DG14, or with DG3
     * or DG4 listed in EF.SOd, has it.
     */
    public void detectAccessControlFeatures(DocumentType documentType, List<Integer> sodDataGroups, List<SecurityInfo> securityInfos, AccessControlStatusBuilder builder) {
        boolean taPresent = false;
        if (DocumentType.ICAO_MRTD.equals(documentType)) {
            taPresent = sodDataGroups.contains(3) || sodDataGroups.contains(4)
                    || containsInstance(securityInfos, TerminalAuthenticationInfo.class);
        }
        if (taPresent) {
            builder.withEACTA(AccessControlStatus.Verdict.PRESENT_NOT_PERFORMED, AccessControlStatus.ReasonCode.PRESENCE_DETECTED, null);
        } else {
            builder.withEACTA(AccessControlStatus.Verdict.NOT_PRESENT, AccessControlStatus.ReasonCode.NOT_SUPPORTED, null);
        }
    }

    /**
     * Marks passive authentication as present whenever EF.SOd lists data groups, AA when its key
     * group (DG15, or DG13 on a driving licence) is listed and could be opened, and EAC-CA when
     * DG14 holds a chip authentication key. A verdict already set by an earlier step stays.
     */
    public void detectVerificationFeatures(DocumentType documentType, List<Integer> sodDataGroups, Set<Integer> openedDataGroups, List<SecurityInfo> securityInfos, VerificationStatusBuilder builder) {
        if (!sodDataGroups.isEmpty()) {
            if (builder.getHT() == VerificationStatus.Verdict.UNKNOWN) {
                builder.withHT(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.PRESENCE_DETECTED, null);
            }
            if (builder.getDS() == VerificationStatus.Verdict.UNKNOWN) {
                builder.withDS(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.PRESENCE_DETECTED);
            }
            if (builder.getCS() == VerificationStatus.Verdict.UNKNOWN) {
                builder.withCS(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.PRESENCE_DETECTED, null);
            }
        }
        int aaDataGroup = DocumentType.EU_EDL.equals(documentType) ? 13 : 15;
        if (builder.getAA() == VerificationStatus.Verdict.UNKNOWN) {
            if (sodDataGroups.contains(aaDataGroup) && openedDataGroups.contains(aaDataGroup)) {
                builder.withAA(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.PRESENCE_DETECTED, null);
            } else {
                builder.withAA(VerificationStatus.Verdict.NOT_PRESENT, VerificationStatus.ReasonCode.NOT_SUPPORTED, null);
            }
        }
        if (builder.getEACCA() == VerificationStatus.Verdict.UNKNOWN) {
            if (containsInstance(securityInfos, ChipAuthenticationPublicKeyInfo.class)) {
                builder.withEACCA(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.PRESENCE_DETECTED, null);
            } else {
                builder.withEACCA(VerificationStatus.Verdict.NOT_PRESENT, VerificationStatus.ReasonCode.NOT_SUPPORTED, null);
            }
        }
    }

    private static boolean containsInstance(List<SecurityInfo> securityInfos, Class<?> type) {
        if (securityInfos != null) {
            for (SecurityInfo securityInfo : securityInfos) {
                if (type.isInstance(securityInfo)) {
                    return true;
                }
            }
        }
        return false;
    }
}
