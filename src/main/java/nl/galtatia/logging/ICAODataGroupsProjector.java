/*
 * Turns ICAO LDS data groups parsed by jmrtd (COM, DG1, DG2, DG7, DG11, DG12, DG14, DG15) into log
 * records. Most fields become flags, counts and character-set descriptions, and a few values are
 * copied directly. Most data groups have two overloads: one creates a fresh record and passes it
 * to the other, which returns empty when the file or the target is null and otherwise fills and
 * returns that same target. DG1 projection also compares an OCR-read MRZ against the chip MRZ,
 * producing a per-character match bit string and one sampled substitution with confidence scores.
 * DG11 can cross-check its names and personal number against DG1. String analysis is delegated to
 * ProjectionSupport and CodePointsQueries, and everything runs through one lazily created shared
 * instance.
 */
package nl.galtatia.logging;

import java.security.Key;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import net.sf.scuba.data.Gender;

import nl.galtatia.logging.data.StringCharacteristics;
import nl.galtatia.logging.data.lds.datagroups.icao.ICAODG1;
import nl.galtatia.logging.data.lds.datagroups.icao.ICAODG11;
import nl.galtatia.logging.data.lds.datagroups.icao.ICAODG12;
import nl.galtatia.logging.data.lds.datagroups.icao.ICAODG14;
import nl.galtatia.logging.data.lds.datagroups.icao.ICAODG15;
import nl.galtatia.logging.data.lds.datagroups.icao.ICAODG2;
import nl.galtatia.logging.data.lds.datagroups.icao.ICAODG7;
import nl.galtatia.logging.data.lds.datagroups.icao.ICAOEFCOM;
import nl.galtatia.logging.data.lds.datagroups.icao.OCRSubstitutions;

import org.jmrtd.lds.DisplayedImageInfo;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG12File;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG1File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.DG7File;
import org.jmrtd.lds.icao.MRZInfo;

/**
 * Projecteer LDS gegevens op primitieve waarden en strings.
 * <p/>
 * Dit produceert geen log zelf. Het berekent alleen de waarden die voor het log
 * nodig zijn.
 */
public class ICAODataGroupsProjector {

    /**
     * The 37 MRZ symbols in a fixed order: filler '<' at index 0, 'A'..'Z' at 1..26 and '0'..'9'
     * at 27..36. pickSubstitution uses a character's index here as the column into one row of the
     * OCR confidence matrix, so reordering this array changes which scores are read; for example
     * '8' reads column 35 and 'B' reads column 2.
     */
    private static final char[] mrzCharacters = { '<', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M',
            'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9' };

    /**
     * Set once by the constructor and never null afterwards, because the constructor rejects null
     * for each of the three collaborators.
     */
    private final ProjectionSupport projectionSupport;

    private final BiometricsProjector biometricsProjector;

    private final CodePointsQueries codePointsQueries;

    /**
     * Geeft de gedeelde ICAODataGroupsProjector.
     */
    public static ICAODataGroupsProjector create() {
        // Returns the same instance on every call. The holder class is initialized by the JVM on
        // its first access, so the default collaborators are built lazily, exactly once, and
        // published through class initialization.
        return InstanceHolder.instance;
    }

    /**
     * Package-private; create() reaches it through InstanceHolder with the default collaborators.
     * A null argument fails here with NullPointerException rather than later, inside some
     * projection method.
     */
    ICAODataGroupsProjector(ProjectionSupport projectionSupport, BiometricsProjector biometricsProjector,
            CodePointsQueries codePointsQueries) {
        if (projectionSupport == null) {
            throw new NullPointerException("ProjectSupport should not be null");
        }
        if (biometricsProjector == null) {
            throw new NullPointerException("BioMetricsProjector should not be null");
        }
        if (codePointsQueries == null) {
            throw new NullPointerException("CodePointQueries should not be null");
        }

        this.projectionSupport = projectionSupport;
        this.biometricsProjector = biometricsProjector;
        this.codePointsQueries = codePointsQueries;
    }

    /**
     * Fills the secondary-identifier fields of DG1. Filler is stripped first; when stripFiller
     * yields nothing, presence becomes false and the count, scripts and blocks are explicitly set
     * to null, so a reused record does not keep older values. Otherwise the count is the UTF-16
     * length of the stripped string, and scripts and blocks are comma-joined names computed over
     * its code points.
     */
    void projectSecondaryIdentifier(ICAODG1 statisticalData, MRZInfo mrzInfo) {
        Optional<String> secondaryIdentifierWithoutFiller = codePointsQueries.stripFiller(mrzInfo
                .getSecondaryIdentifier());
        if (!secondaryIdentifierWithoutFiller.isPresent()) {
            statisticalData.setSecondaryIdentifierPresent(false);
            statisticalData.setSecondaryIdentifierCount(null);
            statisticalData.setSecondaryIdentifierUnicodeScripts(null);
            statisticalData.setSecondaryIdentifierUnicodeBlocks(null);
            return;
        }
        statisticalData.setSecondaryIdentifierPresent(true);
        statisticalData.setSecondaryIdentifierCount(secondaryIdentifierWithoutFiller.get().length());

        // get() relies on stringToIntArray yielding a value for the non-empty stripped identifier;
        // the resulting code points feed both the script and the block lookup.
        int[] secondaryIdentifierCodePoints = codePointsQueries.stringToIntArray(secondaryIdentifierWithoutFiller.get())
                .get();

        statisticalData
                .setSecondaryIdentifierUnicodeScripts(projectionSupport.joinStrings(",",
                        codePointsQueries.unicodeScriptNames(secondaryIdentifierCodePoints).unwrap()).unwrap());
        statisticalData
                .setSecondaryIdentifierUnicodeBlocks(projectionSupport.joinStrings(",",
                        codePointsQueries.unicodeBlockNames(secondaryIdentifierCodePoints).unwrap()).unwrap());
    }

    /**
     * Lazy-holder pattern: the static field below is created when this class is first touched,
     * which happens only inside create().
     */
    private static abstract class InstanceHolder {

