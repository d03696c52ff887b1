package nl.galtatia.logging;

import java.util.LinkedList;
import java.util.List;

import net.sf.scuba.data.Gender;

import nl.galtatia.logging.data.lds.cbeff.FeaturePoint;
import nl.galtatia.logging.data.lds.cbeff.PoseAngle;
import nl.galtatia.logging.data.lds.cbeff.PoseAngleUncertainty;

import org.jmrtd.lds.iso19794.FaceImageInfo;
import org.jmrtd.lds.iso19794.FaceInfo;

/**
 * Projects data structures specific for the JMRTD library, to data structures
 * to be used by the logging library.
 */
public class BiometricsProjector {

    /**
     * Private holder class.
     */
    private abstract static class SingletonHolder {

        /**
         * Holder idiom: the instance is created lazily on the first create() call, and that
         * creation is thread-safe.
         */
        static final BiometricsProjector instance =
                new BiometricsProjector();
    }

    BiometricsProjector() {
    }

    public static BiometricsProjector create() {
        return SingletonHolder.instance;
    }

    /**
     * Projects JMRTD FaceImageInfo object into a log entry FaceImageInfo.
     *
     * @param faceImageInfo the JMRTD FaceImageInfo.
     * @return the log entry FaceImageInfo.
     */
    Optional projectFaceImageInfo(FaceImageInfo faceImageInfo) {

        if (faceImageInfo == null) {
            return Optional.empty();
        }

        final FaceImageInfo.EyeColor eyeColor = faceImageInfo.getEyeColor();
        final int hairColor = faceImageInfo.getHairColor();
        final Gender gender = faceImageInfo.getGender();
        final Integer colorSpace = faceImageInfo.getColorSpace();
        final Integer deviceType = faceImageInfo.getDeviceType();
        final Integer expression = faceImageInfo.getExpression();
        final Boolean eyeColorDeclared =
                ProjectionSupport.EYE_COLORS.contains(eyeColor);
        final Boolean unknownEyeColor =
                FaceImageInfo.EyeColor.UNKNOWN.equals(eyeColor);
        final Boolean unspecifiedEyeColor =
                FaceImageInfo.EyeColor.UNSPECIFIED.equals(eyeColor);
        final Integer faceImageType = faceImageInfo.getFaceImageType();
        final Integer featureMask = faceImageInfo.getFeatureMask();
        final Optional featurePoints =
                projectFeaturePoints(faceImageInfo.getFeaturePoints());
        final Boolean genderDeclared = ProjectionSupport.GENDERS.contains(gender);
        final Boolean unknownGender = Gender.UNKNOWN.equals(gender);
        final Boolean unspecifiedGender = Gender.UNSPECIFIED.equals(gender);
        final Boolean declaredHairColor =
                ProjectionSupport.HAIR_COLORS.contains(hairColor);
        // The hair-colour flags split one value: 255 sets unknownHairColor, 0 sets
        // unspecifiedHairColor, and any other value outside ProjectionSupport.HAIR_COLORS sets
        // otherHairColor.
        final Boolean otherHairColor = !declaredHairColor
                && FaceImageInfo.HAIR_COLOR_UNKNOWN != hairColor && FaceImageInfo.HAIR_COLOR_UNSPECIFIED != hairColor;
        final Boolean unknownHairColor = FaceImageInfo.HAIR_COLOR_UNKNOWN == hairColor;
        final Boolean unspecifiedHairColor = FaceImageInfo.HAIR_COLOR_UNSPECIFIED == hairColor;
        final Integer height = faceImageInfo.getHeight();
        final Integer imageLength = faceImageInfo.getImageLength();
        final String mimeType = faceImageInfo.getMimeType();
        final Optional poseAngle =
                projectPoseAngle(faceImageInfo.getPoseAngle());
        final Optional poseAngleUncertainty =
                projectPoseAngleUncertainty(
                        faceImageInfo.getPoseAngleUncertainty());
        final Integer quality = faceImageInfo.getQuality();
        final Long recordLength = faceImageInfo.getRecordLength();
        final Integer sourceType = faceImageInfo.getSourceType();
        final Integer width = faceImageInfo.getWidth();
        // Arguments are positional, and many neighbours share the types Boolean or Integer, so a
        // swapped pair still compiles. Keep this order in step with FaceImageInfo.of. The fifth
        // argument is always null here.
        final nl.galtatia.logging.data.lds.cbeff.FaceImageInfo ret =
                nl.galtatia.logging.data.lds.cbeff.FaceImageInfo.of(
                        colorSpace,
                        deviceType,
                        expression,
                        eyeColorDeclared,
                        null,
                        unknownEyeColor,
                        unspecifiedEyeColor,
                        faceImageType,
                        featureMask,
                        (List<FeaturePoint>) featurePoints.unwrap(),
                        genderDeclared,
                        unknownGender,
                        unspecifiedGender,
                        declaredHairColor,
                        otherHairColor,
                        unknownHairColor,
                        unspecifiedHairColor,
                        height,
                        imageLength,
                        mimeType,
                        (PoseAngle) poseAngle.unwrap(),
                        (PoseAngleUncertainty) poseAngleUncertainty.unwrap(),
                        quality,
                        recordLength,
                        sourceType,
                        width);

        return Optional.of(ret);
    }

