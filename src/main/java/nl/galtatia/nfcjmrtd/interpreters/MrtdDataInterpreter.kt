/*
 * Turns raw MRTD data into display-ready values. It reorders and parses MRZ dates into a
 * caller-chosen pattern, converts names to and from "<" notation, and resolves country codes to
 * nationality or country names through ICAOCountry. It also maps scuba genders onto
 * ICAODocumentContent genders and decodes biometric face records into FaceImage objects. The
 * object keeps no state besides its logger, so its methods can be called in any order. Dates flow
 * from parseDate into parseIncompleteDate, or from parseExpiryDate into adjustCentury, and faces
 * flow from interpretFaceInfos through interpretFaceImage to readImageBytes. Many methods log a
 * failure and hand back their input instead of throwing.
 */
package nl.galtatia.nfcjmrtd.interpreters

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import java.util.logging.Level
import java.util.logging.Logger

import net.sf.scuba.data.Country
import net.sf.scuba.data.Gender

import nl.galtatia.mrtd.model.FaceImage
import nl.galtatia.mrtd.model.ICAODocumentContent
import nl.galtatia.mrtd.model.Image

import org.jmrtd.lds.icao.ICAOCountry
import org.jmrtd.lds.iso19794.FaceImageInfo
import org.jmrtd.lds.iso19794.FaceInfo

object MrtdDataInterpreter {
    /**
     * Single logger shared by every method in the object; nothing else is held between calls.
     */
    private val logger = Logger.getLogger("nl.galtatia")

    /**
     * Gets the nationality for a 3 letter country code, falling back to the country name.
     *
     * @param countryCode the 3 letter country code or null
     * @return the nationality, else the country name, else the input code
     */
    fun getNationality(countryCode: String?): String {
        if (countryCode == null) {
            return ""
        }
        // Any exception from the lookup is logged and the raw code returned, and a null lookup
        // result is also answered with the raw code.
        val country: Country? = try {
            ICAOCountry.getInstance(countryCode)
        } catch (e: Exception) {
            logger.log(Level.WARNING, "Unexpected exception", e)
            return countryCode
        }
        if (country == null) {
            return countryCode
        }
        val nationality = country.nationality
        // Preference order is nationality, then country name, then the code itself, so the result
        // is never null.
        return if (nationality != null) nationality else {
            country.name ?: countryCode
        }
    }

    /**
     * Reorders an eight-character date of the form AABBCCCC into CCCCBBAA.
     *
     * @param mrzDate an eight-character date string
     * @return the reordered string, or the input if it is null or not eight characters long
     */
    fun convertDateFormat(mrzDate: String?): String? {
        if (mrzDate == null || mrzDate.length != 8) {
            logger.warning("Unexpected date format")
            return mrzDate
        }
        // Swaps the two-character blocks at the ends, e.g. "01021990" becomes "19900201"; the
        // middle block keeps its place.
        val day = mrzDate.substring(0, 2)
        val month = mrzDate.substring(2, 4)
        val year = mrzDate.substring(4, 8)
        return year + month + day
    }

    /**
     * Uppercases with the default locale, turns ", " into two spaces so the separator becomes
     * "<<", trims, then makes every remaining space "<", e.g. "Doe, John Paul" becomes
     * "DOE<<JOHN<PAUL"; null in gives null out.
     */
    fun toMrzName(name: String?): String? {
        val n = name ?: return null
        val s = n.uppercase(Locale.getDefault()).replace(", ", "  ")
        var wordSeparator = false
        val len = s.length
        var first = 0
        var last = len - 1
        // Scans forward past characters <= ' ', then switches to scanning backward from the end;
        // an all-blank string leaves first past last and yields an empty result.
        while (first <= last) {
            val c = if (!wordSeparator) s[first] else s[last]
            val gap = c <= ' '
            if (!wordSeparator) if (gap) first++ else wordSeparator = true else {
                if (gap) last-- else break
            }
        }
        return s
            .subSequence(first, last + 1).toString().replace(" ", "<")
    }

    /**
     * Both parts go through formatDisplayName with oneLine set, so an inner "<<" becomes a single
     * space rather than ", ".
     */
    fun formatFullName(lastname: String?, firstname: String?): String {
        val lastName = formatDisplayName(lastname, true)
        val firstName = formatDisplayName(firstname, true)
        return "$lastName, $firstName"
    }