        static final ICAODataGroupsProjector instance = new ICAODataGroupsProjector(ProjectionSupport.create(),
                BiometricsProjector.create(), CodePointsQueries.create());
    }

    /**
     * Stores the raw DG14 bytes as passed by the caller next to the parsed file, plus the PACE
     * algorithm OIDs from its security infos. A null file or target yields empty and nothing is
     * written.
     */
    Optional<ICAODG14> projectDG14(byte[] securityBytes, DG14File dg14File, ICAODG14 icaoData) {
        if (dg14File == null) {
            return Optional.empty();
        }
        if (icaoData == null) {
            return Optional.empty();
        }
        icaoData.setRawData(securityBytes);
        icaoData.setSupportedPACEAlgorithmOIDs(extractPaceOids(dg14File.getSecurityInfos()));
        return Optional.of(icaoData);
    }

    /**
     * Same steps as projectSecondaryIdentifier, applied to the primary identifier and its own set
     * of fields, including resetting them to null when only filler remains.
     */
    void projectPrimaryIdentifier(ICAODG1 statisticalData, MRZInfo mrzInfo) {
        Optional<String> primaryIdentifierWithoutFiller = codePointsQueries.stripFiller(mrzInfo
                .getPrimaryIdentifier());
        if (!primaryIdentifierWithoutFiller.isPresent()) {
            statisticalData.setPrimaryIdentifierPresent(false);
            statisticalData.setPrimaryIdentifierCount(null);
            statisticalData.setPrimaryIdentifierUnicodeScripts(null);
            statisticalData.setPrimaryIdentifierUnicodeBlocks(null);
            return;
        }
        statisticalData.setPrimaryIdentifierPresent(true);
        statisticalData.setPrimaryIdentifierCount(primaryIdentifierWithoutFiller.get().length());

        int[] primaryIdentifierCodePoints = codePointsQueries.stringToIntArray(primaryIdentifierWithoutFiller.get())
                .get();

        statisticalData
                .setPrimaryIdentifierUnicodeScripts(projectionSupport.joinStrings(",",
                        codePointsQueries.unicodeScriptNames(primaryIdentifierCodePoints).unwrap()).unwrap());
        statisticalData
                .setPrimaryIdentifierUnicodeBlocks(projectionSupport.joinStrings(",",
                        codePointsQueries.unicodeBlockNames(primaryIdentifierCodePoints).unwrap()).unwrap());

    }

    /**
     * Convenience overload with a fresh record, so an empty result here can only mean the DG14
     * file was null.
     */
    Optional<ICAODG14> projectDG14(byte[] securityBytes, DG14File dg14File) {
        return projectDG14(securityBytes, dg14File, new ICAODG14());
    }

    /**
     * Copies the LDS and Unicode version strings and renders the tag list through joinInts; null
     * file or target yields empty.
     */
    Optional<ICAOEFCOM> projectCOMFile(COMFile comFile, ICAOEFCOM icaoCom) {
        if (comFile == null) {
            return Optional.empty();
        }
        if (icaoCom == null) {
            return Optional.empty();
        }

        icaoCom.setLDSVersion(comFile.getLDSVersion());
        icaoCom.setUnicodeVersion(comFile.getUnicodeVersion());
        icaoCom.setTagList(projectionSupport.joinInts(comFile.getTagList()).unwrap());

        return Optional.of(icaoCom);
    }

    /**
     * Removes every '\n' and then trims both ends, so a multi-line MRZ becomes one line and the
     * OCR and chip MRZ can be compared position by position. Example: "P<NLD\nABC \n" becomes
     * "P<NLDABC ", then "P<NLDABC". Any other character between the lines stays in place, and a
     * null argument throws, so callers check for null first.
     */
    String normalizeMrz(String ocr) {
        return ocr.replace("\n", "").trim();
    }

    Optional<ICAOEFCOM> projectCOMFile(COMFile comFile) {
        return projectCOMFile(comFile, new ICAOEFCOM());
    }

    /**
     * Compares DG11 names and personal number with the DG1 MRZ and records the outcome on
     * icaoData. Returns the record unchanged when DG1 holds no MRZ info.
     */
    private ICAODG11 crossCheckIdentifiers(DG11File dg11File, ICAODG11 icaoData, DG1File dg1File) {
        MRZInfo mrzInfo = dg1File.getMRZInfo();
        if (mrzInfo == null) {
            return icaoData;
        }

        // Names are filtered with flag false and personal numbers with flag true, each pair going
        // through the same filtering on both sides before it is compared.
        Optional<String> primaryMRZ = codePointsQueries.filterString(false, mrzInfo.getPrimaryIdentifier());
        Optional<String> secondaryMRZ = codePointsQueries.filterString(false, mrzInfo.getSecondaryIdentifier());

        Optional<String> personalMRZ = codePointsQueries.filterString(true, mrzInfo.getPersonalNumber());
        Optional<String> personalDG11 = codePointsQueries.filterString(true, dg11File.getPersonalNumber());

        Optional<String> nameOfHolder = codePointsQueries.filterString(false, dg11File.getNameOfHolder());

        Optional<String> otherNames;
        List<String> otherNamesList = dg11File.getOtherNames();
        if (otherNamesList == null) {
            otherNames = Optional.empty();
        } else {
            // Other names are concatenated without a separator, so a containment test can match
            // across a boundary: ["AN", "NA"] joins to "ANNA", which contains "NN".
            otherNames = projectionSupport.joinVarargs("", otherNamesList.toArray(new Object[0]));
        }

        // Each flag is set only when both sides are present; otherwise the record keeps whatever
        // it held for that flag.
        if (nameOfHolder.isPresent()) {
            if (primaryMRZ.isPresent()) {
                icaoData.setPrimaryIdentifierIsPrefixOfNameOfHolder(nameOfHolder.get().startsWith(primaryMRZ.get()));
                icaoData.setPrimaryIdentifierIsContainedInNameOfHolder(nameOfHolder.get().contains(primaryMRZ.get()));
            }
            if (secondaryMRZ.isPresent()) {
                icaoData
                        .setSecondaryIdentifierIsPrefixOfNameOfHolder(nameOfHolder.get().startsWith(secondaryMRZ.get()));
                icaoData.setSecondaryIdentifierIsContainedInNameOfHolder(nameOfHolder.get().contains(
                        secondaryMRZ.get()));
            }
        }
        if (otherNames.isPresent()) {
            if (primaryMRZ.isPresent()) {
                icaoData.setPrimaryIdentifierIsContainedInOtherNames(otherNames.get().contains(primaryMRZ.get()));
            }
            if (secondaryMRZ.isPresent()) {
                icaoData.setSecondaryIdentifierIsContainedInOtherNames(otherNames.get().contains(secondaryMRZ.get()));
            }
        }

        // Exact equality after filtering, and only when both the MRZ and DG11 personal numbers are
        // present.
        if (personalDG11.isPresent() && personalMRZ.isPresent()) {
            icaoData.setPersonalNumberMatchesDG1(personalMRZ.get().equals(personalDG11.get()));
        }
        return icaoData;
    }

