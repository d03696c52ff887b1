/*
 * Static helpers that read files from a machine readable travel document or driving licence chip
 * through a card service and interpret them, choosing between the ICAO and EU driving licence
 * variants by DocumentType. Raw file bytes are fetched whole with getBytes, then parsed into
 * library file objects and wrapped in InterpretedBytes with the bytes; a parse failure is logged
 * and leaves the parsed object null. Data group numbers from the COM or SOD file are filtered
 * against allowed files and split into protected and unprotected sets using the constant tables
 * below. Several reads consult a ReaderStatus first and return null when asked to stop, and
 * unsupported document types raise IllegalArgumentException.
 */
package nl.galtatia.mrtd;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.sf.scuba.smartcards.CardFileInputStream;
import net.sf.scuba.smartcards.CardService;
import net.sf.scuba.smartcards.CardServiceException;

import nl.galtatia.euedl.lds.DG11File;
import nl.galtatia.euedl.lds.DG12File;
import nl.galtatia.euedl.lds.DG1File;
import nl.galtatia.euedl.lds.DG5File;
import nl.galtatia.euedl.lds.DrivingLicenseFile;
import nl.galtatia.euedl.service.DrivingLicenseService;
import nl.galtatia.mrtd.readermodel.DocumentType;

import org.jmrtd.AbstractMRTDCardService;
import org.jmrtd.PassportService;
import org.jmrtd.lds.CVCAFile;
import org.jmrtd.lds.CardAccessFile;
import org.jmrtd.lds.CardSecurityFile;
import org.jmrtd.lds.LDSFileUtil;
import org.jmrtd.lds.SODFile;
import org.jmrtd.lds.SecurityInfo;
import org.jmrtd.lds.icao.COMFile;
import org.jmrtd.lds.icao.DG14File;
import org.jmrtd.lds.icao.DG15File;
import org.jmrtd.lds.icao.DG2File;
import org.jmrtd.lds.icao.DG3File;
import org.jmrtd.lds.icao.DG4File;
import org.jmrtd.lds.icao.DG7File;

/**
 * Has only static members and is final, so it is used without instances or subclasses.
 */
public final class CardServiceUtil {

	private static final Logger logger = Logger.getLogger("nl.galtatia.mrtd");

	/**
	 * For ICAO documents groups 3 and 4 form the protected set, and the unprotected list below
	 * holds every other number from 1 to 16, so the two lists split 1 to 16 between them.
	 */
	private static final Collection icaoProtectedDataGroups =
			Collections.unmodifiableList(Arrays.<Integer> asList(3, 4));
	private static final Collection icaoUnprotectedDataGroups =
			Collections.unmodifiableList(Arrays.asList(1, 2, 5, 6, 7, 8,
					9, 10, 11, 12, 13, 14, 15, 16));
	/**
	 * For EU driving licences no group is protected, so getProtectedDataGroupNumbers always yields
	 * an empty list and every number from 1 to 16 counts as unprotected.
	 */
	private static final Collection edlProtectedDataGroups =
			Collections.unmodifiableList(Collections.<Integer> emptyList());
	private static final Collection edlUnprotectedDataGroups =
			Collections.unmodifiableList(Arrays.<Integer> asList(1, 2, 3, 4,
					5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16));

	/**
	 * Groups for which shouldReportProgress answers true: 2, 3 and 4 for ICAO, only 5 for driving
	 * licences.
	 */
	private static final Collection icaoProgressDataGroups =
			Collections.unmodifiableList(Arrays.<Integer> asList(2, 3, 4));
	private static final Collection edlProgressDataGroups =
			Collections.unmodifiableList(Arrays.<Integer> asList(5));

