package nl.galtatia.mrtd.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import nl.galtatia.mrtd.util.ErrorHandler;
import nl.galtatia.mrtd.util.SuccessHandler;

/**
 * An image read from a document (face, signature) as its encoded bytes and MIME type. The bytes are
 * turned into a platform image (an Android Bitmap, say) by the decoders registered with
 * {@link #addDecoder(Decoder)}.
 */
public class Image implements Serializable {

    /**
     * How the image data is encoded, in the order of the ISO/IEC 19794-5 image data type codes.
     */
    public enum ImageDataType {
        JPEG, JPEG2000
    }

    /**
     * The colour space of the image, in the order of the ISO/IEC 19794-5 colour space codes.
     */
    public enum ImageColorSpace {
        UNSPECIFIED, RGB24, YUV422, GRAY8, OTHER
    }

    /**
     * Turns encoded image bytes into an image of a requested type.
     */
    public interface Decoder {
        /**
         * @return the decoded image, or null when this decoder does not produce the type or cannot
         *         decode the bytes
         */
        <T> T decode(InputStream inputStream, String mimeType, Class<T> type) throws IOException;
    }

    /**
     * The decoding of an image, handed to its handlers when they are given.
     */
    public final class Decoding<T> {
        private final Class<T> type;

        private Decoding(Class<T> type) {
            this.type = type;
        }

        /**
         * Decodes on the calling thread and hands the image to onSuccess, or to onError when no
         * registered decoder can make one.
         */
        public void andThen(SuccessHandler<T> onSuccess, ErrorHandler onError) {
            T result;
            try {
                result = decode(type);
            } catch (IOException | RuntimeException e) {
                onError.onError(e);
                return;
            }
            if (result == null) {
                onError.onError(new IOException("No decoder for " + mimeType + " to " + type.getName()));
            } else {
                onSuccess.onSuccess(result);
            }
        }
    }

    private static final List<Decoder> DECODERS = new CopyOnWriteArrayList<>();

    private final int width;
    private final int height;
    private final String mimeType;
    private final byte[] bytes;

    /**
     * Reads the whole stream, so the image can be decoded more than once.
     */
    public Image(int width, int height, String mimeType, InputStream inputStream) throws IOException {
        this.width = width;
        this.height = height;
        this.mimeType = mimeType;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = inputStream.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        this.bytes = out.toByteArray();
    }

    public static void addDecoder(Decoder decoder) {
        DECODERS.add(decoder);
    }

    public <T> Decoding<T> getImage(Class<T> type) {
        return new Decoding<>(type);
    }

    private <T> T decode(Class<T> type) throws IOException {
        for (Decoder decoder : DECODERS) {
            T result = decoder.decode(new ByteArrayInputStream(bytes), mimeType, type);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
