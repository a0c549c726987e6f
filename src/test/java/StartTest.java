/*
 * Boots the MIDlet to its main menu and checks the loaded texts, font cell width and a configured
 * key code. It then shows that raw host key codes reach Screen as masks and that Phone.press moves
 * the menu selection.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
    @Test
    public void loadsToTheMainMenuAndTakesTheHostKeys() throws Exception {
        GameController game = Phone.start();
        assertEquals(0, game.manager.getCurrentMenuIndex());
        assertEquals("Question times", game.font.getText(3));
        assertEquals("English", game.manager.getText(0));
        assertEquals(5, game.font.font.getCellWidth(0, 0));
        assertEquals(6, Screen.keyCodes[16]);
        // soft-left and left reach Screen as their masks
        Phone.screen().keyPressed(-6);
        Phone.screen().keyPressed(-3);
        assertTrue(Screen.isKeyActive(64 | 4));
        // Releasing both keys here means the presses below start with no key held.
        Phone.screen().keyReleased(-6);
        Phone.screen().keyReleased(-3);
        // down and up move the selection
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals(2, game.manager.currentMenu.selected);
        Phone.press(Phone.UP);
        assertEquals(1, game.manager.currentMenu.selected);
    }
}