    /**
     * The list is presized to the input count, a null or empty input returns it empty, and more
     * than one entry is only logged, not rejected.
     */
    fun interpretFaceInfos(faceInfo: FaceInfo, dereferenceColors: Boolean): List<FaceImage> {
        val faceImageInfos = faceInfo.faceImageInfos
        val result: MutableList<FaceImage> = ArrayList(faceImageInfos?.size ?: 0)
        if (faceImageInfos == null || faceImageInfos.isEmpty()) {
            logger.info("No face image infos in face info")
            return result
        } else if (faceImageInfos.size != 1) {
            logger.info("Found " + faceImageInfos.size + " face image infos in face info")
        }
        for (faceImageInfo in faceImageInfos) {
            try {
                // An IOException for one entry is logged and that entry skipped, so the result can
                // be shorter than the input.
                result.add(interpretFaceImage(faceImageInfo, dereferenceColors))
            } catch (e: IOException) {
                logger.log(Level.WARNING, "Error interpreting face image info", e)
            }
        }
        return result
    }

    @Throws(IOException::class)
    fun interpretFaceImage(faceImageInfo: FaceImageInfo, dereferenceColors: Boolean): FaceImage {
        val imageLength = faceImageInfo.getImageLength()
        // Rejects a negative length before any stream is opened or read.
        if (imageLength < 0) {
            throw IOException("Invalid image length: $imageLength")
        }
        var inputStream: DataInputStream? = null
        try {
            inputStream = DataInputStream(faceImageInfo.getImageInputStream())
            val image: ByteArray = readImageBytes(inputStream, imageLength)
            // The integer codes index straight into values(), so the enum declaration order must
            // match the numeric codes; e.g. code 1 picks the second constant, and an out-of-range
            // code throws IOException.
            val imageDataType = Image.ImageDataType.values().getOrNull(faceImageInfo.imageDataType)
                ?: throw IOException("Unsupported image data type: " + faceImageInfo.imageDataType)
            val colorSpace = Image.ImageColorSpace.values().getOrNull(faceImageInfo.colorSpace)
                ?: throw IOException("Unsupported color space: " + faceImageInfo.colorSpace)
            val sourceType = FaceImage.SourceType.values().getOrNull(faceImageInfo.sourceType)
                ?: throw IOException("Unsupported source type: " + faceImageInfo.sourceType)
            // The bytes were fully buffered beforehand, so FaceImage receives its own stream that
            // stays usable after the source stream is closed in finally.
            return FaceImage(faceImageInfo.getWidth(), faceImageInfo.getHeight(),
                imageDataType, colorSpace, sourceType,
                ByteArrayInputStream(image), dereferenceColors)
        } finally {
            inputStream?.close()
        }
    }

    @Throws(IOException::class)
    private fun readImageBytes(input: DataInputStream, length: Int): ByteArray {
        // Reads exactly length bytes in chunks of up to 8192; e.g. 20000 is read as 8192, 8192 and
        // 3616, while 0 returns an empty array and an early end of stream throws EOFException.
        val out = ByteArrayOutputStream(minOf(length, 8192))
        val buffer = ByteArray(8192)
        var remaining = length
        while (remaining > 0) {
            val n = input.read(buffer, 0, minOf(buffer.size, remaining))
            if (n < 0) {
                throw EOFException()
            }
            out.write(buffer, 0, n)
            remaining -= n
        }
        return out.toByteArray()
    }

    fun joinName(lastName: String, givenNames: String): String {
        return "$lastName, $givenNames"
    }

