/*
 * Holds DG12 presence flags, plus a tag presence list, a year of issue, and the personalisation
 * time and device serial as strings.
 */
package nl.galtatia.logging.data.lds.datagroups.icao;

import java.util.List;
import lombok.Data;

/**
 * ICAO DG12 (additional document details) presence flags.
 */
@Data
public class ICAODG12 {
    private Boolean dateOfIssuePresent;
    private Boolean endorsementsObservationsPresent;
    private Boolean imageOfBackPresent;
    private Boolean imageOfFrontPresent;
    private Boolean issuingAuthorityPresent;
    private Boolean otherPersonDetailsPresent;
    private Boolean taxExitRequirementsPresent;
    /**
     * A List of Integer, so it may be null or empty or hold duplicates; nothing here checks it.
     */
    private List<Integer> tagPresenceList;
    private Integer yearOfIssue;
    /**
     * Lombok keeps the mixed spellings, giving getPersonalisationTime but
     * getPersonalizationDeviceSerialNumber.
     */
    private String personalisationTime;
    private String personalizationDeviceSerialNumber;
}
