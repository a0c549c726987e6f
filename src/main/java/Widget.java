import javax.microedition.lcdui.Graphics;

// okno menu: ramka z tlem, w ktorej rysuje sie pozycje albo tekst
public final class Widget
{
    private static final int TOP_COLOR = 0x203060;
    private static final int BOTTOM_COLOR = 0x101828;
    private static final int FRAME_COLOR = 0x8090C0;
    private static final int SELECTION_FROM = 0x4060C0;
    private static final int SELECTION_TO = 0x203060;

    public BitmapFont font = null;
    public TileMap iconSet = null;

    // prostokat okna i marginesy wewnetrzne
    public int x, y, width, height;
    public int paddingLeft, paddingRight, paddingTop, paddingBottom;
    public int alignFlags = Graphics.HCENTER | Graphics.VCENTER;

    // geometria wyliczana przez setRange
    public int boxWidth, visibleWidth;
    public int contentY, contentHeight;
    private int boxY, boxHeight;

    // style fontu
    public int normalState = 0;
    public int selectedState = 1;

    public Widget(int newX, int newY, int newWidth, int newHeight, int padding)
    {
        x = newX;
        y = newY;
        width = newWidth;
        height = newHeight;
        paddingLeft = paddingRight = paddingTop = paddingBottom = padding;
    }

    public final int rowHeight()
    {
        // One text line plus 4 pixels.
        return font.font.lineHeight + 4;
    }

    /**
     * Mode 0: count rows; the box shrinks to them, centered in the widget, and contentY and
     * contentHeight give the box with its padding. Mode 1: count pixels of text; contentY and
     * contentHeight give the text area inside the padding, at most the widget's inner height.
     */
    public final void setRange(int count, int mode)
    {
        boxWidth = width;
        visibleWidth = width - paddingLeft - paddingRight;
        if(mode == 1)
        {
            contentY = y + paddingTop;
            // For example, height 176 with padding 8 shows at most 160 pixels of text.
            contentHeight = Math.min(count, height - paddingTop - paddingBottom);
            boxY = y;
            boxHeight = contentHeight + paddingTop + paddingBottom;
        }
        else
        {
            // For example, with rowHeight 14, 3 rows and padding 8 give 58. In a widget 176 high,
            // the box starts 59 pixels down.
            contentHeight = Math.min(count * rowHeight() + paddingTop + paddingBottom, height);
            contentY = y + (height - contentHeight) / 2;
            boxY = contentY;
            boxHeight = contentHeight;
        }
    }

    public final void paint(Graphics g)
    {
        RandomUtil.fillVerticalGradient(g, x, boxY, boxWidth, boxHeight, TOP_COLOR, BOTTOM_COLOR);
    }

    public final void paintFrame(Graphics g)
    {
        g.setColor(FRAME_COLOR);
        // drawRect covers width + 1 by height + 1 pixels, hence the -1.
        g.drawRect(x, boxY, boxWidth - 1, boxHeight - 1);
    }

    // tlo wiersza: pasek pod zaznaczona pozycja
    public final void paintItem(Graphics g, int itemX, int itemY, int itemWidth, boolean selected)
    {
        if(selected)
            RandomUtil.fillHorizontalGradient(g, itemX - 4, itemY, Math.min(itemWidth, visibleWidth) + 8, rowHeight(),
                SELECTION_FROM, SELECTION_TO);
    }
}
