/*
 * Adapts a generic card service to the eDL application of a driving licence through the JMRTD card
 * service contract. It selects the applet, runs BAP through the BAC protocol, and tracks the
 * current secure messaging wrapper, which setWrapper shares with the file system so that file
 * reads go through it. Active and chip authentication use the current wrapper, and chip
 * authentication replaces it; PACE and terminal authentication always throw. Only doBAC and
 * doEACCA install a wrapper, while close and sendSelectMF clear it, so reads outside an
 * authenticated session go out without secure messaging.
 */
package nl.galtatia.euedl.service;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collection;
import java.util.List;

import javax.crypto.SecretKey;

import net.sf.scuba.smartcards.APDUListener;
import net.sf.scuba.smartcards.CardFileInputStream;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;

import org.jmrtd.AbstractMRTDCardService;
import org.jmrtd.AccessKeySpec;
import org.jmrtd.DefaultFileSystem;
import org.jmrtd.cert.CVCPrincipal;
import org.jmrtd.cert.CardVerifiableCertificate;
import org.jmrtd.protocol.AAAPDUSender;
import org.jmrtd.protocol.AAProtocol;
import org.jmrtd.protocol.AAResult;
import org.jmrtd.protocol.BACAPDUSender;
import org.jmrtd.protocol.BACProtocol;
import org.jmrtd.protocol.BACResult;
import org.jmrtd.protocol.EACCAAPDUSender;
import org.jmrtd.protocol.EACCAProtocol;
import org.jmrtd.protocol.EACCAResult;
import org.jmrtd.protocol.EACTAResult;
import org.jmrtd.protocol.PACEResult;
import org.jmrtd.protocol.ReadBinaryAPDUSender;
import org.jmrtd.protocol.SecureMessagingWrapper;

/**
 * Card service for the eDL application of an EU driving licence: applet selection, BAP (BAC with a
 * key from the SAI), 3DES secure messaging, file reading, active and chip authentication. PACE and
 * terminal authentication are not part of the eDL application.
 */
public class DrivingLicenseService extends AbstractMRTDCardService {
    public static final short EF_COM = 0x001E;
    public static final short EF_SOD = 0x001D;
    /** The eDL application identifier ("eDL-01"). */
    static final byte[] APPLET_AID = {(byte) 0xA0, 0x00, 0x00, 0x04, 0x56, 0x45, 0x44, 0x4C, 0x2D, 0x30, 0x31};

    private final CardService service;
    /**
     * Handed to each BAC and chip authentication protocol run as its transceive limit.
     */
    private final int maxTranceiveLength;
    /**
     * Block size used by getInputStream(fid) when the caller gives none.
     */
    private final int maxBlockSize;
    /**
     * Handed to each BAC and chip authentication protocol run.
     */
    private final boolean shouldCheckMAC;
    private final BACAPDUSender bacSender;
    private final AAAPDUSender aaSender;
    private final EACCAAPDUSender eacCASender;
    private final ReadBinaryAPDUSender readBinarySender;
    private final DefaultFileSystem fileSystem;
    /**
     * Null before authentication and after close or sendSelectMF; change it only through
     * setWrapper so the file system stays in step.
     */
    private SecureMessagingWrapper wrapper;
    private boolean isOpen;

    public DrivingLicenseService(CardService service, int maxTranceiveLength, int maxBlockSize, boolean isSFIEnabled, boolean shouldCheckMAC) throws CardServiceException {
        this.service = service;
        this.maxTranceiveLength = maxTranceiveLength;
        this.maxBlockSize = maxBlockSize;
        this.shouldCheckMAC = shouldCheckMAC;
        this.bacSender = new BACAPDUSender(service);
        this.aaSender = new AAAPDUSender(service);
        this.eacCASender = new EACCAAPDUSender(service);
        this.readBinarySender = new ReadBinaryAPDUSender(service);
        // The file system reads through readBinarySender and receives each new wrapper from
        // setWrapper.
        this.fileSystem = new DefaultFileSystem(readBinarySender, isSFIEnabled);
    }

    @Override
    public void open() throws CardServiceException {
        // A second open does nothing; the underlying service is opened only once per open state.
        if (!isOpen) {
            service.open();
            isOpen = true;
        }
    }

    @Override
    public boolean isOpen() {
        return isOpen;
    }

    @Override
    public void close() {
        service.close();
        // Clearing the wrapper means a reopened service must authenticate again before reads are
        // wrapped.
        setWrapper(null);
        isOpen = false;
    }

    @Override
    public void sendSelectApplet(boolean hasPACESucceeded) throws CardServiceException {
        // The wrapper is passed only when PACE succeeded; otherwise the select is sent without
        // secure messaging.
        readBinarySender.sendSelectApplet(hasPACESucceeded ? wrapper : null, APPLET_AID);
    }

