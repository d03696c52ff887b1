/*
 * Mutable bean that bundles the request a visual-zone capture was made with, its result and how it
 * ended. Each field is set by its own setter and nothing ties the fields together, so any of them
 * may be null, completion included.
 */
package nl.galtatia.mrtd.model;

import java.util.Collection;

/**
 * One capture of the visual zone: request, result and how it ended.
 */
public class VIZCapture {

    /**
     * The collection reference is stored and returned as given, so a caller that changes the
     * collection afterwards changes what this object reports.
     */
    private Collection<String> allowedPageConfigurations;
    private String failureCause;
    private Long cancelledAfter;
    /**
     * Nothing in this class keeps failureCause or cancelledAfter consistent with the completion
     * value; a FAILED completion can exist without a cause.
     */
    private Completion completion;
    private VIZCaptureRequest request;
    private VIZCaptureResult result;

    public Collection<String> getAllowedPageConfigurations() {
        return allowedPageConfigurations;
    }

    public void setAllowedPageConfigurations(Collection<String> allowedPageConfigurations) {
        this.allowedPageConfigurations = allowedPageConfigurations;
    }

    public String getFailureCause() {
        return failureCause;
    }

    public void setFailureCause(String failureCause) {
        this.failureCause = failureCause;
    }

    public Long getCancelledAfter() {
        return cancelledAfter;
    }

    public void setCancelledAfter(Long cancelledAfter) {
        this.cancelledAfter = cancelledAfter;
    }

    public Completion getCompletion() {
        return completion;
    }

    public void setCompletion(Completion completion) {
        this.completion = completion;
    }

    public VIZCaptureRequest getRequest() {
        return request;
    }

    public void setRequest(VIZCaptureRequest request) {
        this.request = request;
    }

    public VIZCaptureResult getResult() {
        return result;
    }

    public void setResult(VIZCaptureResult result) {
        this.result = result;
    }

    /**
     * Three outcomes are possible. A null completion field means no outcome was set, which is a
     * fourth state for readers to handle.
     */
    public enum Completion {
        SUCCEEDED, FAILED, CANCELLED
    }
}
