/*
 * Types a mark into a file-backed record store, restarts the game, and checks that the mark was
 * read back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class MarksTest
{
    @Test
    public void typedSecondsBecomeAMarkThatOutlivesARestart() throws Exception {
        // Removes the emulator's stored records, so the run starts with no marks.
        delete(new File(System.getProperty("user.home"), ".microemulator"));
        GameController game = Phone.start("--rms", "file");
        Phone.press(Phone.DOWN, Phone.FIRE);
        assertTrue(GameController.textMode);
        // an empty input adds nothing
        Phone.press(Phone.FIRE);
        assertEquals(0, game.marks.size());
        // Fire reopens digit entry; "12" loses its last digit to the soft key, and then 5 makes
        // "15".
        Phone.press(Phone.FIRE, '1', '2', Phone.SOFT_RIGHT, '5');
        assertEquals("15", GameController.inputText);
        // Fire stores 15 and goes back to menu 0.
        Phone.press(Phone.FIRE);
        assertEquals(0, game.manager.getCurrentMenuIndex());
        Phone.stop();
        game = Phone.start("--rms", "file");
        // The restarted game reads 15 from the record.
        assertEquals(Arrays.asList(15), game.marks);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }
}