    @Override
    public void sendSelectMF() throws CardServiceException {
        readBinarySender.sendSelectMF();
        // The wrapper is cleared after selecting the master file, so later reads go out plain
        // until a new authentication.
        setWrapper(null);
    }

    /**
     * Runs BAP: the BAC protocol with the key seed of a BAPKeySpec.
     */
    @Override
    public synchronized BACResult doBAC(AccessKeySpec accessKey) throws CardServiceException {
        // Any key spec other than a BAPKeySpec is refused before an APDU is sent.
        if (!(accessKey instanceof BAPKeySpec)) {
            throw new IllegalArgumentException("Unsupported key type, expected a BAP key");
        }
        // A new protocol object for each run; it takes the key seed from getKey, which for BAPKey
        // is the first 16 bytes of the SAI's SHA-1 hash.
        BACResult result = new BACProtocol(bacSender, maxTranceiveLength, shouldCheckMAC).doBAC(accessKey);
        // The new wrapper goes to both this service and the file system, so the reads that follow
        // use it.
        setWrapper(result.getWrapper());
        return result;
    }

    @Override
    public synchronized BACResult doBAC(SecretKey kEnc, SecretKey kMac) throws CardServiceException, java.security.GeneralSecurityException {
        // Variant for keys that are already derived; the key spec check does not apply here.
        BACResult result = new BACProtocol(bacSender, maxTranceiveLength, shouldCheckMAC).doBAC(kEnc, kMac);
        setWrapper(result.getWrapper());
        return result;
    }

    @Override
    public PACEResult doPACE(AccessKeySpec keySpec, String oid, AlgorithmParameterSpec params, BigInteger parameterId) throws CardServiceException {
        throw new CardServiceException("PACE is not supported by the eDL application");
    }

    @Override
    public AAResult doAA(PublicKey publicKey, String digestAlgorithm, String signatureAlgorithm, byte[] challenge) throws CardServiceException {
        // Uses the current wrapper without replacing it; before BAP that wrapper is null.
        return new AAProtocol(aaSender, wrapper).doAA(publicKey, digestAlgorithm, signatureAlgorithm, challenge);
    }

    @Override
    public synchronized EACCAResult doEACCA(BigInteger keyId, String oid, String publicKeyOID, PublicKey publicKey) throws CardServiceException {
        // Runs over the existing BAP wrapper; its result carries a new wrapper, which replaces the
        // old one everywhere.
        EACCAResult result = new EACCAProtocol(eacCASender, wrapper, maxTranceiveLength, shouldCheckMAC).doCA(keyId, oid, publicKeyOID, publicKey);
        setWrapper(result.getWrapper());
        return result;
    }

    @Override
    public EACTAResult doEACTA(CVCPrincipal caReference, List<CardVerifiableCertificate> terminalCertificates, PrivateKey terminalKey, String taAlg, EACCAResult chipAuthenticationResult, String documentNumber) throws CardServiceException {
        throw new CardServiceException("Terminal authentication is not supported by the eDL application");
    }

    @Override
    public EACTAResult doEACTA(CVCPrincipal caReference, List<CardVerifiableCertificate> terminalCertificates, PrivateKey terminalKey, String taAlg, EACCAResult chipAuthenticationResult, PACEResult paceResult) throws CardServiceException {
        throw new CardServiceException("Terminal authentication is not supported by the eDL application");
    }

    @Override
    public SecureMessagingWrapper getWrapper() {
        return wrapper;
    }

    @Override
    public int getMaxReadBinaryLength() {
        return fileSystem.getMaxReadBinaryLength();
    }

    @Override
    public CardFileInputStream getInputStream(short fid) throws CardServiceException {
        // Uses the block size given at construction.
        return getInputStream(fid, maxBlockSize);
    }

    @Override
    public CardFileInputStream getInputStream(short fid, int maxBlockSize) throws CardServiceException {
        // Locked on the file system so that a select and the stream built on it are not
        // interleaved with another thread's select.
        synchronized (fileSystem) {
            fileSystem.selectFile(fid);
            return new CardFileInputStream(maxBlockSize, fileSystem);
        }
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU commandAPDU) throws CardServiceException {
        // Sent straight to the underlying service, without the secure messaging wrapper.
        return service.transmit(commandAPDU);
    }

    @Override
    public byte[] getATR() throws CardServiceException {
        return service.getATR();
    }

    @Override
    public boolean isConnectionLost(Exception e) {
        return service.isConnectionLost(e);
    }

    @Override
    public void addAPDUListener(APDUListener listener) {
        service.addAPDUListener(listener);
    }

    @Override
    public void removeAPDUListener(APDUListener listener) {
        service.removeAPDUListener(listener);
    }

    @Override
    public Collection<APDUListener> getAPDUListeners() {
        return service.getAPDUListeners();
    }

    private void setWrapper(SecureMessagingWrapper wrapper) {
        this.wrapper = wrapper;
        // The file system keeps its own reference, so both must be updated together.
        fileSystem.setWrapper(wrapper);
    }
}
