/*
 * Loads a binary menu resource into Menu objects, keeps the one currently shown and forwards
 * painting and item queries to it, returning null or 0 when none is selected. It also owns the
 * text and flag arrays that menu items index into, which load sizes, and a list of Widgets; one of
 * them, chosen with selectObject, is the cursor that menus draw into. Fonts and icon sets set here
 * are pushed into every registered widget, and initViewport builds the ScrollingText view from the
 * cursor's box.
 */
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

// manager menu
public final class MenuManager
{
    // bitmapy i mapy fontow
    public BitmapFont font;
    /**
     * Copied into widgets by setIconSet and by addObject when requested.
     */
    private TileMap iconSet;
    // menus
    private Vector menus;
    public Menu currentMenu;    // aktualne menu
    // aktualnie skonfigurowany zestaw tekstow
    public String text[];
    /**
     * Indexed by each item's flagIndex; sized by load to fit the highest flag index read.
     */
    public boolean flaga[]; // flagi konfigurowalne
    // rzutnia i widget
    public ScrollingText view = null;   // rzutnia
    private Vector objects; // lista widgetow
    /**
     * Widget picked by selectObject; menus draw their frame and rows through it, and initViewport
     * takes its box from it.
     */
    public Widget cursor = null;    // aktualny widget

    public MenuManager()
    {
        menus = new Vector();
        objects=new Vector();
    }

    // paint menu
    public final void paint(Graphics g)
    {
        if(currentMenu!=null)
            currentMenu.paint(g);
    }

    // dodawanie i wybor manu
    private int addMenu(Menu menu)
    {
        menus.addElement(menu);
        menu.manager = this;

        // Returns the count after adding, which is one more than the new menu's index.
        return menus.size();
    }

    private int indexOfMenu(Menu menu)
    {
        // Compares by reference, so only the exact Menu instance stored here matches.
        if(menu!=null)
        for(int i=0; i<menus.size(); i++)
            if(menu==menus.elementAt(i))
                return i;

        return -1;
    }

    public final int getCurrentMenuIndex()
    {
        return indexOfMenu(currentMenu);
    }

    public final void selectMenu(int index)
    {
        // An out-of-range index makes Vector.elementAt throw. validateSelection then moves the
        // selection onto a selectable item or sets it to -1.
        currentMenu = (Menu)menus.elementAt(index);
        currentMenu.validateSelection();
    }

    // ustawianie bitmapy pisma i setu znakow
    public final void setFont(BitmapFont newFont)
    {
        font = newFont;

        for(int i=0; i<objects.size(); i++)
            ((Widget)objects.elementAt(i)).font = font;
    }

    public final void setIconSet(TileMap newIconSet)
    {
        iconSet = newIconSet;

        for(int i=0; i<objects.size(); i++)
            ((Widget)objects.elementAt(i)).iconSet=iconSet;
    }

    // pobieranie pozycji manu
    public final Vector getMenuItems(int newTransform)
    {
        if(currentMenu!=null)
            return currentMenu.getVisibleItems(newTransform);
        else
            return null;
    }

    public final Vector getBaseItems(int newTransform)
    {
        if(currentMenu!=null)
            return currentMenu.getBaseItemsOf(newTransform);
        else
            return null;
    }

    public final Vector getAlternativeItems(int newTransform)
    {
        if(currentMenu!=null)
            return currentMenu.getSelectedItems(newTransform);
        else
            return null;
    }

    // pobieranie rozmiaru elementow menu
    public final int getItemWidth(int newTransform)
    {
        if(currentMenu!=null)
            if(newTransform>=0)
                return currentMenu.getWidth(newTransform);
        
        return 0;
    }

    public final int getMarginX()
    {
        // Both margins query the current menu with transform 7: X from the base item, Y from the
        // highlighted item.
        if(currentMenu != null)
            return currentMenu.getBaseWidth(7);

        return 0;
    }

    public final int getMarginY()
    {
        if(currentMenu != null)
            return currentMenu.getSelectedWidth(7);

        return 0;
    }

    public final String getText(int index)
    {
        // No bounds or null check; the array exists only after load or allocTexts.
        return text[index];
    }

    public final void setText(String newText, int index)
    {
        text[index] = newText;
    }

    // pobieranie i ustawianie flagi
    public final boolean isFlagSet(int index)
    {
        return flaga[index];
    }

    public final void setFlag(int index, boolean newFlaga)
    {
        flaga[index] = newFlaga;
    }

