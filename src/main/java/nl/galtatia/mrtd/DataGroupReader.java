/*
 * Reads the document's data groups in two phases, each wrapped in callbacks. The first phase opens
 * a stream for each readable group, lets the feature detector decide verification features from
 * the groups that opened, computes per-group and total lengths, and calls onLDSStart. The second
 * phase reads the groups in list order, calling onDGStart and onDGFinished for each, and ends with
 * onLDSFinished. Each phase and each group pushes an ExtendedStatusBuilder onto
 * context.statusStack and pops it to build the status for its callback, so pushes and pops must
 * stay paired. Results are stored in context.fileCache, and groups already there, such as EF.DG14,
 * are served from the cache.
 */
package nl.galtatia.mrtd;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.smartcards.CardFileInputStream;

import nl.galtatia.mrtd.readermodel.DocumentType;

import org.jmrtd.lds.SODFile;

/**
 * Reads the data groups listed in context.readableDataGroups, reports each one through the callback
 * and caches the results in context.fileCache.
 */
class DataGroupReader implements ReadingStep {
   private static final Logger logger = Logger.getLogger("nl.galtatia");
   private final DocumentType documentType;
   private final ReaderConfig config;
   private final FeatureDetector featureDetector;

   DataGroupReader(DocumentType documentType, ReaderConfig config, FeatureDetector featureDetector) {
      this.documentType = documentType;
      this.config = config;
      this.featureDetector = featureDetector;
   }

   @Override
   public void read(ReadingContext context) {
      // This builder collects status for the inspection phase and is popped before onLDSStart.
      context.statusStack.push(new ExtendedStatusBuilder());
      // Opens one stream per data group in context.readableDataGroups. Groups that fail to open are
      // left out of the map, so the feature detector and the length totals below only see groups
      // that could be opened.
      Map<Integer, CardFileInputStream> streams = this.inspectDataGroups(context, this.documentType, this.config.getMaxBufferBlockSize(), context.readableDataGroups);
      this.featureDetector.detectVerificationFeatures(this.documentType, context.sodDataGroups, streams.keySet(), context.securityInfos, context.verificationBuilder);
      ExtendedReaderStatus status = ((ExtendedStatusBuilder)context.statusStack.pop()).withStatus(context.readerStatus).build();
      // lengths has one entry per opened stream; ldsLength is derived from it and serves as the
      // total for progress reporting on every group.
      Map<Integer, Integer> lengths = CardServiceUtil.getDataGroupLengths(streams);
      int ldsLength = CardServiceUtil.getLDSLength(lengths);
      // A second builder covers the whole reading phase and is popped in the finally block, so
      // onLDSFinished is called even when reading throws.
      context.statusStack.push(new ExtendedStatusBuilder());
      context.callback.onLDSStart(context.sodDataGroups, lengths, ldsLength, context.comFile == null ? null : context.comFile.getRawBytes(), context.comFile == null ? null : context.comFile.getInterpretedObject(), context.sodFile == null ? null : context.sodFile.getRawBytes(), context.sodFile == null ? null : (SODFile)context.sodFile.getInterpretedObject(), context.accessControlBuilder.build(), context.verificationBuilder.build(), status);

      try {
         this.readDataGroups(context, this.config, context.readableDataGroups, ldsLength, streams, context.fileCache);
      } catch (Exception e) {
         context.handleException(e, true);
         // An exception that escapes the per-group reads makes the whole reading fatal with reason
         // UNKNOWN. When the status is already fatal, its reason is kept and nothing more is
         // logged.
         if (context.readerStatus != ReaderStatus.FAILED_FATAL) {
            context.readerStatus = ReaderStatus.FAILED_FATAL.withReason(ReaderStatus.ReasonCode.UNKNOWN);
            logger.log(Level.WARNING, "Unexpected exception during buffering", e);
            context.exceptionLogger.log(Level.WARNING, e);
         }
      } finally {
         // A recoverable failure left by the last group is turned back into READING with reason
         // FINE before the final status is built.
         if (context.readerStatus == ReaderStatus.FAILED_CAN_CONTINUE) {
            context.readerStatus = ReaderStatus.READING.withReason(ReaderStatus.ReasonCode.FINE);
         }

         status = ((ExtendedStatusBuilder)context.statusStack.pop()).withStatus(context.readerStatus).build();
         context.callback.onLDSFinished(context.fileCache, status);
      }

   }

