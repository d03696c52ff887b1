package nl.galtatia.nfcjmrtd

/**
 * Settings that override what the read request builder works out: extended-length APDUs with their
 * block size (applied when the flag is set) and the minimal IsoDep timeout in ms (0 keeps the
 * library's).
 */
class InternalConfiguration(
    private val extendedLengthAPDUEnabled: Boolean? = null,
    private val extendedLengthMaxBufferBlockSize: Int = 0,
    private val nfcMinimalIsoDepTimeout: Int = 0
) {
    fun getExtendedLengthAPDUEnabled(): Boolean? = extendedLengthAPDUEnabled

    fun getExtendedLengthMaxBufferBlockSize(): Int = extendedLengthMaxBufferBlockSize

    fun getNfcMinimalIsoDepTimeout(): Int = nfcMinimalIsoDepTimeout
}
