/*
 * Projects driving-licence data group files (DG1, DG5, DG11, DG12 and COM) onto logging records,
 * copying a few fields and, for most name, number and place fields, recording only whether a value
 * is present. Each project method comes in two forms: one fills a caller-supplied target and
 * returns it in an Optional, or returns an empty Optional when the file or target is null; the
 * shorter form hands that method a new record. Text, check-digit, year and date work goes to
 * ProjectionSupport, and code-point conversion for the SAI comparison to CodePointsQueries. One
 * instance, built on the first create() call, is shared.
 */
package nl.galtatia.logging;

import java.util.Calendar;
import java.util.Collection;
import java.util.Map;

import nl.galtatia.euedl.lds.COMFile;
import nl.galtatia.euedl.lds.DG11File;
import nl.galtatia.euedl.lds.DG12File;
import nl.galtatia.euedl.lds.DG1File;
import nl.galtatia.euedl.lds.DG5File;
import nl.galtatia.euedl.lds.DocumentInfo;
import nl.galtatia.logging.data.lds.datagroups.edl.EDLDG1;
import nl.galtatia.logging.data.lds.datagroups.edl.EDLDG11;
import nl.galtatia.logging.data.lds.datagroups.edl.EDLDG12;
import nl.galtatia.logging.data.lds.datagroups.edl.EDLDG5;
import nl.galtatia.logging.data.lds.datagroups.edl.EDLEFCOM;

public class EDLDataGroupsProjector {

    private final ProjectionSupport projectionSupport;
    private final CodePointsQueries codePointsQueries;

    /**
     * Package-private, so code in this package can build a projector with its own collaborators
     * instead of the shared one.
     */
    EDLDataGroupsProjector(ProjectionSupport projectionSupport, CodePointsQueries codePointsQueries) {
        this.projectionSupport = projectionSupport;
        this.codePointsQueries = codePointsQueries;
    }

    public static EDLDataGroupsProjector create() {
        return EDLDataGroupsProjector.InstanceHolder.instance;
    }

    /**
     * Sets the method from the file, then the SAI length and, when a reference is given, the match
     * bit string; a null reference still yields a target with method and length set.
     */
    Optional projectDG12(DG12File dg12File, EDLDG12 target, String referenceSAIString) {
        if (dg12File == null) {
            return Optional.empty();
        }
        if (target == null) {
            return Optional.empty();
        }
        target.setMethod(dg12File.getMethod());
        projectSaiBits(target, referenceSAIString, dg12File.getSAIString());
        return Optional.of(target);
    }

    void projectSaiBits(EDLDG12 target, String referenceSAIString, String saiString) {
        if (saiString == null) {
            return;
        }
        if (target == null) {
            return;
        }
        // Newlines are removed before trimming, so a value of a space, "AB", a newline, "C" and a
        // space becomes "ABC" with length 3; the length is recorded even without a reference.
        String cleanSaiString = saiString.replace("\n", "").trim();
        target.setSaiLength(cleanSaiString.length());
        if (referenceSAIString == null) {
            return;
        }
        String cleanReferenceSaiString = referenceSAIString.replace("\n", "").trim();
        // The bit string is written only when both cleaned strings have the same length; otherwise
        // the target keeps any bit string it already had.
        if (cleanReferenceSaiString.length() != cleanSaiString.length()) {
            return;
        }
        int[] referenceCodePoints = codePointsQueries.stringToIntArray(cleanReferenceSaiString).get();
        int[] saiCodePoints = codePointsQueries.stringToIntArray(cleanSaiString).get();
        // One bit per position: 1 where the code points match, 0 otherwise
        StringBuilder bitString = new StringBuilder(referenceCodePoints.length);
        // Reference "ABCD" against "ABXD" gives "1101"; the loop is bounded by the SAI array's
        // length.
        for (int i = 0; i < saiCodePoints.length; i++) {
            if (referenceCodePoints[i] == saiCodePoints[i]) {
                bitString.append(1);
            } else {
                bitString.append(0);
            }
        }
        target.setSaiBitString(bitString.toString());
    }

    Optional projectDG12(DG12File dg12File, String referenceSAIString) {
        return projectDG12(dg12File, new EDLDG12(), referenceSAIString);
    }

