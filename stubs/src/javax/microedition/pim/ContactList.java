/*
 * Stand-in for JSR-75's ContactList, which MicroEmulator lacks: the contacts that PIM read.
 */
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

public class ContactList {

    private final Vector contacts;

    ContactList(Vector contacts) {
        this.contacts = contacts;
    }

    public Enumeration items() {
        return contacts.elements();
    }

    public void close() {
        contacts.removeAllElements();
    }
}