    /**
     * Copies all characteristics of the name of holder. Like projectOtherNames, and unlike the
     * other DG11 text fields, it also records the all-ASCII and diacritics flags.
     */
    void projectNameOfHolder(DG11File dg11File, ICAODG11 statisticalData) {
        StringCharacteristics projection = projectionSupport.describeCharacteristics(dg11File.getNameOfHolder());

        statisticalData.setNameOfHolderPresent(projection.getPresent());
        statisticalData.setNameOfHolderAllAlphaNummeric(projection.getAllAlphaNummeric());
        statisticalData.setNameOfHolderAllLetterCharactersAreUpperCase(projection.getAllLetterCharactersAreUpperCase());
        statisticalData.setNameOfHolderAllMRZ(projection.getAllMRZ());
        statisticalData.setNameOfHolderAllUpperLowerCaseAZ(projection.getAllUpperLowerCaseAZ());
        statisticalData.setNameOfHolderAllDefinedCodePoints(projection.getAllDefinedCodePoints());
        statisticalData.setNameOfHolderContainsMRZFiller(projection.getContainsMRZFiller());
        statisticalData.setNameOfHolderContainsWhitespace(projection.getContainsWhitespace());
        statisticalData.setNameOfHolderCount(projection.getCount());
        statisticalData.setNameOfHolderUnicodeBlocks(projection.getUnicodeBlocks());
        statisticalData.setNameOfHolderUnicodeScripts(projection.getUnicodeScripts());
        statisticalData.setNameOfHolderContainsAllASCII(projection.getContainsAllASCII());
        statisticalData.setNameOfHolderContainsDiacritics(projection.getContainsDiacritics());
    }

    /**
     * True for null, for "", and for any value that MRZInfo.equalsModuloFillerChars treats as
     * equal to "", such as a run of filler characters. Used for the DG1 presence flags, so a field
     * holding only filler counts as absent.
     */
    private static boolean isEmptyOrFiller(String s) {
        if (s == null) {
            return true;
        } else if (s.isEmpty()) {
            return true;
        } else if (MRZInfo.equalsModuloFillerChars("", s)) {
            return true;
        }
        return false;
    }

    /**
     * Convenience overload with a fresh record; dg1File may be null, in which case the cross-check
     * is skipped.
     */
    Optional<ICAODG11> projectDG11(DG11File dg11File, DG1File dg1File) {
        return projectDG11(dg11File, new ICAODG11(), dg1File);
    }

    /**
     * Fills DG12 presence flags, the year of issue, the personalisation time and the device serial
     * number. A null file or target yields empty.
     */
    Optional<ICAODG12> projectDG12(DG12File dg12File, ICAODG12 icaoDG12) {
        if (dg12File == null) {
            return Optional.empty();
        }
        if (icaoDG12 == null) {
            return Optional.empty();
        }
        // The date of issue is parsed with parseBirthDate, and the presence flag reflects parse
        // success, not mere field presence, so an unparseable date counts as absent and no year is
        // set. Only the year is logged.
        Optional<Calendar> dateOfIssue = projectionSupport.parseBirthDate(dg12File.getDateOfIssue());
        icaoDG12.setDateOfIssuePresent(dateOfIssue.isPresent());
        icaoDG12.setEndorsementsObservationsPresent(!projectionSupport.isEmptyString(dg12File
                .getEndorsementsAndObservations()));
        icaoDG12.setImageOfBackPresent(!projectionSupport.isNullOrEmpty(dg12File.getImageOfRear()));
        icaoDG12.setImageOfFrontPresent(!projectionSupport.isNullOrEmpty(dg12File.getImageOfFront()));
        icaoDG12.setIssuingAuthorityPresent(!projectionSupport.isEmptyString(dg12File.getIssuingAuthority()));
        icaoDG12.setOtherPersonDetailsPresent(!projectionSupport.isNullOrEmpty(dg12File.getNamesOfOtherPersons()));
        // The tag presence list is copied in sorted order into a new list, so the record does not
        // share the file's list.
        icaoDG12.setTagPresenceList(projectionSupport.sortedIntegers(dg12File.getTagPresenceList(), new ArrayList<>())
                .unwrap());
        if (dateOfIssue.isPresent()) {
            icaoDG12.setYearOfIssue(dateOfIssue.get().get(Calendar.YEAR));
        }

        // The personalisation time is kept only if isPlausibleBirthDate accepts it, and it is then
        // formatted by formatDate. That can still give "" when parseDateTime rejects a value the
        // plausibility check accepted.
        if (projectionSupport.isPlausibleBirthDate(dg12File.getDateAndTimeOfPersonalization())) {
            icaoDG12.setPersonalisationTime(formatDate(dg12File.getDateAndTimeOfPersonalization()));
        }
        // The serial number is copied verbatim and only when non-empty; otherwise the field is
        // left untouched.
        if (!projectionSupport.isEmptyString(dg12File.getPersonalizationSystemSerialNumber())) {
            icaoDG12.setPersonalizationDeviceSerialNumber(dg12File.getPersonalizationSystemSerialNumber());
        }
        icaoDG12.setTaxExitRequirementsPresent(!projectionSupport.isEmptyString(dg12File.getTaxOrExitRequirements()));

        return Optional.of(icaoDG12);
    }

