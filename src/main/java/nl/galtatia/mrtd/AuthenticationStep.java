/*
 * Runs chip and terminal authentication on a shared ReadingContext. read first hands
 * context.accessControlBuilder to the feature detector, then performs chip authentication when
 * config enables EAC-CA and asks for it early. Chip authentication uses the preferred
 * ChipAuthenticationInfo from context.securityInfos, which Dg14Reader fills from EF.DG14, and its
 * outcome is recorded in the verification builder. Terminal authentication follows only for
 * ICAO_MRTD documents with EAC-TA present, terminal keys supplied and EAC-TA enabled, and it
 * receives the chip authentication result even when that is null. When terminal authentication
 * succeeds, the protected data groups join the readable list that DataGroupReader later reads.
 */
package nl.galtatia.mrtd;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import nl.galtatia.mrtd.readermodel.AccessControlStatus;
import nl.galtatia.mrtd.readermodel.CAResult;
import nl.galtatia.mrtd.readermodel.DocumentType;
import nl.galtatia.mrtd.readermodel.VerificationStatus;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.BACKeySpec;
import org.jmrtd.cert.CVCPrincipal;
import org.jmrtd.cert.CardVerifiableCertificate;
import org.jmrtd.lds.CVCAFile;
import org.jmrtd.lds.ChipAuthenticationInfo;
import org.jmrtd.lds.ChipAuthenticationPublicKeyInfo;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.protocol.EACCAResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;

/**
 * Every field is fixed at construction; all per-read state lives in the ReadingContext passed to
 * read.
 */
class AuthenticationStep implements ReadingStep {
   private static final Logger logger = Logger.getLogger("nl.galtatia");
   private final DocumentType documentType;
   private final ReaderConfig config;
   private final AccessKeySpec accessKeySpec;
   /**
    * Candidate terminal credentials; when this is null or empty, terminal authentication is
    * skipped entirely.
    */
   private final List<EACTACredentials> terminalKeys;
   private final FeatureDetector featureDetector;

   AuthenticationStep(DocumentType documentType, ReaderConfig config, AccessKeySpec accessKeySpec, List<EACTACredentials> terminalKeys, FeatureDetector featureDetector) {
      this.documentType = documentType;
      this.config = config;
      this.accessKeySpec = accessKeySpec;
      this.terminalKeys = terminalKeys;
      this.featureDetector = featureDetector;
   }

   @Override
   public void read(ReadingContext context) {
      // The detector is given accessControlBuilder, and the EAC-TA presence check further down
      // reads from that same builder, so this call has to come first.
      this.featureDetector.detectAccessControlFeatures(this.documentType, context.sodDataGroups, context.securityInfos, context.accessControlBuilder);
      // Stays null unless early chip authentication runs and succeeds; terminal authentication
      // receives it in either case.
      EACCAResult eaccaResult = null;
      if (this.config.isEACCAEnabled() && this.config.doEarlyEACCA()) {
         eaccaResult = this.doChipAuthentication(context, this.config, context.securityInfos, context.verificationBuilder);
         // A null result stands for every non-success path of doChipAuthentication, including an
         // interrupt, missing security infos and no usable ChipAuthenticationInfo, so each of
         // these is recorded here as a failure.
         if (eaccaResult == null) {
            context.verificationBuilder.withEACCA(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, null);
         } else {
            // Only the key id and the PCD key pair from the result are kept; the last two CAResult
            // fields stay null, and the verdict says chip authentication ran but has not been
            // checked yet.
            CAResult caResult = new CAResult(eaccaResult.getKeyId(), eaccaResult.getPCDPublicKey(), eaccaResult.getPCDPrivateKey(), null, null);
            context.verificationBuilder.withEACCA(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, VerificationStatus.ReasonCode.UNKNOWN, caResult);
         }
      }

      // All five conditions must hold; document types other than ICAO_MRTD never get terminal
      // authentication here.
      if (DocumentType.ICAO_MRTD.equals(this.documentType) && context.accessControlBuilder.isEACTAPresent() && this.terminalKeys != null && !this.terminalKeys.isEmpty() && this.config.isEACTAEnabled()) {
         this.doTerminalAuthentication(context, this.accessKeySpec, eaccaResult, context.securityInfos, context.accessControlBuilder);
         if (AccessControlStatus.Verdict.PRESENT_SUCCEEDED.equals(context.accessControlBuilder.getEACTA())) {
            // Protected groups become readable only after terminal authentication succeeds.
            // DataGroupReader reads readableDataGroups, so this step must run before it.
            context.readableDataGroups.addAll(context.protectedDataGroups);
         }
      }

   }

