package nl.galtatia.mrtd.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * What a chip read found on an EU driving licence (ISO/IEC 18013): the holder and licence details of
 * DG1 with the vehicle categories, DG11's extra details and DG12's SAI.
 */
public class EDLDocumentContent extends DocumentContent {

    Date fullDateOfIssue;
    Date fullDateOfExpiry;
    String placeOfBirth;
    String placeOfBirthAlt;
    String countryOfBirth;
    String saiString;
    String saiType;
    List<CategoryInfo> categories = new ArrayList<>();

    @Override
    protected DocumentContent copy() {
        EDLDocumentContent copy = (EDLDocumentContent) super.copy();
        copy.categories = new ArrayList<>(categories);
        return copy;
    }

    public Date getFullDateOfIssue() {
        return fullDateOfIssue;
    }

    public Date getFullDateOfExpiry() {
        return fullDateOfExpiry;
    }

    public String getPlaceOfBirth() {
        return placeOfBirth;
    }

    public String getPlaceOfBirthAlt() {
        return placeOfBirthAlt;
    }

    public String getCountryOfBirth() {
        return countryOfBirth;
    }

    public String getSAIString() {
        return saiString;
    }

    public String getSAIType() {
        return saiType;
    }

    public List<CategoryInfo> getCategories() {
        return categories;
    }
}
