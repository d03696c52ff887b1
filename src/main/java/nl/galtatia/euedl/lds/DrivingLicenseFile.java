/*
 * Base for the licence's files, each a single TLV object with a fixed outer tag. Subclasses are
 * either read through the stream constructor, which checks the tag and hands the value bytes to
 * readContents, or built from fields and encoded by getEncoded, which collects writeContents
 * output and wraps it in the tag. The static helpers flatten a value into primitive objects, find
 * one by tag, write an object only when it has a value, and map between data group numbers, file
 * identifiers and tags.
 */
package nl.galtatia.euedl.lds;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.scuba.tlv.TLVInputStream;
import net.sf.scuba.tlv.TLVOutputStream;
import net.sf.scuba.tlv.TLVUtil;

/**
 * A file of an EU driving licence (ISO/IEC 18013-2/-3): one TLV object whose tag names the file.
 * Data group n has file identifier 0x000n; EF.COM is 0x001E and EF.SOd 0x001D.
 */
public abstract class DrivingLicenseFile {
    /** Outer tags of EF.DG1 to EF.DG14 by data group number (index 0 unused; 0 where not defined). */
    private static final int[] DATA_GROUP_TAGS = {0, 0x61, 0x6B, 0x6C, 0x65, 0x67, 0x75, 0x63, 0x76, 0x70, 0x6A, 0x6D, 0x71, 0x6F, 0x6E};

    private final int tag;

    protected DrivingLicenseFile(int tag) {
        this.tag = tag;
    }

    /**
     * Reads the file's TLV object from the stream and hands its value to readContents.
     */
    protected DrivingLicenseFile(int tag, InputStream inputStream) throws IOException {
        // readContents runs inside this constructor, before subclass field initializers; an
        // initializer added to a subclass field would overwrite what readContents set.
        this(tag);
        TLVInputStream tlvInputStream = new TLVInputStream(inputStream);
        int readTag = tlvInputStream.readTag();
        // A stream holding a different file is rejected before its length or value is read.
        if (readTag != tag) {
            throw new IOException("Expected tag " + Integer.toHexString(tag) + ", found " + Integer.toHexString(readTag));
        }
        // The length is read only to move on to the value bytes.
        tlvInputStream.readLength();
        readContents(tlvInputStream.readValue());
    }

    protected abstract void readContents(byte[] value) throws IOException;

    protected abstract void writeContents(TLVOutputStream outputStream) throws IOException;

    public int getTag() {
        return tag;
    }

    public byte[] getEncoded() {
        try {
            ByteArrayOutputStream contents = new ByteArrayOutputStream();
            writeContents(new TLVOutputStream(contents));
            // An IOException from the in-memory stream becomes unchecked, so callers of getEncoded
            // need not handle it.
            return TLVUtil.wrapDO(tag, contents.toByteArray());
        } catch (IOException e) {
            throw new IllegalStateException("Could not encode file", e);
        }
    }

    public static short lookupFIDByDataGroupNumber(int dataGroupNumber) {
        // Accepts 1 to 14; data group n has file identifier n, so data group 11 is 0x000B.
        if (dataGroupNumber < 1 || dataGroupNumber >= DATA_GROUP_TAGS.length) {
            throw new IllegalArgumentException("No such data group: " + dataGroupNumber);
        }
        return (short) dataGroupNumber;
    }

    public static int lookupTagByDataGroupNumber(int dataGroupNumber) {
        // Called only for its range check; the table then gives the tag, so 12 gives 0x71.
        lookupFIDByDataGroupNumber(dataGroupNumber);
        return DATA_GROUP_TAGS[dataGroupNumber];
    }

    public static int lookupDataGroupNumberByTag(int tag) {
        // Linear search of the table; a tag that is not in it throws, and COMFile.getDGNumbers
        // relies on that to skip other tags.
        for (int dataGroupNumber = 1; dataGroupNumber < DATA_GROUP_TAGS.length; dataGroupNumber++) {
            if (DATA_GROUP_TAGS[dataGroupNumber] == tag) {
                return dataGroupNumber;
            }
        }
        throw new IllegalArgumentException("No data group with tag " + Integer.toHexString(tag));
    }

    /**
     * The primitive TLV objects in value, in order, with constructed objects opened up.
     */
    static List<Map.Entry<Integer, byte[]>> readPrimitives(byte[] value) throws IOException {
        List<Map.Entry<Integer, byte[]>> result = new ArrayList<>();
        TLVInputStream inputStream = new TLVInputStream(new ByteArrayInputStream(value));
        // Reads objects one after another until no bytes of value remain.
        while (inputStream.available() > 0) {
            int tag = inputStream.readTag();
            inputStream.readLength();
            byte[] contents = inputStream.readValue();
            if (TLVUtil.isPrimitive(tag)) {
                result.add(new AbstractMap.SimpleImmutableEntry<>(tag, contents));
            } else {
                // Constructed objects are opened recursively, so nested primitives keep their
                // order and the constructed tag itself is dropped.
                result.addAll(readPrimitives(contents));
            }
        }
        return result;
    }

    static byte[] find(List<Map.Entry<Integer, byte[]>> primitives, int tag) {
        for (Map.Entry<Integer, byte[]> primitive : primitives) {
            // The first match wins; later objects with the same tag are ignored.
            if (primitive.getKey() == tag) {
                return primitive.getValue();
            }
        }
        return null;
    }

    static void writeObject(TLVOutputStream outputStream, int tag, byte[] value) throws IOException {
        // Null means absent: neither a tag nor a length is written for it.
        if (value != null) {
            outputStream.writeTag(tag);
            outputStream.writeValue(value);
        }
    }
}
