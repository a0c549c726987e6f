/*
 * Static helpers for a shared Random, a resource-existence probe and RGB gradient fills. Each fill
 * splits both colors into 8-bit channels and interpolates each channel linearly, one strip one
 * pixel wide at a time. Afterwards the Graphics color stays set to the last strip's color.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;

public final class RandomUtil
{
    /**
     * Created in the static block at class load, so seedRandom may run before any randomInt.
     */
    private static Random random;
    private static int cachedRed;
    private static int cachedGreen;
    private static int cachedBlue;

    public static void seedRandom(int seed)
    {
        random.setSeed((long)seed);
    }

    /**
     * The range is max - min + 1, and the remainder is taken before abs. With min 3 and max 5 the
     * remainder lies in -2..2, so the result lies in 3..5. max must be at least min, because max =
     * min - 1 makes the range zero and the modulus throws ArithmeticException.
     */
    public static int randomInt(int min, int max)
    {
        return min + Math.abs(random.nextInt() % (1 + (max - min)));
    }

    /**
     * Needs a constructed Screen, whose MIDlet class does the lookup. The stream is closed at once
     * and only its presence is reported.
     */
    public static boolean resourceExists(String s)
    {
        InputStream in = Screen.getMidlet().getClass().getResourceAsStream(s);
        if(in != null)
        {
            try { in.close(); } catch(IOException e) {}
            return true;
        }
        else
            return false;
    }

    public static void fillVerticalGradient(Graphics g, int x, int y, int w, int h, int colorFrom, int colorTo)
    {
        int rFrom = (colorFrom & 0xff0000) >> 16;
        int gFrom = (colorFrom & 0xff00) >> 8;
        int bFrom = colorFrom & 0xff;
        int rTo = (colorTo & 0xff0000) >> 16;
        int gTo = (colorTo & 0xff00) >> 8;
        int bTo = colorTo & 0xff;
        for(int i = 0; i < h; i++)
        {
            // Row i gets from + (to - from) * i / h, so the last row stops one step short of
            // colorTo. For example, red 0 to 255 over h = 4 gives 0, 63, 127 and 191.
            int r = rFrom + ((rTo - rFrom) * i) / h;
            int gr = gFrom + ((gTo - gFrom) * i) / h;
            int b = bFrom + ((bTo - bFrom) * i) / h;
            g.setColor(r, gr, b);
            g.fillRect(x, y + i, w, 1);
        }
    }

    public static void fillHorizontalGradient(Graphics g, int x, int y, int w, int h, int colorFrom, int colorTo)
    {
        int rFrom = (colorFrom & 0xff0000) >> 16;
        int gFrom = (colorFrom & 0xff00) >> 8;
        int bFrom = colorFrom & 0xff;
        int rTo = (colorTo & 0xff0000) >> 16;
        int gTo = (colorTo & 0xff00) >> 8;
        int bTo = colorTo & 0xff;
        for(int i = 0; i < w; i++)
        {
            int r = rFrom + ((rTo - rFrom) * i) / w;
            int gr = gFrom + ((gTo - gFrom) * i) / w;
            int b = bFrom + ((bTo - bFrom) * i) / w;
            g.setColor(r, gr, b);
            g.fillRect(x + i, y, 1, h);
        }
    }

    public static void fillGradientClipped(Graphics g, int x, int y, int w, int h, int colorFrom, int colorTo, int clipPercent, int direction)
    {
        // Only the upper bound is clamped, so callers pass a value of 0 or more.
        if(clipPercent > 100)
            clipPercent = 100;
        int rFrom = (colorFrom & 0xff0000) >> 16;
        int gFrom = (colorFrom & 0xff00) >> 8;
        int bFrom = colorFrom & 0xff;
        int rTo = (colorTo & 0xff0000) >> 16;
        int gTo = (colorTo & 0xff00) >> 8;
        int bTo = colorTo & 0xff;
        // Bits 4 and 8 select the horizontal fill below: 8 fills rightward from x, 4 leftward
        // from x + w. Otherwise bit 0x20 draws columns down from y, bit 0x10 draws them upward
        // ending at y, and with neither bit nothing is drawn.
        if((direction & 4) == 0 && (direction & 8) == 0)
        {
            if((direction & 0x10) != 0 || (direction & 0x20) != 0)
            {
                for(int i = 0; i < w; i++)
                {
                    int r = rFrom + ((rTo - rFrom) * i) / w;
                    int gr = gFrom + ((gTo - gFrom) * i) / w;
                    int b = bFrom + ((bTo - bFrom) * i) / w;
                    g.setColor(r, gr, b);
                    if((direction & 0x20) != 0)
                        g.fillRect(x + i, y, 1, (h * clipPercent) / 100);
                    else
                        g.fillRect(x + i, y - (h * clipPercent) / 100, 1, (h * clipPercent) / 100);
                }
                
            }
            return;
        }
        // Columns keep their place in the full-width gradient, so clipping reveals part of it
        // rather than squeezing it. With w 100, clipPercent 30 and bit 4, columns 70..99 are drawn
        // in the colors they have in an unclipped fill. Bit 8 wins when both bits are set.
        int start, end;
        if((direction & 8) != 0)
        {
            start = 0;
            end = (w * clipPercent) / 100;
        } else
        {
            start = w - (w * clipPercent) / 100;
            end = w;
        }
        for(int i = start; i < end; i++)
        {
            cachedRed = rFrom + ((rTo - rFrom) * i) / w;
            cachedGreen = gFrom + ((gTo - gFrom) * i) / w;
            cachedBlue = bFrom + ((bTo - bFrom) * i) / w;
            // Graphics.setColor rejects channels outside 0..255, so negative steps clamp to 0.
            if(cachedRed < 0)
                cachedRed = 0;
            if(cachedGreen < 0)
                cachedGreen = 0;
            if(cachedBlue < 0)
                cachedBlue = 0;
            g.setColor(cachedRed, cachedGreen, cachedBlue);
            g.fillRect(x + i, y, 1, h);
        }
        
    }

    /**
     * Channels are not masked, so each must be 0..255; packRgb(0x12, 0x34, 0x56) gives 0x123456.
     */
    public static int packRgb(int r, int g, int b)
    {
        return (r << 16) | (g << 8) | b;
    }

    static 
    {
        random = new Random();
    }
}