    Optional<ICAODG12> projectDG12(DG12File dg12File) {
        return projectDG12(dg12File, new ICAODG12());
    }

    /**
     * Stores the raw DG15 bytes as passed and the public key's algorithm name. A null file or
     * target yields empty.
     */
    Optional<ICAODG15> projectDG15(byte[] activeAuthenticationBytes, DG15File dg15File, ICAODG15 icaoData) {
        if (dg15File == null) {
            return Optional.empty();
        }
        if (icaoData == null) {
            return Optional.empty();
        }
        icaoData.setRawData(activeAuthenticationBytes);
        Key key = dg15File.getPublicKey();
        // Key.getAlgorithm gives a name such as "RSA" or "EC"; a missing key maps to "" so the
        // stored type is never null.
        String algorithm = key != null ? key.getAlgorithm() : "";
        icaoData.setTypeOfPublicKey(algorithm);
        return Optional.of(icaoData);
    }

    Optional<ICAODG15> projectDG15(byte[] activeAuthenticationBytes, DG15File dg15File) {
        return projectDG15(activeAuthenticationBytes, dg15File, new ICAODG15());
    }

    /**
     * Projects DG1. It compares the optical MRZ with the chip MRZ first, then copies expiry,
     * document code and issuing state, sets gender and presence flags, projects both identifiers,
     * and finally derives a two-digit year of birth. opticalMRZ, imageType and confidence may be
     * null; the comparison step then does less or nothing.
     */
    Optional<ICAODG1> projectDG1(DG1File dg1File, ICAODG1 icaoData, ImageType imageType, String opticalMRZ,
            float[][] confidence) {
        if (dg1File == null) {
            return Optional.empty();
        }
        if (icaoData == null) {
            return Optional.empty();
        }
        // With no MRZ info the record is returned with nothing set, yet still as a present result,
        // so callers can tell a missing file (empty) from a file without MRZ data.
        MRZInfo mrzInfo = dg1File.getMRZInfo();
        if (mrzInfo == null) {
            return Optional.of(icaoData);
        }
        // The MRZ text rebuilt from the parsed chip data serves as the reference; projectMrzBits
        // normalizes it and lines it up against the OCR text.
        String correctMRZ = mrzInfo.toString();

        if (correctMRZ != null) {
            projectMrzBits(icaoData, imageType, opticalMRZ, correctMRZ, confidence);
        }

        icaoData.setDateOfExpiry(mrzInfo.getDateOfExpiry());
        icaoData.setDocumentCode(mrzInfo.getDocumentCode());
        Gender gender = mrzInfo.getGender();
        // Three independent gender flags: present when the gender is in ProjectionSupport.GENDERS,
        // plus separate flags for UNKNOWN and UNSPECIFIED.
        icaoData.setGenderPresent(ProjectionSupport.GENDERS.contains(gender));
        icaoData.setGenderUnknown(Gender.UNKNOWN.equals(gender));
        icaoData.setGenderUnspecified(Gender.UNSPECIFIED.equals(gender));
        icaoData
                .setIssuingStateOrOrganizationEqualsNationality(projectionSupport.nationalityMatchesIssuer(mrzInfo)
                        .toBoolean());
        icaoData.setIssuingStateOrOrganization(mrzInfo.getIssuingState());
        // Presence of nationality and both optional data fields uses isEmptyOrFiller, so a field
        // filled only with '<' counts as absent.
        icaoData.setNationalityPresent(!isEmptyOrFiller(mrzInfo.getNationality()));
        icaoData.setOptionalData1Present(!isEmptyOrFiller(mrzInfo.getOptionalData1()));
        icaoData.setOptionalData2Present(!isEmptyOrFiller(mrzInfo.getOptionalData2()));

        projectPrimaryIdentifier(icaoData, mrzInfo);
        projectSecondaryIdentifier(icaoData, mrzInfo);

        // The MRZ date of birth is YYMMDD (ICAO 9303), so the first two characters give the year:
        // "850312" gives "85". It stays a two-digit string, unlike DG11, which stores the full
        // parsed year. The length check keeps substring from failing on short values.
        String dateOfBirth = codePointsQueries.filterString(false, mrzInfo.getDateOfBirth()).unwrap();
        icaoData.setDateOfBirthPresent(!isEmptyOrFiller(dateOfBirth));
        if (!isEmptyOrFiller(dateOfBirth) && dateOfBirth.length() >= 2) {
            icaoData.setYearOfBirth(dateOfBirth.substring(0, 2));
        }
        return Optional.of(icaoData);
    }

    /**
     * Delegates face-info projection to BiometricsProjector; a null file or target yields empty.
     */
    Optional<ICAODG2> projectDG2(DG2File dg2File, ICAODG2 icaoData) {
        if (dg2File == null) {
            return Optional.empty();
        }
        if (icaoData == null) {
            return Optional.empty();
        }
        icaoData.setFaceInfos(biometricsProjector.projectFaceInfos(dg2File.getFaceInfos()).unwrap());
        return Optional.of(icaoData);
    }

    Optional<ICAODG2> projectDG2(DG2File dg2File) {
        return projectDG2(dg2File, new ICAODG2());
    }

    /**
     * Records only whether DG7 holds at least one displayed image: a null list or an empty list
     * both give false.
     */
    Optional<ICAODG7> projectDG7(DG7File dg7File, ICAODG7 icaoData) {
        if (dg7File == null) {
            return Optional.empty();
        }
        if (icaoData == null) {
            return Optional.empty();
        }
        List<DisplayedImageInfo> images = dg7File.getImages();
        if (images == null) {
            icaoData.setHandwrittenSignaturePresent(false);
        } else {
            icaoData.setHandwrittenSignaturePresent(!images.isEmpty());
        }
        return Optional.of(icaoData);
    }

