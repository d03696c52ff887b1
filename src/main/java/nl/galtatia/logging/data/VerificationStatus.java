package nl.galtatia.logging.data;

import lombok.Data;

/**
 * The verification outcome of a read (hash, signature, chain, AA, CA).
 */
@Data
public class VerificationStatus {
    private ActiveAuthenticationResult AAResult;
    private String AAReason;
    private String AAVerdict;
    private Certificate[] certificateChain;
    private String CSReason;
    private String CSVerdict;
    private String DSReason;
    private String DSVerdict;
    private String EACCAReason;
    private EACCAResult EACCAResult;
    private String EACCAVerdict;
    private String HTReason;
    private String HTVerdict;
}
