package nl.galtatia.nfcjmrtd

/**
 * The licence this build of the reader carries. The project has no licence: its expiry date lies in
 * the past, so the licence check refuses every read.
 */
object LicenseInfo {

    /** The last day of the licence, yyyy-MM-dd. */
    val expiryDate: String? = "1970-01-01"
}
