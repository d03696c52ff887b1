/*
 * Selection works by giving each candidate info a small integer rank, lower being better, and
 * keeping the best. Because a candidate replaces the best only on a strictly lower rank, ties go
 * to the info met first in the collection's iteration order. A null collection behaves like an
 * empty one, so the pickers then return null and getCVCAFID returns the default. Composite ranks
 * multiply the more important criterion by 2 and add a 0 or 1 for the lesser, so the lesser
 * criterion only breaks ties.
 */
package nl.galtatia.mrtd;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import org.jmrtd.PassportService;
import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.TerminalAuthenticationInfo;

/**
 * Picks security infos from EF.CardAccess or DG14 by the preference orders of a ReaderConfig.
 * Each pick returns the first info of the best rank, or null when there is none.
 */
public final class SecurityInfoUtil {
    private SecurityInfoUtil() {
    }

    /**
     * With a GM, CAM, IM order the mapping ranks are the name offsets 6, 14 and 23, doubled to 12,
     * 28 and 46; adding the agreement rank of 0 or 1 never lets a worse mapping overtake a better
     * one.
     */
    public static PACEInfo getPreferredPACEInfo(Collection<SecurityInfo> securityInfos, ReaderConfig.PACEMappingPreferredOrder mappingOrder, ReaderConfig.AgreementTypePreferredOrder agreementOrder) {
        PACEInfo best = null;
        int bestRank = Integer.MAX_VALUE;
        for (SecurityInfo securityInfo : nonNull(securityInfos)) {
            if (securityInfo instanceof PACEInfo) {
                String oid = securityInfo.getObjectIdentifier();
                int rank = mappingRank(PACEInfo.toMappingType(oid), mappingOrder) * 2 + agreementRank(PACEInfo.toKeyAgreementAlgorithm(oid), agreementOrder);
                if (rank < bestRank) {
                    best = (PACEInfo) securityInfo;
                    bestRank = rank;
                }
            }
        }
        return best;
    }

    public static ChipAuthenticationInfo getPreferredChipAuthenticationInfo(Collection<SecurityInfo> securityInfos, ReaderConfig.SymmetricCipherPreferredOrder cipherOrder, ReaderConfig.AgreementTypePreferredOrder agreementOrder) {
        ChipAuthenticationInfo best = null;
        int bestRank = Integer.MAX_VALUE;
        for (SecurityInfo securityInfo : nonNull(securityInfos)) {
            if (securityInfo instanceof ChipAuthenticationInfo) {
                String oid = securityInfo.getObjectIdentifier();
                boolean aes = "AES".equals(ChipAuthenticationInfo.toCipherAlgorithm(oid));
                // 0 when the info's cipher matches the preference: AES under
                // PREFER_AES_OVER_DESEDE, or a non-AES cipher under any other setting.
                int cipherRank = aes == (cipherOrder == ReaderConfig.SymmetricCipherPreferredOrder.PREFER_AES_OVER_DESEDE) ? 0 : 1;
                // Agreement outranks cipher: under an ECDH-first order, ECDH with DESede scores
                // 0*2+1 = 1 and beats DH with AES at 1*2+0 = 2.
                int rank = agreementRank(ChipAuthenticationInfo.toKeyAgreementAlgorithm(oid), agreementOrder) * 2 + cipherRank;
                if (rank < bestRank) {
                    best = (ChipAuthenticationInfo) securityInfo;
                    bestRank = rank;
                }
            }
        }
        return best;
    }

    /**
     * The key info with the given key id. A null key id (the chip has one key) matches any.
     */
    public static ChipAuthenticationPublicKeyInfo getChipAuthenticationPublicKeyInfo(BigInteger keyId, Collection<SecurityInfo> securityInfos) {
        // Returns the first matching info in iteration order, not a ranked one.
        for (SecurityInfo securityInfo : nonNull(securityInfos)) {
            if (securityInfo instanceof ChipAuthenticationPublicKeyInfo
                    && (keyId == null || Objects.equals(keyId, ((ChipAuthenticationPublicKeyInfo) securityInfo).getKeyId()))) {
                return (ChipAuthenticationPublicKeyInfo) securityInfo;
            }
        }
        return null;
    }

    public static ChipAuthenticationPublicKeyInfo getPreferredChipAuthenticationPublicKeyInfo(Collection<SecurityInfo> securityInfos, ReaderConfig.AgreementTypePreferredOrder agreementOrder) {
        ChipAuthenticationPublicKeyInfo best = null;
        int bestRank = Integer.MAX_VALUE;
        for (SecurityInfo securityInfo : nonNull(securityInfos)) {
            if (securityInfo instanceof ChipAuthenticationPublicKeyInfo) {
                // Only the agreement type counts here, so several ECDH keys tie and the first is
                // kept.
                int rank = agreementRank(ChipAuthenticationPublicKeyInfo.toKeyAgreementAlgorithm(securityInfo.getObjectIdentifier()), agreementOrder);
                if (rank < bestRank) {
                    best = (ChipAuthenticationPublicKeyInfo) securityInfo;
                    bestRank = rank;
                }
            }
        }
        return best;
    }

    /**
     * The FID of EF.CVCA named by a TerminalAuthenticationInfo, or the default 0x011C.
     */
    public static short getCVCAFID(Collection<SecurityInfo> securityInfos) {
        for (SecurityInfo securityInfo : nonNull(securityInfos)) {
            if (securityInfo instanceof TerminalAuthenticationInfo) {
                int fileId = ((TerminalAuthenticationInfo) securityInfo).getFileId();
                // A file id of zero or less is taken as not set, and the search goes on to later
                // infos.
                if (fileId > 0) {
                    return (short) fileId;
                }
            }
        }
        return PassportService.EF_CVCA;
    }

    private static Collection<SecurityInfo> nonNull(Collection<SecurityInfo> securityInfos) {
        return securityInfos == null ? Collections.<SecurityInfo>emptyList() : securityInfos;
    }

    private static int agreementRank(String agreementAlgorithm, ReaderConfig.AgreementTypePreferredOrder order) {
        boolean ecdh = "ECDH".equals(agreementAlgorithm);
        // ECDH scores 0 under every order except PREFER_DH_OVER_ECDH, a null order included; a
        // null or unknown algorithm counts as not ECDH.
        return ecdh == (order != ReaderConfig.AgreementTypePreferredOrder.PREFER_DH_OVER_ECDH) ? 0 : 1;
    }

    private static int mappingRank(PACEInfo.MappingType mappingType, ReaderConfig.PACEMappingPreferredOrder order) {
        // The constant's name lists the mappings in order of preference, e.g. PREFER_GM_OVER_CAM_OVER_IM
        int rank = order.name().indexOf("_" + mappingType.name());
        // An unlisted mapping gets Integer.MAX_VALUE / 4, so after doubling and adding 1 it stays
        // below the starting bestRank of Integer.MAX_VALUE without overflowing, ranking last yet
        // still selectable.
        return rank < 0 ? Integer.MAX_VALUE / 4 : rank;
    }
}
