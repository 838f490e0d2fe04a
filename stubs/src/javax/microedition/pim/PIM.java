/*
 * Stand-in for JSR-75's PIM, which MicroEmulator lacks: the phone's contact list, read from the
 * plain text file that the system property "pim.contacts" names. A line holds "Family;Given;number"
 * (the contact's NAME) or "Name;number" (its FORMATTED_NAME).
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;
    private static final PIM instance = new PIM();

    public static PIM getInstance() {
        return instance;
    }

    public ContactList openPIMList(int pimListType, int mode) throws IOException {
        Vector contacts = new Vector();
        BufferedReader in = new BufferedReader(new FileReader(System.getProperty("pim.contacts")));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                int tel = line.lastIndexOf(';');
                if (tel < 0) {
                    continue;
                }
                String name = line.substring(0, tel);
                int given = name.indexOf(';');
                String[] names = given < 0 ? null
                        : new String[] {name.substring(0, given).trim(), name.substring(given + 1).trim()};
                contacts.addElement(new Contact(given < 0 ? name.trim() : null, names, line.substring(tel + 1).trim()));
            }
        } finally {
            in.close();
        }
        return new ContactList(contacts);
    }
}
