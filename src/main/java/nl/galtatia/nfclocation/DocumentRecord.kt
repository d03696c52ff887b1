/*
 * Holds one document lookup result: its source, a timestamp and optional version.
 */
package nl.galtatia.nfclocation

import nl.galtatia.docmetadata.DocumentVersion
import nl.galtatia.mrtd.model.DocumentMetadata

class DocumentRecord(
    val source: DocumentMetadata.Source,
    val timestamp: Long,
    val version: DocumentVersion?
) {
}
