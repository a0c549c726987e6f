import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** ScrollingText, the two bars and RandomUtil's numbers and fills. */
public class ViewRulesTest
{
    private static GameController game;

    @BeforeClass
    public static void start() {
        game = Phone.start();
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void scrollingClampsAtBothEnds() {
        ScrollingText view = new ScrollingText();
        // A ScrollingText made here borrows the running game's font for its line metrics, which is
        // why the class starts the MIDlet first.
        view.renderer = game.font;
        view.wrapWidth = 100;
        view.viewHeight = 30;
        view.setText("A\nB\nC\nD\nE");
        assertTrue(view.hasMore());
        view.step();
        assertFalse(view.hasMoreAbove());
        // As the asserts show, scrollUp moves toward the end of the text and scrollDown toward its
        // top; 100 overshoots either way and is clamped.
        view.scrollUp(100, 1024);
        assertFalse(view.hasMore());
        assertTrue(view.hasMoreAbove());
        view.retreat();
        assertFalse(view.hasMore());
        view.scrollDown(10, 1024);
        assertTrue(view.hasMore());
        view.scrollDown(100, 1024);
        assertFalse(view.hasMoreAbove());
        // a new text starts at its top, though the old one was scrolled to its end
        view.scrollUp(100, 1024);
        view.setText("A\nB\nC");
        assertTrue(view.hasMore());
        assertFalse(view.hasMoreAbove());
        // a text that fits does not scroll
        view.setText("A");
        view.scrollUp(100, 1024);
        assertFalse(view.hasMore());
        assertFalse(view.hasMoreAbove());
    }

    @Test
    public void scrollBarDrawsItsThumbFromFixedPointPercents() {
        // 50 of 200 is 25 percent, and 25 * 1024 = 25600, so a percent carries 10 fraction bits.
        assertEquals(25600, ScrollBar.toFixedPercent(50, 200));
        ScrollBar bar = new ScrollBar();
        bar.setBounds(0, 0, 8, 100);
        // The thumb covers 50 to 80 percent of the 100 rows, so rows 40 and 85 show the track and
        // row 60 the thumb.
        bar.thumbOffset = ScrollBar.toFixedPercent(50, 100);
        bar.thumbLength = ScrollBar.toFixedPercent(30, 100);
        Image image = Image.createImage(8, 100);
        bar.paint(image.getGraphics());
        assertEquals(0x500000, pixel(image, 4, 40));
        assertEquals(0xFF2020, pixel(image, 4, 60));
        assertEquals(0x500000, pixel(image, 4, 85));
    }

    @Test
    public void loadingBarFillsItsPercentOfTheWidth() {
        ProgressBar bar = new ProgressBar();
        bar.configure(50, 1, 50, 1, 0, 0, 80, 1, 4, 1, 0, 255, 255, 255, 1, 0, 64, 0, 0, 255, 0, 1, 0, 0, 0, 0, 0, 0, 0);
        bar.maxProgress = 4;
        // Two of 4 steps is 50 percent, so about 70 of the 140 pixels fill: x 18 to 87.
        bar.advance();
        bar.advance();
        Image image = Image.createImage(176, 220);
        bar.paint(image.getGraphics());
        // the bar is 140 x 8 at (18, 106): half of it is filled
        assertEquals(0xFFFFFF, pixel(image, 18, 106));
        assertTrue(pixel(image, 18 + 69, 110) != 0);
        assertEquals(0, pixel(image, 18 + 71, 110));
        // over the bottom bar's row of the tiles, moved 17 pixels right: the fill is cut at half its width
        bar.configure(50, 1, 50, 1, 0, 0, 80, 1, 4, 1, 0, 255, 255, 255, 1, 0, 64, 0, 0, 255, 0, 1, 0, 0, 0, 10, 1, 100, 0);
        bar.owner = game.tiles;
        image = Image.createImage(176, 220);
        bar.paint(image.getGraphics());
        assertTrue(pixel(image, 17 + 87, 210) != 0);
        assertEquals(0, pixel(image, 17 + 88, 210));
    }

    @Test
    public void randomIntStaysWithinItsBounds() {
        // A fixed seed makes the run repeatable, and 2000 draws make missing an inclusive bound
        // unlikely.
        RandomUtil.seedRandom(7);
        int min = 9, max = 0;
        for (int i = 0; i < 2000; i++) {
            int value = RandomUtil.randomInt(3, 5);
            min = Math.min(min, value);
            max = Math.max(max, value);
        }
        assertEquals(3, min);
        assertEquals(5, max);
    }

    @Test
    public void clippedGradientCapsItsPercentAndFillsEachWay() {
        Image image = Image.createImage(30, 3);
        Graphics g = image.getGraphics();
        g.setColor(0x123456);
        // The background colour shows which pixels the gradient left untouched.
        g.fillRect(0, 0, 30, 3);
        RandomUtil.fillGradientClipped(g, 0, 0, 10, 1, 0x808080, 0xFFFFFF, 250, 8);
        // 250 percent is capped at 100, so exactly the 10 pixels fill and x = 10 keeps the
        // background.
        assertEquals(0x808080, pixel(image, 0, 0));
        assertEquals(0x123456, pixel(image, 10, 0));
        // direction 4 fills the right half of the 20 pixels from x = 4, leftward from their end
        RandomUtil.fillGradientClipped(g, 4, 1, 20, 1, 0x000000, 0xFFFFFF, 50, 4);
        // 50 percent of 20 is 10 pixels, x 14 to 23, so 13 and 24 keep the background.
        assertEquals(0x123456, pixel(image, 13, 1));
        assertEquals(0x7F7F7F, pixel(image, 14, 1));
        assertEquals(0xF2F2F2, pixel(image, 23, 1));
        assertEquals(0x123456, pixel(image, 24, 1));
        // columns downward on an area wider than tall: the colour steps across the width
        RandomUtil.fillGradientClipped(g, 0, 2, 20, 1, 0x000000, 0xFFFFFF, 100, 0x20);
        // Pixel 10 of 20 is halfway from black to white.
        assertEquals(0x7F7F7F, pixel(image, 10, 2));
    }
}