    Optional<ICAODG7> projectDG7(DG7File dg7File) {
        return projectDG7(dg7File, new ICAODG7());
    }

    /**
     * Runs every per-field DG11 projection onto the same record, then sets the date-of-birth,
     * other-TD-number and tag flags. When DG1 is supplied it also cross-checks identifiers. A null
     * DG11 file or target yields empty.
     */
    Optional<ICAODG11> projectDG11(DG11File dg11File, ICAODG11 icaoData, DG1File dg1File) {
        if (dg11File == null) {
            return Optional.empty();
        }
        if (icaoData == null) {
            return Optional.empty();
        }
        projectCustodyInformation(dg11File, icaoData);
        projectNameOfHolder(dg11File, icaoData);
        projectPermanentAddress(dg11File, icaoData);
        projectPersonalNumber(dg11File, icaoData);
        projectPersonalSummary(dg11File, icaoData);
        projectPlaceOfBirth(dg11File, icaoData);
        projectProfession(dg11File, icaoData);
        projectProofOfCitizenship(dg11File, icaoData);
        projectTelephone(dg11File, icaoData);
        projectTitle(dg11File, icaoData);
        projectOtherNames(dg11File, icaoData);
        // The full date of birth goes through the same parser as the DG12 date of issue; presence
        // means parse success, and the year is stored as a full number, such as 1985.
        Optional<Calendar> fullDateOfBirth = projectionSupport.parseBirthDate(dg11File.getFullDateOfBirth());

        icaoData.setFullDateOfBirthPresent(fullDateOfBirth.isPresent());
        if (fullDateOfBirth.isPresent()) {
            icaoData.setYearOfBirth(fullDateOfBirth.get().get(Calendar.YEAR));
        }
        // The two flags differ: Present checks only for null, while NotEmpty goes through
        // isNullOrEmpty, so an empty list can be present without being not-empty.
        icaoData.setOtherValidTDNumbersNotEmpty(!projectionSupport.isNullOrEmpty(dg11File.getOtherValidTDNumbers()));
        icaoData.setOtherValidTDNumbersPresent(dg11File.getOtherValidTDNumbers() != null);
        icaoData.setTagPresenceList(projectionSupport.sortedIntegers(dg11File.getTagPresenceList(), new ArrayList<>())
                .unwrap());
        // Without DG1 the cross-check flags stay untouched and the record is returned as filled so
        // far.
        if (dg1File == null) {
            return Optional.of(icaoData);
        }
        return Optional.of(crossCheckIdentifiers(dg11File, icaoData, dg1File));
    }

    /**
     * Copies every characteristic that describeCharacteristics computes for the custody
     * information text; no all-ASCII or diacritics flags are recorded for this field.
     */
    void projectCustodyInformation(DG11File dg11File, ICAODG11 statisticalData) {
        StringCharacteristics projection = projectionSupport.describeCharacteristics(dg11File
                .getCustodyInformation());

        statisticalData.setCustodyInformationPresent(projection.getPresent());
        statisticalData.setCustodyInformationAllAlphaNummeric(projection.getAllAlphaNummeric());
        statisticalData.setCustodyInformationAllLetterCharactersAreUpperCase(projection
                .getAllLetterCharactersAreUpperCase());
        statisticalData.setCustodyInformationAllMRZ(projection.getAllMRZ());
        statisticalData.setCustodyInformationAllUpperLowerCaseAZ(projection.getAllUpperLowerCaseAZ());
        statisticalData.setCustodyInformationAllDefinedCodePoints(projection.getAllDefinedCodePoints());
        statisticalData.setCustodyInformationContainsMRZFiller(projection.getContainsMRZFiller());
        statisticalData.setCustodyInformationContainsWhitespace(projection.getContainsWhitespace());
        statisticalData.setCustodyInformationCount(projection.getCount());
        statisticalData.setCustodyInformationUnicodeBlocks(projection.getUnicodeBlocks());
        statisticalData.setCustodyInformationUnicodeScripts(projection.getUnicodeScripts());
    }

    /**
     * Both a null and an empty list mark other names as absent before anything is joined. The
     * names are concatenated without a separator and described as one string. PartsCount is the
     * number of list entries, while Count is whatever describeCharacteristics reports for the
     * joined text: ["JAN", "PIET"] gives 2 parts and the text "JANPIET".
     */
    void projectOtherNames(DG11File dg11File, ICAODG11 statisticalData) {
        List<String> rawOtherNames = dg11File.getOtherNames();
        if (rawOtherNames == null) {
            statisticalData.setOtherNamesPresent(false);
            return;
        }
        if (rawOtherNames.isEmpty()) {
            statisticalData.setOtherNamesPresent(false);
            return;
        }
        Optional<String> otherNames = projectionSupport.joinVarargs("", rawOtherNames.toArray(new Object[0]));
        if (!otherNames.isPresent()) {
            statisticalData.setOtherNamesPresent(false);
            return;
        }
        StringCharacteristics projection = projectionSupport.describeCharacteristics(otherNames.get());
        statisticalData.setOtherNamesPresent(projection.getPresent());
        statisticalData.setOtherNamesAllAlphaNummeric(projection.getAllAlphaNummeric());
        statisticalData.setOtherNamesAllLetterCharactersAreUpperCase(projection.getAllLetterCharactersAreUpperCase());
        statisticalData.setOtherNamesAllMRZ(projection.getAllMRZ());
        statisticalData.setOtherNamesAllUpperLowerCaseAZ(projection.getAllUpperLowerCaseAZ());
        statisticalData.setOtherNamesAllDefinedCodePoints(projection.getAllDefinedCodePoints());
        statisticalData.setOtherNamesContainsMRZFiller(projection.getContainsMRZFiller());
        statisticalData.setOtherNamesContainsWhitespace(projection.getContainsWhitespace());
        statisticalData.setOtherNamesCount(projection.getCount());
        statisticalData.setOtherNamesPartsCount(rawOtherNames.size());
        statisticalData.setOtherNamesUnicodeBlocks(projection.getUnicodeBlocks());
        statisticalData.setOtherNamesUnicodeScripts(projection.getUnicodeScripts());
        statisticalData.setOtherNamesContainsAllASCII(projection.getContainsAllASCII());
        statisticalData.setOtherNamesContainsDiacritics(projection.getContainsDiacritics());
    }

