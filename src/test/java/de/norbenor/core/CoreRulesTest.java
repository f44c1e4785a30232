/*
 * Tests shared helpers under Robolectric without starting any screen: copying of value objects,
 * date parsing and formatting, age calculation, IBAN and e-mail checks on a real EditText, and
 * formatting and parsing of amounts with a decimal comma. Each test builds its own inputs and
 * shares no state with the others.
 */
package de.norbenor.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.ParseException;
import java.util.Calendar;

import de.norbenor.core.utils.DateUtils;
import de.norbenor.core.utils.NumberUtil;
import de.norbenor.core.utils.Validate;
import de.norbenor.smarthorses.modules.account.vo.Breeder;
import de.norbenor.smarthorses.modules.account.vo.User;
import de.norbenor.smarthorses.modules.login.vo.LoggedInUser;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    /**
     * LoggedInUser takes a User's fields through setProperties but keeps its own authToken, which
     * the User source does not carry. The nested breeder and ranch objects are new copies, so
     * changing the source's city to Flensburg afterwards leaves the copy at Kiel.
     */
    @Test
    public void setPropertiesCopiesFromASuperclassAndSharesNoNestedObject() {
        LoggedInUser loggedIn = new LoggedInUser();
        loggedIn.authToken = "token";
        User update = new User();
        update.id = 7;
        update.name = "Anna";
        update.breeder.address.city = "Kiel";
        update.ranches.add(new de.norbenor.smarthorses.modules.ranches.vo.Ranch());

        loggedIn.setProperties(update);

        assertEquals(7, loggedIn.id);
        assertEquals("Anna", loggedIn.name);
        assertEquals("token", loggedIn.authToken);
        assertEquals("Kiel", loggedIn.breeder.address.city);
        assertNotSame(update.breeder, loggedIn.breeder);
        assertNotSame(update.ranches.get(0), loggedIn.ranches.get(0));
        update.breeder.address.city = "Flensburg";
        assertEquals("Kiel", loggedIn.breeder.address.city);
    }

    /**
     * A client-side flag such as marked must survive setProperties as well, so a copied true stays
     * true.
     */
    @Test
    public void setPropertiesKeepsClientFlags() {
        Breeder source = new Breeder();
        source.marked = true;
        Breeder target = new Breeder();
        target.setProperties(source);
        assertTrue(target.marked);
    }

    /**
     * Converts yyyy-MM-dd to dd.MM.yyyy and back. An unparsable string passed to
     * getCalendarByDateString still yields a Calendar rather than null, and the hour of "09:41:00"
     * comes back as 9.
     */
    @Test
    public void dateConversions() throws ParseException {
        assertEquals("24.12.2025", DateUtils.convertDateString("yyyy-MM-dd", "dd.MM.yyyy", "2025-12-24"));
        assertEquals("2025-12-24", DateUtils.convertDateString("dd.MM.yyyy", "yyyy-MM-dd", "24.12.2025"));
        Calendar unparsable = DateUtils.getCalendarByDateString("yyyy-MM-dd", "not a date");
        assertNotNull(unparsable);
        assertEquals(9, DateUtils.getCalendarByDateString("yyyy-MM-dd HH:mm:ss", "2025-03-01 09:41:00")
                .get(Calendar.HOUR_OF_DAY));
    }

    /**
     * Unlike getCalendarByDateString, convertDateString reports an unparsable input by throwing
     * ParseException.
     */
    @Test(expected = ParseException.class)
    public void convertingAnUnparsableDateThrows() throws ParseException {
        DateUtils.convertDateString("yyyy-MM-dd", "dd.MM.yyyy", "soon");
    }

    /**
     * The birthday is five years ago plus one day, so this year's birthday is still ahead.
     * Counting only completed years gives 4, and without the flag the result is 5.
     */
    @Test
    public void ageCountsOnlyCompletedYearsWhenAsked() throws ParseException {
        Calendar birth = Calendar.getInstance();
        birth.add(Calendar.YEAR, -5);
        birth.add(Calendar.DAY_OF_MONTH, 1);
        String birthday = DateUtils.formatDateTimeFromDate("yyyy-MM-dd", birth.getTime());
        assertEquals(4, DateUtils.getAge("yyyy-MM-dd", birthday, true));
        assertEquals(5, DateUtils.getAge("yyyy-MM-dd", birthday, false));
    }

    /**
     * Changing only the last digit of a valid IBAN makes the check fail, so the check covers the
     * whole number and not just its layout. On failure the message given is set as the field's
     * error. A text without "@" fails the e-mail check.
     */
    @Test
    public void ibanAndEmailChecks() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        field.setText("DE89 3704 0044 0532 0130 00");
        assertTrue(Validate.isIbanValid(field, "invalid"));
        field.setText("DE89 3704 0044 0532 0130 01");
        assertFalse(Validate.isIbanValid(field, "invalid"));
        assertEquals("invalid", field.getError().toString());
        field.setText("anna@example.com");
        assertTrue(Validate.isEmailValid(field, "invalid"));
        field.setText("anna.example.com");
        assertFalse(Validate.isEmailValid(field, "invalid"));
    }

    /**
     * 1234.5 is written with a comma, two decimals and no grouping. Parsing accepts a dot as the
     * grouping sign ("1.234,50") and also as the decimal sign ("12.5"), and returns 0 for text
     * that is not a number.
     */
    @Test
    public void germanAmountsRoundTrip() {
        assertEquals("1234,50", NumberUtil.getNumberToString(1234.5));
        assertEquals(1234.5, NumberUtil.getNumberToDouble("1.234,50"), 0.001);
        assertEquals(12.5, NumberUtil.getNumberToDouble("12.5"), 0.001);
        assertEquals(0, NumberUtil.getNumberToDouble("twelve"), 0.001);
    }
}
