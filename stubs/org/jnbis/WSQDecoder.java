/*
 * Stand-in: the static WSQ decoder the image decoders call, a small adapter over the served
 * jnbis codec (com.github.mhshams:jnbis, class WsqDecoder). No registry serves this class.
 */
package org.jnbis;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a WSQ (fingerprint-style greyscale) image into an 8-bit greyscale {@link Bitmap}.
 */
public final class WSQDecoder {

    private WSQDecoder() {
    }

    public static Bitmap decode(InputStream inputStream) throws IOException {
        return new WsqDecoder().decode(inputStream);
    }
}
