/*
 * Lays out and draws a progress bar. configure converts unit or percentage measurements into pixel
 * position, size, alignment flags and packed colors, and sets visible; until then paint draws
 * nothing. paint clears the screen and then takes one of two paths. With an owner tile map, it
 * draws two cells of that map, the second clipped to a width that grows with progress. Without
 * one, it draws an aligned rectangle with an optional fill, a gradient and an optional border.
 * advance adds one to progress.
 */
import javax.microedition.lcdui.Graphics;

public final class ProgressBar{
    public  int          maxProgress = 0;
    private int          progress    = 0;
    private int          x           = 0;
    private int          y           = 0;
    private int          offsetX     = 0;
    private int          offsetY     = 0;
    private int          width       = 0;
    private int          height      = 0;
    private int          alignFlags  = 0;
    private int          fillColor       = 0;
    private boolean         filled      = false;
    private int         borderColor      = 0;
    private boolean         bordered    = false;
    private int          gradientFrom = 0;
    private int          gradientTo   = 0;
    private boolean         labelVisible  = false;
    private int          backgroundColor = 0;
    public boolean       visible       = false;
    public TileMap owner         = null;
    /**
     * Sets visible and overwrites every layout field, so calling it again relays out the bar; for
     * example, barX 10 with type 0 and a unit of 2 gives x 20.
     */
    public final void configure(int barX, int xType, int barY, int yType, int hAlign, int vAlign, int barWidth, int widthType, int barHeight, int heightType, int fill, int colorR, int colorG, int colorB, int border, int fromR, int fromG, int fromB, int toR, int toG, int toB, int hideLabel, int backgroundR, int backgroundG, int backgroundB, int originX, int originType, int originY, int reserved) {
        this.visible       = true;
        switch(xType){
            case 0:
                // Type 0 gives a value in screen units. Any other type scales against the screen
                // size through Percent.scale.
                this.x     = barX*Screen.getUnit();
                break;
            default:
                this.x     = Percent.scale(barX, Screen.getScreenWidth());
                break;
        }
        switch(yType){
            case 0:
                this.y     = barY*Screen.getUnit();
                break;
            default:
                this.y     = Percent.scale(barY, Screen.getScreenHeight());
                break;
        }
        switch(widthType){
            case 0:
                this.width     = barWidth*Screen.getUnit();
                break;
            default:
                this.width     = Percent.scale(barWidth, Screen.getScreenWidth());
                break;
        }
        switch(heightType){
            case 0:
                this.height     = barHeight*Screen.getUnit();
                break;
            default:
                this.height     = Percent.scale(barHeight, Screen.getScreenHeight());
                break;
        }
        // Cleared first so flags from an earlier configure call do not combine with the new ones;
        // codes 0, 1 and 2 pick center, left or right, and any other code adds no horizontal flag,
        // so paint keeps x as the left edge.
        this.alignFlags = 0;
        switch(hAlign){
            case 0:
            this.alignFlags |= Graphics.HCENTER;
                break;
            case 1:
            alignFlags |= Graphics.LEFT;
                break;
            case 2:
            alignFlags |= Graphics.RIGHT;
                break;
        }
        switch(vAlign){
            case 0:
                this.alignFlags |= Graphics.VCENTER;
                break;
            case 1:
                this.alignFlags |= Graphics.TOP;
                break;
            case 2:
                this.alignFlags |= Graphics.BOTTOM;
                break;
        }
        this.filled         = fill!=0;
        this.fillColor      = RandomUtil.packRgb(colorR, colorG, colorB);
        this.bordered       = border!=0;
        // The border color is packed from the same color arguments as the fill color.
        this.borderColor    = RandomUtil.packRgb(colorR, colorG, colorB);
        this.labelVisible = hideLabel==0;
        this.gradientFrom = RandomUtil.packRgb(fromR, fromG, fromB);
        this.gradientTo = RandomUtil.packRgb(toR, toG, toB);
        this.backgroundColor   = RandomUtil.packRgb(backgroundR, backgroundG, backgroundB);
        // originType selects the unit for both originX and originY, and these offsets only
        // position the owner map.
        switch(originType) {
            case 0:
                offsetX = originX*Screen.getUnit();
                break;
            default:
                offsetX = Percent.scale(originX, Screen.getScreenWidth());
                break;
        }
        switch(originType) {
            case 0:
                offsetY = originY*Screen.getUnit();
                break;
            default:
                offsetY = Percent.scale(originY, Screen.getScreenHeight());
                break;
        }
    }
    public final void paint(Graphics g){
        if(!visible) return;
        g.setColor(backgroundColor);
        // The whole screen is cleared to the background color on every paint, before either
        // drawing path.
        g.fillRect(0, 0, Screen.getScreenWidth(), Screen.getScreenHeight());
        // Integer percentage, truncated: progress 3 of maxProgress 12 gives 25, and 5 of 12 gives
        // 41; a maxProgress of 0 makes this division throw ArithmeticException.
        int percent = progress*100/maxProgress;
        // With an owner map, row 0 column 0 is drawn in full at the origin offset using image set
        // 0, then row 1 column 0 is drawn over it through a clip, and the rectangle path below is
        // skipped.
        if(owner!=null){
            owner.drawTileMode(g, 0, 0, 0, offsetX, offsetY, 0);
            // The clipped cell's left edge is its grid x offset w1 plus w2, the leftmost image
            // offset of the cell it holds.
            short index = owner.tileGrid[1][0];
            short w1    = owner.xGridOffsets[1][0];
            short w2    = owner.minX[index];
            int   w3    = Percent.scale(percent, owner.getCellWidth(1, 0));
            // The clip starts at the cell's left edge and is w3 wide.
            g.setClip(offsetX+w1+w2, 0, w3, Screen.getScreenHeight());
            owner.drawTileMode(g, 1, 0, 0, offsetX, offsetY, 0);
            return;
        }
        int x0 = this.x;
        int y0 = this.y;
        // Alignment moves the top-left corner: centering subtracts half the size, so width 41
        // moves x0 left by 20, and right or bottom alignment subtracts the full size.
        if((alignFlags & Graphics.HCENTER)!=0){
            x0 -= width>>1;
        } else if((alignFlags & Graphics.RIGHT)!=0){
            x0 -= width;
        }
        if((alignFlags & Graphics.VCENTER)!=0){
            y0 -= height>>1;
        } else if((alignFlags & Graphics.BOTTOM)!=0){
            y0 -= height;
        }
        if(filled){
            g.setColor(fillColor);
            g.fillRect(x0, y0, width, height);
        }
        if(labelVisible){
        }
        RandomUtil.fillGradientClipped(g, x0, y0, width, height, gradientFrom, gradientTo, percent, 8);
        if(bordered){
            g.setColor(borderColor);
            g.drawRect(x0, y0, width, height);
        }
    }
    /**
     * Not bounded by maxProgress, so calls past it make paint compute percentages above 100.
     */
    public final void advance() {
        progress++;
    }
}
