/*
 * Stand-in for the phone's address book (JSR 75): see PIM. Only what the game calls.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList
{
    Enumeration items() throws Exception;

    boolean isSupportedField(int field);

    void close() throws Exception;
}
