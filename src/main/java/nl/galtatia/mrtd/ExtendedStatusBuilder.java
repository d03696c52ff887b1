/*
 * Collects APDU statistics for one part of a read and turns them into an ExtendedReaderStatus. A
 * step pushes a fresh builder when its part begins, feeds each exchanged APDU to onApdu, sets the
 * final reader status, and calls build. The mutating methods and build are synchronized, so counts
 * and status seen by build are consistent.
 */
package nl.galtatia.mrtd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.sf.scuba.smartcards.APDUEvent;

/**
 * Counts the APDUs exchanged while it is on the reading context's status stack and builds an
 * ExtendedReaderStatus from them and the reader status it is given.
 */
public class ExtendedStatusBuilder {
    /**
     * Set at construction, so the builder must be created when the measured part starts; the
     * duration ends at build.
     */
    private final long startTime = System.currentTimeMillis();
    /**
     * Insertion order is first-seen order, which is what getStatusWordCounts promises.
     */
    private final Map<Short, Integer> statusWordCounts = new LinkedHashMap<>();
    private ReaderStatus readerStatus = ReaderStatus.INIT;
    private int apduEventCount;
    private long bytesSent;
    private long bytesReceived;
    private int maxCommandAPDUSize;
    private int maxResponseAPDUSize;

    public synchronized ExtendedStatusBuilder withReaderStatus(ReaderStatus readerStatus) {
        this.readerStatus = readerStatus;
        return this;
    }

    /**
     * Same as withReaderStatus, for callers using the shorter name.
     */
    public ExtendedStatusBuilder withStatus(ReaderStatus readerStatus) {
        return withReaderStatus(readerStatus);
    }

    public synchronized void onApdu(APDUEvent event) {
        apduEventCount++;
        int commandSize = event.getCommandAPDU().getBytes().length;
        int responseSize = event.getResponseAPDU().getBytes().length;
        bytesSent += commandSize;
        bytesReceived += responseSize;
        maxCommandAPDUSize = Math.max(maxCommandAPDUSize, commandSize);
        maxResponseAPDUSize = Math.max(maxResponseAPDUSize, responseSize);
        // The first occurrence of a word stores 1; later ones add 1. The int word is narrowed to a
        // short key.
        statusWordCounts.merge((short) event.getResponseAPDU().getSW(), 1, Integer::sum);
    }

    /**
     * Can be called more than once; each call copies the current counts and measures duration up
     * to that call.
     */
    public synchronized ExtendedReaderStatus build() {
        List<ExtendedReaderStatus.StatusWordCountEntry> counts = new ArrayList<>();
        for (Map.Entry<Short, Integer> entry : statusWordCounts.entrySet()) {
            counts.add(new ExtendedReaderStatus.StatusWordCountEntry(entry.getKey(), entry.getValue()));
        }
        return new ExtendedReaderStatus(readerStatus, counts, apduEventCount, bytesSent, bytesReceived,
                System.currentTimeMillis() - startTime, maxCommandAPDUSize, maxResponseAPDUSize);
    }
}
