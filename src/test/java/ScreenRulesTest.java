/*
 * Starts the MIDlet once for the whole class, then checks three rules of Screen that the menus
 * rely on: how a raw key code becomes a key mask, how a key file is read into Screen.keyCodes, and
 * how a named record store is written and read. The private static methods of Screen are reached
 * by reflection through Phone.call.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScreenRulesTest
{
    @BeforeClass
    public static void start() {
        Phone.start();
    }

    private static int mask(int keyCode) throws Exception {
        return (Integer)Phone.call(Screen.class, "mapKeyToMask", new Class<?>[] { int.class }, keyCode);
    }

    /**
     * Each load calls initKeyCodes and then loadConfig on the named file with the running MIDlet,
     * so the three files below are read one after another in this fixed order.
     */
    private static void loadKeys(String file) throws Exception {
        Phone.call(Screen.class, "initKeyCodes", new Class<?>[0]);
        Phone.call(Screen.class, "loadConfig", new Class<?>[] { MIDlet.class, String.class }, Screen.getMidlet(), file);
    }

    @Test
    public void keyCodesMapToMasksInGameKeyMode() throws Exception {
        // corner digits combine two directions
        assertEquals(5, mask('1'));
        assertEquals(9, mask('3'));
        assertEquals(6, mask('7'));
        assertEquals(10, mask('9'));
        // '4' is shared by left and the corner entry: the first test, left, wins
        assertEquals(4, mask('4'));
        // configured codes match by absolute value
        assertEquals(16, mask(5));
        assertEquals(256, mask(-8));
        assertEquals(2048, mask('*'));
        assertEquals(4096, mask('0'));
        assertEquals(0, mask(-99));
    }

    @Test
    public void theKeyFileIsReadUpToItsEndOrItsFirstBadToken() throws Exception {
        loadKeys("k-part.txt");
        assertEquals(7, Screen.keyCodes[17]);
        assertEquals(3, Screen.keyCodes[1]);
        assertEquals(5, Screen.keyCodes[2]);
        loadKeys("k-bad.txt");
        assertEquals(42, Screen.keyCodes[16]);
        assertEquals(2, Screen.keyCodes[1]);
        assertEquals(5, Screen.keyCodes[2]);
        assertEquals(1, Screen.keyCodes[3]);
        loadKeys("k.txt");
        assertEquals(3, Screen.keyCodes[1]);
    }

    @Test
    public void aRecordStoreKeepsOnlyTheLatestRecord() throws Exception {
        // The same name is saved twice, with the values 1 and then 2.
        for (int value = 1; value <= 2; value++) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeInt(value);
            Screen.saveRecord("rules", bytes);
        }
        assertEquals(2, Screen.loadRecord("rules").readInt());
        // Screen's store is closed before the test opens the same store under Screen.getAppName()
        // + "rules" to count its records.
        Screen.closeRecordStore();
        RecordStore store = RecordStore.openRecordStore(Screen.getAppName() + "rules", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
        // A name that was never saved gives null.
        assertNull(Screen.loadRecord("nothing"));
    }
}