    // ladowanie pliku manu
    public final void load(MIDlet midlet, String menuFile)
    {
        // Reads the menu resource from the classpath. Records are four skipped header bytes, a
        // table giving each command symbol's argument count, then the menu count. Each menu holds
        // a header text index, a draw mode and an item count. Each item holds an index, a flags
        // byte, a flag index when hasFlag is set, and 8 slots of commands, each a symbol followed
        // by that symbol's number of 16-bit arguments.
        DataInputStream menuData = new DataInputStream(midlet.getClass().getResourceAsStream(menuFile));
        // indeksy i ilosci tekstu i flag
        int textIndex = 10;
        int flagaIndex = 0;

        try
        {
            // Cleared first so that a failure before allocation leaves both arrays null;
            // exceptions are swallowed and the stream is still closed in finally.
            text = null;
            flaga = null;

            // poczatek pliku: naglowek - pomijamy
            menuData.readByte();
            menuData.readByte();
            menuData.readByte();
            menuData.readByte();
            int[] paramMatrix = new int[menuData.readUnsignedByte()]; // ilosc argumentow dla kolejnych symboli
            for(int i=0; i<paramMatrix.length; i++)
                paramMatrix[i] = menuData.readUnsignedByte();

            for(int m=menuData.readUnsignedByte(); --m >= 0;) // ilosc menu w pliku
            {
                Menu menu = new Menu(this);
                addMenu(menu);

                // Read as a signed byte, so a stored 255 becomes -1.
                menu.textIndex = menuData.readByte();  // indeks string'a odpowiedniej glowki
                menu.drawMode = menuData.readByte();
                // ilosc pozycji w menu; pierwsza pozycja jest pozycja bazowa
                for(int i=0, itemCount=menuData.readUnsignedByte(); i<itemCount; i++)
                {
                    MenuItem item = new MenuItem();

                    // indeks pozycji i flagi
                    item.index = menuData.readUnsignedByte();
                    item.setFlags((byte)menuData.readUnsignedByte());

                    // jesli to indeks napisu, aktualizuj maksymalny zasieg
                    if(item.usesText && item.index>textIndex)
                        textIndex = item.index;
                    // przerob indeksy flag
                    if(item.hasFlag)
                    {
                        int r = menuData.readUnsignedByte();
                        item.flagIndex = r;
                        if(r > flagaIndex)
                            flagaIndex = r;
                    }
                    
                    for(int j=0; j<8; j++)
                    {
                        for(int k=menuData.readUnsignedByte(); --k >= 0;)
                        {
                            // pobieranie polecen
                            int symbol = menuData.readUnsignedByte();
                            int[] command = new int[1 + paramMatrix[symbol]]; // tablica z argumentami
                            command[0] = symbol;
                            for(int a=0; a<paramMatrix[symbol]; a++)
                                command[a+1] = menuData.readShort();
                            
                            // zapis zrekonstruowanego polecenia
                            item.setData(j, command);
                        }
                    }
                    // The first item record of each menu becomes its base item and is not added to
                    // the selectable list.
                    if(i==0)
                        menu.baseItem = item;
                    else
                        menu.addItem(item);
                }
            }
            // tworzenie tablicy tekstu oraz flag
            allocTexts(textIndex+1);
            allocFlags(flagaIndex+1);
        }
        catch (Exception e)
        {
        }
        finally
        {
            try
            {
                menuData.close();
            }
            catch(Exception ioe) {}
        }
    }

    // tworzenie tablicy tekstu
    public final void allocTexts(int index)
    {
        // Allocates index + 1 entries; a result of 0 or less leaves the array null.
        if(++index > 0)
            text = new String[index];
        else
            text = null;
    }

    private void allocFlags(int index)
    {
        if(++index > 0)
            flaga = new boolean[index];
        else
            flaga = null;
    }

    // tablica o rozmiarze size+1 z prefixValue na pozycji 0
    public static int[] newPrefixedArray(int prefixValue, int size)
    {
        // Builds the same shape as a loaded command: a symbol at 0 followed by argument slots, so
        // (5, 2) gives {5, 0, 0}.
        int[] a = new int[size + 1];
        a[0] = prefixValue;
        return a;
    }
    // rzutnia
    public final void initViewport()
    {
        view = new ScrollingText();
        view.renderer = font;

        // The viewport covers the cursor's inner box and copies its alignment. Without a cursor it
        // keeps the ScrollingText defaults, so call selectObject first.
        if(cursor != null)
        {
            view.x = cursor.x + cursor.paddingLeft;
            view.y = cursor.y + cursor.paddingTop;
            view.wrapWidth = cursor.width - cursor.paddingLeft - cursor.paddingRight;
            view.viewHeight = cursor.height - cursor.paddingTop - cursor.paddingBottom;
            view.alignFlags = cursor.alignFlags;
        }
    }

    public final void showText(int index, boolean source)
    {
        // true shows an entry from this manager's text array; false asks the font for its own
        // string.
        if(source)
            view.setText(getText(index));
        else
            view.setText(font.getText(index));
    }

    public final void fillTexts()
    {
        if(font!=null)
            for(int i=0; i<font.getStringCount(); i++)
            {
                // Writes font.getStringCount() entries, so the text array must be at least that
                // long.
                setText(font.getLabel(i), i);
            }
    }

    // rozne metody
    public final void addObject(Widget newObject, boolean withIconSet, boolean withFont)
    {
        // The current icon set and font are copied only when requested; later setIconSet or
        // setFont calls update every registered widget anyway.
        if(withIconSet)
            newObject.iconSet = iconSet;
        if(withFont)
            newObject.font = font;
        objects.addElement(newObject);
    }

    public final int getObjectCount()
    {
        return objects.size();
    }

    public final Widget getObject(int index)
    {
        if(index>=0)
            if(index<objects.size())
                return (Widget)objects.elementAt(index);
        return null;
    }

    public final void selectObject(int index)
    {
        // Out-of-range indexes are ignored, leaving the previous cursor in place.
        if(index>=0)
            if(index<objects.size())
                cursor = (Widget)objects.elementAt(index);
    }
}
