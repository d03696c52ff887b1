/*
 * Holds the licence's first data group: the chip identifier, the holder and licence data as a
 * DocumentInfo, and a list of vehicle categories. readContents flattens the whole value, so the
 * 0x7F63 category template is opened and its 0x87 entries sit among the other primitives. Each
 * field is picked by tag, text as UTF-8 and dates as the hex digits of their BCD bytes.
 * writeContents emits the fields in tag order and rebuilds the category template with a count. The
 * text, bytes, bcd and bcdBytes helpers pass null through, and writeObject skips null values.
 */
package nl.galtatia.euedl.lds;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.scuba.tlv.TLVOutputStream;
import net.sf.scuba.util.Hex;

/**
 * EF.DG1 of a driving licence (tag 0x61): the chip identifier (0x5F01), the demographic data
 * (issuing state 0x5F03, last name 0x5F04, given names 0x5F05, date of birth 0x5F06, place of
 * birth 0x5F07, date of issue 0x5F0A, date of expiry 0x5F0B, issuing authority 0x5F0C, licence
 * number 0x5F0E; dates in BCD as ddMMyyyy) and the categories (0x7F63, one 0x87 each).
 */
public class DG1File extends DrivingLicenseFile {
    public static final int TAG = 0x61;
    private String chipIdentifier;
    private DocumentInfo documentInfo;
    private List<CategoryInfo> categories;

    public DG1File(String chipIdentifier, DocumentInfo documentInfo, List<CategoryInfo> categories) {
        super(TAG);
        this.chipIdentifier = chipIdentifier;
        this.documentInfo = documentInfo;
        // Copied, so later changes to the caller's list do not alter this file.
        this.categories = new ArrayList<>(categories);
    }

    public DG1File(InputStream inputStream) throws IOException {
        super(TAG, inputStream);
    }

    @Override
    protected void readContents(byte[] value) throws IOException {
        List<Map.Entry<Integer, byte[]>> primitives = readPrimitives(value);
        chipIdentifier = text(find(primitives, 0x5F01));
        // Date tags go through bcd, so bytes 0x15 0x03 0x19 0x85 become "15031985"; a missing tag
        // gives null for that field only.
        documentInfo = new DocumentInfo(text(find(primitives, 0x5F03)), text(find(primitives, 0x5F04)),
                text(find(primitives, 0x5F05)), bcd(find(primitives, 0x5F06)), text(find(primitives, 0x5F07)),
                bcd(find(primitives, 0x5F0A)), bcd(find(primitives, 0x5F0B)), text(find(primitives, 0x5F0C)),
                text(find(primitives, 0x5F0E)));
        categories = new ArrayList<>();
        for (Map.Entry<Integer, byte[]> primitive : primitives) {
            // Every 0x87 primitive becomes a category wherever it sits in the flattened list; the
            // 0x02 count that writeContents writes is not read back.
            if (primitive.getKey() == 0x87) {
                categories.add(CategoryInfo.parse(text(primitive.getValue())));
            }
        }
    }

    @Override
    protected void writeContents(TLVOutputStream outputStream) throws IOException {
        writeObject(outputStream, 0x5F01, bytes(chipIdentifier));
        writeObject(outputStream, 0x5F03, bytes(documentInfo.getCountryCode()));
        writeObject(outputStream, 0x5F04, bytes(documentInfo.getLastName()));
        writeObject(outputStream, 0x5F05, bytes(documentInfo.getGivenNames()));
        writeObject(outputStream, 0x5F06, bcdBytes(documentInfo.getDateOfBirth()));
        writeObject(outputStream, 0x5F07, bytes(documentInfo.getBirthPlace()));
        writeObject(outputStream, 0x5F0A, bcdBytes(documentInfo.getDOI()));
        writeObject(outputStream, 0x5F0B, bcdBytes(documentInfo.getDOE()));
        writeObject(outputStream, 0x5F0C, bytes(documentInfo.getIssuer()));
        writeObject(outputStream, 0x5F0E, bytes(documentInfo.getDocumentNumber()));
        // Opens the constructed category template; everything written until writeValueEnd becomes
        // its content.
        outputStream.writeTag(0x7F63);
        // The count is a single byte, so 256 categories would be written as 0.
        writeObject(outputStream, 0x02, new byte[] {(byte) categories.size()});
        for (CategoryInfo category : categories) {
            writeObject(outputStream, 0x87, bytes(category.encode()));
        }
        outputStream.writeValueEnd();
    }

    public String getChipIdentifier() {
        return chipIdentifier;
    }

    public DocumentInfo getDocumentInfo() {
        return documentInfo;
    }

    public List<CategoryInfo> getCategories() {
        return categories;
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private static byte[] bytes(String value) {
        return value == null ? null : value.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] bcdBytes(String value) {
        // Inverse of bcd: "15031985" becomes the four bytes 0x15 0x03 0x19 0x85.
        return value == null ? null : Hex.hexStringToBytes(value);
    }

    private static String bcd(byte[] value) {
        return value == null ? null : Hex.bytesToHexString(value);
    }
}
