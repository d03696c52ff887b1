/*
 * Holds one driving licence category as a fixed value. The constructor takes all seven values at
 * once and every field is final, so an instance is built in one step and never reassigned
 * afterwards.
 */
package nl.galtatia.mrtd.model;

import java.io.Serializable;
import java.util.Date;

/**
 * One vehicle category of a driving licence with its dates of issue and expiry: raw as on the chip,
 * as dates, and formatted for display.
 */
public class CategoryInfo implements Serializable {

    /**
     * The category code as read; its getter hands it back unchanged.
     */
    private final String drivingCategory;
    /**
     * The raw issue date as on the chip. fullDateOfIssuance holds it as a Date and
     * interpretedDateOfIssuance formatted for display; the three expiry fields below follow the
     * same pattern.
     */
    private final String dateOfIssuance;
    private final Date fullDateOfIssuance;
    private final String interpretedDateOfIssuance;
    private final String dateOfExpiry;
    private final Date fullDateOfExpiry;
    private final String interpretedDateOfExpiry;

    public CategoryInfo(String drivingCategory, String dateOfIssuance, Date fullDateOfIssuance,
                        String interpretedDateOfIssuance, String dateOfExpiry, Date fullDateOfExpiry,
                        String interpretedDateOfExpiry) {
        this.drivingCategory = drivingCategory;
        this.dateOfIssuance = dateOfIssuance;
        this.fullDateOfIssuance = fullDateOfIssuance;
        this.interpretedDateOfIssuance = interpretedDateOfIssuance;
        this.dateOfExpiry = dateOfExpiry;
        this.fullDateOfExpiry = fullDateOfExpiry;
        this.interpretedDateOfExpiry = interpretedDateOfExpiry;
    }

    public String getDrivingCategory() {
        return drivingCategory;
    }

    public String getDateOfIssuance() {
        return dateOfIssuance;
    }

    public String getDateOfExpiry() {
        return dateOfExpiry;
    }
}
