/*
 * Drives MRTDReader.read against chips built by ChipDocument and served through ChipCardService.
 * The cases are BAC, PACE with CAN, the fallback from BAC to PACE, BAP on a driving licence, an
 * allowed file list, cancel and resume, a throwing finish callback, and DG14 handed to chip
 * authentication callbacks. Each read reports to a Recorder, which lists access control, progress
 * and data group events in arrival order and keeps what onDocumentFinished delivers. Reads
 * complete within the call, so results are asserted straight after it. One helper makes a fresh
 * reader per read; the other reuses a given reader and passes saved session state, so a later read
 * can resume.
 */
package nl.galtatia.mrtd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.security.spec.KeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import chip.ChipCardService;
import chip.ChipDocument;
import nl.galtatia.euedl.service.BAPKey;
import nl.galtatia.mrtd.readermodel.AccessControlStatus;
import nl.galtatia.mrtd.readermodel.AccessControlStatus.Verdict;
import nl.galtatia.mrtd.readermodel.AccessControlType;
import nl.galtatia.mrtd.readermodel.DocumentType;
import nl.galtatia.mrtd.readermodel.VerificationStatus;

import org.jmrtd.AccessKeySpec;
import org.jmrtd.BACKey;
import org.jmrtd.PACEKeySpec;
import org.jmrtd.lds.icao.DG1File;
import org.junit.Test;

/**
 * MRTDReader.read against the chip stand-in.
 */
