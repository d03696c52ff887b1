/*
 * A mutable bean of three strings describing the app a session runs in. Each field starts as null
 * and changes only through its setter.
 */
package nl.galtatia.mrtd.model;

/**
 * The app a session runs in.
 */
public class App {

    private String appVersion;
    private String customerName;
    private String packageName;

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
