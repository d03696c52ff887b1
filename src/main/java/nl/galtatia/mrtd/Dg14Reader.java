/*
 * Decides which data groups this reading covers and loads EF.DG14 into context.securityInfos,
 * which chip and terminal authentication use. The groups that are both listed in EF.SOd and
 * allowed by config are split into readable and protected lists on the context. If group 14 is
 * readable, its raw bytes are fetched, cached, passed to the optional EAC-CA callback and parsed,
 * and the parsed security infos replace the previous ones.
 */
package nl.galtatia.mrtd;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.smartcards.CardFileInputStream;
import net.sf.scuba.smartcards.CardServiceException;

import nl.galtatia.mrtd.readermodel.DocumentType;

import org.jmrtd.PassportService;
import org.jmrtd.lds.icao.DG14File;

class Dg14Reader implements ReadingStep {
   private static final Logger logger = Logger.getLogger("nl.galtatia");
   private final DocumentType documentType;
   private final ReaderConfig config;
   private final EACCACallbacks callbacks;

   Dg14Reader(DocumentType documentType, ReaderConfig config, EACCACallbacks callbacks) {
      this.documentType = documentType;
      this.config = config;
      this.callbacks = callbacks;
   }

   @Override
   public void read(ReadingContext context) throws IOException, CardServiceException {
      // Only groups that are both listed in EF.SOd and allowed by config are considered.
      // Unprotected groups go to readableDataGroups and are read now. Protected groups wait in
      // protectedDataGroups until terminal authentication succeeds.
      context.dataGroups = CardServiceUtil.getOnlyAllowedDGs(this.documentType, context.sodDataGroups, this.config.getAllowedFileList());
      context.readableDataGroups = CardServiceUtil.getUnprotectedDataGroupNumbers(this.documentType, context.dataGroups);
      context.protectedDataGroups = CardServiceUtil.getProtectedDataGroupNumbers(this.documentType, context.dataGroups);
      // The collection is cleared even when DG14 is not readable, so later steps see it empty
      // rather than holding earlier infos.
      context.securityInfos.clear();
      if (context.readableDataGroups.contains(14)) {
         CardFileInputStream inputStream = CardServiceUtil.getInputStream(context.cardService, CardServiceUtil.lookupFIDByDataGroupNumber(this.documentType, 14), PassportService.DEFAULT_MAX_BLOCKSIZE, context.readerStatus);
         if (inputStream != null) {
            byte[] data = DataGroupFetcher.fetch(context, 14, inputStream);
            // The raw bytes are cached uninterpreted first, so DataGroupReader reuses them instead
            // of fetching DG14 again even if parsing below fails. A successful parse replaces this
            // entry.
            context.fileCache.put(14, new InterpretedBytes(data, null));

            try {
               if (this.callbacks != null) {
                  try {
                     // Callback failures, including Errors, are logged and do not stop DG14
                     // parsing.
                     this.callbacks.handleDG14(data);
                  } catch (Throwable e) {
                     logger.log(Level.WARNING, "Unexpected exception in EAC-CA callback", e);
                     context.exceptionLogger.log(Level.WARNING, e);
                  }
               }

               DG14File dg14 = new DG14File(new ByteArrayInputStream(data));
               context.fileCache.put(14, new InterpretedBytes(data, dg14));
               context.securityInfos.addAll(dg14.getSecurityInfos());
            } catch (Exception e) {
               context.handleException(e, false);
               logger.log(Level.WARNING, "Unexpected exception reading EF.DG14", e);
               context.exceptionLogger.log(Level.WARNING, e);
            }
         }
      }

   }
}
