package nl.galtatia.docmetadata;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A database of document versions, as shipped with the app (decrypted) or sent by the server.
 * <p>
 * The data is UTF-8 text. The first line is the creation time in milliseconds since the epoch; each
 * further line describes one version, its fields separated by commas:
 * <pre>
 * ICAO,documentCode,country,firstExpiry,lastExpiry,location,support,limitation,limitationAndroid,extendedLengthFallback
 * EDL,documentCode,country,number,location,support,limitation,limitationAndroid,extendedLengthFallback
 * </pre>
 * An ICAO version holds for documents of that code and country whose date of expiry (yyMMdd, years
 * taken as 20yy) lies from firstExpiry to lastExpiry; an empty bound is open. Enum fields take the
 * constant names of {@link ReadLocationInfo}, {@link SupportType} and
 * {@link AccessControlLimitationType}.
 */
public class MetadataDB {

    private static final class Entry {
        String kind;
        String documentCode;
        String country;
        String first;
        String last;
        int number;
        DocumentVersion version;
    }

    private final long creationTimeStamp;
    private final List<Entry> entries = new ArrayList<>();

    public MetadataDB(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        String line = reader.readLine();
        if (line == null) {
            throw new IOException("Empty document database");
        }
        try {
            creationTimeStamp = Long.parseLong(line.trim());
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    entries.add(parse(line.trim().split(",", -1)));
                }
            }
        } catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
            throw new IOException("Malformed document database line: " + line, e);
        }
    }

    private static Entry parse(String[] fields) {
        Entry entry = new Entry();
        entry.kind = fields[0];
        entry.documentCode = fields[1];
        entry.country = fields[2];
        int next;
        if ("ICAO".equals(entry.kind)) {
            entry.first = fields[3];
            entry.last = fields[4];
            next = 5;
        } else if ("EDL".equals(entry.kind)) {
            entry.number = Integer.parseInt(fields[3]);
            next = 4;
        } else {
            throw new IllegalArgumentException("Unknown kind " + entry.kind);
        }
        entry.version = new DocumentVersion(ReadLocationInfo.valueOf(fields[next]), SupportType.valueOf(fields[next + 1]),
                AccessControlLimitationType.valueOf(fields[next + 2]), AccessControlLimitationType.valueOf(fields[next + 3]),
                Boolean.parseBoolean(fields[next + 4]));
        return entry;
    }

    public long getCreationTimeStamp() {
        return creationTimeStamp;
    }

    /**
     * The ICAO document version for the code and country whose expiry range holds the date of
     * expiry, or null. The date of birth does not tell versions apart.
     */
    public DocumentVersion getDocumentVersion(String documentCode, String issuingCountry, String dateOfBirth, String dateOfExpiry) {
        for (Entry entry : entries) {
            if ("ICAO".equals(entry.kind) && entry.documentCode.equals(documentCode) && entry.country.equals(issuingCountry)
                    && inRange(dateOfExpiry, entry.first, entry.last)) {
                return entry.version;
            }
        }
        return null;
    }

    /**
     * The driving licence version of the code and country with the given number, or null.
     */
    public DocumentVersion getDocumentVersion(String documentCode, String issuingCountry, int number) {
        for (Entry entry : entries) {
            if ("EDL".equals(entry.kind) && entry.documentCode.equals(documentCode) && entry.country.equals(issuingCountry)
                    && entry.number == number) {
                return entry.version;
            }
        }
        return null;
    }

    /**
     * Whether a yyMMdd date lies within the bounds; with a bound given, an unreadable date does not.
     */
    private static boolean inRange(String date, String first, String last) {
        if (first.isEmpty() && last.isEmpty()) {
            return true;
        }
        if (date == null || !date.matches("\\d{6}")) {
            return false;
        }
        return (first.isEmpty() || date.compareTo(first) >= 0) && (last.isEmpty() || date.compareTo(last) <= 0);
    }
}
