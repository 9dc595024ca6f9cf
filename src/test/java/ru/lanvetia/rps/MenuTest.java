/*
 * Checks the list screens of the menu. Focus wraps around the main menu, and the softkeys open the
 * rules and exit pages and leave them again. Text pages scroll only when taller than the view, and
 * going back keeps the main menu's focus. Pages are told apart by the view's menu number: 2 rules,
 * 3 about, 4 exit.
 */
package ru.lanvetia.rps;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ru.lanvetia.rps.Phone.*;

public class MenuTest
{
    private static final String MAIN = "Играть\nПравила\nОб игре\nВыход\n";

    private static int focus(Phone phone)
    {
        // Slot 0 of focusedItem is the main menu's focus.
        return ((int[]) field(phone.menu(), "focusedItem"))[0];
    }

    private static int scroll(Phone phone)
    {
        // scrollOffset keeps one offset per page, indexed by the current menu number.
        return ((int[]) field(phone.menu(), "scrollOffset"))[num(phone.menu(), "menu")];
    }

    @Test
    public void focusWrapsAroundAndTheSoftkeysRunTheMenu() throws Exception
    {
        Phone phone = new Phone("5");
        phone.awaitMenu();

        phone.press(UP);
        // Up from the first item wraps to the last, Exit.
        assertEquals(3, focus(phone));
        phone.press(DOWN);
        assertEquals(0, focus(phone));
        phone.press(DOWN);
        assertEquals(1, focus(phone));

        // The left softkey runs the focused item: the rules page.
        phone.select(LEFT_SOFT);
        assertEquals(2, num(phone.menu(), "menu"));
        phone.select(RIGHT_SOFT);
        assertEquals(MAIN, phone.screen());

        // The right softkey opens the exit page, whose Menu softkey returns.
        phone.select(RIGHT_SOFT);
        assertEquals(4, num(phone.menu(), "menu"));
        assertEquals("Выйти из игры?\n", phone.screen());
        phone.select(RIGHT_SOFT);
        assertEquals(MAIN, phone.screen());
        // Coming back from the exit page keeps the focus on the Rules item, where it was before.
        assertEquals(1, focus(phone));
    }

    @Test
    public void textPagesScrollOnlyWhenTallerThanTheViewAndBackKeepsTheFocus() throws Exception
    {
        Phone phone = new Phone("5");
        phone.awaitMenu();
        phone.press(DOWN);
        phone.select(FIRE);
        assertEquals(2, num(phone.menu(), "menu"));
        assertTrue(phone.screen(), phone.screen().contains("1 - камень"));

        // bottom is the largest scroll offset the rules page allows: its height minus one minus
        // the view height.
        int bottom = num(phone.menu(), "menuHeight") - 1 - num(phone.menu(), "scrollbarView");
        assertTrue("the rules are taller than the view", bottom > 0);
        phone.press(UP);
        // Up at the top does not scroll above 0.
        assertEquals(0, scroll(phone));
        phone.press(DOWN);
        // One Down scrolls the page by 6.
        assertEquals(6, scroll(phone));
        while (scroll(phone) < bottom)
            phone.press(DOWN);
        // A Down at the bottom is clamped there rather than going past it.
        phone.press(DOWN);
        assertEquals(bottom, scroll(phone));
        phone.press(UP);
        assertEquals(bottom - 6, scroll(phone));

        phone.select(RIGHT_SOFT);
        assertEquals(MAIN, phone.screen());
        assertEquals(1, focus(phone));

        phone.press(DOWN);
        phone.select(FIRE);
        assertEquals(3, num(phone.menu(), "menu"));
        assertTrue(phone.screen(), phone.screen().startsWith("Камень, ножницы, бумага"));
        // The about page fits in the view, so Down leaves it unscrolled.
        phone.press(DOWN);
        assertEquals(0, scroll(phone));
        phone.select(RIGHT_SOFT);
        // Back from the third item's page returns focus to that item.
        assertEquals(2, focus(phone));
    }
}
