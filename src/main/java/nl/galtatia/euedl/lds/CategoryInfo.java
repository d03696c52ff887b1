package nl.galtatia.euedl.lds;

/**
 * One vehicle category of a driving licence with its dates of issue and expiry ("ddMMyyyy", may
 * be empty). Encoded in EF.DG1 as "category;doi;doe;codes".
 */
public class CategoryInfo {
    private final String category;
    private final String doi;
    private final String doe;
    private final String codes;

    public CategoryInfo(String category, String doi, String doe, String codes) {
        this.category = category;
        this.doi = doi;
        this.doe = doe;
        this.codes = codes;
    }

    static CategoryInfo parse(String encoded) {
        String[] parts = (encoded + ";;;").split(";", -1);
        return new CategoryInfo(parts[0], parts[1], parts[2], parts[3]);
    }

    String encode() {
        return category + ";" + (doi == null ? "" : doi) + ";" + (doe == null ? "" : doe) + ";" + (codes == null ? "" : codes);
    }

    public String getCategory() {
        return category;
    }

    public String getDoI() {
        return doi;
    }

    public String getDoE() {
        return doe;
    }

    public String getCodes() {
        return codes;
    }
}