   /**
    * The TreeMap yields keys in ascending group number. A group whose stream comes back null, or
    * whose lookup or open throws, is simply absent; each exception is reported and the loop moves
    * on to the next group.
    */
   private Map<Integer, CardFileInputStream> inspectDataGroups(ReadingContext context, DocumentType documentType, int maxBlockSize, List<Integer> dataGroupNumbers) {
      Map<Integer, CardFileInputStream> result = new TreeMap<>();
      Iterator<Integer> iterator = dataGroupNumbers.iterator();

      while(iterator.hasNext()) {
         int dataGroupNumber = iterator.next();

         try {
            short fid = CardServiceUtil.lookupFIDByDataGroupNumber(documentType, dataGroupNumber);
            CardFileInputStream inputStream = CardServiceUtil.getInputStream(context.cardService, fid, maxBlockSize, context.readerStatus);
            if (inputStream != null) {
               result.put(dataGroupNumber, inputStream);
            }
         } catch (Exception e) {
            context.handleException(e, false);
            logger.log(Level.WARNING, "Exception while inspecting EF.DG" + dataGroupNumber, e);
            context.exceptionLogger.log(Level.WARNING, e);
         }
      }

      return result;
   }

   private void readDataGroups(ReadingContext context, ReaderConfig config, List<Integer> dataGroups, int ldsLength, Map<Integer, CardFileInputStream> inputStreams, Map<Integer, InterpretedBytes> fileCache) {
      // A recoverable failure left by earlier steps is reset before the loop starts checking
      // shouldStopReading.
      if (context.readerStatus == ReaderStatus.FAILED_CAN_CONTINUE) {
         context.readerStatus = ReaderStatus.READING.withReason(ReaderStatus.ReasonCode.FINE);
      }

      Iterator<Integer> iterator = dataGroups.iterator();

      while(iterator.hasNext()) {
         int dataGroupNumber = iterator.next();
         int progressReportingChunkSize = config.getProgressReportingChunkSize();
         // Once the status says to stop, the remaining groups are skipped with no callbacks at
         // all.
         if (!context.readerStatus.shouldStopReading()) {
            this.readDataGroup(context, this.documentType, dataGroupNumber, ldsLength, progressReportingChunkSize, inputStreams.get(dataGroupNumber), fileCache);
         }
      }

   }

   /**
    * onDGFinished reports whatever data and interpreted object were set, both null if the failure
    * came before fetching. The stream, when there is one, is closed in the finally block.
    */
   private void readDataGroup(ReadingContext context, DocumentType documentType, int dataGroupNumber, int ldsLength, int progressReportingChunkSize, CardFileInputStream inputStream, Map<Integer, InterpretedBytes> fileCache) {
      byte[] data = null;
      Object interpretedObject = null;

      try {
         InterpretedBytes cachedDg;
         try {
            context.statusStack.push(new ExtendedStatusBuilder());
            context.callback.onDGStart(dataGroupNumber);
            // A cached group is reported from the cache, and its stream, if it was opened during
            // inspection, is still closed below.
            if (fileCache.containsKey(dataGroupNumber)) {
               cachedDg = fileCache.get(dataGroupNumber);
               data = cachedDg.getRawBytes();
               interpretedObject = cachedDg.getInterpretedObject();
            } else {
               // A group listed as readable whose stream could not be opened ends here; the catch
               // below reports it and onDGFinished receives null data.
               if (inputStream == null) {
                  throw new IllegalArgumentException("Inputstream was null, datagroup " + dataGroupNumber + " could not be read");
               }

               int fileLength = inputStream.getLength();
               // Only groups chosen by shouldReportProgress are fetched in chunks of
               // progressReportingChunkSize, with the file length and ldsLength passed along for
               // progress reporting.
               if (CardServiceUtil.shouldReportProgress(documentType, dataGroupNumber)) {
                  data = DataGroupFetcher.fetchWithProgress(context, dataGroupNumber, inputStream, progressReportingChunkSize, fileLength, 0, ldsLength);
               } else {
                  data = DataGroupFetcher.fetch(context, dataGroupNumber, inputStream);
               }

               interpretedObject = CardServiceUtil.interpretDataGroup(documentType, dataGroupNumber, data);
               cachedDg = new InterpretedBytes(data, interpretedObject);
               // The group is cached only after interpretation returns, so a group whose
               // interpretation throws is not cached.
               fileCache.put(dataGroupNumber, cachedDg);
            }
         } catch (Exception e) {
            context.handleException(e, true);
            logger.log(Level.WARNING, "Unexpected exception", e);
            context.exceptionLogger.log(Level.WARNING, e);
            new InterpretedBytes(data, interpretedObject);
         }

      } finally {
         ExtendedReaderStatus status = ((ExtendedStatusBuilder)context.statusStack.pop()).withStatus(context.readerStatus).build();
         context.callback.onDGFinished(dataGroupNumber, interpretedObject, data, status);
         // Resetting a recoverable failure per group lets the next group still be read.
         if (context.readerStatus == ReaderStatus.FAILED_CAN_CONTINUE) {
            context.readerStatus = ReaderStatus.READING.withReason(ReaderStatus.ReasonCode.FINE);
         }

         if (inputStream != null) {
            try {
               inputStream.close();
            } catch (IOException e) {
               logger.log(Level.FINEST, "Closing stream failed", e);
            }
         }

      }

   }
}
