/*
 * Holds one menu screen: an ordered list of MenuItem entries, a base item and the index of the
 * highlighted entry. Navigation moves that index only onto items whose isSelectable check passes
 * against the owning MenuManager. Width and cell queries combine the highlighted item's cells with
 * the base item's cells. Painting reads the manager's cursor widget, font and ScrollingText view,
 * so those must be set before paint is called. Call validateSelection after changing items or
 * switching to this menu, so the index is in range and the scroll offset starts at zero.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// submanu
public final class Menu
{
    // referencja do manear'a
    public MenuManager manager;
    
    // indeks zaznaczonej pozycji
    public int selected;

    /**
     * MenuItem entries in display order; the selected index and every loop in paint index into
     * this vector.
     */
    private Vector items;
    /**
     * Item whose cells are appended after the highlighted item's cells in getVisibleItems and
     * counted in getWidth; when loaded from a file, it is the first item record of the menu.
     */
    public MenuItem baseItem;

    // tekst headera
    public int textIndex = -1;

    // layout
    public int layout = -1;

    /**
     * A value of 1 paints the manager's ScrollingText view; any other value paints the item list.
     */
    public int drawMode = 0;

    public int spacing = 0;

    /**
     * Horizontal marquee offset in pixels for a highlighted item wider than the cursor's
     * visibleWidth; it is shared across paints, decreases each frame and is reset by
     * validateSelection.
     */
    private int scrollOffset = 0;

    /**
     * Class-wide switch shared by every Menu instance, toggled by enable and disable.
     */
    private static boolean active = true;
    /**
     * Class-wide running total shared by every Menu instance; it starts at zero and only
     * resetAccumulator clears it.
     */
    private static int accumulator = 0;

    public Menu(MenuManager newManager)
    {
        manager = newManager;
        items = new Vector();
        baseItem = new MenuItem();  // pusta pozycja
    }

    public static void enable()
    {
        active = true;
    }

    public static void disable()
    {
        active = false;
    }

    public static boolean isActive()
    {
        return active;
    }

    // akumulator
    public static void resetAccumulator()
    {
        accumulator = 0;
    }

    public static void addAccumulator(int value)
    {
        accumulator += value;
    }

    public static int getAccumulator()
    {
        return accumulator;
    }

    // pobieranie rozmiaru okna menu
    public final int getWidth(int transform)
    {
        // Sums the base item's count and the highlighted item's count for the same transform; for
        // example, 2 base cells plus 3 selected cells gives 5. With no items or a negative index,
        // only the base count is returned.
        int temp = baseItem.getCount(transform);
        
        if(selected>-1)
            if(items.size()>0)
                temp += ((MenuItem)items.elementAt(selected)).getCount(transform);

        return temp;
    }

    public final int getSelectedWidth(int transform)
    {
        // Same as getWidth without the base item, so it returns 0 when nothing is highlighted or
        // the list is empty.
        int temp = 0;

        if(selected>-1)
            if(items.size()>0)
                temp += ((MenuItem)items.elementAt(selected)).getCount(transform);

        return temp;
    }

    public final int getBaseWidth(int transform)
    {
        return baseItem.getCount(transform);
    }

    // pobieranie poszczegolnych pozycji
    public final Vector getVisibleItems(int newTransform)
    {
        Vector composedItem;

        // The highlighted item's cell list comes first and the base item's cells are appended to
        // that same vector, so the base cells always end the result.
        if(items.size() > 0 && selected >= 0)
            composedItem = ((MenuItem)items.elementAt(selected)).getCellList(newTransform);
        else
            composedItem = new Vector();

        for(int i=0; i < baseItem.getCount(newTransform); i++)
            composedItem.addElement(baseItem.getCell(newTransform, i));

        return composedItem;
    }

    public final Vector getBaseItemsOf(int newTransform)
    {
        Vector composedItem;

        composedItem = new Vector();

        for(int i=0; i < baseItem.getCount(newTransform); i++)
            composedItem.addElement(baseItem.getCell(newTransform, i));

        return composedItem;
    }

    public final Vector getSelectedItems(int newTransform)
    {
        Vector composedItem;

        // Unlike getVisibleItems, this checks only that the list is non-empty before reading the
        // element at selected.
        if(items.size() > 0)
            composedItem = ((MenuItem)items.elementAt(selected)).getCellList(newTransform);
        else
            composedItem = new Vector();

        return composedItem;
    }

    // dodawanie i pobierawie pozycji menu
    public final int addItem(MenuItem newItem)
    {
        items.addElement(newItem);
        // A fresh Menu starts at 0 because the field defaults to zero; -1 appears only after
        // clear, so the first item added afterwards becomes the selection.
        if(selected == -1)
            selected = 0;

        // Returns the new item count, not the index of the added item; the first add returns 1.
        return items.size();
    }

    public final MenuItem getItem(int index)
    {
        // Only the upper bound is checked; a negative index reaches Vector.elementAt.
        if(index < items.size())
            return (MenuItem)items.elementAt(index);
        else
            return null;
    }

    // metody ogolne
    public final int getItemCount()
    {
        return items.size();
    }

    public final void clear()
    {
        items.removeAllElements();
        // -1 marks an empty selection, which the navigation methods treat as having nothing to
        // move from.
        selected = -1;
    }

    // poruszanie sie po menu
    public final boolean selectNext()
    {
        // Walks forward from the current item, wrapping to 0 past the end, and stops at the first
        // selectable item. For example, with 4 items, selected 2 and only item 1 selectable, it
        // tries 3, then 0, then 1, and sets selected to 1. Returning to the start index means a
        // full turn found nothing, so it returns false and leaves selected unchanged.
        if(selected>=0)
            if(items.size()!=0)
            {
                int index = selected;

                for( ; ; )
                {
                    if(++index >= items.size())
                    {   // poczatek listy
                        index = 0;
                    }

                    if(index != selected)
                    {   // jesli pozycja aktywna, ok, jesli nie, szuka dalej
                        if( ((MenuItem)items.elementAt(index)).
                            isSelectable(manager) )
                            // sprawdza, czy pozycja jest aktywna (selectable)
                        {
                            selected = index;
                            return true;
                        }
                    }
                    else
                    {   // pelen obrot, nic nie znaleziono
                        return false;
                    }
                }
            }

        // stoi w miejscu
        return false;
    }

    public final boolean selectPrevious()
    {
        // Mirror of selectNext: walks backward, wrapping from 0 to the last index, and returns
        // false after a full turn with no other selectable item.
        if(selected>=0)
            if(items.size()!=0)
            {
                int index = selected;

                for( ; ; )
                {
                    if(--index < 0)
                    {   // koniec listy
                        index = items.size()-1;
                    }

                    if(index != selected)
                    {   // jesli pozycja aktywna, ok, jesli nie, szuka dalej
                        if( ((MenuItem)items.elementAt(index)).
                            isSelectable(manager) )
                            // sprawdza, czy pozycja jest aktywna (selectable)
                        {
                            selected = index;
                            return true;
                        }
                    }
                    else
                    {   // pelen obrot, nic nie znaleziono
                        return false;
                    }
                }
            }

        // stoi w miejscu
        return false;
    }

    public final boolean cycleBack()
    {
        int index;

        // Unlike selectPrevious, this does not start from the current item: it scans from the last
        // index down to 0 without wrapping and selects the highest-indexed selectable item other
        // than the current one. For example, with 5 items, selected 4 and items 3 and 1
        // selectable, it picks 3.
        if(selected>=0)
            if(items.size()!=0)
            {
                index = items.size();

                for( ; ; )
                {
                    if(--index < 0)
                    {   // pelen obrot, nic nie znaleziono
                        return false;
                    }

                    if(index != selected)
                    {   // jesli pozycja aktywna, ok, jesli nie, szuka dalej
                        if(((MenuItem)items.elementAt(index)).isSelectable(manager))  // jest aktywne
                        {
                            selected = index;
                            return true;
                        }
                    }
                }
            }
        return false;
    }

    public final void validateSelection()
    {
        // Resets the marquee so a newly shown menu does not continue an earlier scroll.
        scrollOffset = 0;
        // A negative index is first pulled to 0, so an empty list then falls into the range check
        // below and ends at -1.
        if(selected < 0)
            selected = 0;

        // jesli selected index przekracza zakres, resetuj
        if(selected >= items.size())
            selected = -1;
        else
        {   // jesli pointer jest na nieaktywnej pozycji, szukaj nastepnej aktywnej
            // o ile takie istnieje
            if(!((MenuItem)items.elementAt(selected)).isSelectable(manager))
                if(!selectNext())
                    selected = -1;  // zaden z elementow nie jest aktywny
        }
    }

    // rysowanie menu
    public final void paint(Graphics g)
    {
        // layout tekstowy
        if(drawMode == 1)
        {
            // wysysanie ustawien z aktualnie wybranego widgeta
            if(manager.cursor != null)
            {
                // Text layout: the cursor's range is set to the view's total height with a step of
                // 1, the widget and its frame are drawn, and then the view takes its style, top
                // and height from the cursor's content box so the text sits inside the frame.
                manager.cursor.setRange(manager.view.totalHeight, 1);
                manager.cursor.paint(g);
                // narysuj recznie ramke
                manager.cursor.paintFrame(g);

                manager.view.setStyle(manager.cursor.normalState);
                manager.view.y = manager.cursor.contentY;
                manager.view.viewHeight = manager.cursor.contentHeight;
            }
            
            // Input mode draws the view's lines as a paragraph above a reserved bottom row, then
            // the text being typed, centred below them.
            if(GameController.textMode)
            {
                // pobierz wysokosc wiersza tekstu
                int lineHeight = GameController.getInstance()
                    .tiles.getCellHeight(1, 0);

                String[] lines = manager.view.lines;
                manager.font.drawParagraph(g,
                    lines,
                    0, 0, Screen.getScreenWidth(), Screen.getScreenHeight() - lineHeight,
                    0, 3);

                // wyswietlaj aktualnie wpisywana na klawiaturze wartosc
                int currTextY;
                // Places the typed text below the middle of the screen by half the paragraph's
                // line count. For example, with screen height 320, font line height 12, 5 lines
                // and a tile row height of 16, it gives 160 + 12 × 3 − 16 = 180; oddLayout uses a
                // factor of 2 instead of 3, which gives 168, one line higher.
                if(!GameController.oddLayout)
                {   // kolejny wiersz jest wolny
                    currTextY = Screen.getScreenHeight() / 2
                                        + manager.font.font.lineHeight * (1 + manager.view.lines.length / 2)
                                        - lineHeight;
                }
                else
                {
                    currTextY = Screen.getScreenHeight() / 2
                        + manager.font.font.lineHeight
                                        * (0 + manager.view.lines.length / 2)
                        - lineHeight;
                }

                // The text is centred on the width of caretText, which always includes the
                // underscore, so the position does not jump when the caret blinks on and off. The
                // caret shows on frames 5 to 9 of every 10.
                String text = "" + GameController.inputText;
                String caretText = GameController.inputText + '_';
                // migajacy kursor
                if(GameController.getInstance().blinkFrame % 10 > 4)
                    text = text + '_';

                manager.font.font.tileSet.imageSet = manager.cursor.selectedState;
                manager.font.drawString(g,
                    text,
                    Screen.getScreenWidth() / 2 -
                    manager.font.textWidth(caretText) / 2,
                    currTextY, 0);
                manager.font.font.tileSet.imageSet = manager.cursor.selectedState;

                // The hint is drawn only once at least one character has been typed.
                if(GameController.inputText.length() > 0)
                    GameController.getInstance().drawHint(g, -1, 1);
            }
            else
            {
                // After the view is painted, icon tiles 4 and 5 are drawn at the cursor's
                // horizontal middle, above the box and below it respectively, whenever the view
                // reports more text in that direction.
                manager.view.paint(g);

                Widget effectWidget = manager.cursor;
                if(manager.view.hasMoreAbove())
                    effectWidget.iconSet.drawTile(
                        g, 4, 0, effectWidget.boxWidth / 2, 1, 0);
                if(manager.view.hasMore())
                    effectWidget.iconSet.drawTile(
                        g, 5, 0, effectWidget.boxWidth / 2, 1 + (effectWidget.y + effectWidget.contentHeight
                            + effectWidget.paddingBottom + effectWidget.paddingTop), 0);
            }
        }
        else
        {
            // List layout: the cursor widget's range is set to the number of selectable items,
            // then the widget and its frame are drawn before the rows are placed inside its padded
            // content box.
            final int rowHeight = manager.cursor.rowHeight();
            // pozycja okna menu sprzed rysowania
            int cursorX = manager.cursor.x;
            int originX = 0;    // poczatkowa pozycja okna menu
            int originY = 0;

            // liczba pozycji selekcjonowalnych w menu-skladowej
            int selectableItems = countSelectable();

            manager.cursor.setRange(selectableItems, 0);
            manager.cursor.paint(g);
            // narysuj recznie ramke
            manager.cursor.paintFrame(g);

            // originX is the anchor used for every row: the middle of the inner width for HCENTER,
            // the inner right edge for RIGHT, and otherwise the inner left edge.
            if((manager.cursor.alignFlags & Graphics.HCENTER) != 0)
            {
                originX = cursorX + (manager.cursor.paddingLeft
                    + (manager.cursor.boxWidth
                        - manager.cursor.paddingLeft
                        - manager.cursor.paddingRight >> 1));
            }    // centered on the horizontal axis
            else if((manager.cursor.alignFlags & Graphics.RIGHT) != 0)
                originX = cursorX + (manager.cursor.boxWidth
                    - manager.cursor.paddingRight);
            else
                originX = cursorX + manager.cursor.paddingLeft;

            originY = manager.cursor.contentY + manager.cursor.paddingTop;

            // maksymalna ilosc widocznych wierszy
            int menuRows = 0;
            // Finds the smallest row count whose total height reaches the inner height, rounding
            // up, so a partly visible last row counts. For example, an inner height of 50 with
            // rows of 16 gives 4.
            for(; menuRows * rowHeight < manager.cursor.contentHeight - manager.cursor.paddingTop
                                    - manager.cursor.paddingBottom; menuRows++);

            // The row count is capped at the number of selectable items, so vertical centring and
            // bottom alignment use the height of the real rows.
            if(menuRows > selectableItems)  // widoczna tylko czesc menu
                menuRows = selectableItems;

            int alignY = 0;
            if((manager.cursor.alignFlags & Graphics.VCENTER) != 0)
                alignY = ((manager.cursor.contentHeight
                        - manager.cursor.paddingTop
                        - manager.cursor.paddingBottom) >> 1) - ((menuRows * rowHeight) >> 1);
            else if((manager.cursor.alignFlags & Graphics.BOTTOM) != 0)
                alignY = (manager.cursor.contentHeight
                        - manager.cursor.paddingTop
                        - manager.cursor.paddingBottom) - (menuRows * rowHeight);

            // pozycja wiersza 0 w menu
            int firstRow = 0;
            originY += alignY;

            // Rows are anchored at VCENTER, so each is drawn half a row below its top edge.
            int itemYOffset = rowHeight >> 1;
            int paintedItemCount = 0;
            int itemXOrigin = 0;
            int itemAnchor = 0;

            // okreslanie alignmentu pozycji menu:
            // poziomo jak okno menu, pionowo do srodka wiersza
            int alignFlags = manager.cursor.alignFlags;
            // Keeps the widget's horizontal alignment but replaces any vertical flag with VCENTER.
            itemAnchor = (alignFlags & ~(Graphics.TOP | Graphics.BOTTOM)) | Graphics.VCENTER;

            // pierwszy widoczny wiersz menu
            while(this.selected >= firstRow + menuRows)
                firstRow++;
            for(int i = firstRow; i<items.size(); i++)
            {
                // calculate width fo correct clipping
                itemXOrigin = originX;
                int stringIndex = ((MenuItem)items.elementAt(i)).index;
                int itemWidth = 0;
                if(((MenuItem)items.elementAt(i)).usesText)
                {
                    itemWidth = manager.font.textWidth(manager.getText(stringIndex));
                }
                else
                {
                    itemWidth = manager.font.keyWidth(stringIndex);
                }

                // fix ALIGN_HCENTER
                if((manager.cursor.alignFlags & Graphics.HCENTER) != 0)
                {
                    // make sure item fits in rectangle
                    if(manager.cursor.visibleWidth > 0
                        && itemWidth > manager.cursor.visibleWidth)
                    {
                        itemXOrigin = originX - (manager.cursor.visibleWidth >> 1);
                    }
                    else
                    {
                        itemXOrigin = originX - (itemWidth >> 1);
                    }
                }
                // handle alignFlags RIGHT
                else if((manager.cursor.alignFlags & Graphics.RIGHT) != 0)
                {
                    if(manager.cursor.visibleWidth > 0
                        && itemWidth > manager.cursor.visibleWidth)
                    {
                        itemXOrigin = originX - manager.cursor.visibleWidth;
                    }
                    else
                    {
                        itemXOrigin = originX - itemWidth;
                    }
                }

                if(((MenuItem)items.elementAt(i)).hasFlag)
                {
                    // An item with ignoreFlag is always painted and passes its flag's state on, so
                    // drawItem outlines it when the flag is clear.
                    if(((MenuItem)items.elementAt(i)).ignoreFlag)
                    {
                        manager.cursor.paintItem(g,
                            itemXOrigin,
                            originY, itemWidth, i == selected);
                        drawItem(g, originX - 2, originY + itemYOffset,
                            (MenuItem)items.elementAt(i), manager.isFlagSet(((MenuItem)items.elementAt(i)).flagIndex),
                            itemAnchor, i == selected, itemWidth);
                    }
                    else
                    {   // normaly skip this one
                        if(manager.isFlagSet(((MenuItem)items.elementAt(i)).flagIndex))
                        {
                            manager.cursor.paintItem(g,
                                itemXOrigin,
                                originY, itemWidth, i == selected);
                            drawItem(g, originX - 2, originY + itemYOffset, (MenuItem)
                                items.elementAt(i), true,
                                itemAnchor, i == selected, itemWidth);
                        }
                        else
                        {   // fix offset of next items
                            // A hidden item must not leave a gap: the row advance and the painted
                            // count added after this branch are cancelled here.
                            originY -= rowHeight;
                            paintedItemCount--;
                        }
                    }
                }
                else
                {   // item has no flag, always paint
                    manager.cursor.paintItem(g,
                        itemXOrigin,
                        originY, itemWidth, i == selected);
                    drawItem(g, originX - 2, originY + itemYOffset, (MenuItem)
                        items.elementAt(i), true,
                        itemAnchor, i == selected, itemWidth);
                }
                // The loop ends as soon as menuRows items have been painted, so items beyond the
                // window are never drawn.
                originY += rowHeight;
                
                paintedItemCount++;
                if(paintedItemCount == menuRows) // dotarl do konca
                    return;
            }
        }
    }

    /**
     * Draws one item's label at the given anchor. canScroll is true only for the highlighted row
     * and then selects the selected image set and enables the marquee. flagSet false adds a black
     * outline. The clip rectangle is changed only for items wider than the cursor's visibleWidth
     * and is restored under the same test.
     */
    private void drawItem(Graphics g, int x, int y, MenuItem item,
        boolean flagSet, int flags, boolean canScroll, int itemWidth)
    {
        // limit output rectangle
        int initX = g.getClipX();
        int initY = g.getClipY();
        int initWidth = g.getClipWidth();
        int initHeight = g.getClipHeight();
        if(manager.cursor.visibleWidth > 0
         && itemWidth > manager.cursor.visibleWidth)
        {
            if((flags & Graphics.RIGHT) != 0)
                x += itemWidth - manager.cursor.visibleWidth;

            // fix x
            int clipX = x;
            if((flags & Graphics.RIGHT) != 0)
                clipX = x - itemWidth;
            else if((flags & Graphics.HCENTER) != 0)
            {
                clipX = x;
            }

            // Clipping uses the full screen height and only restricts the horizontal strip, so
            // text that does not fit in the box is cut off at the sides.
            g.setClip(clipX, 0,
                manager.cursor.visibleWidth, Screen.getScreenHeight());

            // przewijanie zaznaczonej pozycji, ktora nie miesci sie w oknie
            if(canScroll)
            {
                int scrollDelta = 1;
                // scrollSpeed 100 or more scrolls 4 pixels per frame; below that it is
                // proportional with a minimum of 1, for example 30 gives 1.
                if(GameController.getInstance().scrollSpeed >= 100)
                    scrollDelta = 4;
                else if(GameController.getInstance().scrollSpeed > 0)
                {
                    // Integer division truncates, so 50 gives 2. A scrollSpeed of zero or below
                    // keeps the default of 1.
                    scrollDelta = 4 * GameController.getInstance().scrollSpeed / 100;
                    if(scrollDelta < 1)
                        scrollDelta = 1;
                }
                scrollOffset -= scrollDelta;

                // prevent scrolling over visibleWidth
                if((-scrollOffset) - 0 > itemWidth)
                {
                    scrollOffset = manager.cursor.visibleWidth;
                }

                x += scrollOffset;
            }
        }

        // Only the cursor's font tile set is switched here; drawing below uses the manager's font.
        if(canScroll)
            manager.cursor.font.font.tileSet.imageSet = manager.cursor.selectedState;
        else
            manager.cursor.font.font.tileSet.imageSet = manager.cursor.normalState;
        if(item.usesText)
        {
            manager.font.drawString(g, manager.getText(item.index),
                x, y, flags);
        }
        else
        {
            manager.font.drawKey(g, item.index, x, y, flags);
        }

        if(!flagSet)
        {
            // The outline is sized from the label's own width and the font line height and is
            // drawn at the possibly scrolled x.
            g.setColor(0);
            final int height = manager.font.font.lineHeight;
            if(item.usesText)
                g.drawRect(x, y, manager.font.textWidth(manager.getText(item.index)), height);
            else
                g.drawRect(x, y, manager.font.keyWidth(item.index), height);
        }

        // restore initial rectangle
        if(manager.cursor.visibleWidth > 0 && itemWidth > manager.cursor.visibleWidth)
            g.setClip(initX, initY, initWidth, initHeight);
    }

    // znajduje, ile jest opcji selectowalnych
    private int countSelectable()
    {
        // Counts items that pass isSelectable against the manager; paint uses this for the widget
        // range and the row cap.
        int count = 0;

        for(int i=0; i<items.size(); i++)
            if(getItem(i).isSelectable(manager))
                count++;
        
        return count;
    }
}
