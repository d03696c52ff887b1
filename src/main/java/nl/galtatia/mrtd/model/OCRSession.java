package nl.galtatia.mrtd.model;

/**
 * The MRZ read by OCR before the chip read.
 */
public class OCRSession {

    private String mrz;
    private MRZType mrzType;

    public String getMrz() {
        return mrz;
    }

    public void setMrz(String mrz) {
        this.mrz = mrz;
    }

    public MRZType getMrzType() {
        return mrzType;
    }

    public void setMrzType(MRZType mrzType) {
        this.mrzType = mrzType;
    }
}
