import javax.microedition.lcdui.Graphics;

/**
 * Displays a block of text that scrolls vertically when it is taller than its view
 */
public final class ScrollingText{
    public BitmapFont renderer = null;
    private boolean  paused;
    private boolean  scrolling;
    public int totalHeight;
    public int alignFlags;
    public int x;
    public int y;
    public int wrapWidth;
    public int viewHeight;
    public String[]     lines;
    private int         scrollOffset = 0;
    private ScrollBar    scroller;
    private int     lineCount   ;

    /**
     * Creates a ScrollingText and its scroller. The text is set with
     * <tt>setText()</tt> or <tt>setLines()</tt>.
     */
    public ScrollingText(){
      // Fields are still at their defaults here; paint places the scroller on the view as set.
        scroller          = new ScrollBar();
        scroller.setBounds(160, y, 8, viewHeight);
    }

    /**
     * Set the text
     */
    public final void setLines(String[] lines) {
        //Set the information
        this.lines       = lines;
        this.lineCount    = this.lines.length;
        this.totalHeight      = lineCount*renderer.font.lineHeight;
        // One pixel is added, so text that exactly fills the view still counts as overflowing and
        // scrolls.
        this.totalHeight+=1; //Make sure the last line is seen
        if(this.totalHeight>viewHeight){
            scrolling = true;
            scrollOffset = 0;
            scroller.thumbOffset = 0;
            scroller.thumbLength = ScrollBar.toFixedPercent(viewHeight, this.totalHeight);
        }
        else{
            scrolling = false;
            scrollOffset = 0;
        }
    } /*setLines*/
    public final void setText(String string){
        //Set the information
        this.lines        = renderer.wrapLines(string, ' ', this.wrapWidth);
        this.lineCount    = this.lines.length;
        this.totalHeight      = lineCount*renderer.font.lineHeight;
        this.totalHeight+=1; //Make sure the last line is seen
        if(this.totalHeight>viewHeight){
            scrolling = true;
            scrollOffset = 0;
            scroller.thumbOffset = 0;
            scroller.thumbLength = ScrollBar.toFixedPercent(viewHeight, this.totalHeight);
        }
        else{
            scrolling = false;
            scrollOffset = 0;
        }
    } /*setText*/
    /**
     * Set the text style
     *
     * @param style    the font's image set
     */
    public final void setStyle (int style) {
        renderer.font.tileSet.imageSet = style;
    } //setStyle
    public final void paint(Graphics obj){
        int offset = 0;
        // The scroll indicator is painted unless paused. Bottom alignment applies only when
        // the text fits.
        if(scrolling) {
            scroller.setBounds(160, y, 8, viewHeight);
            if(!paused) scroller.paint(obj);
        }
        else if((alignFlags&Graphics.BOTTOM)!=0) {
            offset = this.viewHeight-this.totalHeight;
        }
        // scrollOffset is fixed point with 10 fractional bits, so >>10 gives pixels. It ranges
        // from 0 down to -(totalHeight - viewHeight).
        renderer.drawParagraph(obj, lines, this.x, this.y+offset, this.wrapWidth, this.viewHeight, scrollOffset>>10, alignFlags);
    }
    /**
     * Update the scrolling animation
     */
    public final void step(){
        if(!this.scrolling) return;
        // Adding moves back toward the start. Any positive result is reset to 0, so each step
        // keeps the offset at or below zero.
        this.scrollOffset += 1024;
        if(scrollOffset>0) {
          scrollOffset = 0;
        }
        scroller.thumbOffset = ScrollBar.toFixedPercent(0-(scrollOffset>>10), this.totalHeight);
    }
    /**
     * Each unit of speed times trigSpeed is 1/1024 of a pixel.
     */
    public final void scrollDown(int speed, int trigSpeed){
        addScroll(speed * trigSpeed);
    }
    public final void scrollUp(int speed, int trigSpeed){
        subtractScroll(speed * trigSpeed);
    }
    private void addScroll(int s){
        if(!this.scrolling) return;
        this.scrollOffset += s;
        if(scrollOffset>0){
          scrollOffset = 0;
        }
        scroller.thumbOffset = ScrollBar.toFixedPercent(-(scrollOffset>>10), this.totalHeight);
    }
    public final void retreat(){
        if(!this.scrolling) return;
            this.scrollOffset -= 1024;
            // Clamps at the end of the text, at -(totalHeight - viewHeight) pixels, kept in fixed
            // point.
            if(scrollOffset>>10 < -(this.totalHeight-this.viewHeight)) {
              scrollOffset = -(this.totalHeight-viewHeight<<10);
            }
            scroller.thumbOffset = ScrollBar.toFixedPercent(-(scrollOffset>>10), this.totalHeight);
    }
    private void subtractScroll(int s){
        if(!this.scrolling) return;
        this.scrollOffset -= s;
        if(scrollOffset>>10 < 0-(this.totalHeight-this.viewHeight)) {
            scrollOffset = -(this.totalHeight-viewHeight<<10);
        }
        scroller.thumbOffset = ScrollBar.toFixedPercent(-(scrollOffset>>10), this.totalHeight);
    }
    public final boolean hasMore() {
        // True while the end of the text has not yet been reached.
        if (this.scrolling && (scrollOffset>>10) > 0-(this.totalHeight-this.viewHeight)) {
            return true;
        } else {
            return false;
        }
    } /*hasMore*/
    public final boolean hasMoreAbove () {
        // True once the text has scrolled away from the top.
        if (this.scrolling &&
            (scrollOffset>>10) < 0) {
            return true;
        } else {
            return false;
        }
    } //hasMoreAbove
}
