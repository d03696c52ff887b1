// Stand-in (test double) for a document chip: the files of a passport, ID card or driving licence it serves.
package chip;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.security.auth.x500.X500Principal;

import net.sf.scuba.data.Gender;

import nl.galtatia.euedl.lds.DocumentInfo;
import nl.galtatia.euedl.lds.DrivingLicenseFile;
import nl.galtatia.euedl.service.BAPKey;
import nl.galtatia.euedl.service.DrivingLicenseService;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.jmrtd.AccessKeySpec;
import org.jmrtd.BACKey;
import org.jmrtd.PassportService;
import org.jmrtd.Util;
import org.jmrtd.lds.ActiveAuthenticationInfo;
import org.jmrtd.lds.CardAccessFile;
import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.LDSFileUtil;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.MRZInfo;
import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;

/**
 * Stand-in for the contents of a document chip, for ChipCardService: the files of a passport, an ID
 * card or an EU driving licence, built with JMRTD's LDS classes (and the eDL files) from the input
 * given (MRZ or SAI, names, face image, and where asked DG14/DG15 keys), with EF.SOd signed by a
 * document signer under a CSCA made when the document is made.
 */
public class ChipDocument {
    static final Provider BC = Util.getBouncyCastleProvider();
    static final byte[] ICAO_AID = {(byte) 0xA0, 0x00, 0x00, 0x02, 0x47, 0x10, 0x01};
    static final byte[] EDL_AID = {(byte) 0xA0, 0x00, 0x00, 0x04, 0x56, 0x45, 0x44, 0x4C, 0x2D, 0x30, 0x31};

    final byte[] aid;
    final AccessKeySpec accessKey;
    /** Files under the master file (EF.CardAccess), by FID. */
    final Map<Short, byte[]> masterFiles = new HashMap<>();
    /** Files of the application, by FID; readable only under secure messaging. */
    final Map<Short, byte[]> appletFiles = new HashMap<>();
    PACEInfo paceInfo;
    String can;
    boolean bacSupported = true;
    private final KeyPair cscaKeyPair;
    private final X509Certificate cscaCertificate;
    private final KeyPair dsKeyPair;
    private X509Certificate dsCertificate;
    private final Map<Integer, byte[]> dataGroups = new TreeMap<>();
    KeyPair chipAuthenticationKeyPair;
    KeyPair activeAuthenticationKeyPair;

    /** What spoil can spoil: each one should fail exactly one check of a read's verification. */
    public enum Spoil {
        /** A byte of DG2's face image, after EF.SOd was signed: the hash check. */
        DATA_GROUP,
        /** A byte of EF.SOd's signature: the document signer check. */
        SIGNATURE,
        /** The document signer is issued by a CSCA other than getCSCACertificate(): the chain check. */
        CSCA,
        /** The chip signs active authentication with a key other than DG15's. */
        AA_KEY,
        /** The chip answers chip authentication with a key other than DG14's. */
        CA_KEY
    }

    private ChipDocument(byte[] aid, AccessKeySpec accessKey) throws GeneralSecurityException {
        this.aid = aid;
        this.accessKey = accessKey;
        cscaKeyPair = newKeyPair();
        cscaCertificate = certificate("CN=CSCA,C=NL", cscaKeyPair.getPublic(), "CN=CSCA,C=NL", cscaKeyPair.getPrivate(), true);
        dsKeyPair = newKeyPair();
        dsCertificate = certificate("CN=Document Signer,C=NL", dsKeyPair.getPublic(), "CN=CSCA,C=NL", cscaKeyPair.getPrivate(), false);
    }

    /** A passport (TD3 MRZ) with DG1, DG2 and DG11. Dates are yyMMdd. */
    public static ChipDocument passport(String documentNumber, String dateOfBirth, String dateOfExpiry, String primaryIdentifier, String secondaryIdentifier, byte[] faceImage) throws Exception {
        return icao(MRZInfo.createTD3MRZInfo("P<", "NLD", primaryIdentifier, secondaryIdentifier, documentNumber, "NLD", dateOfBirth, Gender.FEMALE, dateOfExpiry, ""), faceImage);
    }

    /** An ID card (TD1 MRZ) with DG1, DG2 and DG11. Dates are yyMMdd. */
    public static ChipDocument idCard(String documentNumber, String dateOfBirth, String dateOfExpiry, String primaryIdentifier, String secondaryIdentifier, byte[] faceImage) throws Exception {
        return icao(MRZInfo.createTD1MRZInfo("I<", "NLD", documentNumber, "", dateOfBirth, Gender.MALE, dateOfExpiry, "NLD", "", primaryIdentifier, secondaryIdentifier), faceImage);
    }

