/*
 * Holds the holder's signature image as raw bytes under tag 0x5F43 and infers its MIME type from
 * the leading bytes. getMimeType tests the prefixes in a fixed order through startsWith, which
 * compares unsigned byte values and returns false for a null or too-short image.
 */
package nl.galtatia.euedl.lds;

import java.io.IOException;
import java.io.InputStream;

import net.sf.scuba.tlv.TLVOutputStream;

/**
 * EF.DG5 of a driving licence (tag 0x67): the holder's signature image (0x5F43). Its MIME type is
 * told from the image's first bytes.
 */
public class DG5File extends DrivingLicenseFile {
    public static final int TAG = 0x67;
    private byte[] image;

    public DG5File(byte[] image) {
        super(TAG);
        this.image = image;
    }

    public DG5File(InputStream inputStream) throws IOException {
        super(TAG, inputStream);
    }

    @Override
    protected void readContents(byte[] value) throws IOException {
        // Only the first 0x5F43 primitive is kept; when it is absent, image stays null and
        // writeContents writes nothing.
        image = find(readPrimitives(value), 0x5F43);
    }

    @Override
    protected void writeContents(TLVOutputStream outputStream) throws IOException {
        writeObject(outputStream, 0x5F43, image);
    }

    public byte[] getImage() {
        return image;
    }

    /**
     * "image/jpeg", "image/jp2" or "image/x-wsq" by the image's signature, else
     * "application/octet-stream".
     */
    public String getMimeType() {
        if (startsWith(0xFF, 0xD8)) {
            return "image/jpeg";
        } else if (startsWith(0x00, 0x00, 0x00, 0x0C, 0x6A, 0x50) || startsWith(0xFF, 0x4F, 0xFF, 0x51)) {
            return "image/jp2";
        } else if (startsWith(0xFF, 0xA0)) {
            return "image/x-wsq";
        }
        return "application/octet-stream";
    }

    private boolean startsWith(int... prefix) {
        if (image == null || image.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            // Masking turns the signed byte into 0..255 so it can equal prefix values such as
            // 0xFF.
            if ((image[i] & 0xFF) != prefix[i]) {
                return false;
            }
        }
        return true;
    }
}
