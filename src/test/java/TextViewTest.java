import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextViewTest
{
    @Test
    public void helpScrollsToItsEndAndStops() {
        GameController game = Phone.start();
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(5, game.manager.getCurrentMenuIndex());
        ScrollingText view = game.manager.view;
        assertTrue(view.hasMore());
        assertFalse(view.isAtStart());
        int presses = 0;
        while (view.hasMore()) {
            Phone.press(Phone.DOWN);
            assertTrue(++presses < view.lines.length);
        }
        assertTrue(view.isAtStart());
        Phone.press(Phone.DOWN, Phone.UP);
        assertTrue(view.hasMore());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, game.manager.getCurrentMenuIndex());
    }
}