    /**
     * Only a null list is handled up front. The address lines are joined without a separator and
     * described as one string, and PartsCount holds the number of lines.
     */
    void projectPermanentAddress(DG11File dg11File, ICAODG11 statisticalData) {
        List<String> rawPermanentAddress = dg11File.getPermanentAddress();
        if (rawPermanentAddress == null) {
            statisticalData.setPermanentAddressPresent(false);
            return;
        }
        Optional<String> permanentAddress = projectionSupport.joinVarargs("",
                rawPermanentAddress.toArray(new Object[0]));

        if (!permanentAddress.isPresent()) {
            statisticalData.setPermanentAddressPresent(false);
            return;
        }

        StringCharacteristics projection = projectionSupport.describeCharacteristics(permanentAddress.get());

        statisticalData.setPermanentAddressPresent(projection.getPresent());
        statisticalData.setPermanentAddressAllAlphaNummeric(projection.getAllAlphaNummeric());
        statisticalData
                .setPermanentAddressAllLetterCharactersAreUpperCase(projection.getAllLetterCharactersAreUpperCase());
        statisticalData.setPermanentAddressAllMRZ(projection.getAllMRZ());
        statisticalData.setPermanentAddressAllUpperLowerCaseAZ(projection.getAllUpperLowerCaseAZ());
        statisticalData.setPermanentAddressAllDefinedCodePoints(projection.getAllDefinedCodePoints());
        statisticalData.setPermanentAddressContainsMRZFiller(projection.getContainsMRZFiller());
        statisticalData.setPermanentAddressContainsWhitespace(projection.getContainsWhitespace());
        statisticalData.setPermanentAddressCount(projection.getCount());
        statisticalData.setPermanentAddressPartsCount(rawPermanentAddress.size());
        statisticalData.setPermanentAddressUnicodeBlocks(projection.getUnicodeBlocks());
        statisticalData.setPermanentAddressUnicodeScripts(projection.getUnicodeScripts());
    }

    /**
     * Describes the DG11 personal number as a single string; the comparison with the MRZ number
     * happens separately in crossCheckIdentifiers.
     */
    void projectPersonalNumber(DG11File dg11File, ICAODG11 statisticalData) {
        StringCharacteristics projection = projectionSupport.describeCharacteristics(dg11File.getPersonalNumber());

        statisticalData.setPersonalNumberPresent(projection.getPresent());
        statisticalData.setPersonalNumberAllAlphaNummeric(projection.getAllAlphaNummeric());
        statisticalData
                .setPersonalNumberAllLetterCharactersAreUpperCase(projection.getAllLetterCharactersAreUpperCase());
        statisticalData.setPersonalNumberAllMRZ(projection.getAllMRZ());
        statisticalData.setPersonalNumberAllUpperLowerCaseAZ(projection.getAllUpperLowerCaseAZ());
        statisticalData.setPersonalNumberAllDefinedCodePoints(projection.getAllDefinedCodePoints());
        statisticalData.setPersonalNumberContainsMRZFiller(projection.getContainsMRZFiller());
        statisticalData.setPersonalNumberContainsWhitespace(projection.getContainsWhitespace());
        statisticalData.setPersonalNumberCount(projection.getCount());
        statisticalData.setPersonalNumberUnicodeBlocks(projection.getUnicodeBlocks());
        statisticalData.setPersonalNumberUnicodeScripts(projection.getUnicodeScripts());
    }

    /**
     * Same set of characteristics as the other single-string DG11 fields, taken from the personal
     * summary.
     */
    void projectPersonalSummary(DG11File dg11File, ICAODG11 statisticalData) {
        StringCharacteristics projection = projectionSupport.describeCharacteristics(dg11File.getPersonalSummary());

        statisticalData.setPersonalSummaryPresent(projection.getPresent());
        statisticalData.setPersonalSummaryAllAlphaNummeric(projection.getAllAlphaNummeric());
        statisticalData.setPersonalSummaryAllLetterCharactersAreUpperCase(projection
                .getAllLetterCharactersAreUpperCase());
        statisticalData.setPersonalSummaryAllMRZ(projection.getAllMRZ());
        statisticalData.setPersonalSummaryAllUpperLowerCaseAZ(projection.getAllUpperLowerCaseAZ());
        statisticalData.setPersonalSummaryAllDefinedCodePoints(projection.getAllDefinedCodePoints());
        statisticalData.setPersonalSummaryContainsMRZFiller(projection.getContainsMRZFiller());
        statisticalData.setPersonalSummaryContainsWhitespace(projection.getContainsWhitespace());
        statisticalData.setPersonalSummaryCount(projection.getCount());
        statisticalData.setPersonalSummaryUnicodeBlocks(projection.getUnicodeBlocks());
        statisticalData.setPersonalSummaryUnicodeScripts(projection.getUnicodeScripts());
    }

