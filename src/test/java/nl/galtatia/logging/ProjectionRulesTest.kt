/*
 * Checks the helpers that turn document text into logging records. ProjectionSupport summarises
 * MRZ text and describes strings by their characters, and CodePointsQueries works on code point
 * arrays. SemanticLogger compares a driving licence SAI with a value read elsewhere, and
 * ICAODataGroupsProjector reduces a DG11 file to presence flags and counts. Each test gets its own
 * ProjectionSupport and CodePointsQueries, and the concurrency test shares its one
 * ProjectionSupport across four threads.
 */
package nl.galtatia.logging

import java.util.concurrent.Executors
import nl.galtatia.euedl.lds.DG12File
import nl.galtatia.logging.data.LogMessage
import nl.galtatia.logging.data.MRZOCR
import nl.galtatia.logging.data.StringCharacteristics
import org.jmrtd.lds.icao.DG11File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The projectors' rules: MRZ and name projection, code points, optional fields.
 */
class ProjectionRulesTest {
    private val support = ProjectionSupport.create()
    private val queries = CodePointsQueries.create()

    @Test
    fun mrzTextIsSummarised() {
        // A two-line TD3 string of 44 characters per line. On line two the birth date 850101
        // follows the 9-character number, its check digit and NLD, so the year of birth comes out
        // as 85.
        val td3 = "P<NLDDE<BRUIJN<<ANNA<<<<<<<<<<<<<<<<<<<<<<<<\nXA00012346NLD8501012F3001011<<<<<<<<<<<<<<02"
        val icao = support.from(td3, MRZOCR()).get()
        assertEquals(2, icao.mrzLineCount)
        assertEquals(44, icao.mrzLineLength)
        assertEquals("85", icao.yearOfBirth)
        assertEquals(8, icao.primaryIdentifierCount)
        assertEquals(4, icao.secondaryIdentifierCount)
        // Characters 29 to 42 of line two are all filler, so the first optional data field is
        // reported absent.
        assertFalse(icao.optionalData1Present)
        // A single 30-character line starting with D1NLD2 is taken as a driving licence MRZ, and
        // the character after the country code gives version 2.
        val edl = support.from("D1NLD2" + "<".repeat(24), MRZOCR()).get()
        assertEquals("EU_EDL", edl.documentType)
        assertEquals("2", edl.documentVersion)
        // Not an MRZ: only the line figures are kept; nothing given gives nothing
        val other = support.from("HELLO\nWORLD!", MRZOCR()).get()
        assertEquals(2, other.mrzLineCount)
        // The two lines are 5 and 6 characters long, and no common line length is reported.
        assertNull(other.mrzLineLength)
        assertNull(other.documentCode)
        // A blank string with no OCR record gives an empty Optional instead of a summary.
        assertFalse(support.from(" ", null).isPresent)
    }

    @Test
    fun namesAreDescribedByTheirCharacters() {
        // Space and hyphen fall in the COMMON script and the letters in LATIN. The ë makes the
        // string non-ASCII and counts as a diacritic, and the lower case letters clear the
        // upper-case flag.
        val latin = support.fillCharacteristics("Zoë Maria-Jansen", StringCharacteristics())
        assertTrue(latin.present)
        assertFalse(latin.allLetterCharactersAreUpperCase)
        assertFalse(latin.allMRZ)
        assertTrue(latin.containsDiacritics)
        assertFalse(latin.containsAllASCII)
        assertTrue(latin.containsWhitespace)
        assertEquals("COMMON,LATIN", latin.unicodeScripts)
        val mrz = support.fillCharacteristics("DOE<<JOHN", StringCharacteristics())
        // Only capitals and the < filler appear, so every character counts as an MRZ character.
        assertTrue(mrz.allMRZ)
        assertTrue(mrz.containsMRZFiller)
        assertTrue(mrz.allLetterCharactersAreUpperCase)
        // Script names come out in alphabetical order, not in the order they appear in the string.
        assertEquals("COMMON,CYRILLIC,LATIN", support.fillCharacteristics("ИВАН IVAN", StringCharacteristics()).unicodeScripts)
        // An empty string marks the whole description as not present.
        assertFalse(support.fillCharacteristics("", StringCharacteristics()).present)
    }