    /**
     * An EU driving licence with DG1, DG5 (signature), DG6 (face), DG11 (personal number) and DG12 (the
     * SAI), protected by BAP. Dates are ddMMyyyy.
     */
    public static ChipDocument drivingLicence(String sai, String documentNumber, String dateOfBirth, String lastName, String givenNames, byte[] faceImage) throws Exception {
        ChipDocument document = new ChipDocument(EDL_AID, new BAPKey(sai));
        DocumentInfo info = new DocumentInfo("NLD", lastName, givenNames, dateOfBirth, "Utrecht", "01012020", "01012030", "RDW", documentNumber);
        document.dataGroups.put(1, new nl.galtatia.euedl.lds.DG1File("1", info, Collections.singletonList(new nl.galtatia.euedl.lds.CategoryInfo("B", "01012020", "01012030", ""))).getEncoded());
        // The image given also serves as the holder's signature image
        document.dataGroups.put(5, new nl.galtatia.euedl.lds.DG5File(faceImage).getEncoded());
        document.dataGroups.put(6, faceFile(faceImage).getEncoded());
        document.dataGroups.put(11, new nl.galtatia.euedl.lds.DG11File(Collections.singletonMap(0x80, "123456782")).getEncoded());
        document.dataGroups.put(12, new nl.galtatia.euedl.lds.DG12File("MRZ", sai).getEncoded());
        return document.store();
    }

    private static ChipDocument icao(MRZInfo mrzInfo, byte[] faceImage) throws Exception {
        ChipDocument document = new ChipDocument(ICAO_AID, new BACKey(mrzInfo.getDocumentNumber(), mrzInfo.getDateOfBirth(), mrzInfo.getDateOfExpiry()));
        document.dataGroups.put(1, new DG1File(mrzInfo).getEncoded());
        document.dataGroups.put(2, faceFile(faceImage).getEncoded());
        String name = mrzInfo.getPrimaryIdentifier() + "<<" + mrzInfo.getSecondaryIdentifier();
        document.dataGroups.put(11, new DG11File(name, null, "123456782", (String) null, Collections.singletonList("Utrecht"), null, null, null, null, null, null, null, null).getEncoded());
        return document.store();
    }

    /**
     * Adds DG14 with an ECDH chip authentication key (AES-128 secure messaging) and DG15 with an EC
     * active authentication key (plain ECDSA with SHA-256, named in DG14). The private keys stay with
     * the chip.
     */
    public ChipDocument withChipKeys() throws Exception {
        chipAuthenticationKeyPair = newKeyPair();
        activeAuthenticationKeyPair = newKeyPair();
        BigInteger keyId = BigInteger.ONE;
        dataGroups.put(14, new DG14File(Arrays.<SecurityInfo>asList(new ChipAuthenticationInfo(SecurityInfo.ID_CA_ECDH_AES_CBC_CMAC_128, 1, keyId),
                new ChipAuthenticationPublicKeyInfo(chipAuthenticationKeyPair.getPublic(), keyId),
                new ActiveAuthenticationInfo(ActiveAuthenticationInfo.ECDSA_PLAIN_SHA256_OID))).getEncoded());
        dataGroups.put(drivingLicence() ? 13 : 15, new DG15File(activeAuthenticationKeyPair.getPublic()).getEncoded());
        return store();
    }

    boolean drivingLicence() {
        return aid == EDL_AID;
    }

    /** Writes the data groups, EF.COM and EF.SOd (signed over the data groups) as the application's files. */
    private ChipDocument store() throws Exception {
        List<Integer> tags = new ArrayList<>();
        for (Map.Entry<Integer, byte[]> dataGroup : dataGroups.entrySet()) {
            int number = dataGroup.getKey();
            appletFiles.put(drivingLicence() ? DrivingLicenseFile.lookupFIDByDataGroupNumber(number) : LDSFileUtil.lookupFIDByDataGroupNumber(number), dataGroup.getValue());
            tags.add(drivingLicence() ? DrivingLicenseFile.lookupTagByDataGroupNumber(number) : LDSFileUtil.lookupTagByDataGroupNumber(number));
        }
        if (drivingLicence()) {
            appletFiles.put(DrivingLicenseService.EF_COM, new nl.galtatia.euedl.lds.COMFile("0100", tags).getEncoded());
            appletFiles.put(DrivingLicenseService.EF_SOD, sign(dataGroups));
        } else {
            appletFiles.put(PassportService.EF_COM, new COMFile("1.7", "4.0.0", tags.stream().mapToInt(Integer::intValue).toArray()).getEncoded());
            appletFiles.put(PassportService.EF_SOD, sign(dataGroups));
        }
        return this;
    }

    /**
     * Adds PACE (ECDH, generic mapping, AES-128, NIST P-256) to EF.CardAccess; the chip then accepts
     * its MRZ or the given CAN as PACE password.
     */
    public ChipDocument withPACE(String can) {
        this.can = can;
        paceInfo = new PACEInfo(SecurityInfo.ID_PACE_ECDH_GM_AES_CBC_CMAC_128, 2, PACEInfo.PARAM_ID_ECP_NIST_P256_R1);
        masterFiles.put(PassportService.EF_CARD_ACCESS, new CardAccessFile(Collections.<SecurityInfo>singletonList(paceInfo)).getEncoded());
        return this;
    }

