/*
 * Holds the SAI read method and the SAI string of the licence, both as UTF-8 text. readContents
 * looks each one up by tag among the flattened primitives and leaves it null when absent;
 * writeContents hands a null on to writeObject, which skips it, so a missing field stays missing
 * when the file is encoded again.
 */
package nl.galtatia.euedl.lds;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import net.sf.scuba.tlv.TLVOutputStream;

/**
 * EF.DG12 of a driving licence (tag 0x71): the scanning area identifier (SAI, 0x81) the BAP key is
 * made from, and the method it is read with (0x80, e.g. "MRZ").
 */
public class DG12File extends DrivingLicenseFile {
    public static final int TAG = 0x71;
    private String method;
    private String saiString;

    public DG12File(String method, String saiString) {
        super(TAG);
        this.method = method;
        this.saiString = saiString;
    }

    public DG12File(InputStream inputStream) throws IOException {
        super(TAG, inputStream);
    }

    @Override
    protected void readContents(byte[] value) throws IOException {
        List<Map.Entry<Integer, byte[]>> primitives = readPrimitives(value);
        byte[] methodBytes = find(primitives, 0x80);
        byte[] saiBytes = find(primitives, 0x81);
        method = methodBytes == null ? null : new String(methodBytes, StandardCharsets.UTF_8);
        // The two fields are decoded independently, so one may be null while the other is set.
        saiString = saiBytes == null ? null : new String(saiBytes, StandardCharsets.UTF_8);
    }

    @Override
    protected void writeContents(TLVOutputStream outputStream) throws IOException {
        // A null method or SAI becomes a null value here, and no object is written for it.
        writeObject(outputStream, 0x80, method == null ? null : method.getBytes(StandardCharsets.UTF_8));
        writeObject(outputStream, 0x81, saiString == null ? null : saiString.getBytes(StandardCharsets.UTF_8));
    }

    public String getMethod() {
        return method;
    }

    public String getSAIString() {
        return saiString;
    }
}
