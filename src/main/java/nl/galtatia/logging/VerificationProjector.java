/*
 * Turns document verification outcomes into logging data objects: per-check reasons and verdicts,
 * active and chip authentication results, certificate chains and the SOD (EF.SOD) contents.
 * fromVerificationStatus is the entry for status data and calls the AA, CA and certificate
 * helpers. fromSODFile copies the SOD's data group hashes, algorithms, signer details and document
 * signing certificate into an EFSOD. Most methods are package-private and return a raw Optional,
 * so callers cast the unwrapped value. A skip set of names like "DG3" keeps chosen hashes, and
 * then the raw SOD bytes, out of the result.
 */
package nl.galtatia.logging;

import java.math.BigInteger;
import java.security.Key;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.security.auth.x500.X500Principal;

import nl.galtatia.logging.data.Certificate;
import nl.galtatia.logging.data.EACCAResult;
import nl.galtatia.logging.data.lds.datagroups.EFSOD;
import nl.galtatia.mrtd.model.AAConfig;
import nl.galtatia.mrtd.model.ActiveAuthenticationResult;
import nl.galtatia.mrtd.model.CAResult;
import nl.galtatia.mrtd.model.VerificationStatus;

import org.jmrtd.lds.SODFile;

public class VerificationProjector {

	/**
	 * Shared helper for enum names and null-safe toString; set once by the constructor.
	 */
	private final ProjectionSupport support;


	// Singleton
	public static VerificationProjector create() {
		return SingletonHolder.instance;
	}


	// Package visible
	VerificationProjector(final ProjectionSupport support) {
		this.support = support;
	}


	/**
	 * The logging AAConfig takes the digest and signature algorithm names plus the encoded public
	 * key from encodePublicKey, cast to byte[] because Optional is raw here.
	 */
	Optional toAAConfig(final AAConfig in) {
		if (in == null) {
			return Optional.empty();
		}

		return Optional.of(nl.galtatia.logging.data.AAConfig.of(in.getDigestAlgorithm(),
				(byte[]) encodePublicKey(in).unwrap(),
				in.getSignatureAlgorithm()));
	}

	Optional encodePublicKey(final AAConfig in) {
		if (in == null) {
			return Optional.empty();
		}

		final Key publicKey = in.getPublicKey();
		if (publicKey == null) {
			return Optional.empty();
		}

		// Key.getEncoded returns null when a key does not support encoding, so ofNullable keeps
		// that case empty instead of failing.
		return Optional.ofNullable(publicKey.getEncoded());
	}



	/**
	 * Writes the SOD's document signing certificate in encoded form into efsod, or an error text
	 * in its place; on success and on CertificateException the other field is cleared.
	 */
	public Optional<EFSOD> fromDocSigningCertificate(final SODFile sodFile, final EFSOD efsod) {
		if (sodFile == null) {
			return Optional.empty();
		}
		if (efsod == null) {
			return Optional.empty();
		}

		try {
			if (sodFile.getDocSigningCertificate() == null) {
				// A missing certificate is recorded as an error message rather than left silently
				// absent.
				efsod.setDocSigningCertificateError("DocSigningCertificate is null");
			} else {
				efsod.setDocSigningCertificate(sodFile.getDocSigningCertificate().getEncoded());
				efsod.setDocSigningCertificateError(null);
			}
		} catch (final CertificateException ce) {
			efsod.setDocSigningCertificate(null);
			efsod.setDocSigningCertificateError(ce.getMessage());
		}

		return Optional.of(efsod);
	}

	Optional fromActiveAuthenticationResult(final ActiveAuthenticationResult in) {
		return fromActiveAuthenticationResult(in, new nl.galtatia.logging.data.ActiveAuthenticationResult());
	}

	/**
	 * out must be non-null, as it is not checked; the one-argument overload supplies a fresh
	 * object.
	 */
	Optional fromActiveAuthenticationResult(final ActiveAuthenticationResult in, final
			nl.galtatia.logging.data.ActiveAuthenticationResult out) {
		if (in == null) {
			return Optional.empty();
		}

		out.setChallenge(in.getChallenge());
		out.setResponse(in.getResponse());
		out.setAAConfig((nl.galtatia.logging.data.AAConfig) toAAConfig(in.getAAConfig()).unwrap());

		return Optional.of(out);
	}

