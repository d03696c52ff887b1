package nl.galtatia.mrtd;

import java.io.Serializable;
import java.math.BigInteger;
import java.security.PublicKey;

import net.sf.scuba.smartcards.CommandAPDU;

/**
 * What blinded chip authentication sends: the chip key id, the protocol OID, the ephemeral public
 * key and the command pre-wrapped in the session that key derives.
 */
public class BlindedCAParameters implements Serializable {
    private final BigInteger keyId;
    private final String oid;
    private final PublicKey ephemeralPublicKey;
    private final CommandAPDU challenge;

    public BlindedCAParameters(BigInteger keyId, String oid, PublicKey ephemeralPublicKey, CommandAPDU challenge) {
        this.keyId = keyId;
        this.oid = oid;
        this.ephemeralPublicKey = ephemeralPublicKey;
        this.challenge = challenge;
    }

    public BigInteger getKeyId() {
        return keyId;
    }

    public String getOid() {
        return oid;
    }

    public PublicKey getEphemeralPublicKey() {
        return ephemeralPublicKey;
    }

    public CommandAPDU getChallenge() {
        return challenge;
    }
}