    /**
     * Same pattern as projectPermanentAddress: a null list is absent, the parts are joined without
     * a separator, and PartsCount holds the list size.
     */
    void projectPlaceOfBirth(DG11File dg11File, ICAODG11 statisticalData) {
        List<String> rawPlaceOfBirth = dg11File.getPlaceOfBirth();
        if (rawPlaceOfBirth == null) {
            statisticalData.setPlaceOfBirthPresent(false);
            return;
        }
        Optional<String> placeOfBirth = projectionSupport.joinVarargs("",
                rawPlaceOfBirth.toArray(new Object[0]));

        if (!placeOfBirth.isPresent()) {
            statisticalData.setPlaceOfBirthPresent(false);
            return;
        }

        StringCharacteristics projection = projectionSupport.describeCharacteristics(placeOfBirth.get());

        statisticalData.setPlaceOfBirthPresent(projection.getPresent());
        statisticalData.setPlaceOfBirthAllAlphaNummeric(projection.getAllAlphaNummeric());
        statisticalData
                .setPlaceOfBirthAllLetterCharactersAreUpperCase(projection.getAllLetterCharactersAreUpperCase());
        statisticalData.setPlaceOfBirthAllMRZ(projection.getAllMRZ());
        statisticalData.setPlaceOfBirthAllUpperLowerCaseAZ(projection.getAllUpperLowerCaseAZ());
        statisticalData.setPlaceOfBirthAllDefinedCodePoints(projection.getAllDefinedCodePoints());
        statisticalData.setPlaceOfBirthContainsMRZFiller(projection.getContainsMRZFiller());
        statisticalData.setPlaceOfBirthContainsWhitespace(projection.getContainsWhitespace());
        statisticalData.setPlaceOfBirthCount(projection.getCount());
        statisticalData.setPlaceOfBirthPartsCount(rawPlaceOfBirth.size());
        statisticalData.setPlaceOfBirthUnicodeBlocks(projection.getUnicodeBlocks());
        statisticalData.setPlaceOfBirthUnicodeScripts(projection.getUnicodeScripts());
    }

    /**
     * Same set of characteristics as the other single-string DG11 fields, taken from the
     * profession.
     */
    void projectProfession(DG11File dg11File, ICAODG11 statisticalData) {
        StringCharacteristics projection = projectionSupport.describeCharacteristics(dg11File.getProfession());

        statisticalData.setProfessionPresent(projection.getPresent());
        statisticalData.setProfessionAllAlphaNummeric(projection.getAllAlphaNummeric());
        statisticalData.setProfessionAllLetterCharactersAreUpperCase(projection.getAllLetterCharactersAreUpperCase());
        statisticalData.setProfessionAllMRZ(projection.getAllMRZ());
        statisticalData.setProfessionAllUpperLowerCaseAZ(projection.getAllUpperLowerCaseAZ());
        statisticalData.setProfessionAllDefinedCodePoints(projection.getAllDefinedCodePoints());
        statisticalData.setProfessionContainsMRZFiller(projection.getContainsMRZFiller());
        statisticalData.setProfessionContainsWhitespace(projection.getContainsWhitespace());
        statisticalData.setProfessionCount(projection.getCount());
        statisticalData.setProfessionUnicodeBlocks(projection.getUnicodeBlocks());
        statisticalData.setProfessionUnicodeScripts(projection.getUnicodeScripts());
    }

    /**
     * Proof of citizenship is binary content, so only its presence is logged, never any of its
     * bytes.
     */
    void projectProofOfCitizenship(DG11File dg11File, ICAODG11 statisticalData) {
        byte[] proofOfCitizenship = dg11File.getProofOfCitizenship();
        statisticalData.setProofOfCitizenshipPresent(!projectionSupport.isNullOrEmpty(proofOfCitizenship));
    }

    /**
     * Same set of characteristics as the other single-string DG11 fields, taken from the telephone
     * number.
     */
    void projectTelephone(DG11File dg11File, ICAODG11 statisticalData) {
        StringCharacteristics projection = projectionSupport.describeCharacteristics(dg11File.getTelephone());

        statisticalData.setTelephonePresent(projection.getPresent());
        statisticalData.setTelephoneAllAlphaNummeric(projection.getAllAlphaNummeric());
        statisticalData.setTelephoneAllLetterCharactersAreUpperCase(projection.getAllLetterCharactersAreUpperCase());
        statisticalData.setTelephoneAllMRZ(projection.getAllMRZ());
        statisticalData.setTelephoneAllUpperLowerCaseAZ(projection.getAllUpperLowerCaseAZ());
        statisticalData.setTelephoneAllDefinedCodePoints(projection.getAllDefinedCodePoints());
        statisticalData.setTelephoneContainsMRZFiller(projection.getContainsMRZFiller());
        statisticalData.setTelephoneContainsWhitespace(projection.getContainsWhitespace());
        statisticalData.setTelephoneCount(projection.getCount());
        statisticalData.setTelephoneUnicodeBlocks(projection.getUnicodeBlocks());
        statisticalData.setTelephoneUnicodeScripts(projection.getUnicodeScripts());
    }

    /**
     * Same set of characteristics as the other single-string DG11 fields, taken from the title.
     */
    void projectTitle(DG11File dg11File, ICAODG11 statisticalData) {
        StringCharacteristics projection = projectionSupport.describeCharacteristics(dg11File.getTitle());

        statisticalData.setTitlePresent(projection.getPresent());
        statisticalData.setTitleAllAlphaNummeric(projection.getAllAlphaNummeric());
        statisticalData.setTitleAllLetterCharactersAreUpperCase(projection.getAllLetterCharactersAreUpperCase());
        statisticalData.setTitleAllMRZ(projection.getAllMRZ());
        statisticalData.setTitleAllUpperLowerCaseAZ(projection.getAllUpperLowerCaseAZ());
        statisticalData.setTitleAllDefinedCodePoints(projection.getAllDefinedCodePoints());
        statisticalData.setTitleContainsMRZFiller(projection.getContainsMRZFiller());
        statisticalData.setTitleContainsWhitespace(projection.getContainsWhitespace());
        statisticalData.setTitleCount(projection.getCount());
        statisticalData.setTitleUnicodeBlocks(projection.getUnicodeBlocks());
        statisticalData.setTitleUnicodeScripts(projection.getUnicodeScripts());
    }