    /**
     * Format a name or address string for human readability. Changes the filler "<" into a space and the
     * separator "<<" into ", " (or into a single space when oneLine is set), and compresses multiple contiguous
     * spaces into 1 space.
     *
     * @param inputStr the input string in MRZ notation
     * @return the formatted string
     */
    fun formatDisplayName(inputStr: String?, oneLine: Boolean): String? {
        // Example: "DOE<<JOHN<PAUL<<<" becomes "DOE  JOHN PAUL" after filler replacement and
        // trimming, then "DOE, JOHN PAUL", or "DOE JOHN PAUL" when oneLine is set.
        var outputStr = inputStr ?: return null
        outputStr = outputStr.replace("<", " ")
        var leadingDone = false
        var start = 0
        var end = outputStr.length - 1
        while (start <= end) {
            val ch = if (!leadingDone) outputStr[start] else outputStr[end]
            val blank = ch <= ' '
            if (!leadingDone) if (blank) start++ else leadingDone = true else {
                if (blank) end-- else break
            }
        }
        outputStr = outputStr.subSequence(start, end + 1).toString()
        // Runs after trimming so trailing filler cannot turn into a dangling ", ", and before
        // space collapsing, which would otherwise erase the double-space separator.
        outputStr = outputStr.replace("  ", if (oneLine) " " else ", ")
        // Collapses runs left over from odd filler counts; e.g. three spaces first become ", "
        // plus a space, then ", ".
        outputStr = outputStr.replace(" +".toRegex(), " ")
        var wordSeparator = false
        val len = outputStr.length
        var first = 0
        var last = len - 1
        while (first <= last) {
            val c = if (!wordSeparator) outputStr[first] else outputStr[last]
            val gap = c <= ' '
            if (!wordSeparator) if (gap) first++ else wordSeparator = true else {
                if (gap) last-- else break
            }
        }
        return outputStr
            .subSequence(first, last + 1).toString()
    }

    /**
     * Parse a date, in case of incomplete or missing (invalid) date assume 00 month and/or day
     */
    fun parseDate(input: String?, startTime: Date?,
                  outputDateFormatStr: String?): String? {
        var dateOfBirth = input
        try {
            // The cut-off is 100 years before startTime, so set2DigitYearStart maps each yy into
            // that window; with startTime in year Y, "85" resolves to the one year ending in 85
            // between Y-100 and Y.
            val calendar = Calendar.getInstance()
            calendar.setTime(startTime)
            calendar.add(Calendar.YEAR, -100)
            val dateCenturyCutOff = calendar.getTime()
            val sdfInput = SimpleDateFormat("yyMMdd", Locale.ROOT)
            sdfInput.set2DigitYearStart(dateCenturyCutOff)
            val sdfOutput = SimpleDateFormat(outputDateFormatStr, Locale.ROOT)
            try {
                // A null startTime or null pattern throws, and the outer catch then returns the
                // input unchanged.
                dateOfBirth = sdfOutput.format(sdfInput.parse(dateOfBirth))
            } catch (pe: ParseException) {
                logger.log(Level.FINEST, "Parse exception in date", pe)
                // Input the yyMMdd parser rejects, such as filler characters, is retried as a
                // partial date.
                dateOfBirth = parseIncompleteDate(input, startTime, sdfInput, sdfOutput)
            }
        } catch (e: Exception) {
            logger.log(Level.WARNING, "Exception", e)
            logger.warning("Returning input date, probably wrong format")
        }
        return dateOfBirth
    }

    /**
     * Parse the date in case it's incomplete, assume 00 day and/or 00 month
     */
    fun parseIncompleteDate(input: String?, startTime: Date?,
                            inputDateFormat: SimpleDateFormat, sdfOutput: SimpleDateFormat?): String? {
        var dateOfBirth = input
        try {
            // Accepts only two-digit year plus four fillers, or year and month plus two fillers;
            // e.g. "8503<<" gives "00.03.1985" when 1985 lies in the century window, and the
            // output pattern argument is not consulted.
            if (input != null && "[0-9]{2}<<<<".toRegex().matches(input)) {
                val yyyy = input.substring(0, 2)
                val cal = Calendar.getInstance()
                cal.setTime(inputDateFormat.parse("$yyyy" + "0101"))
                val year = cal.get(Calendar.YEAR)
                dateOfBirth = String.format("00.00.%04d", year)
            } else if (input != null && "[0-9]{4}<<".toRegex().matches(input)) {
                val yyyy = input.substring(0, 2)
                val mm = input.substring(2, 4)
                val cal = Calendar.getInstance()
                cal.setTime(inputDateFormat.parse("$yyyy$mm" + "01"))
                val month = cal.get(Calendar.MONTH) + 1
                val year = cal.get(Calendar.YEAR)
                dateOfBirth = String.format("00.%02d.%04d", month, year)
            } else {
                // IllegalArgumentException is not caught by the ParseException handler, so it
                // reaches the caller; in parseDate the outer catch logs it and returns the input.
                throw IllegalArgumentException("Unsupported incomplete date format")
            }
        } catch (pe: ParseException) {
            logger.log(Level.WARNING, "Returning input date, probably wrong format", pe)
        }
        return dateOfBirth
    }

