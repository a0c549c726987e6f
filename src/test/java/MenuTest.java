import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest
{
    @Test
    public void itemsRunTheirCommands() throws Exception {
        GameController game = Phone.start();
        MenuManager manager = game.manager;
        // Options: "Extra" is hidden until "Details" sets its flag
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals(3, manager.getCurrentMenuIndex());
        Phone.press(Phone.DOWN);
        assertEquals(0, manager.currentMenu.selected);
        Phone.press(Phone.FIRE);
        assertTrue(manager.isFlagSet(0));
        Phone.press(Phone.DOWN);
        // the selected entry is wider than the widget, so it scrolls
        Object offset = Phone.get(manager.currentMenu, "scrollOffset");
        Phone.press(Phone.SOFT_LEFT);
        assertNotEquals(offset, Phone.get(manager.currentMenu, "scrollOffset"));
        Phone.press(Phone.FIRE);
        assertEquals(6, manager.getCurrentMenuIndex());
        // Each soft-right goes back one menu: 6 to 3, then 3 to 0.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(3, manager.getCurrentMenuIndex());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, manager.getCurrentMenuIndex());
        // Language: the second column loads, then the base item's command returns to the main menu
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals(4, manager.getCurrentMenuIndex());
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertEquals("Kontakty", game.font.getText(4));
        assertEquals(0, manager.getCurrentMenuIndex());
        // Quit ends the frame loop
        Phone.press(Phone.DOWN, Phone.DOWN);
        // Fire goes straight to the canvas because press would wait for the loop to reach its
        // paint, which it never does once Quit stops it.
        Phone.screen().keyPressed(Phone.FIRE);
        Phone.waitUntil(() -> !Screen.running);
    }
}
