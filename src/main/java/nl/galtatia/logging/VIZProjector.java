/*
 * Converts the VIZ capture, request, result, OCR session, quality criteria and feature objects of
 * the mrtd model into their nl.galtatia.logging.data counterparts. Each public from overload maps
 * one source type and delegates nested objects to the matching overload, so a VIZCapture
 * conversion pulls in its request, its result and, when given, the OCR session. A null source
 * yields an empty Optional. Some two-argument overloads also return empty for a null target, while
 * others create one. Empty strings are written as null, and enums are written by name through one
 * shared ProjectionSupport held by a lazily built singleton.
 */
package nl.galtatia.logging;

import nl.galtatia.logging.data.Feature;
import nl.galtatia.logging.data.MRZOCR;
import nl.galtatia.logging.data.QualityCriterion;
import nl.galtatia.logging.data.VIZCaptureRequest;
import nl.galtatia.logging.data.VIZCaptureResult;
import nl.galtatia.mrtd.model.Features;
import nl.galtatia.mrtd.model.MRZType;
import nl.galtatia.mrtd.model.QualityCriteria;
import nl.galtatia.mrtd.model.VIZCapture;
import nl.galtatia.mrtd.model.VIZOCRSession;

public class VIZProjector {

	/**
	 * Helper for enum-to-name conversion, string arrays and empty-string checks; set once by the
	 * constructor and shared by the conversions below.
	 */
	private final ProjectionSupport support;


	// Singleton
	public static VIZProjector create() {
		// Returns the single instance created when SingletonHolder is first loaded; JVM class
		// initialization runs that construction once without explicit locking.
		return SingletonHolder.instance;
	}

	// Delegator
	public Optional<nl.galtatia.logging.data.VIZCapture> from(final VIZCapture source,
			final VIZOCRSession sourceSession) {
		// Always fills a fresh logging VIZCapture, so the caller never mutates an existing object
		// through this overload.
		return from(source, sourceSession, new nl.galtatia.logging.data.VIZCapture());
	}


	/**
	 * Private so that the only instance comes from SingletonHolder.
	 */
	private VIZProjector(final ProjectionSupport support) {
		this.support = support;
	}

	public Optional<nl.galtatia.logging.data.VIZCapture> from(final VIZCapture source, final
			VIZOCRSession sourceSession,
			final nl.galtatia.logging.data.VIZCapture target) {
		// A null source or target yields empty before anything is written, so no partly filled
		// target results.
		if (source == null) {
			return Optional.empty();
		}
		if (target == null) {
			return Optional.empty();
		}

		target.setAllowedPageConfigurations(support.toStringArray(source.getAllowedPageConfigurations()));
		target.setCancelledAfter(source.getCancelledAfter());
		target.setCompletion(support.toName(source.getCompletion()));
		final String failureCause = source.getFailureCause();
		// Blank failure causes are stored as null; this also overwrites any cause a reused target
		// already held.
		if (support.isEmptyString(failureCause)) {
			target.setFailureCause(null);
		} else {
			target.setFailureCause(failureCause);
		}
		// Request and result go through the overloads below; a null nested source makes that
		// nested conversion empty.
		target.setRequest(from(source.getRequest()).unwrap());

		final Optional<VIZCaptureResult> result = from(source.getResult());
		target.setResult(result.unwrap());

		// Without a capture result there is no place for the OCR data, so the session is ignored
		// even when given.
		if (!result.isPresent()) {
			return Optional.of(target);
		}

		// The OCR data is added to the result object already set on target, so no second setResult
		// is needed; a null session leaves the OCR field untouched.
		if (sourceSession != null) {
			result.get().setOcrResult(from(sourceSession).unwrap());
		}

		return Optional.of(target);
	}


	public Optional<MRZOCR> from(final VIZOCRSession source) {
		return from(source, new MRZOCR());
	}

	public Optional<MRZOCR> from(final VIZOCRSession source, final MRZOCR existing) {
		if (source == null) {
			return Optional.empty();
		}

		// Unlike the VIZCapture overload, a null existing target is replaced by a new MRZOCR
		// rather than producing an empty result.
		final MRZOCR target = (existing == null ? new MRZOCR() : existing);

		final MRZType mrzType = source.getMrzType();
		// The support helper fills the MRZ fields into target; the document type is then set from
		// the session's MRZ type name.
		final MRZOCR mrzocr = support.from(source.getMRZ(), target).get();
		mrzocr.setDocumentType(support.toName(mrzType));

		return Optional.of(mrzocr);
	}


	public Optional<VIZCaptureRequest> from(final nl.galtatia.mrtd.model.VIZCaptureRequest source) {
		return from(source, new VIZCaptureRequest());
	}