    Optional projectDG11(DG11File dg11File, EDLDG11 target) {
        if (dg11File == null) {
            return Optional.empty();
        }
        if (target == null) {
            return Optional.empty();
        }
        // Each tag number is looked up in the map; an absent tag gives null, which is passed to
        // isEmptyString like any other value. Only presence flags and the check-digit result are
        // stored, never the values themselves.
        Map<Integer, String> tagsAndValues = dg11File.getTagsAndValues();
        String bsnValue = tagsAndValues.get(128);
        target.setBsnPresent(!projectionSupport.isEmptyString(bsnValue));
        // The check-digit result comes back wrapped and is turned into a primitive boolean through
        // toBoolean(); what a missing or empty value yields is decided by ProjectionSupport.
        target.setBsnIsElevenProof(projectionSupport.isValidCheckDigit(bsnValue).toBoolean());
        String nationalityValue = tagsAndValues.get(129);
        target.setNationalityPresent(!projectionSupport.isEmptyString(nationalityValue));
        String placeOfBirthValue = tagsAndValues.get(135);
        target.setPlaceOfBirthPresent(!projectionSupport.isEmptyString(placeOfBirthValue));
        String genderValue = tagsAndValues.get(130);
        target.setGenderPresent(!projectionSupport.isEmptyString(genderValue));
        String fullNameGBAValue = tagsAndValues.get(133);
        target.setNameGBAPresent(!projectionSupport.isEmptyString(fullNameGBAValue));
        String firstNameGBAValue = tagsAndValues.get(134);
        target.setFirstNameGBAExists(!projectionSupport.isEmptyString(firstNameGBAValue));
        String firstNameICAOValue = tagsAndValues.get(132);
        target.setFirstNameICAOPresent(!projectionSupport.isEmptyString(firstNameICAOValue));
        return Optional.of(target);
    }

    Optional projectDG11(DG11File dg11File) {
        return projectDG11(dg11File, new EDLDG11());
    }

    Optional projectDG5(DG5File dg5File, EDLDG5 target) {
        if (dg5File == null) {
            return Optional.empty();
        }
        if (target == null) {
            return Optional.empty();
        }
        byte[] imageData = dg5File.getImage();
        // A null image leaves the length unchanged, so a reused target keeps its earlier length,
        // while the MIME type below is always set from the file.
        if (imageData != null) {
            target.setImageLength(imageData.length);
        }
        target.setMimeType(dg5File.getMimeType());
        return Optional.of(target);
    }

    Optional projectDG5(DG5File dg5File) {
        return projectDG5(dg5File, new EDLDG5());
    }

    Optional projectDG1(DG1File dg1File, EDLDG1 target) {
        if (dg1File == null) {
            return Optional.empty();
        }
        if (target == null) {
            return Optional.empty();
        }
        target.setChipIdentifier(dg1File.getChipIdentifier());
        DocumentInfo info = dg1File.getDocumentInfo();
        // Without document info the result carries only the chip identifier.
        if (info == null) {
            return Optional.of(target);
        }
        target.setCountryCode(info.getCountryCode());
        // Only the presence of these values is recorded, not the values themselves.
        target.setBirthPlaceExists(!projectionSupport.isEmptyString(info.getBirthPlace()));
        target.setDocumentNumberExists(!projectionSupport.isEmptyString(info.getDocumentNumber()));
        target.setGivenNamesExists(!projectionSupport.isEmptyString(info.getGivenNames()));
        target.setLastNameExists(!projectionSupport.isEmptyString(info.getLastName()));
        // The year is taken from the birth date by ProjectionSupport and unwrapped with
        // toInteger().
        target.setYearOfBirth(projectionSupport.getYearFromDate(info.getBirthDate()).toInteger());
        target.setIssuer(info.getIssuer());

        // Expiry and issue dates are read as two-digit day, two-digit month and four-digit year
        // with no separators; a value that does not parse leaves the field unset. A parsed value
        // is cast to Calendar and stored as epoch milliseconds.
        Optional maybeDateOfExpiry = parseDate(info.getDOE());
        if (maybeDateOfExpiry.isPresent()) {
            target.setDateOfExpiry(((Calendar) maybeDateOfExpiry.get()).getTimeInMillis());
        }
        Optional maybeDateOfIssue = parseDate(info.getDOI());
        if (maybeDateOfIssue.isPresent()) {
            target.setDateOfIssue(((Calendar) maybeDateOfIssue.get()).getTimeInMillis());
        }
        return Optional.of(target);
    }

    Optional parseDate(String value) {
        return projectionSupport.parseDateWithPattern(value, "ddMMyyyy");
    }

    Optional projectDG1(DG1File dg1File) {
        return projectDG1(dg1File, new EDLDG1());
    }

    Optional projectCOM(COMFile comFile, EDLEFCOM target) {
        if (comFile == null) {
            return Optional.empty();
        }
        if (target == null) {
            return Optional.empty();
        }
        target.setLDSVersion(comFile.getVersion());
        Collection tags = comFile.getTagList();
        // ProjectionSupport joins the tag collection into one value, and the unwrapped result is
        // cast to String.
        target.setTagList((String) projectionSupport.joinCollectionItems(tags).unwrap());
        return Optional.of(target);
    }

    Optional projectCOM(COMFile comFile) {
        return projectCOM(comFile, new EDLEFCOM());
    }

    /**
     * The JVM initialises this holder class once, on the first create() call, so every call
     * returns the same instance with the default collaborators.
     */
    private abstract static class InstanceHolder {
        static final EDLDataGroupsProjector instance =
                new EDLDataGroupsProjector(ProjectionSupport.create(), CodePointsQueries.create());
    }

}
