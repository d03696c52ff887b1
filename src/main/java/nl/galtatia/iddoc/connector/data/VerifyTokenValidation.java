package nl.galtatia.iddoc.connector.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * POJO representing a Verify Token validation.
 */
@Deprecated
public class VerifyTokenValidation implements Parcelable {

    private final String verifyToken;
    private final int attemptsLeft;
    private final boolean frameAvailable;
    private final boolean passed;
    private final String reason;

    public int getAttemptsLeft() {
        return attemptsLeft;
    }

    public String getReason() {
        return reason;
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    public boolean isFrameAvailable() {
        return frameAvailable;
    }

    public boolean isPassed() {
        return passed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is verifyToken, attemptsLeft, frameAvailable, passed, reason, and must match the
        // Parcel constructor.
        dest.writeString(verifyToken);
        dest.writeInt(attemptsLeft);
        // Booleans travel as the strings "true" or "false". The reading side uses
        // Boolean.parseBoolean, so a null or any other string comes back as false.
        dest.writeString(String.valueOf(frameAvailable));
        dest.writeString(String.valueOf(passed));
        dest.writeString(reason);
    }

    /**
     * POJO representing a Verify Token validation.
     *
     * @param verifyToken    the complete token
     * @param attemptsLeft   amount of attempts the user has still left
     * @param frameAvailable if the frame is available to be digested
     * @param passed         if the test passed
     * @param reason         the reason
     */
    public VerifyTokenValidation(String verifyToken, int attemptsLeft, boolean frameAvailable, boolean passed, String reason) {
        this.verifyToken = verifyToken;
        this.attemptsLeft = attemptsLeft;
        this.frameAvailable = frameAvailable;
        this.passed = passed;
        this.reason = reason;
    }

    private VerifyTokenValidation(Parcel parcel) {
        verifyToken = parcel.readString();
        attemptsLeft = parcel.readInt();
        // Pairs with String.valueOf in writeToParcel; the read order must stay in step with the
        // writes.
        frameAvailable = Boolean.parseBoolean(parcel.readString());
        passed = Boolean.parseBoolean(parcel.readString());
        reason = parcel.readString();
    }

    public static final Creator<VerifyTokenValidation> CREATOR = new Creator<VerifyTokenValidation>() {
        @Override
        public VerifyTokenValidation createFromParcel(Parcel source) {
            return new VerifyTokenValidation(source);
        }

        @Override
        public VerifyTokenValidation[] newArray(int size) {
            return new VerifyTokenValidation[size];
        }
    };
}
