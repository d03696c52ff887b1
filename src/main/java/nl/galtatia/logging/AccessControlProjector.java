/*
 * Copies an access-control status from the mrtd model into the logging library's status object.
 * Each verdict, reason and credential type is turned into a name through ProjectionSupport.toName.
 * create returns one shared instance, while the package-private constructor lets another
 * ProjectionSupport be supplied. project fills the target in place and returns it wrapped, or
 * returns empty if either argument is null. PACE algorithm details are copied only when the PACE
 * verdict is PRESENT_FAILED or PRESENT_SUCCEEDED.
 */
package nl.galtatia.logging;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import nl.galtatia.mrtd.model.AccessControlStatus;

import org.jmrtd.lds.PACEInfo;

/**
 * Projects data structures specific for the JMRTD library, to data structures
 * to be used by the logging library.
 */
public class AccessControlProjector {

    /**
     * Private holder class.
     */
    private abstract static class SingletonHolder {

        /**
         * The JVM builds this field once, when SingletonHolder is first used, which is the first
         * create call, so no explicit locking is needed.
         */
        static final AccessControlProjector instance =
                new AccessControlProjector(ProjectionSupport.create());
    }

    private final ProjectionSupport projectionSupport;

    /**
     * Creates a projector.
     *
     * @param projectionSupport the projection support.
     */
    AccessControlProjector(ProjectionSupport projectionSupport) {
        this.projectionSupport = projectionSupport;
    }

    public static AccessControlProjector create() {
        return SingletonHolder.instance;
    }

    /**
     * Projects an access control status.
     *
     * @param status    the status.
     * @param projected the target object.
     * @return the optional projected status.
     */
    Optional project(AccessControlStatus status,
                     nl.galtatia.logging.data.AccessControlStatus projected) {

        if (status == null) {
            return Optional.empty();
        }
        if (projected == null) {
            return Optional.empty();
        }

        projected.setBACVerdict(projectionSupport.toName(status.getBAC()));
        projected.setBACReason(projectionSupport.toName(status.getBACReason()));

        final AccessControlStatus.Verdict paceVerdict = status.getPACE();
        projected.setPACEVerdict(projectionSupport.toName(paceVerdict));

        projected.setPACEReason(
                projectionSupport.toName(status.getPACEReason()));

        // For any other PACE verdict, the target's PACE algorithm OID and domain-parameter id are
        // left as they were.
        if (paceVerdict == AccessControlStatus.Verdict.PRESENT_FAILED ||
                paceVerdict == AccessControlStatus.Verdict.PRESENT_SUCCEEDED) {

            projectPaceInfo(status.getPACEInfo(), projected);

        }

        projected.setCredentialTypesUsed(projectCredentialTypes(status));
        return Optional.of(projected);
    }

    private void projectPaceInfo(PACEInfo info,
                                 nl.galtatia.logging.data.AccessControlStatus status) {
        if (info == null) {
            return;
        }
        // The OID is set before the parameter-id checks, so it is recorded even when the id is
        // missing or too large.
        status.setUsedPACEAlgorithmOID(info.getObjectIdentifier());
        final BigInteger parameterId = info.getParameterId();
        if (parameterId == null) {
            return;
        }
        // Ids wider than Integer.SIZE (32) bits are skipped rather than cut down by intValue. For
        // example, 2^40 has bitLength 41 and is dropped, while 12 is stored as 12.
        if (parameterId.bitLength() > Integer.SIZE) {
            return;
        }
        status.setUsedPACEDomainParametersID(info.getParameterId().intValue());
    }

    private String[] projectCredentialTypes(AccessControlStatus status) {
        final List<AccessControlStatus.AccessCredentialType> types = status.getCredentialTypesUsed();
        if (types == null) {
            // Both a null list and an empty list give an empty array, so the target never receives
            // null here.
            return new String[0];
        }
        if (types.isEmpty()) {
            return new String[0];
        }
        final List<String> ret = new ArrayList<>(types.size());
        for (final AccessControlStatus.AccessCredentialType type : types) {
            // Null entries are skipped, so the result can be shorter than the list: [A, null, B]
            // yields two names.
            if (type == null) {
                continue;
            }
            ret.add(
                    projectionSupport.toName(type));
        }
        return ret.toArray(new String[ret.size()]);
    }

}
