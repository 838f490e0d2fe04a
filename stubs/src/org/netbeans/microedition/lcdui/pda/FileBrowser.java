/*
 * Stand-in for the NetBeans MIDP component library's FileBrowser, which no registry serves:
 * a List of the file system roots, then of the folders and the files ending with the filter in the
 * folder it is in. Choosing a folder, or "..", moves there; choosing a file selects it and hands
 * SELECT_FILE_COMMAND to the command listener, which gets the list's other commands as they are.
 */
package org.netbeans.microedition.lcdui.pda;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public class FileBrowser extends List implements CommandListener {

    public static final Command SELECT_FILE_COMMAND = new Command("Select", Command.OK, 1);
    private static final String UP = "..";
    private CommandListener listener;
    private String filter = "";
    private String folder = "";
    private String selectedURL;

    public FileBrowser(Display display) {
        super("", List.IMPLICIT);
        setSelectCommand(SELECT_FILE_COMMAND);
        super.setCommandListener(this);
        showFolder();
    }

    public void setCommandListener(CommandListener listener) {
        this.listener = listener;
    }

    public void setFilter(String filter) {
        this.filter = filter;
        showFolder();
    }

    public FileConnection getSelectedFile() throws IOException {
        return (FileConnection) Connector.open(selectedURL, Connector.READ);
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command != SELECT_FILE_COMMAND || getSelectedIndex() < 0) {
            listener.commandAction(command, displayable);
            return;
        }
        String name = getString(getSelectedIndex());
        if (UP.equals(name)) {
            folder = folder.substring(0, folder.lastIndexOf('/', folder.length() - 2) + 1);
            showFolder();
        } else if (name.endsWith("/")) {
            folder += name;
            showFolder();
        } else {
            selectedURL = "file:///" + folder + name;
            listener.commandAction(SELECT_FILE_COMMAND, displayable);
        }
    }

    private void showFolder() {
        deleteAll();
        try {
            Enumeration names;
            if (folder.length() == 0) {
                names = FileSystemRegistry.listRoots();
            } else {
                append(UP, null);
                FileConnection dir = (FileConnection) Connector.open("file:///" + folder, Connector.READ);
                names = dir.list();
                dir.close();
            }
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                if (name.endsWith("/") || name.endsWith(filter)) {
                    append(name, null);
                }
            }
        } catch (IOException e) {
            setTitle(e.getMessage());
        }
    }
}
