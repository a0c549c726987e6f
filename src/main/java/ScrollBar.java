/*
 * Draws a vertical scroll bar as a dark track with a brighter thumb. The thumb's offset and length
 * are percentages in 10-bit fixed point, made by toFixedPercent and scaled to the bar height.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollBar
{
    public int thumbOffset;
    private int barX = 0;
    private int barY = 0;
    private int barWidth = 0;
    private int barHeight = 0;
    public int thumbLength;

    public final void paint(Graphics graphics) {
        final int BAR_BG_COLOR = 0x500000;
        final int BAR_FILL_COLOR = 0xFF2020;

        int thumbY, thumbH;
        graphics.setColor(BAR_BG_COLOR);
        graphics.fillRect(this.barX, this.barY, this.barWidth, this.barHeight);
        graphics.setColor(BAR_FILL_COLOR);

        // thumbOffset and thumbLength use the toFixedPercent scale. With barHeight 100 and
        // thumbOffset 25600, thumbY >> 10 is 25 pixels.
        thumbY = (this.thumbOffset * this.barHeight) / 100;
        thumbH = (this.thumbLength * this.barHeight) / 100;

        // The thumb is drawn one pixel taller than its scaled length, so it never vanishes.
        graphics.fillRect(this.barX, this.barY + (thumbY >> 10),
                this.barWidth, (thumbH >> 10) + 1);
    }

    /**
     * Returns value / maxValue as a percentage times 1024, so 1 of 4 gives 25600; maxValue must be
     * nonzero.
     */
    public static int toFixedPercent(int value, int maxValue)
    {
        int fixed1024;
        fixed1024 = (value*100) << 10; // convert to fixed point 10 = 1024
        fixed1024 = fixed1024 / maxValue;
        
        return fixed1024;
    }

    public final void setBounds(int x, int y, int width, int height) {
        this.barX = x;
        this.barY = y;
        this.barWidth = width;
        this.barHeight = height;
    }
}
