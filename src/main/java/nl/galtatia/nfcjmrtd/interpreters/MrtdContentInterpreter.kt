/*
 * Turns parsed chip files (COM, SOD, DG1, DG2, DG7, DG11, DG12) into one ICAODocumentContent.
 * Callers hand in files through chained setters, then call interpret(), which runs one step per
 * file in a fixed order, all writing into the single shared contentBuilder before it is built.
 * Each step returns early when its file was not supplied and catches its own exceptions, so a
 * malformed data group is logged and skipped while the others still fill the builder. DG11 runs
 * after DG1 and can issue its own personal number and name calls on top of the MRZ values.
 */
package nl.galtatia.nfcjmrtd.interpreters

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger

import nl.galtatia.mrtd.CardServiceUtil
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.ICAODocumentContentBuilder
import nl.galtatia.mrtd.model.Image
import nl.galtatia.mrtd.readermodel.DocumentType

import org.jmrtd.lds.SODFile
import org.jmrtd.lds.icao.COMFile
import org.jmrtd.lds.icao.DG11File
import org.jmrtd.lds.icao.DG12File
import org.jmrtd.lds.icao.DG1File
import org.jmrtd.lds.icao.DG2File
import org.jmrtd.lds.icao.DG7File
import org.jmrtd.lds.icao.MRZInfo

/**
 * Interpret MRTD data from files and build an interpreted ICAODocumentContent object.
 */
class MrtdContentInterpreter {
    /**
     * Input files stay null until the matching setter is called; a null file makes its
     * interpretation step a no-op.
     */
    private var comFile: COMFile? = null
    private var dg1File: DG1File? = null
    private var dg2File: DG2File? = null
    private var dg7File: DG7File? = null
    private var dg11File: DG11File? = null
    private var dg12File: DG12File? = null
    private var sodFile: SODFile? = null
    /**
     * One builder per interpreter, filled by every interpret step and also by a second interpret()
     * call on the same instance.
     */
    private val contentBuilder = ICAODocumentContentBuilder()

