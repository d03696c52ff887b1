/*
 * Groups a read's data-group records: five fields of driving-licence types, eight of ICAO types
 * and one security object. Each field has its own type, and any of them may stay null.
 */
package nl.galtatia.logging.data.lds.datagroups;

import lombok.Data;
import nl.galtatia.logging.data.lds.datagroups.edl.EDLDG1;
import nl.galtatia.logging.data.lds.datagroups.edl.EDLDG11;
import nl.galtatia.logging.data.lds.datagroups.edl.EDLDG12;
import nl.galtatia.logging.data.lds.datagroups.edl.EDLDG5;
import nl.galtatia.logging.data.lds.datagroups.edl.EDLEFCOM;
import nl.galtatia.logging.data.lds.datagroups.icao.ICAODG1;
import nl.galtatia.logging.data.lds.datagroups.icao.ICAODG11;
import nl.galtatia.logging.data.lds.datagroups.icao.ICAODG12;
import nl.galtatia.logging.data.lds.datagroups.icao.ICAODG14;
import nl.galtatia.logging.data.lds.datagroups.icao.ICAODG15;
import nl.galtatia.logging.data.lds.datagroups.icao.ICAODG2;
import nl.galtatia.logging.data.lds.datagroups.icao.ICAODG7;
import nl.galtatia.logging.data.lds.datagroups.icao.ICAOEFCOM;

/**
 * The data-group records of the document read.
 */
@Data
public class Document {
    /**
     * The edl and icao fields use types from separate packages, so an EDLDG1 cannot go into
     * icaoDg1 or the reverse.
     */
    private EDLEFCOM edlCom;
    private EDLDG1 edlDg1;
    private EDLDG5 edlDg5;
    private EDLDG11 edlDg11;
    private EDLDG12 edlDg12;
    private ICAOEFCOM icaoCom;
    private ICAODG1 icaoDg1;
    private ICAODG2 icaoDg2;
    private ICAODG7 icaoDg7;
    private ICAODG11 icaoDg11;
    private ICAODG12 icaoDg12;
    private ICAODG14 icaoDg14;
    private ICAODG15 icaoDg15;
    /**
     * The only record not split by document kind; EFSOD lives in this package itself.
     */
    private EFSOD sod;
}
