/*
 * Checks two helpers: Verhoeff check-digit validation of Aadhaar and VID numbers, and conversion
 * of a date string in a given pattern to a six-digit Julian form.
 */
package federal.finahub.facepaylib.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.text.ParseException;

import org.junit.Test;

public class HelpersTest {

    @Test
    public void verhoeffAcceptsOnlyTheRightCheckDigit() {
        assertTrue(Verhoeff.validateVerhoeff("234123412346"));
        assertTrue(Verhoeff.validateVerhoeff("9876543210123457"));
        assertFalse(Verhoeff.validateVerhoeff("234123412345"));
        // Swapping the adjacent digits 3 and 4 must fail the check, as must an empty string.
        assertFalse("two digits swapped", Verhoeff.validateVerhoeff("243123412346"));
        assertFalse(Verhoeff.validateVerhoeff(""));
    }

    @Test
    public void julianDateIsCenturyYearAndDayOfYear() throws Exception {
        // The form is year minus 1900 in three digits, then day of year in three. 2024-03-05 is
        // year 124 and day 65, giving 124065; 31 December of leap 2024 is day 366, and 1999 gives
        // 099.
        assertEquals("124065", DateToJulianDateConverter.toJulian("yyyy-MM-dd", "2024-03-05"));
        assertEquals("124366", DateToJulianDateConverter.toJulian("yyyy-MM-dd'T'HH:mm:ss", "2024-12-31T23:59:59"));
        assertEquals("099001", DateToJulianDateConverter.toJulian("yyyy-MM-dd", "1999-01-01"));
        assertThrows(ParseException.class, () -> DateToJulianDateConverter.toJulian("yyyy-MM-dd", "5 March"));
    }
}