    /**
     * Parse an expiry date.
     */
    fun parseExpiryDate(yymmdd: String, startTime: Date?,
                        dateOfBirth: String?, outputDateFormatStr: String?): String {
        var expiryDate = yymmdd
        try {
            val inputCalendar = Calendar.getInstance()
            // This parser uses SimpleDateFormat's default two-digit-year window, so the century is
            // settled later by adjustCentury.
            val mrzDateFormat = SimpleDateFormat("yyMMdd")
            val inExpiryDate = mrzDateFormat.parse(expiryDate)
            val sdfOutput = SimpleDateFormat(outputDateFormatStr)
            inputCalendar.setTime(startTime)
            inputCalendar.set(Calendar.YEAR, inputCalendar.get(Calendar.YEAR) - 100)
            sdfOutput.set2DigitYearStart(startTime)
            // Round-trips through the output pattern so the date compared below is the same value
            // that will be formatted.
            val parsedExpiryDate = sdfOutput.parse(sdfOutput.format(inExpiryDate))
            // Falls back to the first day of 2000 as the lower bound when the birth date does not
            // parse in the output pattern.
            var dob: Date = GregorianCalendar(2000, 0, 1).time
            try {
                dob = sdfOutput.parse(dateOfBirth)
            } catch (ex: Exception) {
                logger.log(Level.FINEST, "Failed to parse date of birth, falling back to lower bound date $dob", ex)
            }
            // Example: an expiry parsed as 1931-05-01 with a birth date of 1990-06-15 is moved to
            // 2031-05-01.
            val expiryAdjusted = adjustCentury(parsedExpiryDate, dob)
            expiryDate = sdfOutput.format(expiryAdjusted)
        } catch (e: Exception) {
            logger.log(Level.WARNING, "Exception", e)
            logger.warning("Returning input date, probably wrong format")
        }
        return expiryDate
    }

    /**
     * Format the passed in date according to the specified format.
     */
    fun formatDate(date: Date?, format: DateFormat, mrzDate: String?): String? {
        var outputDate = mrzDate
        try {
            // A date the formatter cannot handle, such as null, is logged and the MRZ date is
            // returned instead.
            outputDate = format.format(date)
        } catch (e: Exception) {
            logger.log(Level.WARNING, "Exception", e)
            logger.warning("Returning input date, probably wrong format")
        }
        return outputDate
    }

    /**
     * Gets the country name for a 3 letter country code.
     *
     * @param countryCode the 3 letter country code or null
     * @return the name matched for the country code
     */
    fun getCountryName(countryCode: String?): String {
        if (countryCode == null) {
            return ""
        }
        val country: Country? = try {
            ICAOCountry.getInstance(countryCode)
        } catch (e: Exception) {
            logger.log(Level.WARNING, "Unexpected exception", e)
            return countryCode
        }
        if (country == null) {
            return countryCode
        }
        // Falls back to the code when the country has no name.
        return country.name ?: countryCode
    }

    fun toIcaoGender(gender: Gender?): ICAODocumentContent.Gender {
        // Null maps to UNKNOWN as well, so the result is never null.
        return when (gender) {
            Gender.MALE -> ICAODocumentContent.Gender.MALE
            Gender.FEMALE -> ICAODocumentContent.Gender.FEMALE
            Gender.UNSPECIFIED -> ICAODocumentContent.Gender.UNSPECIFIED
            Gender.UNKNOWN -> ICAODocumentContent.Gender.UNKNOWN
            else -> ICAODocumentContent.Gender.UNKNOWN
        }
    }

    /**
     * While date is before start, increment it by 100 years
     */
    private fun adjustCentury(date: Date, start: Date): Date {
        // Each pass adds 100 years, so the loop ends once the date reaches start; a date equal to
        // or after start comes back unchanged.
        val calendar = Calendar.getInstance()
        var adjusted = date
        while (adjusted.before(start)) {
            calendar.time = adjusted
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) + 100)
            adjusted = calendar.time
        }
        return adjusted
    }
}
