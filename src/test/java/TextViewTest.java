/*
 * Opens the help text from the main menu and checks its scroll state and the indicator's pixel
 * colours on a 176 x 220 image. It then scrolls down to the end, steps back once, and leaves to
 * the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextViewTest
{
    @Test
    public void helpScrollsToItsEndAndStops() throws Exception {
        GameController game = Phone.start();
        Phone.press(Phone.UP, Phone.UP, Phone.FIRE);
        assertEquals(5, game.manager.getCurrentMenuIndex());
        ScrollingText view = game.manager.view;
        assertTrue(view.hasMore());
        assertFalse(view.hasMoreAbove());
        // the scroll indicator stands beside the text: its thumb at the top, its track below
        Image image = Image.createImage(176, 220);
        view.paint(image.getGraphics());
        int[] rgb = new int[2];
        // Column 164 at view.y falls on the thumb; the second read near the bottom of the view
        // falls on the track.
        image.getRGB(rgb, 0, 1, 164, view.y, 1, 2);
        assertEquals(0xFF2020, rgb[0] & 0xFFFFFF);
        image.getRGB(rgb, 0, 1, 164, view.y + view.viewHeight - 2, 1, 2);
        assertEquals(0x500000, rgb[1] & 0xFFFFFF);
        int presses = 0;
        while (view.hasMore()) {
            Phone.press(Phone.DOWN);
            // Reaching the end must take fewer presses than the text has lines, so the loop cannot
            // run forever.
            assertTrue(++presses < view.lines.length);
        }
        assertTrue(view.hasMoreAbove());
        Phone.press(Phone.DOWN, Phone.UP);
        assertTrue(view.hasMore());
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, game.manager.getCurrentMenuIndex());
    }
}
