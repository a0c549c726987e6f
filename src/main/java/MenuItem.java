import java.util.Vector;

// pozycja menu
public final class MenuItem
{
    // indeks napisu: tekstu managera albo stringu fontu
    public int index = 0;
    public boolean usesText = false;

    // pozycja zalezna od flagi
    public boolean hasFlag = false;
    public boolean ignoreFlag = false;
    public int flagIndex = 0;

    // polecenia: osiem list, po jednej na slot
    private Vector[] data;

    public MenuItem()
    {
        // Eight command slots, so a slot must be 0..7.
        data = new Vector[8];
        for(int i=0; i<data.length; i++)
            data[i] = new Vector();
    }

    /**
     * Bit 1 takes the text from the manager's texts instead of the font's strings, bit 2 ties
     * the item to a flag, bit 4 keeps a flagged item shown, outlined, while its flag is unset.
     */
    public final void setFlags(byte flags)
    {
        // The bits come from the menu file's flag byte.
        usesText = (flags & 1) != 0;
        hasFlag = (flags & 2) != 0;
        ignoreFlag = (flags & 4) != 0;
    }

    // dodawanie polecenia do slotu
    public final void setData(int slot, int[] command)
    {
        // Commands keep the order they are added in, and duplicates are kept.
        data[slot].addElement(command);
    }

    public final int getCount(int slot)
    {
        return data[slot].size();
    }

    public final int[] getCell(int slot, int i)
    {
        return (int[])data[slot].elementAt(i);
    }

    // kopia listy, bo wywolujacy dopisuje do niej polecenia pozycji bazowej
    public final Vector getCellList(int slot)
    {
        Vector list = new Vector();

        for(int i=0; i<data[slot].size(); i++)
            list.addElement(data[slot].elementAt(i));

        return list;
    }

    // ukryta jest tylko pozycja z nieustawiona flaga
    public final boolean isSelectable(MenuManager manager)
    {
        // flagIndex counts only when hasFlag is set.
        return !hasFlag || ignoreFlag || manager.isFlagSet(flagIndex);
    }
}
