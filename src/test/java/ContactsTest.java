/*
 * Opens the contacts view from the menu and checks that it is sorted and upper-cased. After the
 * book file is deleted, opening the view again shows the message that there is no address book.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ContactsTest
{
    @Test
    public void theAddressBookShowsSortedOrAMessageWithoutOne() throws Exception {
        File book = File.createTempFile("contacts", ".txt");
        Files.write(book.toPath(), "zoe;555 3\nAnna;555 1\nBob Brown;555 2\n".getBytes("UTF-8"));
        System.setProperty("contacts.file", book.getPath());
        final GameController game = Phone.start();
        // Two steps down, then fire, reach the contacts item.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        // the text view is made and filled after the menu is chosen: wait for its text
        Phone.waitUntil(() -> game.manager.view != null && game.manager.view.lines != null);
        assertEquals(1, game.manager.getCurrentMenuIndex());
        assertEquals("ANNA|555 1|BOB BROWN|555 2|ZOE|555 3", Phone.lines(game));
        // No chart view is open, so the soft key only goes back to menu 0.
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals(0, game.manager.getCurrentMenuIndex());
        book.delete();
        // The old view is kept so the wait can tell when a new view has been built and filled.
        final ScrollingText contacts = game.manager.view;
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> game.manager.view != contacts && game.manager.view.lines != null);
        assertEquals(1, game.manager.getCurrentMenuIndex());
        // String 11, wrapped across two lines.
        assertEquals("No address book on this|phone", Phone.lines(game));
    }
}
