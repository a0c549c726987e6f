/*
 * Reads the contacts of the device's first PIM contact list on a background thread into a table of
 * {name, phone} rows sorted by name. loadContacts clears loaded and starts the worker. The worker
 * fills a local buffer, sorts it with a shell sort and copies it into contacts. It then sets
 * loadedCount to the row count, or to -1 on failure, and sets loaded last. Callers poll loaded,
 * which is volatile so the final write is seen across threads, before they read contacts or
 * getLoadedCount.
 */
import java.util.Enumeration;

import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMList;

public final class ContactLoader
{
    public static volatile boolean loaded = false;
    /**
     * Not changed when the list has no contacts, so in that case it keeps the value from an
     * earlier load.
     */
    private static int loadedCount = 0;
    public static String contacts[][] = null;
    
    /**
     * When the PIM class is missing this also sets loaded, so code waiting on loaded does not wait
     * for a load that will not run.
     */
    public static boolean isPimSupported()
    {
        try {
            Class.forName("javax.microedition.pim.PIM");
            return true;
        } catch (Exception exception) {
            loaded = true;
            return false;
        }
    }
    
    public static int getLoadedCount() {
        return loadedCount;
    }
    
    public static void loadContacts() {
        loaded = false;
        final Thread thread = new Thread(new Runnable() {
            public final void run() {
                int count = 0;
                final StringBuffer stringBuffer;
                ContactLoader.contacts = null;
                // Holds at most 500 rows: the 501st contact raises ArrayIndexOutOfBoundsException,
                // which the inner catch takes as the end of the list.
                final String[][] array = new String[500][];
                stringBuffer = new StringBuffer();
                try {
                    Class.forName("javax.microedition.pim.PIM");
                    final String[] listPIMLists = PIM.getInstance().listPIMLists(PIM.CONTACT_LIST);
                    // With no contact lists the [0] index throws, and the outer catch then reports
                    // loadedCount -1.
                    final PIMList pimList = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY, listPIMLists[0]);
                    try {
                        final Enumeration items = pimList.items();
                        // Records how far name reading got, so a failure yields a placeholder such
                        // as "---------{ex:2}" when getStringArray threw.
                        int stage = 0;
                        while (items.hasMoreElements()) {
                            final Contact contact = (Contact)items.nextElement();
                            array[count] = new String[2];
                            try {
                                boolean formattedNameSupported;
                                if ((formattedNameSupported = pimList.isSupportedField(Contact.FORMATTED_NAME)) && contact.countValues(Contact.FORMATTED_NAME) > 0) {
                                    stage = 1;
                                    array[count][0] = contact.getString(Contact.FORMATTED_NAME, 0).toUpperCase();
                                }
                                // fall back to the name parts when there is no formatted name
                                if (!formattedNameSupported || array[count][0] == null) {
                                    if (pimList.isSupportedField(Contact.NAME)) {
                                        stage = 2;
                                        final String[] stringArray = contact.getStringArray(Contact.NAME, 0);
                                        stage = 22;
                                        stringBuffer.setLength(0);
                                        for (int i = 0; i < stringArray.length; ++i) {
                                            if (stringArray[i] != null) {
                                                stringBuffer.append(stringArray[i]);
                                                stringBuffer.append(' ');
                                            }
                                        }
                                        // Name parts keep their case and each one ends with a
                                        // space, so {"Ann", null, "Lee"} gives "Ann Lee ", while
                                        // formatted names are upper-cased. compareTo orders by
                                        // char code, so upper-case names sort before names that
                                        // start with a lower-case letter.
                                        array[count][0] = stringBuffer.toString();
                                    }
                                    else {
                                        array[count][0] = "---------";
                                    }
                                }
                            }
                            catch (Exception e) {
                                array[count][0] = "---------{ex:" + stage + "}";
                            }
                            try {
                                // Uses the first value of TEL; a missing value becomes the
                                // placeholder.
                                array[count][1] = contact.getString(Contact.TEL, 0);
                            }
                            catch (Exception e) {
                                array[count][1] = "---------";
                            }
                            ++count;
                        }
                    }
                    catch (ArrayIndexOutOfBoundsException e) {}
                    finally {
                        pimList.close();
                    }
                    if (count > 0) {
                        // contacts is assigned here but filled only after the sort, which is why
                        // readers must wait for loaded.
                        ContactLoader.contacts = new String[count][];
                        ContactLoader.setLoadedCount(count);
                        // shell sort by name
                        int gap = count / 2;
                        while (gap > 0) {
                            for (int j = gap; j < count; ++j) {
                                final String key = array[j][0];
                                final String[] value = array[j];
                                int k;
                                // Shifts rows with greater names up by one gap until the saved
                                // row's slot is found; an equal name stops the shift.
                                for (k = j; k >= gap && key.compareTo(array[k - gap][0]) < 0; k -= gap) {
                                    array[k] = array[k - gap];
                                }
                                array[k] = value;
                            }
                            gap = ((gap == 2) ? 1 : (gap / 2));
                        }
                        for (int i = 0; i < count; ++i) {
                            ContactLoader.contacts[i] = array[i];
                        }
                    }
                }
                catch (ClassNotFoundException e) {
                    // A null contacts with count -1 marks a failure, which callers can tell apart
                    // from an empty list.
                    ContactLoader.contacts = null;
                    ContactLoader.setLoadedCount(-1);
                }
                catch (Exception e) {
                    ContactLoader.contacts = null;
                    ContactLoader.setLoadedCount(-1);
                }
                ContactLoader.loaded = true;
            }
        });
        thread.start();
    }
    
    public static int setLoadedCount(final int count) {
        ContactLoader.loadedCount = count;
        return count;
    }
}
