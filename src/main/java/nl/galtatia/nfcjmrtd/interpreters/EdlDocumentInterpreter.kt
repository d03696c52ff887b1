/*
 * Gathers the data groups read from a driving licence and turns them into one EDLDocumentContent.
 * Callers pass each group through chained setters, then call buildContent. buildContent makes a
 * fresh builder and runs the COM step, then the steps for DG1, DG5, DG2, DG11 and DG12 in that
 * fixed order. Each step returns at once when its group is null. Every step except the COM one
 * catches and logs its own exceptions, so a broken group does not stop the others. The groups stay
 * set between builds, so buildContent can run again with the same or changed inputs.
 */
package nl.galtatia.nfcjmrtd.interpreters

import java.io.ByteArrayInputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger
import nl.galtatia.euedl.lds.COMFile
import nl.galtatia.euedl.lds.DG11File
import nl.galtatia.euedl.lds.DG12File
import nl.galtatia.euedl.lds.DG1File
import nl.galtatia.euedl.lds.DG5File
import nl.galtatia.mrtd.model.EDLDocumentContent
import nl.galtatia.mrtd.model.EDLDocumentContentBuilder
import nl.galtatia.mrtd.model.Image
import org.jmrtd.lds.icao.DG2File

/**
 * Builds EDL document content from the data groups read from a driving licence.
 */
class EdlDocumentInterpreter {
    /**
     * Each group field stays null until its setter is called with a value, and a null field makes
     * the matching interpret step do nothing.
     */
    private var comFile: COMFile? = null
    private var dg1File: DG1File? = null
    private var dg5File: DG5File? = null
    private var dg2File: DG2File? = null
    private var dg11File: DG11File? = null
    private var dg12File: DG12File? = null
    /**
     * Made anew by each call to buildContent, so no value of an earlier build carries over.
     */
    private var contentBuilder = EDLDocumentContentBuilder()

    /**
     * Unlike the other steps, this one has no try/catch, so an exception from the COM file leaves
     * buildContent without returning content.
     */
    private fun applyComFile() {
        comFile ?: return

        comFile!!.let { comFile ->
            contentBuilder
                .withDataGroupNumbers(comFile.getDGNumbers())
                .withLDSVersion(comFile.getVersion())
        }
    }

