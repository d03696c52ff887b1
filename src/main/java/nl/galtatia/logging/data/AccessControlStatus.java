/*
 * Carries the access-control outcome as Lombok data, with a verdict and reason string for each
 * method; every field stays null until set.
 */
package nl.galtatia.logging.data;

import lombok.Data;

/**
 * The access-control outcome of a read.
 */
@Data
public class AccessControlStatus {
    private String BACReason;
    private String BACVerdict;
    private String[] credentialTypesUsed;
    private String PACEReason;
    private String PACEVerdict;
    private String usedPACEAlgorithmOID;
    private Integer usedPACEDomainParametersID;
}