   /**
    * Returns null when reading was interrupted, when there are no security infos, when no
    * ChipAuthenticationInfo is chosen, when its public key info is missing, or when doEACCA
    * throws. Only the last two cases record a failure themselves.
    */
   private EACCAResult doChipAuthentication(ReadingContext context, ReaderConfig config, Collection<SecurityInfo> securityInfos, VerificationStatusBuilder verificationBuilder) {
      if (context.readerStatus.shouldStopReading()) {
         logger.info("Not trying Chip Authentication, interrupted");
         return null;
      } else if (securityInfos == null) {
         logger.warning("Not executing Chip Authentication, unable to get security infos");
         return null;
      } else {
         // The choice follows the cipher and agreement-type preference orders from config.
         ChipAuthenticationInfo cai = SecurityInfoUtil.getPreferredChipAuthenticationInfo(securityInfos, config.getEACCASymmetricCipherPreferredOrder(), config.getEACCAAgreementTypePreferredOrder());
         if (cai != null) {
            BigInteger keyId = cai.getKeyId();
            // The public key info is looked up by the chosen key id, because doEACCA needs the
            // protocol OID together with the matching chip public key.
            ChipAuthenticationPublicKeyInfo pubKeyInfo = SecurityInfoUtil.getChipAuthenticationPublicKeyInfo(keyId, securityInfos);
            if (pubKeyInfo == null) {
               logger.warning("Could not get chip authentication public key info corresponding to keyId " + keyId);
               verificationBuilder.withEACCA(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNEXPECTED_EXCEPTION_FAILURE, null);
               return null;
            } else {
               String oid = cai.getObjectIdentifier();
               String agreementAlg = pubKeyInfo.getObjectIdentifier();
               PublicKey pk = pubKeyInfo.getSubjectPublicKey();

               try {
                  return context.cardService.doEACCA(keyId, oid, agreementAlg, pk);
               } catch (Exception e) {
                  logger.log(Level.WARNING, "Exception during chip authentication, continuing", e);
                  context.handleException(e, false);
                  context.exceptionLogger.log(Level.WARNING, e);
                  verificationBuilder.withEACCA(VerificationStatus.Verdict.PRESENT_FAILED, VerificationStatus.ReasonCode.UNKNOWN, null);
                  return null;
               }
            }
         } else {
            return null;
         }
      }
   }

   /**
    * Thin wrapper that passes the step's own terminalKeys into runTerminalAuthentication.
    */
   private void doTerminalAuthentication(ReadingContext context, AccessKeySpec accessKeySpec, EACCAResult eaccaResult, Collection<SecurityInfo> securityInfos, AccessControlStatusBuilder accessControlBuilder) {
      this.runTerminalAuthentication(context, eaccaResult, securityInfos, accessKeySpec, this.terminalKeys, accessControlBuilder);
   }

