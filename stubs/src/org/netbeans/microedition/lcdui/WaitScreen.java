/*
 * Stand-in for the NetBeans MIDP component library's WaitScreen, which no registry serves:
 * when shown, runs its task on a thread of its own while showing its image and text, then hands
 * SUCCESS_COMMAND, or FAILURE_COMMAND when the task threw, to its command listener.
 */
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import org.netbeans.microedition.util.SimpleCancellableTask;

public class WaitScreen extends InfoScreen implements Runnable {

    public static final Command SUCCESS_COMMAND = new Command("Success", Command.OK, 0);
    public static final Command FAILURE_COMMAND = new Command("Failure", Command.OK, 0);
    private SimpleCancellableTask task;

    public WaitScreen(Display display) {
    }

    public void setTask(SimpleCancellableTask task) {
        this.task = task;
    }

    protected void showNotify() {
        new Thread(this).start();
    }

    public void run() {
        task.run();
        listener.commandAction(task.hasFailed() ? FAILURE_COMMAND : SUCCESS_COMMAND, this);
    }
}
