/*
 * Merges a session's chip document content into a ConsolidatedIdentityData in place, field by
 * field. The caller passes the data to fill and the session. contributeTo writes straight into the
 * data's package-private fields, and pick keeps the current value wherever the content's value is
 * null.
 */
package nl.galtatia.mrtd.model;

/**
 * Adds what a session's chip document content holds to its consolidated identity data. Values the
 * content does not hold leave those already gathered in place.
 */
public final class ConsolidatedDocumentContentContributor {

    private ConsolidatedDocumentContentContributor() {
    }

    /**
     * Returns at once when the session has no document content, leaving data untouched. Dates are
     * taken in their interpreted, display form.
     */
    public static void contributeTo(ConsolidatedIdentityData data, ReadIDSession session) {
        DocumentContent content = session.getDocumentContent();
        if (content == null) {
            return;
        }
        data.primaryIdentifier = pick(content.getPrimaryIdentifier(), data.primaryIdentifier);
        data.secondaryIdentifier = pick(content.getSecondaryIdentifier(), data.secondaryIdentifier);
        data.dateOfBirth = pick(content.getInterpretedDateOfBirth(), data.dateOfBirth);
        data.documentNumber = pick(content.getDocumentNumber(), data.documentNumber);
        data.issuingCountry = pick(content.getIssuingCountry(), data.issuingCountry);
        data.dateOfExpiry = pick(content.getInterpretedDateOfExpiry(), data.dateOfExpiry);
        // Only ICAO content has a nationality, so an EU driving licence leaves it as it was.
        if (content instanceof ICAODocumentContent) {
            data.nationality = pick(((ICAODocumentContent) content).getNationality(), data.nationality);
        }
        // Unlike the fields above, the first face image replaces any image already gathered; an
        // empty list keeps the current one.
        if (!content.getFaceImages().isEmpty()) {
            data.faceImage = content.getFaceImages().get(0);
        }
    }

    /**
     * For example, pick("DOE", "SMITH") gives "DOE" and pick(null, "SMITH") gives "SMITH".
     */
    private static <T> T pick(T value, T current) {
        return value != null ? value : current;
    }
}