	Optional fromVerificationStatus(final VerificationStatus in, final nl.galtatia.logging.data.VerificationStatus
			out) {
		if (in == null) {
			return Optional.empty();
		}
		if (out == null) {
			return Optional.empty();
		}

		// Each check (AA, CS, DS, EACCA, HT) is stored as reason and verdict names; AA and EACCA
		// also carry detailed results converted by the helpers here.
		out.setAAReason(support.toName(in.getAAReason()));
		out.setAAVerdict(support.toName(in.getAA()));
		out.setAAResult((nl.galtatia.logging.data.ActiveAuthenticationResult) fromActiveAuthenticationResult(
				in.getAAResult()).unwrap());

		out.setCSReason(support.toName(in.getCSReason()));
		out.setCSVerdict(support.toName(in.getCS()));

		out.setDSReason(support.toName(in.getDSReason()));
		out.setDSVerdict(support.toName(in.getDS()));

		out.setEACCAReason(support.toName(in.getEACCAReason()));
		out.setEACCAVerdict(support.toName(in.getEACCA()));
		out.setEACCAResult((EACCAResult) fromCAResult(in.getEACCAResult()).unwrap());

		out.setHTReason(support.toName(in.getHTReason()));
		out.setHTVerdict(support.toName(in.getHT()));

		// The chain conversion is empty for a null or empty list, or when no certificate converts.
		out.setCertificateChain((Certificate[]) fromCertificateList(in.getCertificateChain()).unwrap());

		return Optional.of(out);
	}


	Optional fromCAResult(final CAResult in) {
		return fromCAResult(in, new EACCAResult());
	}

	Optional fromCAResult(final CAResult in, final EACCAResult out) {
		if (in == null) {
			return Optional.empty();
		}
		if (out == null) {
			return Optional.empty();
		}

		// The key hash is always cleared; only the key id, as a string, and the OID come from the
		// CA result.
		out.setKeyHash(null);
		out.setKeyId(support.safeToString(in.getKeyId()));
		out.setOID(in.getOid());

		return Optional.of(out);
	}


	Optional fromCertificate(final java.security.cert.Certificate in) {
		if (in == null) {
			return Optional.empty();
		}

		// Implementation agnostic Certificate transfer.
		if (!(in instanceof X509Certificate)) {
			// Non-X.509 certificates record only their class name; the other fields are null and
			// the final flag is false, while the X.509 path sets it true.
			return Optional.of(Certificate.of(in.getClass().getName(),
					null, null, null, null, null, null, null, false));
		}

		// X509 Certificate transfer.
		final X509Certificate x509Certificate = (X509Certificate) in;
		// Issuer DN, subject DN and serial number go through safeToString; dates, signature
		// algorithm and version are copied directly.
		return Optional.of(Certificate.of(in.getClass().getName(),
				support.safeToString(x509Certificate.getIssuerDN()),
				x509Certificate.getNotAfter(),
				x509Certificate.getNotBefore(),
				support.safeToString(x509Certificate.getSerialNumber()),
				x509Certificate.getSigAlgName(),
				support.safeToString(x509Certificate.getSubjectDN()),
				x509Certificate.getVersion(),
				true));
	}

	Optional fromCertificateList(final List<java.security.cert.Certificate> in) {
		// Null entries are dropped and order is kept, e.g. [x509, null] gives a one-element array;
		// if nothing converts the result is empty rather than a zero-length array.
		if (in == null || in.isEmpty()) {
			return Optional.empty();
		}

		final List<Certificate> transport = new ArrayList<>(in.size());

		for (final java.security.cert.Certificate certificate : in) {
			final Optional translation = fromCertificate(certificate);
			if (translation.isPresent()) {
				transport.add((Certificate) translation.get());
			}
		}

		if (transport.isEmpty()) {
			return Optional.empty();
		}

		final Certificate[] result = transport.toArray(new Certificate[transport.size()]);
		return Optional.of(result);
	}


	/**
	 * Looks up one hash by data group number and treats a skip entry "DG<n>" as absent, e.g. skip
	 * {"DG3"} makes 3 empty even when the SOD holds it. skip must be non-null, which fromSODFile
	 * ensures.
	 */
	Optional getDataGroupHash(final Set<String> skip, final Map<Integer, byte[]> dataGroupHashes, final int
			dataGroupNumber) {
		if (dataGroupHashes == null) {
			return Optional.empty();
		}

		if (skip.contains("DG" + dataGroupNumber)) {
			return Optional.empty();
		}

		final byte[] hash = dataGroupHashes.get(dataGroupNumber);
		if (hash == null) {
			return Optional.empty();
		}

		return Optional.of(hash);
	}


