/*
 * Holds one VIZImage for each of the front, back and custom slots, the same slots as VIZ. Any slot
 * may be null when it was never set.
 */
package nl.galtatia.mrtd.model;

/**
 * The captured images of a session.
 */
public class VIZImages {

    private VIZImage frontVizImage;
    private VIZImage backVizImage;
    private VIZImage customVizImage;

    public VIZImage getFrontVizImage() {
        return frontVizImage;
    }

    public void setFrontVizImage(VIZImage frontVizImage) {
        this.frontVizImage = frontVizImage;
    }

    public VIZImage getBackVizImage() {
        return backVizImage;
    }

    public void setBackVizImage(VIZImage backVizImage) {
        this.backVizImage = backVizImage;
    }

    public VIZImage getCustomVizImage() {
        return customVizImage;
    }

    public void setCustomVizImage(VIZImage customVizImage) {
        this.customVizImage = customVizImage;
    }
}
