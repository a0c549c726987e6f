/*
 * Checks Menu's selection rules on four items and one unset flag. Item 1 (flags 2) is hidden while
 * the flag is unset, and item 3 (flags 6) stays selectable because bit 4 keeps it shown. The last
 * test loads a truncated menu file into the same manager.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class MenuRulesTest
{
    private MenuManager manager;
    private Menu menu;

    /** Items: 0 plain, 1 hidden while flag 0 is unset, 2 plain, 3 outlined while flag 0 is unset. */
    @Before
    public void menu() {
        manager = new MenuManager();
        manager.flaga = new boolean[1];
        menu = new Menu(manager);
        int[] flags = { 0, 2, 0, 6 };
        for (int i = 0; i < flags.length; i++) {
            MenuItem item = new MenuItem();
            item.setFlags((byte)flags[i]);
            menu.addItem(item);
        }
    }

    @Test
    public void selectionWrapsAndSkipsHiddenItems() {
        // From item 0, next skips hidden item 1 and lands on 2. Next twice more wraps through 3
        // back to 0, and previous wraps to 3.
        assertTrue(menu.selectNext());
        assertEquals(2, menu.selected);
        menu.selectNext();
        menu.selectNext();
        assertEquals(0, menu.selected);
        menu.selectPrevious();
        assertEquals(3, menu.selected);
        manager.setFlag(0, true);
        menu.selected = 0;
        // With the flag set, item 1 is selectable, so next from 0 stops there.
        menu.selectNext();
        assertEquals(1, menu.selected);
    }

    @Test
    public void validateSelectionMovesOffHiddenItemsAndOutOfRange() {
        // From hidden item 1, it moves forward to 2. Below the range it moves to 0, and at 4, past
        // the end, it gives -1.
        menu.selected = 1;
        menu.validateSelection();
        assertEquals(2, menu.selected);
        menu.selected = -5;
        menu.validateSelection();
        assertEquals(0, menu.selected);
        menu.selected = 4;
        menu.validateSelection();
        assertEquals(-1, menu.selected);
        Menu hidden = new Menu(manager);
        MenuItem item = new MenuItem();
        item.setFlags((byte)2);
        hidden.addItem(item);
        // A menu whose only item is hidden has no selection, and next reports false.
        hidden.validateSelection();
        assertEquals(-1, hidden.selected);
        assertFalse(hidden.selectNext());
    }

    @Test
    public void cycleBackLandsOnTheLastSelectableItem() {
        menu.selected = 1;
        // From 1, it goes back to the last selectable item, 3, and from there to 2.
        assertTrue(menu.cycleBack());
        assertEquals(3, menu.selected);
        // from the last item it goes on to the ones before it
        assertTrue(menu.cycleBack());
        assertEquals(2, menu.selected);
    }

    @Test
    public void aShortMenuFileKeepsTheMenusReadBeforeTheFault() {
        Phone.start();
        // Menus read before the fault stay. Text stays null, and the one-flag array set up before
        // the load is gone.
        manager.load(Screen.getMidlet(), "m-short.bin");
        manager.selectMenu(4);
        assertEquals(1, manager.currentMenu.getItemCount());
        assertEquals(1, manager.currentMenu.baseItem.getCount(1));
        assertNull(manager.text);
        assertNull(manager.flaga);
        try {
            // Menu 5 was never read, so selecting it fails with an index exception.
            manager.selectMenu(5);
            throw new AssertionError("menu 5 was not in the file");
        } catch (ArrayIndexOutOfBoundsException e) {
        }
    }
}
