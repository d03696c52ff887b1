/*
 * Immutable carrier of the holder and licence fields as DG1File reads them, with dates kept as the
 * raw "ddMMyyyy" strings. Only the date of birth has a parsed form, and it is built anew on each
 * call.
 */
package nl.galtatia.euedl.lds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The holder and licence data of EF.DG1. Dates are held as "ddMMyyyy" strings.
 */
public class DocumentInfo {
    private final String countryCode;
    private final String lastName;
    private final String givenNames;
    private final String dateOfBirth;
    private final String birthPlace;
    private final String doi;
    private final String doe;
    private final String issuer;
    private final String documentNumber;

    public DocumentInfo(String countryCode, String lastName, String givenNames, String dateOfBirth, String birthPlace, String doi, String doe, String issuer, String documentNumber) {
        this.countryCode = countryCode;
        this.lastName = lastName;
        this.givenNames = givenNames;
        this.dateOfBirth = dateOfBirth;
        this.birthPlace = birthPlace;
        this.doi = doi;
        this.doe = doe;
        this.issuer = issuer;
        this.documentNumber = documentNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getLastName() {
        return lastName;
    }

    public String getGivenNames() {
        return givenNames;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * The date of birth as a Date, or null when it is missing or not a "ddMMyyyy" date.
     */
    public Date getBirthDate() {
        if (dateOfBirth == null) {
            return null;
        }
        try {
            // A fresh SimpleDateFormat on each call, as that class is not thread-safe; the root
            // locale keeps parsing independent of the device's locale.
            SimpleDateFormat format = new SimpleDateFormat("ddMMyyyy", Locale.ROOT);
            // Strict parsing rejects impossible dates such as "31022000", which lenient parsing
            // would roll over into March.
            format.setLenient(false);
            // An empty or non-numeric string throws ParseException and also ends up as null.
            return format.parse(dateOfBirth);
        } catch (ParseException e) {
            return null;
        }
    }

    public String getBirthPlace() {
        return birthPlace;
    }

    public String getDOI() {
        return doi;
    }

    public String getDOE() {
        return doe;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getDocumentNumber() {
        return documentNumber;
    }
}
