/*
 * Checks BitmapFont's wrapping, width and string columns, and TileMap's offset formats, row
 * selection and nextCell on the shipped font and test maps. Widths add the glyph width plus 1 for
 * each character.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.BeforeClass;
import org.junit.Test;

/** BitmapFont and TileMap on the shipped font: glyphs 5 pixels wide, 2 for narrow ones, spacing 1, space 3. */
public class FontRulesTest
{
    private static BitmapFont font;

    @BeforeClass
    public static void start() {
        font = Phone.start().font;
    }

    @Test
    public void wrapLinesBreaksAtTheWidthAndAtLineBreaks() {
        // "AAAA BBBB" is 8 glyphs of 6 pixels plus a space of 4, which is 52 pixels, so it fits in
        // 52 but not in 51.
        assertArrayEquals(new String[] { "AAAA BBBB", "CC" }, font.wrapLines("AAAA BBBB CC", ' ', 52));
        assertArrayEquals(new String[] { "AAAA", "BBBB CC" }, font.wrapLines("AAAA BBBB CC", ' ', 51));
        // Two line breaks in a row give an empty line.
        assertArrayEquals(new String[] { "A", "", "B" }, font.wrapLines("A\n\nB", ' ', 100));
    }

    @Test
    public void textWidthCountsSpacesAndSkipsCharactersOutsideTheCharset() {
        // 5+1 for A, 3+1 for the space and 5+1 for B make 16; the narrow "i" is 2+1, and "~" is
        // skipped, leaving 6.
        assertEquals(16, font.textWidth("A B"));
        assertEquals(3, font.textWidth("i"));
        assertEquals(6, font.textWidth("A~"));
    }

    @Test
    public void loadStringsReadsTheChosenColumn() {
        // a font of its own, so the game's frames do not draw it half loaded
        BitmapFont strings = new BitmapFont(Screen.getMidlet(), "s.bin");
        // Column 1 of the strings file, then column 0, reloaded into the same font.
        strings.loadStrings(Screen.getMidlet(), "s.bin", 1);
        assertEquals("Wstecz", strings.getText(5));
        strings.loadStrings(Screen.getMidlet(), "s.bin", 0);
        assertEquals("Back", strings.getText(5));
    }

    private static TileMap map(String file, boolean[] rows) {
        return new TileMap(Screen.getMidlet(), file, "t.img", 16, 16, 0, rows, false);
    }

    @Test
    public void theFourOffsetFormats() {
        // One row per format: the x and y offsets of cell 0 and the grid offsets of entry 2. Every
        // format gives a line height of 9.
        int[][] expected = { { -3, 4, 2, -2 }, { 300, -300, 2000, -2 }, { 1000, -7, -1000, 5 }, { 419, -2047, 291, -1919 } };
        for (int format = 1; format <= 4; format++) {
            TileMap map = map("tm" + format + ".map", null);
            int[] e = expected[format - 1];
            assertArrayEquals("format " + format, e, new int[] { map.xOffsets[0][0], map.yOffsets[0][0],
                map.xGridOffsets[0][2], map.yGridOffsets[0][2] });
            assertEquals(9, map.lineHeight);
        }
        // cells in format 1, grid rows in format 2
        TileMap mixed = map("tm-mixed.map", null);
        assertArrayEquals(new int[] { -3, 4, 2000, -2 }, new int[] { mixed.xOffsets[0][0], mixed.yOffsets[0][0],
            mixed.xGridOffsets[0][2], mixed.yGridOffsets[0][2] });
        assertEquals(9, mixed.lineHeight);
    }

    @Test
    public void onlyTheSelectedRowsLoadTheirImages() {
        // Only image 2 of set 0 is asked for, so image 1 stays null.
        TileSet tiles = map("t.map", new boolean[] { false, false, true }).tileSet;
        assertNotNull(tiles.images[0][2]);
        assertNull(tiles.images[0][1]);
    }

    @Test
    public void nextCellWrapsClampsOrRunsOn() {
        TileMap map = map("tm1.map", null);
        // Cell 0 of row 2 gives 0, 2 or 3 for the third arguments 0, 1 and 7.
        assertEquals(0, map.nextCell(0, 2, 0));
        assertEquals(2, map.nextCell(0, 2, 1));
        assertEquals(3, map.nextCell(0, 2, 7));
        assertEquals(1, map.nextCell(5, 0, 0));
    }
}