	Optional fromSODFile(final byte[] bytes, final SODFile sodFile, final EFSOD output, final Set<String>
			skipContents) {
		// A null skip set is treated as empty, so nothing is skipped.
		final Set<String> skip = (skipContents == null ? new HashSet<String>() : skipContents);
		if (sodFile == null) {
			return Optional.empty();
		}
		if (output == null) {
			return Optional.empty();
		}

		// Raw SOD bytes are stored only when nothing is skipped, since the raw SOD would otherwise
		// still carry the skipped hashes.
		if ((bytes != null) && (skip.isEmpty())) {
			output.setRawData(bytes);
		}

		final Map<Integer, byte[]> dataGroupHashes = sodFile.getDataGroupHashes();
		// Data groups 1 to 16 are each looked up; missing or skipped groups give an empty result
		// for their field.
		output.setDg1hash((byte[]) getDataGroupHash(skip, dataGroupHashes, 1).unwrap());
		output.setDg2hash((byte[]) getDataGroupHash(skip, dataGroupHashes, 2).unwrap());
		output.setDg3hash((byte[]) getDataGroupHash(skip, dataGroupHashes, 3).unwrap());
		output.setDg4hash((byte[]) getDataGroupHash(skip, dataGroupHashes, 4).unwrap());
		output.setDg5hash((byte[]) getDataGroupHash(skip, dataGroupHashes, 5).unwrap());
		output.setDg6hash((byte[]) getDataGroupHash(skip, dataGroupHashes, 6).unwrap());
		output.setDg7hash((byte[]) getDataGroupHash(skip, dataGroupHashes, 7).unwrap());
		output.setDg8hash((byte[]) getDataGroupHash(skip, dataGroupHashes, 8).unwrap());
		output.setDg9hash((byte[]) getDataGroupHash(skip, dataGroupHashes, 9).unwrap());
		output.setDg10hash((byte[]) getDataGroupHash(skip, dataGroupHashes, 10).unwrap());
		output.setDg11hash((byte[]) getDataGroupHash(skip, dataGroupHashes, 11).unwrap());
		output.setDg12hash((byte[]) getDataGroupHash(skip, dataGroupHashes, 12).unwrap());
		output.setDg13hash((byte[]) getDataGroupHash(skip, dataGroupHashes, 13).unwrap());
		output.setDg14hash((byte[]) getDataGroupHash(skip, dataGroupHashes, 14).unwrap());
		output.setDg15hash((byte[]) getDataGroupHash(skip, dataGroupHashes, 15).unwrap());
		output.setDg16hash((byte[]) getDataGroupHash(skip, dataGroupHashes, 16).unwrap());
		output.setDigestAlgorithm(sodFile.getDigestAlgorithm());
		output.setDigestEncryptionAlgorithm(sodFile.getDigestEncryptionAlgorithm());
		// The returned Optional is ignored because this call writes straight into output, which is
		// non-null here.
		fromDocSigningCertificate(sodFile, output);
		output.setEncryptedDigest(sodFile.getEncryptedDigest());
		final X500Principal issuer = sodFile.getIssuerX500Principal();
		// The issuer is stored encoded only when present; otherwise the field keeps its prior
		// value.
		if (issuer != null) {
			output.setIssuerX500Principal(issuer.getEncoded());
		}

		final BigInteger sn = sodFile.getSerialNumber();
		output.setLdsVersion(sodFile.getLDSVersion());
		// The serial number is stored as its decimal string, or null when absent.
		output.setSerialNumber((sn == null ? null : sn.toString()));
		output.setSignerInfoDigestAlgorithm(sodFile.getSignerInfoDigestAlgorithm());
		output.setUnicodeVersion(sodFile.getUnicodeVersion());

		return Optional.of(output);
	}

	Optional fromSODFile(final byte[] bytes, final SODFile sodFile, final Set<String> skipContents) {
		return fromSODFile(bytes, sodFile, new EFSOD(), skipContents);
	}


	/**
	 * Same holder idiom as VIZProjector: the instance is built on first access with its own
	 * ProjectionSupport.
	 */
	private static abstract class SingletonHolder {
		static final VerificationProjector instance;


		static {
			final ProjectionSupport support = ProjectionSupport.create();
			instance = new VerificationProjector(support);
		}
	}
}
