// Stand-in (test double) for a document chip on NFC: a scuba CardService answering APDUs like a chip.
package chip;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.ECPublicKey;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPublicKeySpec;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import net.sf.scuba.smartcards.APDUEvent;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;
import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;
import net.sf.scuba.tlv.TLVInputStream;
import net.sf.scuba.tlv.TLVUtil;

import nl.galtatia.euedl.service.BAPKey;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.jmrtd.BACKey;
import org.jmrtd.PACEKeySpec;
import org.jmrtd.Util;
import org.jmrtd.lds.PACEInfo;
import org.jmrtd.protocol.BACProtocol;
import org.jmrtd.protocol.EACCAProtocol;
import org.jmrtd.protocol.PACEProtocol;

/**
 * Stand-in for a document chip behind an NFC connection: a CardService that answers APDUs the way
 * a chip does, from the files of a ChipDocument. It answers SELECT (MF, application, file), READ
 * BINARY (also by short file identifier), BAC and BAP (GET CHALLENGE, MUTUAL AUTHENTICATE), PACE
 * with generic or chip authentication mapping when the document has it, active authentication (INTERNAL AUTHENTICATE) and
 * chip authentication (MSE:Set AT, GENERAL AUTHENTICATE) when it has chip keys, and protects
 * everything after access control with secure messaging. Without
 * PACE, EF.CardAccess is answered with 6A82; application files need secure messaging (6982).
 */
public class ChipCardService extends CardService {
    private static final int SW_OK = 0x9000;
    private final ChipDocument document;
    private final SecureRandom random = new SecureRandom();
    private boolean open;
    private int apduCount;
    private Map<Short, byte[]> files;
    private byte[] selectedFile;
    private ChipSecureMessaging secureMessaging;
    private byte[] challenge;
    private String paceOid;
    private PACEKeySpec paceKey;
    private byte[] paceNonce;
    private KeyPair paceKeyPair;
    private ECParameterSpec paceParameters;
    private PublicKey terminalPaceKey;
    private SecretKey paceMacKey;
    private SecretKey paceEncKey;
    private boolean chipAuthenticationSet;
    private KeyPair mappingKeyPair;

    public ChipCardService(ChipDocument document) {
        this.document = document;
        this.files = document.masterFiles;
    }

    @Override
    public void open() {
        open = true;
    }

    @Override
    public boolean isOpen() {
        return open;
    }

    @Override
    public void close() {
        open = false;
        secureMessaging = null;
    }

    @Override
    public byte[] getATR() {
        // Every document answers with this same fixed ATR, whatever its type or chip.
        return new byte[] {0x3B, (byte) 0x80, (byte) 0x80, 0x01, 0x01};
    }

    @Override
    public boolean isConnectionLost(Exception e) {
        // Returns false for any exception, so no failure here is ever reported as a lost
        // connection.
        return false;
    }

    @Override
    public ResponseAPDU transmit(CommandAPDU command) throws CardServiceException {
        if (!open) {
            throw new CardServiceException("Connection closed");
        }
        ResponseAPDU response;
        try {
            if ((command.getCLA() & 0x0C) == 0x0C) {
                if (secureMessaging == null) {
                    response = status(0x6988);
                } else {
                    ChipSecureMessaging session = secureMessaging;
                    response = session.wrap(process(session.unwrap(command)));
                }
            } else {
                // A plain command ends a secure messaging session, as on a chip, except reading the
                // master file's files (the reader reads EF.CardSecurity in plain after PACE)
                if (files != document.masterFiles || !(command.getINS() == 0xB0 || (command.getINS() == 0xA4 && command.getP1() == 0x02))) {
                    secureMessaging = null;
                }
                response = process(command);
            }
        } catch (Exception e) {
            // Any exception while handling a command, plain commands included, ends secure
            // messaging and gives 6988, unlike a chip, which answers with a status word for the
            // actual error.
            secureMessaging = null;
            response = status(0x6988);
        }
        notifyExchangedAPDU(new APDUEvent(this, "chip", ++apduCount, command, response));
        return response;
    }

