/*
 * Stand-in for the phone's address book (JSR 75, javax.microedition.pim), which no package
 * registry serves: only what the game calls, for running it in MicroEmulator. The contacts come
 * from the text file that the system property "contacts.file" names, one contact a line as
 * "name;number". With no such file the phone has no contact list.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

public class PIM
{
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final PIM instance = new PIM();

    protected PIM() {
    }

    public static PIM getInstance() {
        return instance;
    }

    public String[] listPIMLists(int pimListType) {
        if (pimListType == CONTACT_LIST && contactsFile().isFile()) {
            return new String[] { "Contacts" };
        }
        return new String[0];
    }

    public PIMList openPIMList(int pimListType, int mode, String name) throws Exception {
        if (listPIMLists(pimListType).length == 0) {
            // JSR 75 throws PIMException when a list cannot be opened; this stub throws
            // IllegalStateException.
            throw new IllegalStateException("no contact list");
        }
        final Vector contacts = new Vector();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(contactsFile()), "UTF-8"));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.trim().length() > 0) {
                    contacts.addElement(new FileContact(line));
                }
            }
        } finally {
            reader.close();
        }
        return new PIMList() {
            public Enumeration items() {
                return contacts.elements();
            }

            public boolean isSupportedField(int field) {
                return field == Contact.FORMATTED_NAME || field == Contact.TEL;
            }

            /** The file was read whole when the list opened: nothing stays open. */
            public void close() {
            }
        };
    }

    private static File contactsFile() {
        return new File(System.getProperty("contacts.file", ""));
    }

    /** One line of the contacts file: the name, then the number after a ';'. */
    private static final class FileContact implements Contact {
        private final String name;
        private final String number;

        FileContact(String line) {
            int separator = line.indexOf(';');
            name = (separator < 0 ? line : line.substring(0, separator)).trim();
            number = separator < 0 ? "" : line.substring(separator + 1).trim();
        }

        public int countValues(int field) {
            String value = field == FORMATTED_NAME ? name : field == TEL ? number : "";
            return value.length() == 0 ? 0 : 1;
        }

        public String getString(int field, int index) {
            if (index < 0 || index >= countValues(field)) {
                throw new IndexOutOfBoundsException("no value " + index + " in field " + field);
            }
            return field == FORMATTED_NAME ? name : number;
        }

        public String[] getStringArray(int field, int index) {
            // Every call throws here, even for NAME, where JSR 75 returns the stored name parts.
            throw new IndexOutOfBoundsException("no value " + index + " in field " + field);
        }
    }
}
