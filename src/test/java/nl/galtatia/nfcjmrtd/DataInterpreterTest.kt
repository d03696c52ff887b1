/*
 * Checks MrtdDataInterpreter's static helpers on fixed inputs: six-digit MRZ dates, names with <
 * fillers, and three-letter country codes.
 */
package nl.galtatia.nfcjmrtd

import java.util.GregorianCalendar
import nl.galtatia.nfcjmrtd.interpreters.MrtdDataInterpreter
import org.junit.Assert.assertEquals
import org.junit.Test

/** The interpreters' rules for MRZ dates, names and country codes. */
class DataInterpreterTest {
    /**
     * 1 June 2024, because GregorianCalendar months count from 0. This is the read time the
     * century rules below use.
     */
    private val mid2024 = GregorianCalendar(2024, 5, 1).time

    @Test
    fun datesTakeTheirCenturyFromTheReadTimeAndTheBirthDate() {
        // With reads in 2024, 25 becomes 1925 and 23 becomes 2023. A filler in the day or month
        // gives 00, and digits that do not parse come back as given.
        assertEquals(listOf("01.01.1925", "01.01.2023", "00.00.1985", "00.03.1985", "8501XX"),
            listOf("250101", "230101", "85<<<<", "8503<<", "8501XX").map { MrtdDataInterpreter.parseDate(it, mid2024, "dd.MM.yyyy") })
        // an expiry is never before the birth date
        assertEquals("01.01.2030", MrtdDataInterpreter.parseExpiryDate("300101", mid2024, "01.01.1985", "dd.MM.yyyy"))
        // 2026 would come before the 2030 birth date, so the expiry moves on a century to 2126.
        assertEquals("01.01.2126", MrtdDataInterpreter.parseExpiryDate("260101", mid2024, "01.01.2030", "dd.MM.yyyy"))
    }

    @Test
    fun namesAreFormattedForDisplayAndBackToTheMrz() {
        assertEquals("DE BRUIJN, ANNA MARIA", MrtdDataInterpreter.formatFullName("DE<BRUIJN", "ANNA<MARIA<<"))
        assertEquals("DOE, JOHN", MrtdDataInterpreter.formatDisplayName("DOE<<JOHN", false))
        // The name is trimmed and upper-cased; a comma followed by a space becomes <<, and a lone
        // space becomes <.
        assertEquals("AB<<CD<EF", MrtdDataInterpreter.toMrzName(" Ab, Cd Ef "))
    }

    @Test
    fun countryCodesBecomeNamesOrStayAsGiven() {
        assertEquals(listOf("Netherlands", "Dutch", "XYZ", ""),
            listOf(MrtdDataInterpreter.getCountryName("NLD"), MrtdDataInterpreter.getNationality("NLD"),
                MrtdDataInterpreter.getCountryName("XYZ"), MrtdDataInterpreter.getNationality(null)))
    }
}