    /** The support is one shared instance, so several reads may describe their strings at once. */
    @Test
    fun asciiIsCheckedOnSeveralThreadsAtOnce() {
        // The text is 3000 characters long, and each of four tasks checks it 2000 times, so the
        // calls overlap heavily.
        val text = "DE BRUIJN ANNA ".repeat(200)
        val pool = Executors.newFixedThreadPool(4)
        try {
            // toBoolean() gives a nullable Boolean, hence the comparison with true. An exception
            // inside a task comes back from get() as an ExecutionException and fails the test.
            val checks = (1..4).map { pool.submit<Boolean> { (1..2000).all { support.isAsciiEncodable(text).toBoolean() == true } } }
            checks.forEach { assertTrue(it.get()) }
        } finally {
            // Shutting down in finally keeps the pool threads from outliving a failed assertion.
            pool.shutdown()
        }
    }

    @Test
    fun codePointQueries() {
        assertFalse(queries.isAllLetterCharactersUpperCase(queries.stringToIntArray("abC").get()).toBoolean())
        assertTrue(queries.isAllLetterCharactersUpperCase(queries.stringToIntArray("AB1").get()).toBoolean())
        // An empty array has no letters to judge, so the answer is null instead of true or false.
        assertNull(queries.isAllLetterCharactersUpperCase(IntArray(0)).toBoolean())
        // With true, the outer spaces and the < fillers are dropped; with false, only the outer
        // spaces go.
        assertEquals("DOEJOHN", queries.filterString(true, " DOE<<JOHN ").unwrap())
        assertEquals("DOE<<JOHN", queries.filterString(false, " DOE<<JOHN ").unwrap())
        // A surrogate pair becomes one code point, so three chars give two ints.
        assertArrayEquals(intArrayOf(0x1F600, 'a'.code), queries.stringToIntArray("\uD83D\uDE00a").get())
        assertEquals("1, 2, 3", support.joinInts(1, 2, 3).unwrap())
    }

    @Test
    fun drivingLicenceSaiIsComparedPerPosition() {
        val logger = SemanticLogger(LogMessage(), null)
        logger.log(DG12File("MRZ", "D1NLD21234\n"), "D1NLD21284")
        // There is one digit per position of the 10-character chip SAI, and 1 means the read value
        // matches there. Only position 9 differs ('3' against '8'), and the trailing newline on
        // the chip value takes no position.
        assertEquals("1111111101", logger.logMessage.document.edlDg12.saiBitString)
        logger.log(DG12File("MRZ", "D1NLD21234"), "D1NLD2123")
        // When the lengths differ (10 against 9), the length is still recorded but no bit string
        // is made. Since the same logger is reused, the earlier bit string is also gone.
        assertEquals(10, logger.logMessage.document.edlDg12.saiLength)
        assertNull(logger.logMessage.document.edlDg12.saiBitString)
    }

    @Test
    fun absentDg11FieldsAreNotPresent() {
        // Only the name of the holder is set; every other field is null.
        val dg11 = DG11File("DE BRUIJN<<ANNA", null, null, null as String?, null, null, null, null, null, null, null, null, null)
        val record = ICAODataGroupsProjector.create().projectDG11(dg11, null).get()
        assertTrue(record.nameOfHolderPresent)
        // 15 is the full length of the name, with fillers included.
        assertEquals(15, record.nameOfHolderCount)
        assertFalse(record.personalNumberPresent)
        assertFalse(record.placeOfBirthPresent)
        // An absent field has a null count, not zero.
        assertNull(record.placeOfBirthCount)
        assertFalse(record.otherValidTDNumbersNotEmpty)
    }
}