    /**
     * Parses the issue and expiry dates as ddMMyyyy and stores each date three ways: the converted
     * raw string, the parsed Date, and that Date formatted as dd.MM.yyyy. For example, "01022020"
     * becomes 1 February 2020 and then "01.02.2020".
     */
    private fun interpretDg1() {
        dg1File ?: return

        try {
            // The formats are made on each call with Locale.ROOT, so parsing does not depend on
            // the device locale. SimpleDateFormat is lenient by default, so "31022020" parses as 2
            // March 2020 rather than failing.
            val mrzFormat1 = SimpleDateFormat("ddMMyyyy", Locale.ROOT)
            val mrzFormat2 = SimpleDateFormat("yyyyMMdd", Locale.ROOT)
            val conformingFormat = SimpleDateFormat("dd.MM.yyyy", Locale.ROOT)

            val dgInfo = dg1File!!.documentInfo
            val doi = dgInfo.getDOI()
            // A parse failure is logged and yields a null Date, while the raw string still goes
            // through convertDateFormat.
            val doiDate: Date? =
                try {
                    mrzFormat1.parse(doi)
                } catch (e: ParseException) {
                    logger.log(Level.WARNING, "Parse error in date of issue", e)
                    null
                }
            val dateOfIssue = MrtdDataInterpreter.convertDateFormat(doi)

            val doe = dgInfo.getDOE()
            val doeDate: Date? =
                try {
                    mrzFormat1.parse(doe)
                } catch (e: ParseException) {
                    logger.log(Level.WARNING, "Parse error in date of expiry", e)
                    null
                }
            val dateOfExpiry = MrtdDataInterpreter.convertDateFormat(doe)

            val lastName = dgInfo.getLastName()
            // MRZ filler characters become spaces; control characters and spaces are trimmed
            val primaryIdentifier = lastName.replace("<", " ").trim { it <= ' ' }
            val givenNames = dgInfo.getGivenNames()
            val secondaryIdentifier =
                givenNames.replace("<", " ").trim { it <= ' ' }
            // joinName receives the raw MRZ strings, not the cleaned identifiers.
            val holder = MrtdDataInterpreter.joinName(lastName, givenNames)

            contentBuilder
                .withPrimaryIdentifier(primaryIdentifier.toString())
                .withSecondaryIdentifier(secondaryIdentifier.toString())
                .withNameOfHolder(holder)
                .withDateOfBirth(
                    MrtdDataInterpreter.formatDate(
                        dgInfo.getBirthDate(),
                        mrzFormat2,
                        ""
                    )
                )
                .withFullDateOfBirth(dgInfo.getBirthDate())
                .withInterpretedDateOfBirth(
                    MrtdDataInterpreter.formatDate(
                        dgInfo.getBirthDate(),
                        conformingFormat,
                        ""
                    )
                )
                .withDocumentNumber(dgInfo.getDocumentNumber())
                .withIssuingCountry(dgInfo.getCountryCode())
                .withInterpretedIssuingCountry(MrtdDataInterpreter.getCountryName(dgInfo.getCountryCode()))
                .withDateOfIssue(dateOfIssue)
                .withFullDateOfIssue(doiDate)
                .withInterpretedDateOfIssue(
                    MrtdDataInterpreter.formatDate(
                        doiDate,
                        conformingFormat,
                        ""
                    )
                )
                .withDateOfExpiry(dateOfExpiry)
                .withFullDateOfExpiry(doeDate)
                .withInterpretedDateOfExpiry(
                    MrtdDataInterpreter.formatDate(
                        doeDate,
                        conformingFormat,
                        ""
                    )
                )
                .withIssuingAuthority(dgInfo.getIssuer())
                .withPlaceOfBirth(dgInfo.getBirthPlace())
                .withPlaceOfBirthAlt(dgInfo.getBirthPlace())

            // Category information
            val categories = dg1File!!.getCategories()

            // Clearing first means each category entry added below comes from this DG1 loop only.
            contentBuilder.clearCategories()
            for (cat in categories) {
                val category = cat.getCategory().toString()
                val categoryDOI = cat.getDoI()
                var doiCatDate: Date? = null
                try {
                    // A null or empty category date skips parsing and leaves the Date null without
                    // a warning.
                    if (categoryDOI != null && categoryDOI.isNotEmpty()) {
                        doiCatDate = mrzFormat1.parse(categoryDOI)
                    }
                } catch (e: ParseException) {
                    logger.log(Level.WARNING, "Parse error in date of issue", e)
                }
                val categoryDateOfIssue = MrtdDataInterpreter.convertDateFormat(categoryDOI)

                val categoryDOE = cat.getDoE()
                var doeCatDate: Date? = null
                try {
                    if (categoryDOE != null && categoryDOE.isNotEmpty()) {
                        doeCatDate = mrzFormat1.parse(categoryDOE)
                    }
                } catch (e: ParseException) {
                    logger.log(Level.WARNING, "Parse error in date of expiry", e)
                }
                val categoryDateOfExpiry = MrtdDataInterpreter.convertDateFormat(categoryDOE)

                // When a date did not parse, its interpreted string is set to empty rather than
                // passed to formatDate.
                val categoryInfo = nl.galtatia.mrtd.model.CategoryInfo(
                    category,
                    categoryDateOfIssue,
                    doiCatDate,
                    if (doiCatDate == null) "" else MrtdDataInterpreter.formatDate(doiCatDate, conformingFormat, ""),
                    categoryDateOfExpiry,
                    doeCatDate,
                    if (doeCatDate == null) "" else MrtdDataInterpreter.formatDate(doeCatDate, conformingFormat, "")
                )
                contentBuilder.withCategory(categoryInfo)
            }
        } catch (t: Exception) {
            // An exception partway through leaves the fields set before it on the builder. The
            // later steps in buildContent still run.
            logger.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG1", t)
        }
    }

