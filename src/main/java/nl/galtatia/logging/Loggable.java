package nl.galtatia.logging;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import nl.galtatia.euedl.lds.DG12File;
import nl.galtatia.euedl.lds.DrivingLicenseFile;
import nl.galtatia.logging.data.App;
import nl.galtatia.logging.data.Chip;
import nl.galtatia.logging.data.ChipType;
import nl.galtatia.logging.data.DeviceInfo;
import nl.galtatia.logging.data.Lib;
import nl.galtatia.logging.data.MRZOCR;
import nl.galtatia.logging.data.NFC;
import nl.galtatia.logging.data.VIZCaptureTrace;
import nl.galtatia.logging.data.lds.datagroups.Document;
import nl.galtatia.mrtd.model.AccessControlLimitation;
import nl.galtatia.mrtd.model.AccessControlPreference;
import nl.galtatia.mrtd.model.AccessControlStatus;
import nl.galtatia.mrtd.model.DocumentMetadata;
import nl.galtatia.mrtd.model.ExceptionLogItem;
import nl.galtatia.mrtd.model.ExtendedLengthAPDUPreference;
import nl.galtatia.mrtd.model.MRTDConfiguration;
import nl.galtatia.mrtd.model.NFCChipSupport;
import nl.galtatia.mrtd.model.NFCPerformanceMetric;
import nl.galtatia.mrtd.model.NFCReadLocation;
import nl.galtatia.mrtd.model.VIZCapture;
import nl.galtatia.mrtd.model.VIZImage;
import nl.galtatia.mrtd.model.VerificationStatus;
import nl.galtatia.mrtd.model.api.APICall;

import org.jmrtd.lds.LDSFile;
import org.jmrtd.lds.icao.DG11File;
import org.jmrtd.lds.icao.DG1File;

/**
 * Logging sink with one overloaded log method per kind of data. Every method returns a Loggable,
 * as the documented ones state.
 */
public interface Loggable{


    /**
     * Log an MRZOCR structure under the given name.
     */
    Loggable log(String name, MRZOCR ocr);

    /**
     * Log an error.
     * @param level    - the java.util.logging.Level to use for the logging statement.
     * @param message  - the message to log.
     * @param throwable - the Throwable to log.
     * @return a Loggable instance.
     */
    Loggable log(Level level, String message, Throwable throwable);

    /**
     * Log an exception.
     * @param level     - the java.util.logging.Level to use for the logging statement.
     * @param throwable - the Throwable to log.
     */
    Loggable log(Level level, Throwable throwable);

    /**
     * Log an eDL DG12 file together with a reference SAI string.
     */
    Loggable log(DG12File dg12File, String referenceSAIString);

    /**
     * bytes is varargs, so callers may pass separate bytes, a byte array, or no bytes at all.
     */
    public Loggable log(DrivingLicenseFile dlf, byte...  bytes);

    /**
     * Log an API call under the given selector.
     */
    Loggable log(APICallSelector selector, APICall call);

    /**
     * Log a VIZ capture trace for the given image type.
     */
    Loggable log(ImageType type, VIZCaptureTrace trace);

    /**
     * Log the reader figures of one phase: APDU event count, bytes received and sent, duration,
     * largest command and response APDU sizes, and the reader status.
     */
    Loggable log(NFCReaderPhase phase, int apduEventCount, int bytesReceived, int bytesSent, int duration,
                 int maxCommandAPDUSize, int maxResponseAPDUSize, String readerStatus);

    /**
     * Log NFC reader performance metrics.
     *
     * @param phase   - the NFC reader phase that the NFCPerformanceMetric is from.
     * @param metric  - the NFCPerformanceMetric to log.
     */
    Loggable log(NFCReaderPhase phase, NFCPerformanceMetric metric);

    /**
     * Log an App structure.
     *
     * @param app the App structure to log.
     */
    Loggable log(App app);

    /**
     * Log a Chip structure.
     *
     * @param chip the Chip structure to log.
     * */
    Loggable log(Chip chip);

    /**
     * Log a device information structure.
     *
     * @param deviceInfo the DeviceInfo structure to log.
     * */
    Loggable log(DeviceInfo deviceInfo);

    /**
     * Log a Lib version structure.
     *
     * @param lib the Lib structure to log.
     * */
    Loggable log(Lib lib);

    /**
     * Log a MRZ parsing result structure.
     *
     * @param mrzOcr the MRZOCR structure to log.
     * */
    Loggable log(MRZOCR mrzOcr);

