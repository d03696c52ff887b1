/*
 * An immutable-field record of one part of a read: the reader status it ended with and the APDU
 * traffic counted while it ran. ExtendedStatusBuilder gathers the numbers APDU by APDU and passes
 * them all to the constructor in build, so a value here is fixed at the moment build was called.
 * The nested entries carry the per-status-word tallies.
 */
package nl.galtatia.mrtd;

import java.util.List;

/**
 * A reader status together with the APDU traffic of the part of the read it reports on.
 */
public class ExtendedReaderStatus {

    /**
     * How often one status word was answered.
     */
    public static class StatusWordCountEntry {
        /**
         * Kept as a Java short, so a word such as 0x9000 reads back as -28672; mask with 0xFFFF
         * for the unsigned value.
         */
        private final short statusWord;
        private final int count;

        public StatusWordCountEntry(short statusWord, int count) {
            this.statusWord = statusWord;
            this.count = count;
        }

        public short getStatusWord() {
            return statusWord;
        }

        public int getCount() {
            return count;
        }
    }

    private final ReaderStatus readerStatus;
    /**
     * Stored as passed in, not copied, so a caller that changes the list changes this status.
     */
    private final List<StatusWordCountEntry> statusWordCounts;
    private final int apduEventCount;
    /**
     * Sums of the full encoded command and response APDUs, header and status word included.
     */
    private final long bytesSent;
    private final long bytesReceived;
    private final long duration;
    /**
     * The largest single command and response seen, in bytes; zero when no APDU was counted.
     */
    private final int maxCommandAPDUSize;
    private final int maxResponseAPDUSize;

    /**
     * Package-private: statuses come from ExtendedStatusBuilder.build.
     */
    ExtendedReaderStatus(ReaderStatus readerStatus, List<StatusWordCountEntry> statusWordCounts, int apduEventCount, long bytesSent, long bytesReceived, long duration, int maxCommandAPDUSize, int maxResponseAPDUSize) {
        this.readerStatus = readerStatus;
        this.statusWordCounts = statusWordCounts;
        this.apduEventCount = apduEventCount;
        this.bytesSent = bytesSent;
        this.bytesReceived = bytesReceived;
        this.duration = duration;
        this.maxCommandAPDUSize = maxCommandAPDUSize;
        this.maxResponseAPDUSize = maxResponseAPDUSize;
    }

    public ReaderStatus getReaderStatus() {
        return readerStatus;
    }

    /**
     * In the order the status words were first seen.
     */
    public List<StatusWordCountEntry> getStatusWordCounts() {
        return statusWordCounts;
    }

    public int getApduEventCount() {
        return apduEventCount;
    }

    public long getBytesSent() {
        return bytesSent;
    }

    public long getBytesReceived() {
        return bytesReceived;
    }

    /**
     * Milliseconds from the builder's creation to build.
     */
    public long getDuration() {
        return duration;
    }

    public int getMaxCommandAPDUSize() {
        return maxCommandAPDUSize;
    }

    public int getMaxResponseAPDUSize() {
        return maxResponseAPDUSize;
    }
}
