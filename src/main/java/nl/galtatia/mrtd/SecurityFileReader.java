/*
 * Loads EF.COM and EF.SOd and derives the context's data group lists from them. Each file comes
 * from bytes already supplied in context.options when those parse; otherwise it is read from the
 * card and the bytes are stored back into options. A missing or unparsable EF.COM is only logged.
 * A failure with EF.SOd makes reading fatal with COULD_NOT_READ_SOD and marks the HT, DS and CS
 * checks as failed. context.sodDataGroups comes from EF.SOd and is compared with the EF.COM list,
 * and a mismatch is only logged.
 */
package nl.galtatia.mrtd;

import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.mrtd.readermodel.DocumentType;
import nl.galtatia.mrtd.readermodel.VerificationStatus;

import org.jmrtd.lds.SODFile;

class SecurityFileReader implements ReadingStep {
   private static final Logger logger = Logger.getLogger("nl.galtatia");
   private final DocumentType documentType;

   SecurityFileReader(DocumentType documentType) {
      this.documentType = documentType;
   }

   /**
    * Supplied bytes are used only when they parse. Otherwise the card's EF.COM replaces them in
    * options, so a later call reuses the bytes read from the card.
    */
   private InterpretedBytes readCom(ReadingContext context) {
      if (context.options.comBytes != null) {
         InterpretedBytes com = CardServiceUtil.parseCOMFile(this.documentType, context.options.comBytes);
         if (com.getInterpretedObject() != null) {
            return com;
         }
      }

      context.options.comBytes = CardServiceUtil.readCOMBytes(this.documentType, context.cardService);
      return CardServiceUtil.parseCOMFile(this.documentType, context.options.comBytes);
   }

   /**
    * Same rule as readCom, applied to EF.SOd and context.options.sodBytes.
    */
   private InterpretedBytes readSod(ReadingContext context) {
      if (context.options.sodBytes != null) {
         InterpretedBytes sod = CardServiceUtil.parseSODFile(this.documentType, context.options.sodBytes);
         if (sod.getInterpretedObject() != null) {
            return sod;
         }
      }

      context.options.sodBytes = CardServiceUtil.readSODBytes(this.documentType, context.cardService);
      return CardServiceUtil.parseSODFile(this.documentType, context.options.sodBytes);
   }

   @Override
   public void read(ReadingContext context) {
      // Reset first, so that if readCom throws, comFile is null rather than left as it was.
      context.comFile = null;

      try {
         context.comFile = this.readCom(context);
         // A parse that yields no object is handled like a read error, but comFile keeps the
         // uninterpreted bytes it was given.
         if (context.comFile.getInterpretedObject() == null) {
            throw new NullPointerException("Interpreted object was null");
         }
      } catch (Exception e) {
         context.handleException(e, false);
         logger.log(Level.WARNING, "Unexpected exception reading EF.COM", e);
         context.exceptionLogger.log(Level.WARNING, e);
      }

      context.sodFile = null;

      try {
         context.sodFile = this.readSod(context);
         if (context.sodFile.getInterpretedObject() == null) {
            throw new NullPointerException("Interpreted security object was null");
         }
      } catch (Exception e) {
         context.handleException(e, false);
         // Only the first fatal failure sets the reason and logs the exception.
         if (context.readerStatus != ReaderStatus.FAILED_FATAL) {
            context.readerStatus = ReaderStatus.FAILED_FATAL.withReason(ReaderStatus.ReasonCode.COULD_NOT_READ_SOD);
            logger.log(Level.WARNING, "Unexpected exception reading EF.SOd", e);
            context.exceptionLogger.log(Level.WARNING, e);
         }
      }

      context.sodDataGroups.clear();
      if (context.sodFile != null && context.sodFile.getInterpretedObject() != null) {
         // sodDataGroups is taken from EF.SOd, and later steps select data groups from this
         // list. The EF.COM list is only compared against it.
         context.sodDataGroups.addAll(CardServiceUtil.getDGList((SODFile)context.sodFile.getInterpretedObject()));
      } else {
         logger.warning("Could not interpret EF.SOd");
         // This branch also runs when EF.SOd bytes were obtained but did not parse, because the
         // check above requires an interpreted object.
         context.verificationBuilder.withHT(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.READ_ERROR_CONFIGURATION_FAILURE, null).withDS(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.READ_ERROR_CONFIGURATION_FAILURE).withCS(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.READ_ERROR_CONFIGURATION_FAILURE, null);
         if (context.readerStatus != ReaderStatus.FAILED_FATAL) {
            context.readerStatus = ReaderStatus.FAILED_FATAL.withReason(ReaderStatus.ReasonCode.COULD_NOT_READ_SOD);
         }
      }

      context.comDataGroups.clear();
      if (context.comFile != null && context.comFile.getInterpretedObject() != null) {
         context.comDataGroups.addAll(CardServiceUtil.getDGList(this.documentType, context.comFile.getInterpretedObject()));
      } else {
         logger.info("Could not interpret EF.COM");
      }

      // When EF.COM could not be read its list is empty, so this warning fires whenever EF.SOd
      // listed any group.
      if (!context.sodDataGroups.equals(context.comDataGroups)) {
         logger.warning("Datagroup list reported in document index is different from datagroup list reported in security object, document index is reporting " + context.comDataGroups + ", security object is reporting " + context.sodDataGroups);
      }

   }
}
