package nl.galtatia.mrtd;

import java.io.IOException;

import net.sf.scuba.smartcards.CardServiceException;

/**
 * One step of a read. MRTDReader runs the steps in order against one shared context.
 */
interface ReadingStep {
    void read(ReadingContext context) throws IOException, CardServiceException;
}