   /**
    * Collects CA references from EF.CVCA and tries them in order. The first reference that has
    * matching credentials, read while BAC or PACE has succeeded, runs EAC-TA, records success and
    * ends the loop. If no reference leads to a call, no EAC-TA verdict is recorded. Exceptions are
    * logged and not rethrown.
    */
   private void runTerminalAuthentication(ReadingContext context, EACCAResult eaccaResult, Collection<SecurityInfo> securityInfos, AccessKeySpec keySpec, List<EACTACredentials> terminalKeys, AccessControlStatusBuilder accessControlBuilder) {
      if (context.readerStatus.shouldStopReading()) {
         logger.info("Not performing Terminal Authentication, interrupted");
      } else {
         CVCAFile cvcaFile = null;

         // A failure to read EF.CVCA is only logged; cvcaFile stays null and the fixed fallback
         // reference below is used instead.
         try {
            InterpretedBytes<CVCAFile> cvcaBytes = CardServiceUtil.getCVCAFile(context.cardService, securityInfos);
            if (cvcaBytes != null) {
               cvcaFile = cvcaBytes.getInterpretedObject();
            }
         } catch (Exception e) {
            logger.log(Level.WARNING, "EAC-TA failed with exception", e);
            context.exceptionLogger.log(Level.WARNING, e);
         }

         try {
            // Holds at most two entries: the CA reference, then the alternative reference.
            List<CVCPrincipal> caReferences = new ArrayList<>();
            if (cvcaFile != null) {
               CVCPrincipal caReference = cvcaFile.getCAReference();
               if (caReference != null) {
                  caReferences.add(caReference);
               }

               CVCPrincipal altCAReference = cvcaFile.getAltCAReference();
               if (altCAReference != null) {
                  caReferences.add(altCAReference);
               }
            }

            // Without EF.CVCA, fall back to a fixed CA reference
            if (caReferences.isEmpty()) {
               logger.warning("Performing EAC-TA without having seen EF.CVCA");
               caReferences.add(new CVCPrincipal("UTTEST00001"));
            }

            Iterator<CVCPrincipal> iterator = caReferences.iterator();

            // The inner loop skips references for which CredentialsSelector finds no credentials
            // and returns when none are left. If credentials are found but neither BAC nor PACE
            // succeeded, control falls through to the next reference. Example: references A and B,
            // credentials only for B, PACE succeeded: A is skipped, doEACTA runs with B, and the
            // loop breaks.
            while(true) {
               CVCPrincipal caReference;
               EACTACredentials eactaCredentials;
               do {
                  if (!iterator.hasNext()) {
                     return;
                  }

                  caReference = iterator.next();
                  eactaCredentials = CredentialsSelector.select(caReference, terminalKeys);
               } while(eactaCredentials == null);

               PrivateKey privateKey = eactaCredentials.getPrivateKey();
               Certificate[] certChain = eactaCredentials.getChain();
               List<CardVerifiableCertificate> certs = new ArrayList<>(certChain.length);

               // Each chain element is cast to CardVerifiableCertificate; if the cast throws, the
               // outer catch logs it and no EAC-TA verdict is set.
               for (Certificate certificate : certChain) {
                  certs.add((CardVerifiableCertificate)certificate);
               }

               EACTAResult eactaResult;
               // BAC is checked before PACE. The BAC variant passes the document number taken from
               // the access key, which is cast to BACKeySpec.
               if (accessControlBuilder.isBACSucceeded()) {
                  String documentNumber = ((BACKeySpec)keySpec).getDocumentNumber();
                  eactaResult = context.cardService.doEACTA(caReference, certs, privateKey, null, eaccaResult, documentNumber);
                  // Success is recorded only after doEACTA returns. If it throws, the catch below
                  // logs the exception, no verdict is set, and read does not add the protected
                  // groups.
                  accessControlBuilder.withEACTA(AccessControlStatus.Verdict.PRESENT_SUCCEEDED, AccessControlStatus.ReasonCode.SUCCEEDED, eactaResult);
                  break;
               }

               if (accessControlBuilder.isPACESucceeded()) {
                  PACEResult paceResult = accessControlBuilder.getPACEResult();
                  eactaResult = context.cardService.doEACTA(caReference, certs, privateKey, null, eaccaResult, paceResult);
                  accessControlBuilder.withEACTA(AccessControlStatus.Verdict.PRESENT_SUCCEEDED, AccessControlStatus.ReasonCode.SUCCEEDED, eactaResult);
                  break;
               }
            }
         } catch (Exception e) {
            logger.log(Level.WARNING, "Exception", e);
            context.exceptionLogger.log(Level.WARNING, e);
         }

      }
   }
}
