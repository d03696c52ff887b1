/*
 * Holds one chain certificate's descriptive fields as Lombok data; the static of factory takes all
 * nine in declaration order, className first and x509 last.
 */
package nl.galtatia.logging.data;

import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A certificate of the document signer chain, without its key.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor(staticName = "of")
public class Certificate {
    private String className;
    private String issuerDN;
    private Date notAfter;
    private Date notBefore;
    private String serialNumber;
    private String sigAlgName;
    private String subjectDN;
    private Integer version;
    private Boolean x509;
}
