package nl.galtatia.mrtd;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

import net.sf.scuba.smartcards.CardFileInputStream;

/**
 * Reads a whole data group from its card stream. A read cut short (end of stream, or the reader
 * asked to stop) throws EOFException rather than handing back a partial group.
 */
final class DataGroupFetcher {
    private DataGroupFetcher() {
    }

    static byte[] fetch(ReadingContext context, int dataGroupNumber, CardFileInputStream inputStream) throws IOException {
        byte[] data = CardServiceUtil.readBytes(inputStream, context.readerStatus);
        checkComplete(dataGroupNumber, data.length, inputStream.getLength());
        return data;
    }

    /**
     * Reads in chunks of chunkSize bytes and reports after each one through onDGProgress: the data
     * group, its percentage done, the percentage done of all data groups (this one starting at
     * offset of ldsLength bytes), and the bytes done and total of all data groups.
     */
    static byte[] fetchWithProgress(ReadingContext context, int dataGroupNumber, CardFileInputStream inputStream, int chunkSize, int fileLength, int offset, int ldsLength) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(fileLength, 0));
        byte[] chunk = new byte[Math.max(chunkSize, 1)];
        int bytesRead;
        while (!context.readerStatus.shouldStopReading() && (bytesRead = inputStream.read(chunk, 0, chunk.length)) != -1) {
            buffer.write(chunk, 0, bytesRead);
            int done = buffer.size();
            int total = Math.max(ldsLength, offset + done);
            context.callback.onDGProgress(dataGroupNumber, percentage(done, fileLength), percentage(offset + done, total), offset + done, total);
        }
        checkComplete(dataGroupNumber, buffer.size(), fileLength);
        return buffer.toByteArray();
    }

    private static int percentage(int done, int total) {
        return total <= 0 ? 100 : (int) Math.min(100, 100L * done / total);
    }

    private static void checkComplete(int dataGroupNumber, int length, int expectedLength) throws EOFException {
        if (length < expectedLength) {
            throw new EOFException("Read " + length + " of " + expectedLength + " bytes of EF.DG" + dataGroupNumber);
        }
    }
}
