/*
 * Holds a byte array read from the document together with the object parsed from it; both are
 * fixed at construction.
 */
package nl.galtatia.mrtd;

public class InterpretedBytes<R> {
    private final byte[] rawBytes;
    private final Object interpretedObject;

    InterpretedBytes(byte[] rawBytes, Object interpretedObject) {
        this.rawBytes = rawBytes;
        this.interpretedObject = interpretedObject;
    }

    /**
     * The cast is unchecked, so a wrong R fails only where the caller uses the result.
     */
    public R getInterpretedObject() {
        return (R) interpretedObject;
    }

    public byte[] getRawBytes() {
        return rawBytes;
    }
}
