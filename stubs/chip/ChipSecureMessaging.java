// Stand-in (test double) for a document chip: its side of secure messaging.
package chip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import net.sf.scuba.smartcards.CommandAPDU;
import net.sf.scuba.smartcards.ResponseAPDU;
import net.sf.scuba.tlv.TLVInputStream;
import net.sf.scuba.tlv.TLVUtil;

import org.jmrtd.Util;

/**
 * Stand-in chip side of ICAO secure messaging (3DES after BAC/BAP, AES after PACE): checks the
 * MAC of and decrypts each protected command, and encrypts and MACs each response.
 */
final class ChipSecureMessaging {
    private final SecretKey encKey;
    private final SecretKey macKey;
    private final boolean aes;
    private final byte[] ssc;

    private ChipSecureMessaging(SecretKey encKey, SecretKey macKey, boolean aes, byte[] ssc) {
        this.encKey = encKey;
        this.macKey = macKey;
        this.aes = aes;
        this.ssc = ssc;
    }

    static ChipSecureMessaging desede(SecretKey encKey, SecretKey macKey, long ssc) {
        return new ChipSecureMessaging(encKey, macKey, false, java.nio.ByteBuffer.allocate(8).putLong(ssc).array());
    }

    static ChipSecureMessaging aes(SecretKey encKey, SecretKey macKey) {
        return new ChipSecureMessaging(encKey, macKey, true, new byte[16]);
    }

    CommandAPDU unwrap(CommandAPDU command) throws GeneralSecurityException, IOException {
        increment();
        byte[] encrypted = null;
        byte[] do97 = new byte[0];
        byte[] macInput = new byte[0];
        byte[] mac = null;
        TLVInputStream inputStream = new TLVInputStream(new ByteArrayInputStream(command.getData()));
        while (inputStream.available() > 0) {
            int tag = inputStream.readTag();
            inputStream.readLength();
            byte[] value = inputStream.readValue();
            if (tag == 0x8E) {
                mac = value;
            } else {
                macInput = concat(macInput, TLVUtil.wrapDO(tag, value));
                if (tag == 0x87) {
                    encrypted = Arrays.copyOfRange(value, 1, value.length);
                } else if (tag == 0x97) {
                    do97 = value;
                }
            }
        }
        byte[] header = Util.pad(new byte[] {(byte) command.getCLA(), (byte) command.getINS(), (byte) command.getP1(), (byte) command.getP2()}, blockSize());
        // A missing or wrong MAC throws here, whereas an ICAO 9303 chip answers with an error
        // status word and ends secure messaging.
        if (mac == null || !Arrays.equals(mac, mac(concat(header, macInput)))) {
            throw new GeneralSecurityException("Wrong MAC on command");
        }
        byte[] data = encrypted == null ? new byte[0] : Util.unpad(cipher(Cipher.DECRYPT_MODE).doFinal(encrypted));
        int ne = do97.length == 0 ? 0 : Util.os2i(do97).intValue();
        if (do97.length > 0 && ne == 0) {
            ne = do97.length == 1 ? 256 : 65536;
        }
        return new CommandAPDU(0x00, command.getINS(), command.getP1(), command.getP2(), data, ne);
    }

    ResponseAPDU wrap(ResponseAPDU response) throws GeneralSecurityException {
        increment();
        byte[] do87 = new byte[0];
        if (response.getData().length > 0) {
            byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(Util.pad(response.getData(), blockSize()));
            do87 = TLVUtil.wrapDO(0x87, concat(new byte[] {0x01}, encrypted));
        }
        byte[] sw = {(byte) response.getSW1(), (byte) response.getSW2()};
        byte[] do99 = TLVUtil.wrapDO(0x99, sw);
        byte[] do8e = TLVUtil.wrapDO(0x8E, mac(concat(do87, do99)));
        return new ResponseAPDU(concat(concat(do87, do99), concat(do8e, sw)));
    }

    /** The 8-byte MAC over SSC and data, padded: retail MAC for 3DES, CMAC for AES. */
    private byte[] mac(byte[] data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance(aes ? "AESCMAC" : "ISO9797Alg3Mac", ChipDocument.BC);
        mac.init(macKey);
        return Arrays.copyOf(mac.doFinal(Util.pad(concat(ssc, data), blockSize())), 8);
    }

    private Cipher cipher(int mode) throws GeneralSecurityException {
        if (aes) {
            Cipher ecb = Cipher.getInstance("AES/ECB/NoPadding", ChipDocument.BC);
            ecb.init(Cipher.ENCRYPT_MODE, encKey);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding", ChipDocument.BC);
            cipher.init(mode, encKey, new IvParameterSpec(ecb.doFinal(ssc)));
            return cipher;
        }
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding", ChipDocument.BC);
        cipher.init(mode, encKey, new IvParameterSpec(new byte[8]));
        return cipher;
    }

    private int blockSize() {
        return aes ? 16 : 8;
    }

    private void increment() {
        for (int i = ssc.length - 1; i >= 0 && ++ssc[i] == 0; i--) {
            // carry into the next byte
        }
    }

    static byte[] concat(byte[] first, byte[] second) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(first, 0, first.length);
        out.write(second, 0, second.length);
        return out.toByteArray();
    }
}