public class MRTDReaderTest {
    /**
     * One small image serves as the face for every document here; the driving licence test expects
     * DG5 to report it as image/jpeg.
     */
    private static final byte[] FACE = {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
    /**
     * The document number, birth date and expiry match passport(), so BAC succeeds;
     * wrongKeyDeniesAccess changes only the expiry.
     */
    private static final BACKey MRZ_KEY = new BACKey("XA0001234", "850101", "300101");

    private static class Recorder extends MRTDCallbackAdapter {
        /**
         * Event names in arrival order: the access control type name, progressN:P for progress,
         * and DGN for each finished data group.
         */
        final List<String> events = new ArrayList<>();
        Map<Integer, InterpretedBytes<Object>> files;
        AccessControlStatus accessControl;
        VerificationStatus verification;
        ExtendedReaderStatus status;
        Serializable session;

        @Override
        public void onAccessControlFinished(AccessControlType type, KeySpec keySpec, AccessControlStatus accessControlStatus, ExtendedReaderStatus readerStatus) {
            events.add(type.name());
        }

        @Override
        public void onDGProgress(int dgNumber, int percentage, int overallPercentage, int bytesDone, int bytesTotal) {
            events.add("progress" + dgNumber + ":" + percentage);
        }

        @Override
        public void onDGFinished(int dgNumber, Object dgFile, byte[] rawBytes, ExtendedReaderStatus readerStatus) {
            events.add("DG" + dgNumber);
        }

        /**
         * Called once at the end of a read; the session kept here is what the cancel test hands to
         * the next read.
         */
        @Override
        public void onDocumentFinished(DocumentType documentType, Map<Integer, InterpretedBytes<Object>> fileCache, AccessControlStatus accessControlStatus, VerificationStatus verificationStatus, ExtendedReaderStatus readerStatus, Serializable session) {
            files = fileCache;
            accessControl = accessControlStatus;
            verification = verificationStatus;
            status = readerStatus;
            this.session = session;
        }
    }

    /**
     * Reuses the given reader and passes state as the last argument: either the session from an
     * earlier read or null.
     */
    private static Recorder read(MRTDReader reader, ChipDocument document, AccessKeySpec key, Serializable state, Recorder recorder) {
        reader.read(new ChipCardService(document), key, new ReaderConfig(), new VerifierConfigBuilder().build(), null, recorder, null, state);
        return recorder;
    }

    /**
     * Makes a fresh reader for each read, with no session state.
     */
    private static Recorder read(ChipDocument document, AccessKeySpec key, ReaderConfig config) {
        Recorder recorder = new Recorder();
        new MRTDReader(null, null).read(new ChipCardService(document), key, config, new VerifierConfigBuilder().build(), null, recorder, null, null);
        return recorder;
    }

    private static ChipDocument passport() throws Exception {
        return ChipDocument.passport("XA0001234", "850101", "300101", "DE BRUIJN", "ANNA", FACE);
    }

    @Test
    public void readsPassportWithBAC() throws Exception {
        Recorder recorder = read(passport(), MRZ_KEY, new ReaderConfig());

        // A read that ends normally still reports READING at the finish callback.
        assertEquals(ReaderStatus.READING, recorder.status.getReaderStatus());
        assertEquals(Verdict.PRESENT_SUCCEEDED, recorder.accessControl.getBAC());
        assertEquals(Verdict.NOT_PRESENT, recorder.accessControl.getPACE());
        // The TreeSet sorts the keys, so the check does not depend on the map's own order.
        assertEquals(Arrays.asList(1, 2, 11), new ArrayList<>(new TreeSet<>(recorder.files.keySet())));
        assertEquals("XA0001234", ((DG1File) recorder.files.get(1).getInterpretedObject()).getMRZInfo().getDocumentNumber());
        // Only the face data group reports progress, once at 100. No DG14 or DG15 appear, since
        // this passport is built without chip keys.
        assertEquals(Arrays.asList("BAC", "DG1", "progress2:100", "DG2", "DG11"), recorder.events);
        // With only a default verifier configuration, the HT reason is NO_VERIFIER.
        assertEquals(VerificationStatus.ReasonCode.NO_VERIFIER, recorder.verification.getHTReason());
        assertTrue(recorder.status.getApduEventCount() > 10);
    }

    @Test
    public void wrongKeyDeniesAccess() throws Exception {
        // Only the expiry date differs from the chip's, so the BAC key is wrong.
        Recorder bac = read(passport(), new BACKey("XA0001234", "850101", "310101"), new ReaderConfig());
        // The reason is taken before the second read, since both reads end in the same
        // FAILED_FATAL constant that the reason is fetched from.
        ReaderStatus.ReasonCode bacReason = bac.status.getReaderStatus().getReason();
        // PACE is enabled in the config for this read, and the CAN given differs from the chip's.
        Recorder pace = read(passport().withPACE("123456"), PACEKeySpec.createCANKey("654321"), new ReaderConfigBuilder().withPACEEnabled(true).build());

        assertEquals(ReaderStatus.FAILED_FATAL, bac.status.getReaderStatus());
        assertEquals(ReaderStatus.ReasonCode.ACCESS_DENIED, bacReason);
        assertEquals(Verdict.PRESENT_FAILED, bac.accessControl.getBAC());
        // No data group is read once access control fails.
        assertTrue(bac.files.isEmpty());
        assertEquals(ReaderStatus.FAILED_FATAL, pace.status.getReaderStatus());
        assertEquals(ReaderStatus.ReasonCode.ACCESS_DENIED, pace.status.getReaderStatus().getReason());
        assertEquals(Verdict.PRESENT_FAILED, pace.accessControl.getPACE());
    }

    @Test
    public void readsIdCardWithPACEAndCAN() throws Exception {
        ChipDocument idCard = ChipDocument.idCard("XA0001234", "850101", "300101", "DE BRUIJN", "ANNA", FACE).withPACE("123456");
        ReaderConfig config = new ReaderConfigBuilder().withPACEEnabled(true).build();

        Recorder recorder = read(idCard, PACEKeySpec.createCANKey("123456"), config);

        assertEquals(ReaderStatus.READING, recorder.status.getReaderStatus());
        assertEquals(Verdict.PRESENT_SUCCEEDED, recorder.accessControl.getPACE());
        // The credential type follows the key spec that was given: a CAN key yields CAN.
        assertEquals(Arrays.asList(AccessControlStatus.AccessCredentialType.CAN), recorder.accessControl.getCredentialTypesUsed());
        assertEquals("I", ((DG1File) recorder.files.get(1).getInterpretedObject()).getMRZInfo().getDocumentCode());
    }

    @Test
    public void fallsBackToPACEWhenBACFails() throws Exception {
        // The chip refuses BAC but offers PACE, and the same MRZ key is tried with each in turn.
        Recorder recorder = read(passport().withPACE("123456").withoutBAC(), MRZ_KEY, new ReaderConfig());

        assertEquals(ReaderStatus.READING, recorder.status.getReaderStatus());
        // BAC counts as NOT_PRESENT, not PRESENT_FAILED. onAccessControlFinished still fires for
        // the attempt, so both BAC and PACE appear in the events.
        assertEquals(Verdict.NOT_PRESENT, recorder.accessControl.getBAC());
        assertEquals(Verdict.PRESENT_SUCCEEDED, recorder.accessControl.getPACE());
        assertEquals(Arrays.asList("BAC", "PACE", "DG1", "progress2:100", "DG2", "DG11"), recorder.events);
    }

    @Test
    public void readsDrivingLicenceWithBAP() throws Exception {
        // The same SAI string is built into the chip and used as the BAP key, and DG12 is expected
        // to return it unchanged.
        String sai = "D1NLD15094962111659VW87NL6N84";
        ChipDocument licence = ChipDocument.drivingLicence(sai, "5094962111", "15031985", "DE BRUIJN", "ANNA", FACE);
        // EU_EDL makes the files come back as driving licence data groups, which the casts to the
        // euedl classes below rely on.
        ReaderConfig config = new ReaderConfigBuilder().withDocumentType(DocumentType.EU_EDL).build();

        Recorder recorder = read(licence, new BAPKey(sai), config);

        assertEquals(ReaderStatus.READING, recorder.status.getReaderStatus());
        // The access control event is still named BAC, while the credential type records BAP.
        assertEquals(Arrays.asList(AccessControlStatus.AccessCredentialType.BAP), recorder.accessControl.getCredentialTypesUsed());
        assertEquals("5094962111", ((nl.galtatia.euedl.lds.DG1File) recorder.files.get(1).getInterpretedObject()).getDocumentInfo().getDocumentNumber());
        assertEquals(sai, ((nl.galtatia.euedl.lds.DG12File) recorder.files.get(12).getInterpretedObject()).getSAIString());
        // A licence yields data groups 1, 5, 6, 11 and 12, with the face in DG5 instead of DG2.
        assertEquals(new TreeSet<>(Arrays.asList(1, 5, 6, 11, 12)), new TreeSet<>(recorder.files.keySet()));
        assertEquals("image/jpeg", ((nl.galtatia.euedl.lds.DG5File) recorder.files.get(5).getInterpretedObject()).getMimeType());
        assertEquals("123456782", ((nl.galtatia.euedl.lds.DG11File) recorder.files.get(11).getInterpretedObject()).getTagValue(0x80));
        assertEquals(Arrays.asList("BAC", "DG1", "progress5:100", "DG5", "DG6", "DG11", "DG12"), recorder.events);
    }

    @Test
    public void readsOnlyAllowedDataGroups() throws Exception {
        // File identifiers 0x0101 and 0x010B name DG1 and DG11, whose low byte is the data group
        // number; DG2 is left out even though the passport has it.
        ReaderConfig config = new ReaderConfigBuilder().withAllowedFileList(Arrays.asList((short) 0x0101, (short) 0x010B)).build();

        Recorder recorder = read(passport(), MRZ_KEY, config);

        assertEquals(new TreeSet<>(Arrays.asList(1, 11)), new TreeSet<>(recorder.files.keySet()));
    }

    @Test
    public void cancelStopsReadAndResumeReusesSecurityFiles() throws Exception {
        ChipDocument passport = passport();
        final MRTDReader reader = new MRTDReader(null, null);
        // This Recorder cancels the shared reader when DG2 starts; reader is final so the
        // anonymous class can capture it.
        Recorder cancelled = read(reader, passport, MRZ_KEY, null, new Recorder() {
            @Override
            public void onDGStart(int dgNumber) {
                if (dgNumber == 2) {
                    reader.cancel();
                }
            }
        });
        // A plain read on the same reader after the cancel serves as the baseline for the resumed
        // read.
        Recorder fresh = read(reader, passport, MRZ_KEY, null, new Recorder());
        // The session kept from the cancelled read is passed as state, so the reader can reuse
        // what it already read.
        Recorder resumed = read(reader, passport, MRZ_KEY, cancelled.session, new Recorder());

        assertEquals(ReaderStatus.STOP_REQUESTED, cancelled.status.getReaderStatus());
        // DG2 is still reported as finished after the cancel, but only DG1 ends up in the file
        // cache.
        assertEquals(Arrays.asList("BAC", "DG1", "DG2"), cancelled.events);
        assertEquals(new TreeSet<>(Arrays.asList(1)), new TreeSet<>(cancelled.files.keySet()));
        assertEquals(fresh.events, resumed.events);
        // The resumed read yields the same events with fewer APDUs than the fresh one, so it
        // skipped work done before the cancel.
        assertTrue(resumed.status.getApduEventCount() < fresh.status.getApduEventCount());
    }

    @Test
    public void readsAgainAfterTheFinishCallbackThrows() throws Exception {
        MRTDReader reader = new MRTDReader(null, null);
        try {
            // The throw escapes read and is caught below, though the test does not require it to
            // escape.
            read(reader, passport(), MRZ_KEY, null, new Recorder() {
                @Override
                public void onDocumentFinished(DocumentType documentType, Map<Integer, InterpretedBytes<Object>> fileCache, AccessControlStatus accessControlStatus, VerificationStatus verificationStatus, ExtendedReaderStatus readerStatus, Serializable session) {
                    throw new IllegalStateException("caller failed");
                }
            });
        } catch (IllegalStateException expected) {
        }

        // The same reader still completes a read after the failing callback.
        assertEquals(ReaderStatus.READING, read(reader, passport(), MRZ_KEY, null, new Recorder()).status.getReaderStatus());
    }

    @Test
    public void handsDG14ToChipAuthenticationAndDetectsChipKeys() throws Exception {
        final List<byte[]> dg14 = new ArrayList<>();
        Recorder recorder = new Recorder();
        // These EAC-CA callbacks record each DG14 passed in and supply no challenge.
        new MRTDReader(null, null).read(new ChipCardService(passport().withChipKeys()), MRZ_KEY, new ReaderConfig(), new VerifierConfigBuilder().build(), null, recorder, new EACCACallbacks() {
            @Override
            public void handleDG14(byte[] dg14Contents) {
                dg14.add(dg14Contents);
            }

            @Override
            public BlindedCAParameters getCAChallenge(byte[] dg14Contents) {
                // With no challenge supplied, EAC-CA ends as PRESENT_NOT_CHECKED below.
                return null;
            }
        }, null);

        assertEquals(Arrays.asList("BAC", "DG1", "progress2:100", "DG2", "DG11", "DG14", "DG15"), recorder.events);
        assertEquals(1, dg14.size());
        // The bytes handed to handleDG14 equal DG14's raw bytes in the file cache.
        assertTrue(Arrays.equals(recorder.files.get(14).getRawBytes(), dg14.get(0)));
        // The chip keys are found, but neither EAC-CA nor AA is checked, and EAC-TA is not
        // present.
        assertEquals(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, recorder.verification.getEACCA());
        assertEquals(VerificationStatus.Verdict.PRESENT_NOT_CHECKED, recorder.verification.getAA());
        assertEquals(Verdict.NOT_PRESENT, recorder.accessControl.getEACTA());
    }
}
