package nl.galtatia.mrtd;

import java.security.Provider;
import java.security.Security;
import java.util.Arrays;

import org.jmrtd.Util;

/**
 * Puts the full Bouncy Castle provider first among the security providers while reading, in place
 * of a platform provider of the same name (Android ships a reduced "BC"), and puts the displaced one
 * back afterwards.
 */
public final class JMRTDSecurityProvider {

    /** The provider that was displaced and its 1-based position. */
    private static final class Displaced {
        private final Provider provider;
        private final int position;

        private Displaced(Provider provider, int position) {
            this.provider = provider;
            this.position = position;
        }
    }

    private JMRTDSecurityProvider() {
    }

    /**
     * Returns what endPreferBouncyCastleProvider needs to undo this, or null when Bouncy Castle was
     * already first or nothing was displaced.
     */
    public static synchronized Object beginPreferBouncyCastleProvider() {
        Provider bouncyCastle = Util.getBouncyCastleProvider();
        Provider[] providers = Security.getProviders();
        if (providers.length > 0 && providers[0] == bouncyCastle) {
            return null;
        }
        Provider previous = Security.getProvider(bouncyCastle.getName());
        Security.removeProvider(bouncyCastle.getName());
        Security.insertProviderAt(bouncyCastle, 1);
        return previous == null || previous == bouncyCastle ? null : new Displaced(previous, Arrays.asList(providers).indexOf(previous) + 1);
    }

    public static synchronized void endPreferBouncyCastleProvider(Object displaced) {
        if (displaced instanceof Displaced) {
            Security.removeProvider(((Displaced) displaced).provider.getName());
            Security.insertProviderAt(((Displaced) displaced).provider, ((Displaced) displaced).position);
        }
    }
}
