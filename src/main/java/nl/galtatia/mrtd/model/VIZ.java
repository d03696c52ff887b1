/*
 * Holds up to three VIZCapture records, one per page slot: front, back and custom. Each slot
 * starts null and stays null until its setter is called, so readers must check every slot for
 * null.
 */
package nl.galtatia.mrtd.model;

/**
 * The captures of the document's front, back and a custom page.
 */
public class VIZ {

    private VIZCapture front;
    private VIZCapture back;
    private VIZCapture custom;

    public VIZCapture getFront() {
        return front;
    }

    public void setFront(VIZCapture front) {
        this.front = front;
    }

    public VIZCapture getBack() {
        return back;
    }

    public void setBack(VIZCapture back) {
        this.back = back;
    }

    public VIZCapture getCustom() {
        return custom;
    }

    public void setCustom(VIZCapture custom) {
        this.custom = custom;
    }
}