    /**
     * Compact date layout used to parse DG11 full date of birth and DG12 date of issue, for
     * example "19850312".
     */
    private val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.ROOT)

    /**
     * Set up the builder with the data from the COMFile and the SOD.
     */
    private fun applyComFile() {
        // Runs when either file is present; for each of the three values the SOD's value is used
        // when it is non-null and non-empty, otherwise the COM value. For example, an SOD listing
        // groups 1, 2 and 14 wins over the COM list, while an empty SOD list falls back to the COM
        // list.
        if (null != comFile || null != sodFile) {
            val dgNumbers = CardServiceUtil.getDGList(DocumentType.ICAO_MRTD, comFile)
            val dgNumbersFromSod = CardServiceUtil.getDGList(sodFile)
            contentBuilder.withDataGroupNumbers(
                dgNumbersFromSod?.takeIf { it.isNotEmpty() } ?: dgNumbers
            )
            val ldsVersion = comFile?.ldsVersion
            val ldsVersionFromSod = sodFile?.ldsVersion

            contentBuilder.withLDSVersion(
                ldsVersionFromSod?.takeIf { it.isNotEmpty() } ?: ldsVersion
            )

            val unicodeVersion = comFile?.unicodeVersion
            val unicodeVersionFromSod = sodFile?.unicodeVersion

            contentBuilder.withUnicodeVersion(
                unicodeVersionFromSod?.takeIf { it.isNotEmpty() } ?: unicodeVersion
            )
        }
    }

    /**
     * Parse MRZ and add data items (both raw data and interpreted values) to the builder.
     */
    private fun interpretMrz() {
        // Without DG1 nothing MRZ-based is added, and later steps that need the MRZ (the DG11 name
        // check) take their no-DG1 path.
        val dg1File = dg1File ?: return
        try {
            val mrzInfo = dg1File.mrzInfo

            // The parsed birth date is kept because it is also passed into the expiry-date
            // interpretation below.
            val dob = MrtdDataInterpreter.parseDate(mrzInfo.dateOfBirth, Date(), "dd.MM.yyyy")
            val primaryIdentifier =
                MrtdDataInterpreter.formatDisplayName(mrzInfo.primaryIdentifier, true)
            val secondaryIdentifier =
                MrtdDataInterpreter.formatDisplayName(mrzInfo.secondaryIdentifier, true)
            contentBuilder.withMRZPrimaryIdentifier(primaryIdentifier)
                .withMRZSecondaryIdentifier(secondaryIdentifier)
                .withPrimaryIdentifier(primaryIdentifier)
                .withSecondaryIdentifier(secondaryIdentifier)
                .withNameOfHolder(
                    MrtdDataInterpreter.formatFullName(
                        mrzInfo.primaryIdentifier,
                        mrzInfo.secondaryIdentifier
                    )
                )
                .withDateOfBirth(mrzInfo.dateOfBirth)
                .withInterpretedDateOfBirth(dob)
                .withInterpretedNationality(MrtdDataInterpreter.getNationality(mrzInfo.nationality))
                .withGender(MrtdDataInterpreter.toIcaoGender(mrzInfo.gender))
                .withDocumentCode(mrzInfo.documentCode)
                .withPersonalNumber(mrzInfo.personalNumber)
                .withDocumentNumber(mrzInfo.documentNumber)
                .withIssuingCountry(mrzInfo.issuingState)
                .withInterpretedIssuingCountry(MrtdDataInterpreter.getCountryName(mrzInfo.issuingState))
                .withDateOfExpiry(mrzInfo.dateOfExpiry)
                .withInterpretedDateOfExpiry(
                    MrtdDataInterpreter.parseExpiryDate(
                        mrzInfo.dateOfExpiry, Date(), dob, "dd.MM.yyyy"
                    )
                )
                .withNationality(mrzInfo.nationality)
                .withInterpretedNationality(MrtdDataInterpreter.getNationality(mrzInfo.nationality))
                .withOptionalData(optionalData(mrzInfo))
                .withOptionalData2(optionalData2(mrzInfo))
                .withMRZString(mrzInfo.toString().replace("\n".toRegex(), ""))
        } catch (e: Exception) {
            LOG.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG1", e)
        }
    }

    /**
     * Only TD1 documents have a second optional data field; every other document type yields null.
     */
    private fun optionalData2(mrzInfo: MRZInfo): String? {
        val optionalDataType2 = optionalDataType2(mrzInfo)
        return if (null != optionalDataType2) optionalDataType2.interpretData(mrzInfo) else null
    }

    /**
     * Parse data from DG12 and add values to the builder.
     */
    private fun interpretDg12() {
        // Without DG12, date of issue and issuing authority are not set.
        val dg12File = dg12File ?: return
        try {
            // Full date of issue
            val issueDate = dg12File.dateOfIssue
            if (null != issueDate) {
                contentBuilder.withDateOfIssue(issueDate)

                // Interpret full date of issue
                try {
                    // The raw value is already stored above, so a parse failure only skips the
                    // interpreted dd.MM.yyyy form and is logged without aborting the authority
                    // lookup below.
                    val fullIssueDate = dateFormat.parse(issueDate)
                    if (fullIssueDate != null) {
                        val fullIssueDateString = MrtdDataInterpreter.formatDate(
                            fullIssueDate,
                            SimpleDateFormat("dd.MM.yyyy", Locale.ROOT), null
                        )
                        contentBuilder.withDateOfIssue(issueDate)
                            .withInterpretedDateOfIssue(fullIssueDateString)
                    }
                } catch (e: Exception) {
                    LOG.log(Level.WARNING, "Unable to parse full date of issue " + issueDate, e)
                }
            }

            // Issuing authority
            val issuingAuthority = dg12File.issuingAuthority
            if (null != issuingAuthority) contentBuilder.withIssuingAuthority(issuingAuthority)
        } catch (e: Exception) {
            LOG.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG12", e)
        }
    }

    /**
     * Parse data from DG2 and add values to the builder.
     */
    private fun interpretDg2() {
        // Without DG2, no face images are added.
        val dg2File = dg2File ?: return
        try {
            val faceInfos = dg2File.faceInfos
            // A missing or empty list returns before the clear, so no face image calls are made;
            // more than one face info is only logged and all of them are still processed.
            if (faceInfos == null || faceInfos.isEmpty()) {
                LOG.info("No face infos in EF.DG2")
                return
            } else if (faceInfos.size != 1) {
                LOG.info("Found " + faceInfos.size + " face infos in EF.DG2")
            }
            // Cleared before adding so the faces added afterwards come from this DG2 pass.
            contentBuilder.clearFaceImages()
            for (faceInfo in faceInfos) {
                for (faceImage in MrtdDataInterpreter.interpretFaceInfos(faceInfo, true)) {
                    contentBuilder.withFaceImage(faceImage)
                }
            }
        } catch (e: Exception) {
            LOG.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG2", e)
        }
    }

    /**
     * Parse data from DG7 and add values to the builder.
     */
    private fun interpretDg7() {
        // Without DG7, no signature images are added.
        val dg7File = dg7File ?: return
        try {
            val images = dg7File.images
            if (null == images || images.isEmpty()) {
                LOG.info("No images in EF.DG7")
                return
            }
            // Same pattern as DG2: clear only when there is at least one image, then wrap each one
            // with its size, MIME type and stream.
            contentBuilder.clearSignatureImages()
            for (image in images) {
                contentBuilder.withSignatureImage(
                    Image(
                        image.width,
                        image.height,
                        image.mimeType,
                        image.imageInputStream
                    )
                )
            }
        } catch (e: Exception) {
            LOG.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG7", e)
        }
    }

    /**
     * Interpret files and build the content object.
     * @return ICAO document content
     */
    fun interpret(): ICAODocumentContent {
        applyComFile()
        interpretMrz()
        interpretDg2()
        interpretDg7()
        interpretDg11()
        interpretDg12()
        return contentBuilder.build()
    }

    /**
     * Parse data from DG11 and add values to the builder.
     */
    private fun interpretDg11() {
        // Without DG11, the MRZ-derived values are left as they are.
        val dg11File = dg11File ?: return
        try {
            val personalNumber = dg11File.personalNumber
            // An empty personal number is ignored so it does not follow the value taken from the
            // MRZ.
            if (null != personalNumber && personalNumber.isNotEmpty())
                contentBuilder.withPersonalNumber(personalNumber)

            val custodianInfo = dg11File.custodyInformation
            if (null != custodianInfo)
                contentBuilder.withCustodianInformation(custodianInfo)

            // Try to improve the better name fields
            val nameOfHolder = dg11File.nameOfHolder
            if (null != nameOfHolder) {
                if (null != this.dg1File) {
                    val mrzInfo = this.dg1File!!.mrzInfo
                    val mrzPrimary = mrzInfo.primaryIdentifier
                    val mrzSecondary = mrzInfo.secondaryIdentifier
                    // Rebuilds the MRZ name form primary<<secondary for comparison; with primary
                    // "SMITH" and secondary "JOHN" this gives "SMITH<<JOHN", and with no secondary
                    // just "SMITH".
                    interpretNameOfHolder(
                        mrzPrimary, mrzPrimary + if (null != mrzSecondary) "<<$mrzSecondary" else "", nameOfHolder
                    )
                } else {
                    // Without DG1 there is nothing to compare, so the DG11 name is split on its
                    // own.
                    interpretNameOfHolder(null, null, nameOfHolder)
                }
            }

            // Full date of birth
            val fullDateOfBirth = dg11File.fullDateOfBirth
            if (null != fullDateOfBirth && fullDateOfBirth.isNotEmpty()) {
                try {
                    // A value that fails to parse is logged and leaves the full date of birth
                    // unset; other DG11 fields still follow.
                    val fullDob = dateFormat.parse(fullDateOfBirth)
                    if (fullDob != null)
                        contentBuilder.withFullDateOfBirth(fullDob)
                } catch (e: Exception) {
                    LOG.log(
                        Level.WARNING,
                        "Unable to parse full date of birth " + fullDateOfBirth,
                        e
                    )
                }
            }

            val otherNames = dg11File.otherNames
            if (null != otherNames && otherNames.isNotEmpty()) contentBuilder.withOtherNames(
                otherNames
            )

            val permanentAddress = dg11File.permanentAddress
            if (null != permanentAddress && permanentAddress.isNotEmpty()) contentBuilder.withPermanentAddress(
                permanentAddress
            )

            val placeOfBirth = dg11File.placeOfBirth
            if (null != placeOfBirth && placeOfBirth.isNotEmpty()) contentBuilder.withPlaceOfBirth(
                placeOfBirth
            )

            val profession = dg11File.profession
            if (null != profession) contentBuilder.withProfession(profession)

            val phoneNumber = dg11File.telephone
            if (null != phoneNumber) contentBuilder.withTelephone(phoneNumber)

            val title = dg11File.title
            if (null != title) contentBuilder.withTitle(title)
        } catch (e: Exception) {
            LOG.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG11", e)
        }
    }

    /**
     * Each setter stores the file, or clears it when given null, and returns this so calls can be
     * chained before interpret().
     */
    fun setComFile(comFile: COMFile?): MrtdContentInterpreter {
        this.comFile = comFile
        return this
    }

    fun setDg1File(dg1File: DG1File?): MrtdContentInterpreter {
        this.dg1File = dg1File
        return this
    }

    fun setDg2File(dg2File: DG2File?): MrtdContentInterpreter {
        this.dg2File = dg2File
        return this
    }

    fun setDg7File(dg7File: DG7File?): MrtdContentInterpreter {
        this.dg7File = dg7File
        return this
    }

    fun setDg11File(dg11File: DG11File?): MrtdContentInterpreter {
        this.dg11File = dg11File
        return this
    }

    fun setDg12File(dg12File: DG12File?): MrtdContentInterpreter {
        this.dg12File = dg12File
        return this
    }

    /**
     * Chooses the second optional-data slice; only DOC_TYPE_ID1 has one.
     */
    private fun optionalDataType2(mrzInfo: MRZInfo): OptionalDataType? {
        if (mrzInfo.documentType == MRZInfo.DOC_TYPE_ID1) {
            return OptionalDataType.OPTIONAL_DATA2_TD1
        }
        return null
    }

    private fun interpretNameOfHolder(
        mrzPrimaryIdentifier: String?,
        mrzIdentifier: String?,
        dpiNameOfHolder: String
    ) {
        // The double filler separates primary from secondary identifiers in MRZ-style names.
        val legalSeparator = "<<"

        // A name with no filler character is taken as already readable and only sets the holder
        // name, leaving primary and secondary identifiers from DG1 untouched.
        if (!dpiNameOfHolder.contains("<")) {
            // Treat name as a simple name
            contentBuilder.withNameOfHolder(dpiNameOfHolder)
            return
        }

        // MRZ-encoded primary identifier, used to check that DG11 and DG1 agree
        val mrzPrimaryIdentifierEncoded = MrtdDataInterpreter.toMrzName(mrzPrimaryIdentifier ?: "")
        contentBuilder.withNameOfHolder(MrtdDataInterpreter.formatDisplayName(dpiNameOfHolder, false))

        // Interpreted name
        if (null != mrzIdentifier) {
            // A trailing filler means the MRZ name had no secondary part, as with "SMITH<<" for an
            // empty secondary, so only the display name is set.
            if (mrzIdentifier.endsWith("<")) {
                return  // Short name
            }
            // The DG11 name must begin with the MRZ-encoded DG1 primary identifier; otherwise the
            // identifiers from DG1 are kept.
            if (!dpiNameOfHolder.startsWith(mrzPrimaryIdentifierEncoded!!)) {
                return  // DG11 and DG1 name are inconsistent.
            }
        }
        // Trailing empty pieces are dropped, so "SMITH<<" yields just ["SMITH"].
        val splitted = dpiNameOfHolder.split(legalSeparator).dropLastWhile { it.isEmpty() }
            .toTypedArray()
        val primaryFull = MrtdDataInterpreter.formatDisplayName(splitted[0], true)!!
        val startIndex = primaryFull.length
        // The rest starts at the length of the formatted primary. If formatting keeps the length,
        // "SMITH<<JOHN<PAUL" with a five-character primary leaves "<<JOHN<PAUL" to be formatted as
        // the secondary identifier.
        val restOfNameOfHolder = dpiNameOfHolder.substring(startIndex)
        val secondaryFull = MrtdDataInterpreter.formatDisplayName(restOfNameOfHolder, true)

        // TODO: handle multiple primary and multiple secondary identifiers
        contentBuilder.withPrimaryIdentifier(primaryFull).withSecondaryIdentifier(secondaryFull)
    }

    /**
     * Maps the MRZ document type to the slice holding the main optional data field; values 4 and 5
     * map to the MRVA and MRVB entries, and any other type gives null.
     */
    private fun optionalDataType(mrzInfo: MRZInfo): OptionalDataType? {
        when (mrzInfo.documentType) {
            MRZInfo.DOC_TYPE_ID1 -> return OptionalDataType.OPTIONAL_DATA_TD1
            MRZInfo.DOC_TYPE_ID2 -> return OptionalDataType.OPTIONAL_DATA_TD2
            MRZInfo.DOC_TYPE_ID3 -> return OptionalDataType.OPTIONAL_DATA_TD3
            4 -> return OptionalDataType.OPTIONAL_DATA_MRVA
            5 -> return OptionalDataType.OPTIONAL_DATA_MRVB
        }
        return null
    }

    private fun optionalData(mrzInfo: MRZInfo): String? {
        val optionalDataType = optionalDataType(mrzInfo)
        return if (null != optionalDataType) optionalDataType.interpretData(mrzInfo) else null
    }

    /**
     * Position of an optional data field in the MRZ: line index, offset in that line and length.
     */
    private enum class OptionalDataType(
        private val lineIndex: Int,
        private val offset: Int,
        private val length: Int
    ) {
        OPTIONAL_DATA_TD1(0, 15, 15),
        OPTIONAL_DATA_TD2(1, 28, 7),
        OPTIONAL_DATA_TD3(1, 28, 14),
        OPTIONAL_DATA_MRVA(1, 28, 16),
        OPTIONAL_DATA_MRVB(1, 28, 8),
        OPTIONAL_DATA2_TD1(1, 18, 11);

        /**
         * Splits the MRZ text into lines and cuts the slice; for example TD3 takes characters 28
         * up to 42 of the second line, and TD1 takes characters 15 up to 30 of the first.
         */
        fun interpretData(mrzInfo: MRZInfo): String {
            val line = mrzInfo.toString().split('\n')[lineIndex]
            return line.substring(offset, length + offset)
        }
    }

    companion object {
        /**
         * One logger shared by all instances, named after the package.
         */
        private val LOG = Logger.getLogger("nl.galtatia.mrtd")
    }
}