    /**
     * Keeps the object identifiers of PACEInfo entries only, in the collection's iteration order,
     * and ignores every other security info type. It never returns null: a null or empty
     * collection, or one without PACEInfo, gives an empty array.
     */
    private String[] extractPaceOids(Collection<SecurityInfo> infos) {
        if (infos == null) {
            return new String[0];
        }
        if (infos.isEmpty()) {
            return new String[0];
        }
        List<String> paceOids = new ArrayList<>();
        for (SecurityInfo securityInfo : infos) {
            if (securityInfo instanceof PACEInfo) {
                PACEInfo paceInfo = (PACEInfo) securityInfo;
                paceOids.add(paceInfo.getObjectIdentifier());
            }
        }
        if (paceOids.isEmpty()) {
            return new String[0];
        }
        return paceOids.toArray(new String[0]);
    }

    /**
     * Returns one flag per position, where true means the characters are equal. Null when the
     * lengths differ or both strings are empty, so callers must treat null as "not comparable".
     * For OCR "AB<" against "A8<" the result is [true, false, true].
     */
    final boolean[] compareCharacters(String ocr, String correct) {
        if (ocr.length() != correct.length()) {
            return null;
        }
        if (ocr.isEmpty()) {
            return null;
        }

        // Positions are compared as code points, so a supplementary character counts as one
        // position in the result.
        int[] ocrCodepoints = codePointsQueries.stringToIntArray(ocr).get();

        int[] correctCodepoints = codePointsQueries.stringToIntArray(correct).get();

        boolean[] matches = new boolean[correctCodepoints.length];

        for (int i = 0; i < correctCodepoints.length; i++) {
            matches[i] = ocrCodepoints[i] == correctCodepoints[i];
        }

        return matches;
    }

    /**
     * Renders match flags as digits: [true, false, true] becomes "101". Null passes through, so a
     * non-comparable pair stores null as the bit string.
     */
    private String bitsToString(boolean[] bits) {
        if (bits == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(bits.length);
        for (boolean bit : bits) {
            sb.append(bit ? 1 : 0);
        }
        return sb.toString();
    }

    /**
     * Both MRZs are normalized before anything else. The MRZ length comes from the chip MRZ and is
     * set even when the two texts cannot be compared. A substitution is picked only when the
     * comparison succeeded. The bit string goes to the generic field when imageType is null and to
     * the side-specific field otherwise; an unlisted image type stores no bit string, but the
     * length and substitution are still set.
     */
    void projectMrzBits(ICAODG1 log, ImageType imageType, String opticalMRZ, String correctMRZ, float[][] confidence) {
        if (opticalMRZ == null || correctMRZ == null) {
            return;
        }
        correctMRZ = normalizeMrz(correctMRZ);
        opticalMRZ = normalizeMrz(opticalMRZ);
        log.setMrzLength(correctMRZ.length());
        boolean[] bits = compareCharacters(opticalMRZ, correctMRZ);
        if (bits != null) {
            log.setOcrSubstitutions(pickSubstitution(opticalMRZ, correctMRZ, bits, confidence));
        }
        String bitstring = bitsToString(bits);

        if (imageType == null) {
            log.setMrzBitString(bitstring);
        } else {
            switch (imageType) {
            case CUSTOM:
                log.setMrzBitStringCustom(bitstring);
                break;
            case FRONT:
                log.setMrzBitStringFront(bitstring);
                break;
            case BACK:
                log.setMrzBitStringBack(bitstring);
                break;
            default:
                // unknown imagetype
                break;
            }
        }
    }

    /**
     * Returns an ISO-formatted string from the date-time parser, or "" when parsing fails, so
     * callers get text rather than null.
     */
    String formatDate(String dateTime) {
        Optional<Calendar> parsedDate = projectionSupport.parseDateTime(dateTime);
        if (!parsedDate.isPresent()) {
            return "";
        }
        return projectionSupport.createIsoDateFormat().format(parsedDate.get().getTime());
    }

    /**
     * Collects the positions where the OCR text differs from the chip MRZ and returns null when
     * there are none. With several mismatches one position is chosen uniformly at random, so
     * repeated runs on the same input can log different substitutions: bits [T, F, T, F] give
     * candidates [1, 3]. It reports the recognized and correct characters and, when possible,
     * their confidence scores.
     */
    private OCRSubstitutions pickSubstitution(String opticalMRZ, String correctMRZ, boolean[] bits,
            float[][] confidence) {

        List<Integer> indices = new ArrayList<>();
        for (int pos = 0; pos < bits.length; pos++) {
            if (!bits[pos]) {
                indices.add(pos);
            }
        }
        if (indices.isEmpty()) {
            return null;
        }
        int position;
        if (indices.size() == 1) {
            position = indices.get(0);
        } else {
            Random random = new Random();
            position = indices.get(random.nextInt(indices.size()));
        }
        OCRSubstitutions substitution = new OCRSubstitutions();

        char recognizedChar = opticalMRZ.charAt(position);
        char correctChar = correctMRZ.charAt(position);

        substitution.setRecognized(String.valueOf(recognizedChar));
        substitution.setCorrect(String.valueOf(correctChar));

        // Scores need a confidence row for this MRZ position; the row is indexed by position, and
        // its columns follow mrzCharacters.
        if (confidence == null || confidence.length <= position) {
            return substitution;
        }

        int recognizedPosition = -1;
        int correctPosition = -1;

        for (int n = 0; n < mrzCharacters.length; n++) {
            char c = mrzCharacters[n];
            if (c == recognizedChar) {
                recognizedPosition = n;
            }
            if (c == correctChar) {
                correctPosition = n;
            }
        }
        // A character outside the 37-symbol alphabet, such as a lowercase letter from OCR, has no
        // column, so the substitution is returned without scores.
        if (recognizedPosition == -1 || correctPosition == -1) {
            return substitution;
        }
        // The row must reach the larger of the two columns: a substitution involving '9' (column
        // 36) needs at least 37 scores in that row.
        if (confidence[position].length <= Math.max(recognizedPosition, correctPosition)) {
            return substitution;
        }

        substitution.setRecognizedScore(confidence[position][recognizedPosition]);
        substitution.setCorrectScore(confidence[position][correctPosition]);
        return substitution;
    }
}