    /**
     * Log a NFC read result structure.
     *
     * @param nfc the NFC structure to log.
     * */
    Loggable log(NFC nfc);

    /**
     * Log a document data group structure.
     */
    Loggable log(Document document);

    Loggable log(AccessControlLimitation accessControlLimitation);

    Loggable log(AccessControlPreference accessControlPreference);

    Loggable log(AccessControlStatus accessControlStatus);

    /**
     * nl.galtatia.mrtd.model has its own App, DeviceInfo, Lib, NFC and ChipType types beside the
     * imported nl.galtatia.logging.data ones. The compiler picks the overload by the argument's
     * declared type, so the import decides which method runs. With this many single-argument
     * overloads, passing a bare null literal does not compile without a cast.
     */
    Loggable log(nl.galtatia.mrtd.model.App app);

    Loggable log(nl.galtatia.mrtd.model.DeviceInfo deviceInfo);

    /**
     * Log document metadata; its creation timestamp and source also have separate methods.
     */
    Loggable log(DocumentMetadata documentMetadata);

    /**
     * Log a single exception item; logExceptions takes a whole collection.
     */
    Loggable log(ExceptionLogItem exceptionLogItem);

    Loggable log(ExtendedLengthAPDUPreference extendedLengthAPDUPreference);

    Loggable log(nl.galtatia.mrtd.model.Lib lib);

    Loggable log(nl.galtatia.mrtd.model.NFC nfc);

    /**
     * Log the NFC chip support structure.
     */
    Loggable log(NFCChipSupport nfcChipSupport);

    /**
     * Log where on the document the NFC read took place.
     */
    Loggable log(NFCReadLocation nfcReadLocation);

    /**
     * Log the verification status structure.
     */
    Loggable log(VerificationStatus verificationStatus);

    /**
     * Log an LDS file.
     *
     * @param file the LDS file
     * @param skip names of the data groups ("DG3") whose SOD hash is left out
     * @param bytes the file's encoding
     */
    Loggable log(LDSFile file, Set<String> skip, byte... bytes);

    /**
     * Log an LDS file.
     *
     * @param file the LDS file
     * @param bytes the file's encoding
     */
    Loggable log(LDSFile file, byte... bytes);

    /**
     * Log details read from DG11 and DG1.
     *
     * @param dg11 Other details
     * @param dg1 MRZ info
     */
    Loggable log(DG11File dg11, DG1File dg1);

    /**
     * Log DG1 together with the MRZ read by OCR.
     *
     * @param dg1 Datagroup 1 from eMRTD chip
     * @param ocrMrz the MRZ read by OCR
     */
    Loggable log(DG1File dg1, String ocrMrz);

    /**
     * Log DG1 together with the MRZ read from an image.
     *
     * @param dg1 Datagroup 1 from eMRTD chip
     * @param imageType the area the image is captured from
     * @param vizMrz the MRZ read from the image
     */
    Loggable log(DG1File dg1, nl.galtatia.logging.ImageType imageType, String vizMrz);

    /**
     * Log DG1 together with the MRZ read from an image and the OCR scores.
     *
     * @param dg1  Datagroup 1 from eMRTD chip
     * @param imageType the area the image is captured from
     * @param vizMrz the MRZ read from the image
     * @param confidence the OCR scores per MRZ position.
     */
    Loggable log(DG1File dg1, nl.galtatia.logging.ImageType imageType, String vizMrz, float[][] confidence);

    /**
     * Log supported chipTypes
     * @param chipTypes supported ChipTypes
     */
    Loggable log(ChipType[] chipTypes);

    /**
     * Log supported chipTypes
     * @param chipTypes supported ChipTypes
     */
    Loggable log(nl.galtatia.mrtd.model.ChipType[] chipTypes);

    /**
     * Log the back captured VIZ image together with transform mean data.
     * @param meta capture metadata
     * @param image Captured VIZ image
     * @param isFirstImage whether it is the first image the user captured.
     * @param meanData The mean data on the transformation vector
     */
    Loggable logBack(VIZCapture meta, VIZImage image, boolean isFirstImage, float[] meanData);

    /**
     * Log whether or not the chip has been read successfully
     * @param status read status
     */
    Loggable logChipRead(boolean status);

