/*
 * Stand-in for JSR-75's Contact, which MicroEmulator lacks: a name and a number. As on a phone,
 * asking for a field that the contact has no value for throws.
 */
package javax.microedition.pim;

public class Contact {

    public static final int FORMATTED_NAME = 105;
    public static final int NAME = 106;
    public static final int TEL = 115;
    public static final int NAME_FAMILY = 0;
    public static final int NAME_GIVEN = 1;
    private final String formattedName;
    private final String[] name;
    private final String tel;

    Contact(String formattedName, String[] name, String tel) {
        this.formattedName = formattedName;
        this.name = name;
        this.tel = tel.length() > 0 ? tel : null;
    }

    public String getString(int field, int index) {
        String value = field == FORMATTED_NAME ? formattedName : field == TEL ? tel : null;
        return (String) value(value, field, index);
    }

    public String[] getStringArray(int field, int index) {
        return (String[]) value(field == NAME ? name : null, field, index);
    }

    private static Object value(Object value, int field, int index) {
        if (value == null || index != 0) {
            throw new IndexOutOfBoundsException("No value " + index + " in field " + field);
        }
        return value;
    }
}
