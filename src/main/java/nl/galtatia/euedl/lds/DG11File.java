/*
 * Holds the licence's national text data as an ordered map from context tag to string. Reading
 * flattens the value into primitive objects and decodes each one as UTF-8 under its tag; writing
 * emits the entries back in map order.
 */
package nl.galtatia.euedl.lds;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sf.scuba.tlv.TLVOutputStream;

/**
 * EF.DG11 of a driving licence (tag 0x6D): national data as text values under context tags, e.g.
 * 0x80 personal number, 0x87 place of birth, 0x88 country of birth.
 */
public class DG11File extends DrivingLicenseFile {
    public static final int TAG = 0x6D;
    private Map<Integer, String> tagsAndValues;

    public DG11File(Map<Integer, String> tagsAndValues) {
        super(TAG);
        // LinkedHashMap keeps insertion order, so getEncoded writes the tags in the order given.
        this.tagsAndValues = new LinkedHashMap<>(tagsAndValues);
    }

    public DG11File(InputStream inputStream) throws IOException {
        super(TAG, inputStream);
    }

    @Override
    protected void readContents(byte[] value) throws IOException {
        tagsAndValues = new LinkedHashMap<>();
        for (Map.Entry<Integer, byte[]> primitive : readPrimitives(value)) {
            // A repeated tag keeps the map position of its first occurrence but takes the value of
            // its last.
            tagsAndValues.put(primitive.getKey(), new String(primitive.getValue(), StandardCharsets.UTF_8));
        }
    }

    @Override
    protected void writeContents(TLVOutputStream outputStream) throws IOException {
        for (Map.Entry<Integer, String> entry : tagsAndValues.entrySet()) {
            writeObject(outputStream, entry.getKey(), entry.getValue().getBytes(StandardCharsets.UTF_8));
        }
    }

    public Map<Integer, String> getTagsAndValues() {
        return tagsAndValues;
    }

    public String getTagValue(int tag) {
        return tagsAndValues.get(tag);
    }
}