	public Optional<VIZCaptureRequest> from(final nl.galtatia.mrtd.model.VIZCaptureRequest source,
			final VIZCaptureRequest target) {
		if (source == null) {
			return Optional.empty();
		}
		if (target == null) {
			return Optional.empty();
		}

		// Flags and the manual-capture delay are copied as-is; only the description and the MRZ
		// validation enum need conversion.
		target.setAllowLoweringQualityRequirements(source.getAllowLoweringQualityRequirements());
		target.setAllowDisregardingFaceImageRequirement(source.getAllowDisregardingFaceImageRequirement());
		target.setAllowDisregardingMRZRequirement(source.getAllowDisregardingMRZRequirement());
		target.setAllowDisregardingQRCodeRequirement(source.getAllowDisregardingQRCodeRequirement());
		target.setAllowManualCaptureAfter(source.getAllowManualCaptureAfter());

		final String description = source.getDescription();
		// Same blank-to-null rule as the failure cause, so the log holds no empty descriptions.
		if (support.isEmptyString(description)) {
			target.setDescription(null);
		} else {
			target.setDescription(source.getDescription());
		}
		target.setMrzValidation(support.toName(source.getMrzValidation()));
		target.setRequireNoFingerOnDocument(source.getRequireNoFingerOnDocument());
		target.setRequireNoGlareOnDocument(source.getRequireNoGlareOnDocument());
		target.setRequireFaceImage(source.getRequireFaceImage());
		target.setRequireMRZ(source.getRequireMRZ());
		target.setRequireQRCode(source.getRequireQRCode());
		target.setRequireSharpImage(source.getRequireSharpImage());

		return Optional.of(target);
	}

	public Optional<VIZCaptureResult> from(final nl.galtatia.mrtd.model.VIZCaptureResult source) {
		return from(source, new VIZCaptureResult());
	}

	public Optional<VIZCaptureResult> from(final nl.galtatia.mrtd.model.VIZCaptureResult source,
			final VIZCaptureResult target) {
		if (source == null) {
			return Optional.empty();
		}
		if (target == null) {
			return Optional.empty();
		}

		// Timings, attempt count and file size are copied directly; the dimension is converted by
		// the MiscProjector singleton.
		target.setDocumentCapturedAfter(source.getDocumentCapturedAfter());
		target.setDocumentFirstSeenAfter(source.getDocumentFirstSeenAfter());
		target.setNumberOfFullResAttempts(source.getNumberOfFullResAttempts());
		target.setDimension(MiscProjector.create().from(source.getDimension()).unwrap());
		target.setFileSize(source.getFileSize());

		final String pageCaptureConfigurationName = source.getPageCaptureConfigurationName();
		// A blank configuration name is stored as null.
		if (support.isEmptyString(pageCaptureConfigurationName)) {
			target.setPageCaptureConfigurationName(null);
		} else {
			target.setPageCaptureConfigurationName(source.getPageCaptureConfigurationName());
		}

		return Optional.of(target);
	}


	public Optional<nl.galtatia.logging.data.QualityCriteria> from(final QualityCriteria source) {
		return from(source, new nl.galtatia.logging.data.QualityCriteria());
	}

	public Optional<nl.galtatia.logging.data.QualityCriteria> from(final QualityCriteria source,
			final nl.galtatia.logging.data.QualityCriteria target) {
		if (source == null) {
			return Optional.empty();
		}

		// A null target is replaced by a new object, so only a null source gives an empty result
		// here.
		final nl.galtatia.logging.data.QualityCriteria qualityCriteria = (target == null ? new
				nl.galtatia.logging.data.QualityCriteria() : target);

		// Each criterion goes through the QualityCriterion overload, which is empty for a missing
		// criterion.
		qualityCriteria.setNoFinger(from(source.getNoFinger()).unwrap());
		qualityCriteria.setNoGlare(from(source.getNoGlare()).unwrap());
		qualityCriteria.setSharpImage(from(source.getSharpImage()).unwrap());

		return Optional.of(qualityCriteria);
	}

	public Optional<nl.galtatia.logging.data.Features> from(final Features source) {
		return from(source, new nl.galtatia.logging.data.Features());
	}

	public Optional<nl.galtatia.logging.data.Features> from(final Features source,
			final nl.galtatia.logging.data.Features target) {
		if (source == null) {
			return Optional.empty();
		}

		// Same null-target rule as QualityCriteria: a new Features object is created.
		final nl.galtatia.logging.data.Features features = (target == null ? new nl.galtatia.logging.data
				.Features() : target);

		// Face image, MRZ and QR code are each converted by the Feature overload below.
		features.setFaceImage(from(source.getFaceImage()).unwrap());
		features.setMrz(from(source.getMrz()).unwrap());
		features.setQrCode(from(source.getQRCode()).unwrap());

		return Optional.of(features);
	}


	public Optional<Feature> from(final nl.galtatia.mrtd.model.Feature source) {
		if (source == null) {
			return Optional.empty();
		}

		// Built in one step via Feature.of from the required flag and the result's name, so unlike
		// most conversions this one takes no target.
		return Optional.of(Feature.of(source.isRequired(), support.toName(source.getResult())));
	}

	public Optional<QualityCriterion> from(final nl.galtatia.mrtd.model.QualityCriterion source) {
		if (source == null) {
			return Optional.empty();
		}

		return Optional.of(QualityCriterion.of(source.isRequired(), support.toName(source.getResult())));
	}


	/**
	 * Holder idiom: the static block runs on first access to instance and builds the projector
	 * with its own ProjectionSupport.
	 */
	private static abstract class SingletonHolder {
		static final VIZProjector instance;


		static {
			final ProjectionSupport support = ProjectionSupport.create();
			instance = new VIZProjector(support);
		}
	}
}
