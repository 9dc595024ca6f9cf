/*
 * Starts the MIDlet and checks its start-up. The controller passes through states 9 and 3 before
 * the menu (4). Roll-Delay sets GameScreen.rollDelay, and the menu and its softkeys show. The
 * console stays free of errors. A non-numeric delay is logged and the default of 75 is kept.
 */
package ru.lanvetia.rps;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartTest
{
    @Test
    public void startsThroughLogoAndSplashToTheMainMenu() throws Exception
    {
        Phone phone = new Phone("5");
        String states = phone.awaitMenu();

        // awaitMenu notes each state change. The pattern needs a 9, a later 3 and a final 4, and
        // allows other states between them.
        assertTrue("logo, splash, menu in order: " + states, states.matches(".*9.*3.*4$"));
        assertEquals(5, phone.staticField("unnamed.GameScreen", "rollDelay"));
        assertEquals("Играть\nПравила\nОб игре\nВыход\n", phone.screen());
        String[] softkeys = (String[]) Phone.field(phone.menu(), "menuSoftKeys");
        assertEquals("Выбор", softkeys[0]);
        assertEquals("Выход", softkeys[1]);
        assertFalse(phone.output(), phone.output().toLowerCase().contains("error"));
        // The one missing image is reported without the word "error".
        assertTrue(phone.output().contains("image 3.png not found!"));
    }

    @Test
    public void reportsANonNumericRollDelayAndKeepsTheDefault() throws Exception
    {
        Phone phone = new Phone("abc");
        phone.awaitMenu();

        assertTrue(phone.output().contains("wrong Roll-Delay value - abc"));
        // The unparsable value leaves the default of 75.
        assertEquals(75, phone.staticField("unnamed.GameScreen", "rollDelay"));
    }
}
