/*
 * Each test writes an address book to a temporary file, points the contacts.file property at it,
 * and waits for the loader's background load to finish.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** ContactLoader over the address book stand-in; no MIDlet needed. */
public class ContactRulesTest
{
    private static void load(String book) throws Exception {
        File file = File.createTempFile("contacts", ".txt");
        Files.write(file.toPath(), book.getBytes("UTF-8"));
        // An empty book leaves the property empty instead of naming the file, which the last test
        // expects to mean that there is no address book.
        System.setProperty("contacts.file", book.isEmpty() ? "" : file.getPath());
        ContactLoader.loadContacts();
        Phone.waitUntil(() -> ContactLoader.loaded);
        file.delete();
    }

    @Test
    public void missingValuesGetPlaceholders() throws Exception {
        load(";555 9\nCarl\n");
        // An empty name or number becomes nine dashes, and names are upper-cased.
        assertArrayEquals(new String[][] { { "---------", "555 9" }, { "CARL", "---------" } }, ContactLoader.contacts);
    }

    @Test
    public void atMost500ContactsAreKept() throws Exception {
        StringBuilder book = new StringBuilder();
        // The book has 501 entries, N1000 to N1500; only the first 500 are kept, so the last is
        // N1499.
        for (int i = 0; i < 501; i++) {
            book.append("N").append(1000 + i).append(";").append(i).append('\n');
        }
        load(book.toString());
        assertEquals(500, ContactLoader.getLoadedCount());
        assertEquals("N1499", ContactLoader.contacts[499][0]);
    }

    @Test
    public void noAddressBookCountsMinusOne() throws Exception {
        load("");
        // Without a book, the count is -1 and the array stays null.
        assertEquals(-1, ContactLoader.getLoadedCount());
        assertNull(ContactLoader.contacts);
    }
}
