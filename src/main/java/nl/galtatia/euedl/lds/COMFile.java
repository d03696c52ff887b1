/*
 * Represents the licence's index file, either built from a version string and tag list or read
 * from a stream through the base class, which checks the outer tag 0x60 and passes the value bytes
 * to readContents. Reading takes the first 0x5F01 object as an ASCII version and splits the first
 * 0x5C value into one tag per byte; writing emits both back. getDGNumbers turns the listed tags
 * into data group numbers through the base class's tag table.
 */
package nl.galtatia.euedl.lds;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.scuba.tlv.TLVOutputStream;

/**
 * EF.COM of a driving licence (tag 0x60): the LDS version (0x5F01) and the tags of the data groups
 * present (0x5C).
 */
public class COMFile extends DrivingLicenseFile {
    public static final int TAG = 0x60;
    private String version;
    private List<Integer> tagList;

    public COMFile(String version, List<Integer> tagList) {
        super(TAG);
        this.version = version;
        // Copied, so later changes to the caller's list do not alter this file.
        this.tagList = new ArrayList<>(tagList);
    }

    public COMFile(InputStream inputStream) throws IOException {
        super(TAG, inputStream);
    }

    @Override
    protected void readContents(byte[] value) throws IOException {
        List<Map.Entry<Integer, byte[]>> primitives = readPrimitives(value);
        byte[] versionBytes = find(primitives, 0x5F01);
        version = versionBytes == null ? null : new String(versionBytes, StandardCharsets.US_ASCII);
        tagList = new ArrayList<>();
        byte[] tags = find(primitives, 0x5C);
        if (tags != null) {
            for (byte tag : tags) {
                // Masked with 0xFF so a byte such as 0x8A becomes tag 138 rather than a negative
                // int.
                tagList.add(tag & 0xFF);
            }
        }
    }

    @Override
    protected void writeContents(TLVOutputStream outputStream) throws IOException {
        writeObject(outputStream, 0x5F01, version.getBytes(StandardCharsets.US_ASCII));
        byte[] tags = new byte[tagList.size()];
        for (int i = 0; i < tags.length; i++) {
            // Each tag is stored as one byte, so only tags up to 0xFF round-trip through
            // readContents.
            tags[i] = (byte) (int) tagList.get(i);
        }
        writeObject(outputStream, 0x5C, tags);
    }

    public String getVersion() {
        return version;
    }

    public List<Integer> getTagList() {
        return tagList;
    }

    /**
     * The data group numbers of the listed tags, in list order; unknown tags are left out.
     */
    public List<Integer> getDGNumbers() {
        List<Integer> dataGroupNumbers = new ArrayList<>();
        for (int tag : tagList) {
            try {
                // A tag with no data group, such as 0x60 itself, makes the lookup throw and is
                // skipped.
                dataGroupNumbers.add(lookupDataGroupNumberByTag(tag));
            } catch (IllegalArgumentException e) {
                // Not a data group tag
            }
        }
        return dataGroupNumbers;
    }
}