    /**
     * Adds PACE with chip authentication mapping (ECDH, AES-128, NIST P-256) to EF.CardAccess, and
     * EF.CardSecurity, signed by the document signer, with the chip key of withChipKeys.
     */
    public ChipDocument withPACECAM(String can) throws GeneralSecurityException {
        withPACE(can);
        paceInfo = new PACEInfo(SecurityInfo.ID_PACE_ECDH_CAM_AES_CBC_CMAC_128, 2, PACEInfo.PARAM_ID_ECP_NIST_P256_R1);
        masterFiles.put(PassportService.EF_CARD_ACCESS, new CardAccessFile(Collections.<SecurityInfo>singletonList(paceInfo)).getEncoded());
        masterFiles.put(PassportService.EF_CARD_SECURITY, new CardSecurityFile("SHA-256", "SHA256withECDSA", Arrays.<SecurityInfo>asList(paceInfo,
                new ChipAuthenticationPublicKeyInfo(chipAuthenticationKeyPair.getPublic(), BigInteger.ONE)), dsKeyPair.getPrivate(), dsCertificate).getEncoded());
        return this;
    }

    /** Makes the chip answer BAC with 6D00 (instruction not supported), as a PACE-only chip does. */
    public ChipDocument withoutBAC() {
        bacSupported = false;
        return this;
    }

    /** Spoils one part of a passport or ID card made with its chip keys; see Spoil. */
    public ChipDocument spoil(Spoil part) throws Exception {
        switch (part) {
            case DATA_GROUP:
                flipLastByte(appletFiles.get(LDSFileUtil.lookupFIDByDataGroupNumber(2)));
                break;
            case SIGNATURE:
                // The last bytes of EF.SOd are those of the signer's signature value
                flipLastByte(appletFiles.get(PassportService.EF_SOD));
                break;
            case CSCA:
                dsCertificate = certificate("CN=Document Signer,C=NL", dsKeyPair.getPublic(), "CN=CSCA,C=NL", newKeyPair().getPrivate(), false);
                store();
                break;
            case AA_KEY:
                activeAuthenticationKeyPair = newKeyPair();
                break;
            default:
                chipAuthenticationKeyPair = newKeyPair();
        }
        return this;
    }

    private static void flipLastByte(byte[] file) {
        file[file.length - 1] ^= 1;
    }

    public X509Certificate getCSCACertificate() {
        return cscaCertificate;
    }

    public X509Certificate getDocumentSignerCertificate() {
        return dsCertificate;
    }

    private byte[] sign(Map<Integer, byte[]> dataGroups) throws GeneralSecurityException {
        Map<Integer, byte[]> hashes = new TreeMap<>();
        for (Map.Entry<Integer, byte[]> dataGroup : dataGroups.entrySet()) {
            hashes.put(dataGroup.getKey(), MessageDigest.getInstance("SHA-256").digest(dataGroup.getValue()));
        }
        return new SODFile("SHA-256", "SHA256withECDSA", hashes, dsKeyPair.getPrivate(), dsCertificate).getEncoded();
    }

    /**
     * The face as an ISO/IEC 19794-5 record; an image with the JP2 file signature is marked JPEG 2000.
     */
    private static DG2File faceFile(byte[] image) throws Exception {
        boolean jp2 = image.length > 4 && image[0] == 0 && image[1] == 0 && image[2] == 0 && image[3] == 0x0C;
        FaceImageInfo imageInfo = new FaceImageInfo(Gender.UNSPECIFIED, FaceImageInfo.EyeColor.UNSPECIFIED, 0, 0, 0, new int[3], new int[3],
                FaceImageInfo.FACE_IMAGE_TYPE_FULL_FRONTAL, FaceImageInfo.IMAGE_COLOR_SPACE_RGB24, FaceImageInfo.SOURCE_TYPE_STATIC_PHOTO_DIGITAL_CAM,
                0, 0, new FaceImageInfo.FeaturePoint[0], 240, 320, new ByteArrayInputStream(image), image.length,
                jp2 ? FaceImageInfo.IMAGE_DATA_TYPE_JPEG2000 : FaceImageInfo.IMAGE_DATA_TYPE_JPEG);
        return new DG2File(Collections.singletonList(new FaceInfo(Collections.singletonList(imageInfo))));
    }

    private static KeyPair newKeyPair() throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", BC);
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        return generator.generateKeyPair();
    }

    private static X509Certificate certificate(String subject, PublicKey publicKey, String issuer, PrivateKey issuerKey, boolean ca) throws GeneralSecurityException {
        try {
            long now = System.currentTimeMillis();
            JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(new X500Principal(issuer), BigInteger.valueOf(now),
                    new Date(now - 86400000L), new Date(now + 10 * 365 * 86400000L), new X500Principal(subject), publicKey);
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(ca));
            return new JcaX509CertificateConverter().setProvider(BC).getCertificate(
                    builder.build(new JcaContentSignerBuilder("SHA256withECDSA").setProvider(BC).build(issuerKey)));
        } catch (Exception e) {
            throw new GeneralSecurityException("Could not make certificate", e);
        }
    }
}