	/**
	 * Picks the EF.COM file identifier that matches the document type and reads the whole file;
	 * the broad catch also rethrows the IllegalArgumentException below as is.
	 */
	static byte[] readCOMBytes(final DocumentType theDocumentType, final AbstractMRTDCardService theService) {
		// Checked exceptions from getBytes propagate unchanged without being declared
		try {
			switch (theDocumentType) {
			case ICAO_MRTD:
				return getBytes(theService, PassportService.EF_COM);
			case EU_EDL:
				return getBytes(theService, DrivingLicenseService.EF_COM);
			}
			// Reached when the switch matches no case.
			throw new IllegalArgumentException("Unsupported document type " + theDocumentType);
		} catch (Throwable e) {
			// sneakyThrow never returns; the throw keyword only tells the compiler this path ends
			// here.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Same as readCOMBytes, but for the EF.SOD file identifier of each document type.
	 */
	static byte[] readSODBytes(final DocumentType theDocumentType, final AbstractMRTDCardService theService) {
		// Checked exceptions from getBytes propagate unchanged without being declared
		try {
			switch (theDocumentType) {
			case ICAO_MRTD:
				return getBytes(theService, PassportService.EF_SOD);
			case EU_EDL:
				return getBytes(theService, DrivingLicenseService.EF_SOD);
			}
			throw new IllegalArgumentException("Unsupported document type " + theDocumentType);
		} catch (Throwable e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Allocates an array of exactly the length the card stream reports and fills it with
	 * readFully, which throws EOFException if the stream ends early; a length of 0 gives an empty
	 * array.
	 */
	public static byte[] getBytes(AbstractMRTDCardService cardService, short fid) throws IOException, CardServiceException {
		CardFileInputStream inputStream = null;
		DataInputStream dataInputStream = null;
		byte[] fileBytes;
		try {
			inputStream = cardService.getInputStream(fid, PassportService.DEFAULT_MAX_BLOCKSIZE);
			fileBytes = new byte[inputStream.getLength()];
			dataInputStream = new DataInputStream(inputStream);
			dataInputStream.readFully(fileBytes);
		} catch (Throwable e) {
			if (dataInputStream != null) {
				dataInputStream.close();
			}
			if (inputStream != null) {
				inputStream.close();
			}
			throw e;
		}
		dataInputStream.close();
		inputStream.close();
		return fileBytes;
	}

	/**
	 * Read errors propagate, while a parse failure still returns the bytes with a null parsed
	 * object.
	 */
	public static InterpretedBytes<Object> getCOMFile(final DocumentType theDocumentType, final AbstractMRTDCardService theService) throws IOException, CardServiceException {
		byte[] bytes = readCOMBytes(theDocumentType, theService);
		return parseCOMFile(theDocumentType, bytes);
	}

	/**
	 * Finds the CVCA file identifier in the security infos, then reads and parses it; any failure
	 * while looking up or reading is logged and yields null, while a parse failure alone yields
	 * the bytes with a null CVCAFile.
	 */
	public static InterpretedBytes<CVCAFile> getCVCAFile(final AbstractMRTDCardService theService,
			final Collection<SecurityInfo> theSecurityInfos) {
		try {
			final short CVCAFileID = SecurityInfoUtil.getCVCAFID(theSecurityInfos);
			byte[] bytes = CardServiceUtil.getBytes(theService, CVCAFileID);
			CVCAFile cvcaFile = null;
			try {
				cvcaFile = new CVCAFile(new ByteArrayInputStream(bytes));
			} catch (Exception e) {
				logger.log(Level.WARNING, "Could not parse CVCA file", e);
			}
			return new InterpretedBytes<>(bytes, cvcaFile);
		} catch (IOException e) {
			logger.log(Level.WARNING, "Could not read EF.CVCA", e);
			return null;
		} catch (Exception e) {
			logger.log(Level.WARNING, "Could not read EF.CVCA", e);
			return null;
		}
	}

	public static InterpretedBytes<CardAccessFile> getCardAccessFile(final AbstractMRTDCardService theService,
			final ReaderStatus theStatus) throws IOException, CardServiceException {
		// Checked before touching the card, so an interrupted read returns null instead of bytes.
		if (theStatus.shouldStopReading()) {
			logger.info("Not reading EF.CardAccess, interrupted.");
			return null;
		}
		byte[] bytes = CardServiceUtil.getBytes(theService, PassportService.EF_CARD_ACCESS);
		CardAccessFile cardAccessFile = null;
		try {
			cardAccessFile = new CardAccessFile(new ByteArrayInputStream(bytes));
		} catch (Exception e) {
			logger.log(Level.WARNING, "Could not parse CardAccess file", e);
		}
		return new InterpretedBytes<>(bytes, cardAccessFile);
	}

	public static InterpretedBytes<CardSecurityFile> getCardSecurityFile(final AbstractMRTDCardService theService,
			final ReaderStatus theStatus) throws IOException, CardServiceException {
		logger.info("Inspecting card security file");
		// Same pattern as getCardAccessFile: null when stopped, read errors propagate, parse
		// errors are logged.
		if (theStatus.shouldStopReading()) {
			logger.info("Not reading EF.CardSecurity, interrupted.");
			return null;
		}
		byte[] bytes = CardServiceUtil.getBytes(theService, PassportService.EF_CARD_SECURITY);
		CardSecurityFile cardSecurityFile = null;
		try {
			cardSecurityFile = new CardSecurityFile(new ByteArrayInputStream(bytes));
		} catch (Exception e) {
			logger.log(Level.WARNING, "Could not parse CardSecurity file", e);
		}
		return new InterpretedBytes<>(bytes, cardSecurityFile);
	}

	/**
	 * The COM object must be the parsed type that matches the document type, or the cast fails
	 * with ClassCastException; a null COM file gives an empty immutable list.
	 */
	public static List<Integer> getDGList(final DocumentType theDocumentType, final Object theCOMFile) {
		List<Integer> dgs = null;
		if (theCOMFile != null) {
			switch (theDocumentType) {
			case ICAO_MRTD:
				int[] tagList = ((COMFile) theCOMFile).getTagList();
				// Tags with no known group number are dropped by toDataGroupList, and the result
				// is sorted ascending.
				dgs = new ArrayList<>(toDataGroupList(tagList));
				Collections.sort(dgs);
				break;
			case EU_EDL:
				// The list from getDGNumbers is returned directly, neither copied nor sorted.
				dgs = ((nl.galtatia.euedl.lds.COMFile) theCOMFile).getDGNumbers();
				break;
			default:
				throw new IllegalArgumentException("Unsupported document type " + theDocumentType);
			}
			return dgs;
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * A TreeMap keeps keys in ascending group order; a null stream counts as length 0, so {2:
	 * stream of 15000 bytes, 3: null} gives {2=15000, 3=0}.
	 */
	public static Map<Integer, Integer> getDataGroupLengths(final Map<Integer, CardFileInputStream> theDataGroupInputStreams) {
		final Map<Integer, Integer> theDataGroupLengths = new TreeMap<>();
		for (Map.Entry<Integer, CardFileInputStream> me: theDataGroupInputStreams.entrySet()) {
			int dg = me.getKey();
			CardFileInputStream inputStream = me.getValue();
			int dgLen = inputStream == null ? 0 : inputStream.getLength();
			theDataGroupLengths.put(dg, dgLen);
		}
		return theDataGroupLengths;
	}

	/**
	 * Fetches an input stream from the specified card service
	 * unless the status request that we should stop reading.
	 * 
	 * @param theService a card service
	 * @param theFIDOrSFI a file identifier
	 * @param theDefaultBufferBlockSize a default buffer block size
	 * @param theStatus the status of the reader
	 * 
	 * @return an input stream, or {@code null} if we stopped reading
	 * 
	 * @throws CardServiceException when something goes wrong
	 */
	public static CardFileInputStream getInputStream(final AbstractMRTDCardService theService, final short theFIDOrSFI,
			final int theDefaultBufferBlockSize, final ReaderStatus theStatus) throws CardServiceException {
		CardFileInputStream inputStream = null;
		// When stopping is requested the card is not contacted and null is returned.
		if (!theStatus.shouldStopReading()) {			
			inputStream = theService.getInputStream(theFIDOrSFI, theDefaultBufferBlockSize);
		}
		return inputStream;
	}

	/**
	 * Adds up the lengths, counting null values as 0: {1=93, 2=15000, 3=null} gives 15093.
	 */
	public static int getLDSLength(final Map<Integer, Integer> theDataGroupLengths) {
		int length = 0;
		for (Map.Entry<Integer, Integer> me: theDataGroupLengths.entrySet()) {
			Integer dgLen = me.getValue();
			length += dgLen == null ? 0 : dgLen;
		}
		return length;
	}

	public static List<Integer> getOnlyAllowedDGs(DocumentType theDocumentType, List<Integer> theCandidateDataGroups,
			List<Short> theAllowedFiles) {
		// A null allow list means no restriction, and the same candidate list instance is
		// returned.
		if (theAllowedFiles == null) {
			return theCandidateDataGroups;
		}
		List<Integer> approvedDataGroups = new ArrayList<>(theCandidateDataGroups.size());
		for (int dataGroupNumber : theCandidateDataGroups) {
			// Each group is mapped to its file identifier, and fid is boxed to Short so contains
			// can match the Short entries; kept groups stay in candidate order.
			short fid = CardServiceUtil.lookupFIDByDataGroupNumber(theDocumentType, dataGroupNumber);
			if (theAllowedFiles.contains(fid)) {
				approvedDataGroups.add(dataGroupNumber);
			}
		}
		return approvedDataGroups;
	}

	/**
	 * Intersects the fixed protected set with the allowed groups; with ICAO and allowed [1, 2, 3,
	 * 14] the result is [3], and a null allow list returns the whole set.
	 */
	public static List<Integer> getProtectedDataGroupNumbers(DocumentType theDocumentType,
			final List<Integer> theAllowedDataGroups) {
		switch (theDocumentType) {
		case ICAO_MRTD:
			return filterDataGroups(icaoProtectedDataGroups, theAllowedDataGroups);
		case EU_EDL:
			return filterDataGroups(edlProtectedDataGroups, theAllowedDataGroups);
		}
		throw new IllegalArgumentException("Unsupported document type " + theDocumentType);
	}

	public static InterpretedBytes<SODFile> getSODFile(final DocumentType theDocumentType,
			final AbstractMRTDCardService theService)
					throws IOException, CardServiceException {
		byte[] bytes = readSODBytes(theDocumentType, theService);
		return parseSODFile(theDocumentType, bytes);
	}

	/**
	 * Identifies and initializes the card service based on the reader configuration.
	 * 
	 * @param theService card service
	 * @param theReaderConfig reader configuration
	 */
	public static AbstractMRTDCardService getService(final CardService theService, final ReaderConfig theReaderConfig) {
		// Both branches pass the same reader settings to the service constructor; a
		// CardServiceException is logged and turned into an IllegalArgumentException whose message
		// is all that reaches the caller.
		if (theService == null) {
			throw new IllegalArgumentException("Cannot read from null");
		}
		if (theReaderConfig == null) {
			throw new IllegalArgumentException("Cannot use null configuration");
		}
		DocumentType documentType = theReaderConfig.getDocumentType();
		AbstractMRTDCardService cardService = null;
		try {
			switch (documentType) {
			case ICAO_MRTD:
				cardService = new PassportService(theService,
						theReaderConfig.getMaxTranceiveSize(),
						theReaderConfig.getMaxBufferBlockSize(),
						theReaderConfig.isSFIEnabled(),
						theReaderConfig.shouldCheckMAC());
				break;
			case EU_EDL:
				cardService = new DrivingLicenseService(theService,
						theReaderConfig.getMaxTranceiveSize(),
						theReaderConfig.getMaxBufferBlockSize(),
						theReaderConfig.isSFIEnabled(),
						theReaderConfig.shouldCheckMAC());
				break;
			default:
				throw new IllegalArgumentException("Unsupported document type " + documentType);
			}
		} catch (CardServiceException e) {
			logger.log(Level.WARNING, "Cannot create service", e);
			throw new IllegalArgumentException("Cannot create service");
		}
		return cardService;
	}

	/**
	 * With ICAO and allowed [1, 2, 3, 14] this gives [1, 2, 14]; for driving licences every
	 * allowed number from 1 to 16 is kept.
	 */
	public static List<Integer> getUnprotectedDataGroupNumbers(final DocumentType theDocumentType,
			final List<Integer> theAllowedDataGroups) {
		switch (theDocumentType) {
		case ICAO_MRTD:
			return filterDataGroups(icaoUnprotectedDataGroups, theAllowedDataGroups);
		case EU_EDL:
		return filterDataGroups(edlUnprotectedDataGroups, theAllowedDataGroups);
		}
		throw new IllegalArgumentException("Unsupported document type " + theDocumentType);
	}

	/**
	 * Instantiates the data group object from the specified data group bytes.
	 * 
	 * @param theDG a data group number (1 <= n <= 16)
	 * @param theDataGroupBytes the data group bytes
	 * 
	 * @return a data group object, or the data group bytes, as a fallback
	 * 
	 * @throws IOException on error parsing or instantiating the data group
	 */
	public static Object interpretDataGroup(final DocumentType theDocumentType, final int theDG, byte[] theDataGroupBytes) throws IOException {
		// Only the ICAO path checks for null bytes and returns null for them.
		switch (theDocumentType) {
		case ICAO_MRTD:
			return interpretICAODataGroup(theDG, theDataGroupBytes);
		case EU_EDL:
			return interpretEDLDataGroup(theDG, theDataGroupBytes);
		}
		throw new IllegalArgumentException("Unsupported document type " + theDocumentType);
	}

	/**
	 * Groups 1, 5, 11 and 12 use the licence-specific parsers, while 6, 13 and 14 are parsed with
	 * the ICAO DG2File, DG15File and DG14File classes; for example DG 6 bytes yield a DG2File.
	 * Other numbers return the raw bytes.
	 */
	public static Object interpretEDLDataGroup(final int theDG, byte[] theDataGroupBytes) throws IOException {
		ByteArrayInputStream inputStream = new ByteArrayInputStream(theDataGroupBytes);
		switch (theDG) {
		case 1:
			return new DG1File(inputStream);
		case 5:
			return new DG5File(inputStream);
		case 6:
			return new DG2File(inputStream);
		case 11:
			return new DG11File(inputStream);
		case 12:
			return new DG12File(inputStream);
		case 13:
			return new DG15File(inputStream);
		case 14:
			return new DG14File(inputStream);
		}
		return theDataGroupBytes;
	}

	/**
	 * Instantiates the data group object from the specified data group bytes.
	 * 
	 * @param theDG a data group number (1 <= n <= 16)
	 * @param theDataGroupBytes the data group bytes
	 * 
	 * @return a data group object, or the data group bytes, as a fallback
	 * 
	 * @throws IOException on error parsing or instantiating the data group
	 */
	public static Object interpretICAODataGroup(final int theDG, byte[] theDataGroupBytes) throws IOException {
		if (theDataGroupBytes == null) {
			return null;
		}
		ByteArrayInputStream inputStream = new ByteArrayInputStream(theDataGroupBytes);
		// Groups without a case here (5, 6, 8, 9, 10, 13, 16) come back as the raw byte array;
		// parse errors from the constructors propagate as IOException.
		switch (theDG) {
		case 1:
			return new org.jmrtd.lds.icao.DG1File(inputStream);
		case 2:
			return new DG2File(inputStream);
		case 3:
			return new DG3File(inputStream);
		case 4:
			return new DG4File(inputStream);
		case 7:
			return new DG7File(inputStream);
		case 11:
			return new org.jmrtd.lds.icao.DG11File(inputStream);
		case 12:
			return new org.jmrtd.lds.icao.DG12File(inputStream);
		case 14:
			return new org.jmrtd.lds.icao.DG14File(inputStream);
		case 15:
			return new DG15File(inputStream);
		}
		return theDataGroupBytes;
	}

	/**
	 * Delegates to the ICAO or licence lookup table for the file identifier of a group number.
	 */
	public static short lookupFIDByDataGroupNumber(final DocumentType theDocumentType, int dataGroupNumber) {

		switch (theDocumentType) {
		case ICAO_MRTD:
			return LDSFileUtil.lookupFIDByDataGroupNumber(dataGroupNumber);

		case EU_EDL:
			return DrivingLicenseFile.lookupFIDByDataGroupNumber(dataGroupNumber);

		}
		throw new IllegalArgumentException("Unsupported document type " + theDocumentType);
		
	}


	/* HELPER METHODS FOLLOW */

	/**
	 * Reads all bytes from the input stream.
	 * 
	 * @param inputStream a file input stream
	 * @param status the reader status
	 * 
	 * @return contents as byte array
	 * 
	 * @throws IOException on I/O error
	 */
	public static byte[] readBytes(InputStream inputStream, final ReaderStatus status) throws IOException {
		// Uses a 16384-byte block for each read call.
		int maxBlockSize = 16384;
		return readBytes(inputStream, maxBlockSize, status);
	}

	/**
	 * Unlike the other dispatch methods this answers false instead of throwing when no case
	 * matches; for ICAO, DG 2 gives true and DG 1 gives false.
	 */
	public static boolean shouldReportProgress(final DocumentType theDocumentType, final int theDG) {
		switch (theDocumentType) {
		case ICAO_MRTD:
			return icaoProgressDataGroups.contains(theDG);
		case EU_EDL:
			return edlProgressDataGroups.contains(theDG);
		}
		return false;
	}

	/**
	 * Order follows the tag list; a null list gives an empty immutable list.
	 */
	public static List<Integer> toDataGroupList(int[] tagList) {
		if (tagList == null) {
			return Collections.emptyList();
		}
		List<Integer> dataGroupNumbers = new ArrayList<>(tagList.length);
		for (int tag: tagList) {
			try {
				// The lookup signals an unknown tag with NumberFormatException, which is logged
				// and skipped, so the result can be shorter than the tag list.
				int dataGroupNumber = LDSFileUtil.lookupDataGroupNumberByTag(tag);
				dataGroupNumbers.add(dataGroupNumber);
			} catch (NumberFormatException nfe) {
				logger.log(Level.WARNING, "Could not find DG number for tag: " + Integer.toHexString(tag), nfe);
			}
		}
		return dataGroupNumbers;
	}

	/**
	 * Reads all bytes from the input stream.
	 * 
	 * @param inputStream a file input stream
	 * @param maxBlockSize maximum block size to use
	 * @param status the reader status
	 * 
	 * @return contents as byte array
	 * 
	 * @throws IOException on I/O error
	 */

	public static byte[] readBytes(InputStream inputStream, int maxBlockSize, final ReaderStatus status) throws IOException {
		// Each read may return fewer bytes than asked, and only bytesRead are copied; a 40000-byte
		// stream read in 16384-byte blocks could take reads of 16384, 16384 and 7232 bytes.
		try (ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
			byte[] bytes = new byte[maxBlockSize];
			for (int bytesRead = inputStream.read(bytes, 0, maxBlockSize); bytesRead != -1; bytesRead = inputStream.read(bytes, 0, maxBlockSize)) {
				// Checked after each read, so on a stop request the block just read is dropped and
				// only the bytes gathered so far are returned, 16384 in the example if stopping
				// after the second read.
				if (status.shouldStopReading()) {
					break;
				}
				buffer.write(bytes, 0, bytesRead);
			}
			buffer.flush();
			return buffer.toByteArray();
		}
	}

	/**
	 * The bytes are kept in the result even when parsing fails, in which case the parsed object is
	 * null.
	 */
	static InterpretedBytes parseCOMFile(final DocumentType theDocumentType, final byte[] bytes) {
		Object comFile = null;
		switch (theDocumentType) {
		case ICAO_MRTD:
			try {
				comFile = new COMFile(new ByteArrayInputStream(bytes));
			} catch (Exception e) {
				logger.log(Level.WARNING, "Could not parse COM file", e);
			}
			break;
		case EU_EDL:
			try {
				comFile = new nl.galtatia.euedl.lds.COMFile(new ByteArrayInputStream(bytes));
			} catch (Exception e) {
				logger.log(Level.WARNING, "Could not parse COM file", e);
			}
			break;
		default:
			throw new IllegalArgumentException("Unsupported document type " + theDocumentType);
		}
		return new InterpretedBytes<>(bytes, comFile);
	}

	/**
	 * Both document types share the SOD format, so one parser serves both.
	 */
	static InterpretedBytes parseSODFile(final DocumentType theDocumentType, final byte[] bytes) {
		SODFile sodFile = null;
		switch (theDocumentType) {
		case ICAO_MRTD:
		case EU_EDL:
			try {
				sodFile = new SODFile(new ByteArrayInputStream(bytes));
			} catch (Exception e) {
				logger.log(Level.WARNING, "Could not parse SOd file", e);
			}
			break;
		default:
			throw new IllegalArgumentException("Unsupported document type " + theDocumentType);
		}
		return new InterpretedBytes<>(bytes, sodFile);
	}

	/**
	 * Group numbers come from the keys of the SOD's hash map and are sorted ascending; a null SOD
	 * gives a new empty mutable list, unlike the immutable empty list from the COM-based overload.
	 */
	public static List<Integer> getDGList(SODFile theSODFile) {
		List<Integer> dgs = new ArrayList<>();
		if (theSODFile == null) {
			return dgs;
		}
		Set<Integer> dgNumbers = theSODFile.getDataGroupHashes().keySet();
		dgs.addAll(dgNumbers);				
		Collections.sort(dgs);
		return dgs;
	}

	/**
	 * Works on a copy, since the constant tables are unmodifiable and retainAll on them would
	 * throw; order follows the table, and retainAll matches Integer elements by equals.
	 */
	private static List filterDataGroups(Collection theAllProtectedDataGroups, List theAllowedDataGroups) {
		List<Integer> protectedDataGroups = new ArrayList<>(theAllProtectedDataGroups);
		if (theAllowedDataGroups != null) {
			protectedDataGroups.retainAll(theAllowedDataGroups);
		}
		return protectedDataGroups;
	}

	// Rethrows any throwable, checked or not, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased and unchecked, so the original throwable is thrown unchanged;
		// callers infer T as RuntimeException, so no throws clause is needed, and the return type
		// only lets them write throw.
		throw (T) thrown;
	}
}
