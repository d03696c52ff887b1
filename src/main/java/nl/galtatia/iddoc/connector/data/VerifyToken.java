/*
 * Holds a session id, token, risk profile and remaining-attempts count, and can be passed through
 * an Android Parcel. writeToParcel writes the four fields in a fixed order: three strings, then an
 * int. The private Parcel constructor reads them back in that same order, and CREATOR exposes that
 * constructor to the framework. toString prints every field except sessionId.
 */
package nl.galtatia.iddoc.connector.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * POJO representing a VerifyToken.
 */
@Deprecated
public class VerifyToken implements Parcelable {

    private final String sessionId;
    private final String verifyToken;
    private final String riskProfile;
    private final int attemptsLeft;

    public int getAttemptsLeft() {
        return attemptsLeft;
    }

    public String getRiskProfile() {
        return riskProfile;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getVerifyToken() {
        return verifyToken;
    }

    @Override
    public String toString() {
        // The output omits sessionId, so with token "abc", profile "low" and 3 attempts it reads
        // VerifyToken{verifyToken='abc', riskProfile='low', attemptsLeft=3}.
        StringBuilder builder = new StringBuilder();
        builder.append("VerifyToken");
        builder.append("{");
        builder.append("verifyToken=");
        builder.append('\'');
        builder.append(verifyToken);
        builder.append('\'');
        builder.append(", ");
        builder.append("riskProfile=");
        builder.append('\'');
        builder.append(riskProfile);
        builder.append('\'');
        builder.append(", ");
        builder.append("attemptsLeft=");
        builder.append(attemptsLeft);
        builder.append("}");
        return builder.toString();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the flattened content carries no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the reads in the private constructor, because a Parcel has
        // no field names. Swapping two writeString calls on one side would silently put values in
        // the wrong fields.
        dest.writeString(sessionId);
        dest.writeString(verifyToken);
        dest.writeString(riskProfile);
        dest.writeInt(attemptsLeft);
    }

    /**
     * POJO representing a VerifyToken.
     *
     * @param sessionId    the id of the session
     * @param verifyToken  the complete token
     * @param riskProfile  the risk profile which is used
     * @param attemptsLeft amount of attempts the user has still left
     */
    public VerifyToken(String sessionId, String verifyToken, String riskProfile, int attemptsLeft) {
        this.sessionId = sessionId;
        this.verifyToken = verifyToken;
        this.riskProfile = riskProfile;
        this.attemptsLeft = attemptsLeft;
    }

    private VerifyToken(Parcel in) {
        sessionId = in.readString();
        verifyToken = in.readString();
        riskProfile = in.readString();
        attemptsLeft = in.readInt();
    }

    public static final Creator<VerifyToken> CREATOR = new Creator<VerifyToken>() {
        @Override
        public VerifyToken createFromParcel(Parcel in) {
            return new VerifyToken(in);
        }

        @Override
        public VerifyToken[] newArray(int size) {
            // Parcel uses this when unmarshalling arrays of this type, and the slots start out
            // null.
            return new VerifyToken[size];
        }
    };
}