    /**
     * Log a custom captured VIZ image.
     * @param meta capture metadata
     * @param image Captured VIZ image
     * @param isFirstImage whether it is the first image the user captured.
     * @param meanData The mean data on the transformation vector
     */
    Loggable logCustom(VIZCapture meta, VIZImage image, boolean isFirstImage, float[] meanData);

    /**
     * Log documentMetaData creation timestamp.
     *
     * @param timestamp in milliseconds when the DocumentMetaData was created.
     */
    Loggable logDocumentMetaDataCreationTimestamp(Long timestamp);

    /**
     * Log documentMetaData source.
     *
     * @param source The DocumentMetaData source.
     */
    Loggable logDocumentMetaDataSource(DocumentMetadata.Source source);

    /**
     * Log Exceptions
     * @param exceptions exceptions that have occurred.
     */
    Loggable logExceptions(Collection<ExceptionLogItem> exceptions);

    /**
     * Log the front captured VIZ image together with transform mean data.
     * @param meta capture metadata
     * @param image Captured VIZ image
     * @param isFirstImage whether it is the first image the user captured.
     * @param meanData The mean data on the transformation vector
     */
    Loggable logFront(VIZCapture meta, VIZImage image, boolean isFirstImage, float[] meanData);

    /**
     * Log an NFC attempt.
     * @param accessControlPriority access control priority for the current attempt
     * @param extendedLengthAPDUEnabled whether extended length APDUs were enabled
     * @param timestamp time of the attempt
     * @param maxTransceiveLength the reader's maximum transceive length
     */
    Loggable logNFCAttempt(MRTDConfiguration.AccessControlPriority accessControlPriority, Boolean extendedLengthAPDUEnabled,
                           Long timestamp, Integer maxTransceiveLength);

    /**
     * Log the last recorded charge percentage for the phone.
     *
     * @param powerSaveMode whether the device saves power
     * @param chargePercentage phone charge in percentage
     * */
    Loggable logNFCBatteryStatus(boolean powerSaveMode, float chargePercentage);

    /**
     * Log a communication status code for an NFC reader phase.
     *
     * @param phase as defined in NFCReaderPhase
     * @param statusWord the status word.
     * @param count how often it was answered in the phase.
     */
    Loggable logNFCCommunicationStatusCode(NFCReaderPhase phase, int statusWord, int count);

    /**
     * Log the time taken to find the NFC tag.
     *
     * @param time find time
     */
    Loggable logNFCFindTime(long time);

    /**
     * Log the time taken to read the NFC tag.
     *
     * @param time read time
     */
    Loggable logNFCReadTime(long time);

    /**
     * Whether or not an abnormal pattern was detected in the NFC service.
     *
     * @param detected boolean detected.
     */
    Loggable logNFCServiceAbnormalPatternDetected(boolean detected);

    /**
     * Log NFC tag information.
     *
     * @param tagTechnologies the tag's technologies
     * @param nfcTypeA whether NfcA is among them
     * @param nfcTypeB whether NfcB is among them
     * @param sessionState the session's reset count
     */
    Loggable logNFCTagInfo(List<String> tagTechnologies, boolean nfcTypeA, boolean nfcTypeB, int sessionState);

    /**
     * Log whether or not an extended length fallback has been triggered.
     * @param triggered if the fallback has taken place.
     */
    Loggable logNFCextendedLengthFallbackTriggered(boolean triggered);

    /**
     * Log the version of the OCR model used.
     *
     * @param version of OCR model.
     *
     */
    Loggable logOCRModelVersion(String version);

    /**
     * Log NFC tag found event.
     */
    Loggable logTagFound();

    /**
     * Log NFC tag lost event.
     */
    Loggable logTagLost();

    /**
     * Log the technologies that the tag supports.
     * @param tagTechnologies tag technologies names.
     */
    Loggable logTagTechnologies(String[] tagTechnologies);

    /**
     * Log whether extended length APDU fallback is supported.
     *
     * @param supported whether it is supported.
     */
    Loggable logextendedLengthAPDUFallbackSupport(Boolean supported);

    /**
     * Helper exposed on the interface for implementations and callers to test strings.
     */
    boolean isNullOrEmpty(String s);

    /**
     * Returns a boxed Boolean, so callers that unbox it into a boolean must allow for a null
     * result.
     */
    Boolean equalsUnlessNull(String a, String b);

    /**
     * Returns whether the Loggable will log at the specified log level.
     *
     * @param logLevel The log level to check.
     * @return True if the Loggable will log at the specified log level.
     */
    boolean isLoggable(Level logLevel);
}
