/*
 * Holds two prepared configs built from defaults. The BAC one sets only values the defaults
 * already have, so its fields all match a default config. The other also switches on PACE, EACTA
 * and EACCA.
 */
package nl.galtatia.mrtd;

import nl.galtatia.mrtd.readermodel.DocumentType;

public final class ReaderConfigs {
  public static final ReaderConfig ICAO_BAC_READER_CONFIG = new ReaderConfigBuilder().withDocumentType(DocumentType.ICAO_MRTD).withBACByDefaultEnabled(true).withBACEnabled(true).withPACEEnabled(false).withEACTAEnabled(false).build();
  public static final ReaderConfig ICAO_ALL_ENABLED_READER_CONFIG = new ReaderConfigBuilder().withDocumentType(DocumentType.ICAO_MRTD).withBACByDefaultEnabled(true).withPACEEnabled(true).withEACTAEnabled(true).withAAEnabled(true).withEACCAEnabled(true).build();
}