    /**
     * Projects JMRTD POSE_ANGLE_UNCERTAINTY into a log entry
     * POSE_ANGLE_UNCERTAINTY.
     *
     * @param poseAngleUncertainty the JMRTD POSE_ANGLE_UNCERTAINTY.
     * @return the log entry POSE_ANGLE_UNCERTAINTY.
     */
    Optional projectPoseAngleUncertainty(int[] poseAngleUncertainty) {

        if (poseAngleUncertainty == null) {
            return Optional.empty();
        }

        // Any length other than 3 yields empty rather than a partial projection.
        if (poseAngleUncertainty.length != 3) {
            return Optional.empty();
        }

        // Elements are rotated: index 0 is passed last. For example, {10, 20, 30} becomes of(20,
        // 30, 10). projectPoseAngle uses the same mapping.
        return Optional.of(
                PoseAngleUncertainty.of(
                        poseAngleUncertainty[1],
                        poseAngleUncertainty[2],
                        poseAngleUncertainty[0]));
    }

    /**
     * Projects JMRTD FaceInfos data structure into the log entry FaceInfos
     * data structure.
     *
     * @param faceInfos the JMRTD List of FaceInfo.
     * @return the log entry List of FaceInfo.
     */
    Optional<List<nl.galtatia.logging.data.lds.cbeff.FaceInfo>> projectFaceInfos(List faceInfos) {

        final List<nl.galtatia.logging.data.lds.cbeff.FaceInfo> ret = new LinkedList<>();

        // Null, empty, or fully rejected input all give empty, so callers never receive an empty
        // list.
        if (faceInfos == null) {
            return Optional.empty();
        }

        // The raw list is cast per element; an element that is not a FaceInfo throws
        // ClassCastException.
        for (final FaceInfo faceInfo : (List<FaceInfo>) faceInfos) {
            // projectFaceInfo runs twice per element, once to test and once to add. It only reads
            // its input, so both calls agree.
            if (projectFaceInfo(faceInfo).isPresent()) {
                ret.add((nl.galtatia.logging.data.lds.cbeff.FaceInfo) projectFaceInfo(faceInfo).get());
            }
        }

        if (ret.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(ret);
    }

    /**
     * Projects one FEATURE_POINT to a log entry FEATURE_POINT.
     *
     * @param featurePoint the JMRTD FEATURE_POINT.
     * @return a log entry FEATURE_POINT.
     */
    Optional projectFeaturePoint(FaceImageInfo.FeaturePoint featurePoint) {

        if (featurePoint == null) {
            return Optional.empty();
        }

        return Optional.of(
                FeaturePoint.of(
                        featurePoint.getMajorCode(),
                        featurePoint.getMinorCode(),
                        featurePoint.getX(),
                        featurePoint.getY()
                ));
    }

    /**
     * Projects feature points from a JMRTD FEATURE_POINTs to a log entry
     * FEATURE_POINTs.
     *
     * @param featurePoints the JMRTD FEATURE_POINTs.
     * @return log entry FEATURE_POINTs.
     */
    Optional projectFeaturePoints(FaceImageInfo.FeaturePoint[]
                                          featurePoints) {

        if (featurePoints == null) {
            return Optional.empty();
        }

        final List<FeaturePoint> ret = new LinkedList<>();
        // Null array entries are dropped by projectFeaturePoint; if all are dropped, the result is
        // empty.
        for (final FaceImageInfo.FeaturePoint featurePoint : featurePoints) {
            final Optional conv = projectFeaturePoint(featurePoint);
            if (conv.isPresent()) {
                ret.add((FeaturePoint) conv.get());
            }
        }
        if (ret.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(ret);
    }

    /**
     * Projects JMRTD List of FaceImageInfo to the log entry List of
     * FaceImageInfo.
     *
     * @param faceImageInfos the JMRTD List of FaceImageInfo.
     * @return the log entry List of FaceImageInfo.
     */
    Optional projectFaceImageInfos(List faceImageInfos) {

        // Null and empty lists are rejected before casting, and elements that fail projection are
        // skipped.
        if (faceImageInfos == null) {
            return Optional.empty();
        }
        if (faceImageInfos.isEmpty()) {
            return Optional.empty();
        }

        final List<nl.galtatia.logging.data.lds.cbeff.FaceImageInfo> ret = new LinkedList<>();

        for (final FaceImageInfo faceImageInfo :
                (List<FaceImageInfo>) faceImageInfos) {
            final Optional conv = projectFaceImageInfo(faceImageInfo);
            if (conv.isPresent()) {
                ret.add((nl.galtatia.logging.data.lds.cbeff.FaceImageInfo) conv.get());
            }
        }

        if (ret.isEmpty()) {
            return Optional.empty();
        }

        return Optional.of(ret);
    }

    /**
     * Projects a JMRTD FaceInfo to a log entry FaceInfo.
     *
     * @param faceInfo the faceInfo.
     * @return the log entry FaceInfo.
     */
    Optional projectFaceInfo(FaceInfo faceInfo) {

        if (faceInfo == null) {
            return Optional.empty();
        }

        final Optional faceImageInfos =
                projectFaceImageInfos(faceInfo.getFaceImageInfos());

        // A FaceInfo with no projectable image infos is dropped entirely, not kept with an empty
        // list.
        if (!faceImageInfos.isPresent()) {
            return Optional.empty();
        }

        return Optional.of(
                nl.galtatia.logging.data.lds.cbeff.FaceInfo.of(
                        (List<nl.galtatia.logging.data.lds.cbeff.FaceImageInfo>)
                                faceImageInfos.get()));
    }

    /**
     * Projects JMRTD POSE_ANGLE to a log entry POSE_ANGLE.
     *
     * @param poseAngle JMRTD POSE_ANGLE.
     * @return log entry POSE_ANGLE.
     */
    Optional projectPoseAngle(int[] poseAngle) {

        if (poseAngle == null) {
            return Optional.empty();
        }
        // Same length rule and index rotation as projectPoseAngleUncertainty.
        if (poseAngle.length != 3) {
            return Optional.empty();
        }

        return Optional.of(
                PoseAngle.of(
                        poseAngle[1],
                        poseAngle[2],
                        poseAngle[0]));
    }
}
