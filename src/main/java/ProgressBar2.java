import javax.microedition.lcdui.Graphics;

public final class ProgressBar2
{
    public int progress;
    private int barX = 0;
    private int barY = 0;
    private int barWidth = 0;
    private int barHeight = 0;
    public int maxProgress;

    public final void paint(Graphics graphics) {
        // In 0xRRGGBB these are 0x500000 and 0xFF2020.
        final int BAR_BG_COLOR = 5242880;
        final int BAR_FILL_COLOR = 16719904;

        int trackH, fillH;
        graphics.setColor(BAR_BG_COLOR);
        graphics.fillRect(this.barX, this.barY, this.barWidth, this.barHeight);
        graphics.setColor(BAR_FILL_COLOR);

        // progress and maxProgress use the toFixedPercent scale. With barHeight 100 and progress
        // 25600, trackH >> 10 is 25 pixels.
        trackH = (this.progress * this.barHeight) / 100;
        fillH = (this.maxProgress * this.barHeight) / 100;

        graphics.fillRect(this.barX, this.barY + (trackH >> 10),
                this.barWidth, (fillH >> 10) + 1);
    }

    /**
     * Returns value as a percentage of maxValue with 10 fractional bits: 50 of 200 gives 25 * 1024
     * = 25600. value must be at most 20971 so that value * 102400 fits in an int, and maxValue
     * must not be 0.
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
