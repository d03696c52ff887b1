/*
 * Holds the MRZ text as one String together with its MRZType. The two are set separately, so a
 * type may be present without text.
 */
package nl.galtatia.mrtd.model;

/**
 * The MRZ read from one captured image.
 */
public class VIZOCRSession {

    private String mrz;
    private MRZType mrzType;

    public String getMRZ() {
        return mrz;
    }

    public void setMRZ(String mrz) {
        this.mrz = mrz;
    }

    public MRZType getMrzType() {
        return mrzType;
    }

    public void setMrzType(MRZType mrzType) {
        this.mrzType = mrzType;
    }
}
