package com.gbgroup.idscan.bento.enterprice.metadata

/**
 * Holds the metadata of the current capture: the SDK's own (set by the capture screens) and the
 * general one describing the capture settings.
 */
object MetadataManager {
    private var mjcsMetadata: Any? = null
    private var generalMetadata: GeneralMetadata? = null

    @JvmStatic
    fun setMjcsMetadata(metadata: Any?) {
        mjcsMetadata = metadata
    }

    @JvmStatic
    fun getMjcsMetadata(): Any? = mjcsMetadata

    @JvmStatic
    fun setGeneralMetadata(metadata: GeneralMetadata?) {
        generalMetadata = metadata
    }
}
