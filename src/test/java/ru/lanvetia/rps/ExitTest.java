/*
 * Checks that leaving through the exit page ends the MIDlet and saves exactly one record. Up from
 * the first item wraps to Exit and Fire opens the exit page. The left softkey then ends the
 * MIDlet, and the in-memory record store goes from no records to one.
 */
package ru.lanvetia.rps;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static ru.lanvetia.rps.Phone.*;

/** In a class of its own, so the record store starts empty in this test's JVM. */
public class ExitTest
{
    @Test
    public void exitEndsTheMidletAndLeavesOneRecord() throws Exception
    {
        Phone phone = new Phone("5");
        phone.awaitMenu();
        phone.press(UP);
        phone.select(FIRE);
        // Menu 4 is the exit confirmation page.
        assertEquals(4, num(phone.menu(), "menu"));

        RecordStore store = MIDletBridge.getRecordStoreManager().openRecordStore("rpsStorage", false);
        // The store already exists here but holds nothing, so the record counted later is written
        // by the exit.
        assertEquals(0, store.getNumRecords());

        phone.press(LEFT_SOFT);
        // Waits until the bridge no longer holds a context for this MIDlet.
        await("MIDlet ended", () -> MIDletBridge.getMIDletContext(phone.midlet) == null);
        store = MIDletBridge.getRecordStoreManager().openRecordStore("rpsStorage", false);
        assertEquals(1, store.getNumRecords());
    }
}