    private ResponseAPDU process(CommandAPDU command) throws Exception {
        if (!document.bacSupported && (command.getINS() == 0x84 || command.getINS() == 0x82)) {
            return status(0x6D00);
        }
        switch (command.getINS()) {
            case 0xA4:
                return select(command);
            case 0xB0:
                return readBinary(command);
            case 0x84:
                challenge = new byte[8];
                random.nextBytes(challenge);
                return new ResponseAPDU(ChipSecureMessaging.concat(challenge, new byte[] {(byte) 0x90, 0x00}));
            case 0x82:
                return mutualAuthenticate(command.getData());
            case 0x22:
                chipAuthenticationSet = command.getP1() == 0x41 && document.chipAuthenticationKeyPair != null;
                return chipAuthenticationSet ? status(SW_OK) : setPaceTemplate(command.getData());
            case 0x86:
                byte[] dynamicData = TLVUtil.unwrapDO(0x7C, command.getData());
                return chipAuthenticationSet ? chipAuthenticate(TLVUtil.unwrapDO(0x80, dynamicData)) : paceStep(dynamicData);
            case 0x88:
                return internalAuthenticate(command.getData());
            default:
                return status(0x6D00);
        }
    }

    private ResponseAPDU select(CommandAPDU command) {
        byte[] data = command.getData();
        if (command.getP1() == 0x04) {
            if (!Arrays.equals(data, document.aid)) {
                return status(0x6A82);
            }
            files = document.appletFiles;
        } else if (data.length == 0 || (data[0] == 0x3F && data[1] == 0x00)) {
            files = document.masterFiles;
        } else {
            byte[] file = files.get((short) (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)));
            if (file == null) {
                return status(0x6A82);
            }
            if (files == document.appletFiles && secureMessaging == null) {
                return status(0x6982);
            }
            selectedFile = file;
        }
        return status(SW_OK);
    }

    private ResponseAPDU readBinary(CommandAPDU command) {
        int offset = (command.getP1() << 8) | command.getP2();
        if ((command.getP1() & 0x80) != 0) {
            // Short file identifier: the LDS file 01xx with xx the identifier, a licence application's 00xx
            int base = files == document.appletFiles && document.drivingLicence() ? 0 : 0x0100;
            selectedFile = files.get((short) (base | (command.getP1() & 0x1F)));
            offset = command.getP2();
        }
        if (selectedFile == null) {
            return status(0x6986);
        }
        if (offset > selectedFile.length) {
            return status(0x6B00);
        }
        int length = Math.min(command.getNe() == 0 ? 256 : command.getNe(), selectedFile.length - offset);
        return new ResponseAPDU(ChipSecureMessaging.concat(Arrays.copyOfRange(selectedFile, offset, offset + length), new byte[] {(byte) 0x90, 0x00}));
    }

    /**
     * BAC (or BAP): checks the terminal's cryptogram against the document's key, answers with the
     * chip's and starts 3DES secure messaging with the session keys both sides derive.
     */
    private ResponseAPDU mutualAuthenticate(byte[] data) throws GeneralSecurityException {
        byte[] keySeed = document.accessKey instanceof BAPKey ? document.accessKey.getKey() : BACProtocol.computeKeySeedForBAC((BACKey) document.accessKey);
        SecretKey encKey = Util.deriveKey(keySeed, Util.ENC_MODE);
        SecretKey macKey = Util.deriveKey(keySeed, Util.MAC_MODE);
        if (challenge == null || data.length != 40 || !Arrays.equals(retailMac(macKey, Arrays.copyOf(data, 32)), Arrays.copyOfRange(data, 32, 40))) {
            return status(0x6300);
        }
        byte[] plain = desede(Cipher.DECRYPT_MODE, encKey, Arrays.copyOf(data, 32));
        byte[] terminalNonce = Arrays.copyOf(plain, 8);
        if (!Arrays.equals(challenge, Arrays.copyOfRange(plain, 8, 16))) {
            return status(0x6300);
        }
        byte[] chipKey = new byte[16];
        random.nextBytes(chipKey);
        byte[] response = desede(Cipher.ENCRYPT_MODE, encKey, ChipSecureMessaging.concat(ChipSecureMessaging.concat(challenge, terminalNonce), chipKey));
        byte[] sessionSeed = new byte[16];
        for (int i = 0; i < 16; i++) {
            sessionSeed[i] = (byte) (plain[16 + i] ^ chipKey[i]);
        }
        secureMessaging = ChipSecureMessaging.desede(Util.deriveKey(sessionSeed, Util.ENC_MODE), Util.deriveKey(sessionSeed, Util.MAC_MODE),
                BACProtocol.computeSendSequenceCounter(challenge, terminalNonce));
        challenge = null;
        return new ResponseAPDU(ChipSecureMessaging.concat(ChipSecureMessaging.concat(response, retailMac(macKey, response)), new byte[] {(byte) 0x90, 0x00}));
    }

    /** MSE:Set AT for PACE: the protocol OID (0x80) and the password reference (0x83: 1 MRZ, 2 CAN). */
    private ResponseAPDU setPaceTemplate(byte[] data) throws Exception {
        if (document.paceInfo == null) {
            return status(0x6A80);
        }
        TLVInputStream inputStream = new TLVInputStream(new ByteArrayInputStream(data));
        int reference = 0;
        while (inputStream.available() > 0) {
            int tag = inputStream.readTag();
            inputStream.readLength();
            byte[] value = inputStream.readValue();
            if (tag == 0x80) {
                paceOid = ASN1ObjectIdentifier.getInstance(TLVUtil.wrapDO(0x06, value)).getId();
            } else if (tag == 0x83) {
                reference = value[value.length - 1];
            }
        }
        if (reference == 2 && document.can != null) {
            paceKey = PACEKeySpec.createCANKey(document.can);
        } else if (reference == 1) {
            paceKey = PACEKeySpec.createMRZKey((BACKey) document.accessKey);
        } else {
            return status(0x6A88);
        }
        paceNonce = null;
        return status(SW_OK);
    }

    /**
     * One GENERAL AUTHENTICATE step of PACE with generic mapping over ECDH: the encrypted nonce, the
     * mapping, the ephemeral key agreement, then the authentication tokens, after which AES secure
     * messaging starts.
     */
    private ResponseAPDU paceStep(byte[] dynamicData) throws Exception {
        if (paceKey == null) {
            return status(0x6985);
        }
        int tag = dynamicData.length == 0 ? 0 : dynamicData[0] & 0xFF;
        byte[] value = dynamicData.length == 0 ? new byte[0] : TLVUtil.unwrapDO(tag, dynamicData);
        if (tag == 0) {
            paceNonce = new byte[16];
            random.nextBytes(paceNonce);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding", ChipDocument.BC);
            cipher.init(Cipher.ENCRYPT_MODE, PACEProtocol.deriveStaticPACEKey(paceKey, paceOid), new IvParameterSpec(new byte[16]));
            return dynamicAuthenticationData(0x80, cipher.doFinal(paceNonce));
        } else if (tag == 0x81) {
            ECParameterSpec parameters = (ECParameterSpec) PACEInfo.toParameterSpec(document.paceInfo.getParameterId());
            mappingKeyPair = newKeyPair(parameters);
            ECPublicKey terminalMappingKey = (ECPublicKey) PACEProtocol.decodePublicKeyFromSmartCard(value, parameters);
            paceParameters = PACEProtocol.mapNonceGMWithECDH(paceNonce,
                    Util.multiply(((ECPrivateKey) mappingKeyPair.getPrivate()).getS(), terminalMappingKey.getW(), parameters), parameters);
            return dynamicAuthenticationData(0x82, PACEProtocol.encodePublicKeyForSmartCard(mappingKeyPair.getPublic()));
        } else if (tag == 0x83) {
            paceKeyPair = newKeyPair(paceParameters);
            terminalPaceKey = PACEProtocol.decodePublicKeyFromSmartCard(value, paceParameters);
            KeyAgreement agreement = KeyAgreement.getInstance("ECDH", ChipDocument.BC);
            agreement.init(paceKeyPair.getPrivate());
            agreement.doPhase(terminalPaceKey, true);
            byte[] secret = agreement.generateSecret();
            paceEncKey = Util.deriveKey(secret, "AES", 128, Util.ENC_MODE);
            paceMacKey = Util.deriveKey(secret, "AES", 128, Util.MAC_MODE);
            return dynamicAuthenticationData(0x84, PACEProtocol.encodePublicKeyForSmartCard(paceKeyPair.getPublic()));
        } else if (tag == 0x85) {
            if (!Arrays.equals(value, PACEProtocol.generateAuthenticationToken(paceOid, paceMacKey, paceKeyPair.getPublic()))) {
                paceKey = null;
                return status(0x6300);
            }
            byte[] token = TLVUtil.wrapDO(0x86, PACEProtocol.generateAuthenticationToken(paceOid, paceMacKey, terminalPaceKey));
            if (PACEInfo.MappingType.CAM.equals(PACEInfo.toMappingType(paceOid))) {
                // Chip authentication mapping: the mapping key divided by the chip key, encrypted
                BigInteger order = paceParameters.getOrder();
                BigInteger chipAuthenticationData = ((ECPrivateKey) mappingKeyPair.getPrivate()).getS()
                        .multiply(((ECPrivateKey) document.chipAuthenticationKeyPair.getPrivate()).getS().modInverse(order)).mod(order);
                Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding", ChipDocument.BC);
                byte[] iv = new byte[16];
                Arrays.fill(iv, (byte) 0xFF);
                cipher.init(Cipher.ENCRYPT_MODE, paceEncKey, new IvParameterSpec(iv));
                token = ChipSecureMessaging.concat(token, TLVUtil.wrapDO(0x8A, cipher.doFinal(Util.pad(Util.i2os(chipAuthenticationData), 16))));
            }
            ResponseAPDU response = new ResponseAPDU(ChipSecureMessaging.concat(TLVUtil.wrapDO(0x7C, token), new byte[] {(byte) 0x90, 0x00}));
            secureMessaging = ChipSecureMessaging.aes(paceEncKey, paceMacKey);
            paceKey = null;
            return response;
        }
        return status(0x6A80);
    }

    /** Active authentication: the challenge signed (plain ECDSA, SHA-256) with the chip's AA key. */
    private ResponseAPDU internalAuthenticate(byte[] challenge) throws GeneralSecurityException {
        if (document.activeAuthenticationKeyPair == null) {
            return status(0x6D00);
        }
        Signature signature = Signature.getInstance("SHA256withPLAIN-ECDSA", ChipDocument.BC);
        signature.initSign(document.activeAuthenticationKeyPair.getPrivate());
        signature.update(challenge);
        return new ResponseAPDU(ChipSecureMessaging.concat(signature.sign(), new byte[] {(byte) 0x90, 0x00}));
    }

    /**
     * Chip authentication: agrees a secret from the terminal's ephemeral key and the chip key, and
     * answers under the current session before AES secure messaging restarts with keys from it.
     */
    private ResponseAPDU chipAuthenticate(byte[] terminalKeyData) throws GeneralSecurityException {
        chipAuthenticationSet = false;
        ECParameterSpec parameters = ((ECPublicKey) document.chipAuthenticationKeyPair.getPublic()).getParams();
        PublicKey terminalKey = KeyFactory.getInstance("EC", ChipDocument.BC).generatePublic(new ECPublicKeySpec(Util.os2ECPoint(terminalKeyData), parameters));
        byte[] secret = EACCAProtocol.computeSharedSecret("ECDH", terminalKey, document.chipAuthenticationKeyPair.getPrivate());
        secureMessaging = ChipSecureMessaging.aes(Util.deriveKey(secret, "AES", 128, Util.ENC_MODE), Util.deriveKey(secret, "AES", 128, Util.MAC_MODE));
        return new ResponseAPDU(new byte[] {0x7C, 0x00, (byte) 0x90, 0x00});
    }

    private static ResponseAPDU dynamicAuthenticationData(int tag, byte[] value) {
        return new ResponseAPDU(ChipSecureMessaging.concat(TLVUtil.wrapDO(0x7C, TLVUtil.wrapDO(tag, value)), new byte[] {(byte) 0x90, 0x00}));
    }

    private static KeyPair newKeyPair(ECParameterSpec parameters) throws GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", ChipDocument.BC);
        generator.initialize(parameters);
        return generator.generateKeyPair();
    }

    private static byte[] desede(int mode, SecretKey key, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding", ChipDocument.BC);
        cipher.init(mode, key, new IvParameterSpec(new byte[8]));
        return cipher.doFinal(data);
    }

    private static byte[] retailMac(SecretKey key, byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("ISO9797Alg3Mac", ChipDocument.BC);
        mac.init(key);
        return mac.doFinal(Util.pad(data, 8));
    }

    private static ResponseAPDU status(int sw) {
        return new ResponseAPDU(new byte[] {(byte) (sw >> 8), (byte) sw});
    }
}