    private fun interpretDg11() {
        dg11File ?: return

        try {
            // Personal number (optional)
            val nationalNumber = dg11File!!.getTagValue(0x80)
            if (nationalNumber != null) {
                contentBuilder.withPersonalNumber(nationalNumber)
            }

            // Birth place (optional)
            val placeOfBirth = dg11File!!.getTagValue(0x87)
            // This step runs after DG1, so when the tag is present this place of birth is set
            // after DG1's value. The separate PlaceOfBirthAlt field keeps the DG1 value.
            if (placeOfBirth != null) {
                contentBuilder.withPlaceOfBirth(placeOfBirth)
            }

            // Country of birth (optional)
            val countryOfBirth = dg11File!!.getTagValue(0x88)
            if (countryOfBirth != null) {
                contentBuilder.withCountryOfBirth(countryOfBirth)
            }
        } catch (t: Exception) {
            logger.log(
                Level.WARNING,
                "Unexpected exception during interpretation of EF.DG11",
                t
            )
        }
    }

    private fun interpretDg12() {
        dg12File ?: return

        try {
            // The SAI string and its method are set together, so if either getter throws, neither
            // is added.
            contentBuilder
                .withSAIString(dg12File!!.getSAIString())
                .withSAIType(dg12File!!.getMethod())
        } catch (t: Exception) {
            logger.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG12", t)
        }
    }

    private fun interpretDg5() {
        dg5File ?: return

        try {
            val dgImage = dg5File!!.getImage()
            val dgMimeType = dg5File!!.getMimeType()

            // The image bytes are wrapped in an in-memory stream. Both numeric arguments are 0.
            val image = Image(
                0,
                0, dgMimeType, ByteArrayInputStream(dgImage)
            )

            // Existing signature images are cleared, so the builder ends with exactly this one DG5
            // image.
            contentBuilder
                .clearSignatureImages()
                .withSignatureImage(image)
        } catch (t: Exception) {
            logger.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG5", t)
        }
    }

    private fun interpretDg2() {
        dg2File ?: return

        try {
            val faceInfos = dg2File!!.getFaceInfos()
            // With no face infos the step returns before clearing, so no face images are added.
            if (faceInfos == null || faceInfos.isEmpty()) {
                logger.info("No face infos in EF.DG6")
                return
            }

            // More than one face info is only logged, and the loop below processes all of them.
            if (faceInfos.size != 1) {
                logger.info("Found " + faceInfos.size + " face infos in EF.DG6")
            }

            contentBuilder.clearFaceImages()
            for (info in faceInfos) {
                // A single face info can yield several images, and each one is added in order.
                val facesImages = MrtdDataInterpreter.interpretFaceInfos(info, true)

                for (fi in facesImages) {
                    contentBuilder.withFaceImage(fi)
                }
            }
        } catch (t: Exception) {
            logger.log(Level.WARNING, "Unexpected exception during interpretation of EF.DG6", t)
        }
    }

    /**
     * Each setter returns this so that calls can be chained. Passing null removes that group from
     * later builds.
     */
    fun setComFile(comFile: COMFile?): EdlDocumentInterpreter {
        this.comFile = comFile
        return this
    }

    fun setDg1File(dg1File: DG1File?): EdlDocumentInterpreter {
        this.dg1File = dg1File
        return this
    }

    fun setDg5File(dg5File: DG5File?): EdlDocumentInterpreter {
        this.dg5File = dg5File
        return this
    }

    fun setDg2File(dg2File: DG2File?): EdlDocumentInterpreter {
        this.dg2File = dg2File
        return this
    }

    fun setDg11File(dg11File: DG11File?): EdlDocumentInterpreter {
        this.dg11File = dg11File
        return this
    }

    fun setDg12File(dg12File: DG12File?): EdlDocumentInterpreter {
        this.dg12File = dg12File
        return this
    }

    fun buildContent(): EDLDocumentContent {
        // A new builder here keeps values from an earlier build out of this one, even when a group
        // has since been set to null.
        contentBuilder = EDLDocumentContentBuilder()
        applyComFile()
        // DG1 runs before DG11, so the DG11 place of birth, when present, is set after the DG1
        // one.
        interpretDg1()
        interpretDg5()
        interpretDg2()
        interpretDg11()
        interpretDg12()
        // build is called even when every step was skipped or failed, so the content has only
        // whatever the successful steps set.
        return contentBuilder.build()
    }

    companion object {
        /**
         * One logger is shared by all instances, and every step logs its warnings to it.
         */
        private val logger = Logger.getLogger("nl.galtatia.mrtd")
    }
}
