package nl.galtatia.euedl.service;

import org.jmrtd.AccessKeySpec;

/**
 * A key for basic access protection (BAP) of a driving licence, made from its scanning area
 * identifier (SAI). getAlgorithm returns "BAP"; getKey returns the 16-byte key seed from which the
 * BAC-style encryption and MAC keys are derived.
 */
public interface BAPKeySpec extends AccessKeySpec {
    String getSAI();
}
