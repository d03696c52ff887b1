package nl.galtatia.mrtd;

/**
 * Hooks for (blinded) chip authentication. handleDG14 receives EF.DG14 as soon as it is read;
 * getCAChallenge may supply the parameters for a blinded chip authentication, or null to skip it.
 */
public interface EACCACallbacks {
    void handleDG14(byte[] dg14Contents);

    BlindedCAParameters getCAChallenge(byte[] dg14Contents);
}
