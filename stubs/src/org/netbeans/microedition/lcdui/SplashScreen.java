/*
 * Stand-in for the NetBeans MIDP component library's SplashScreen, which no registry serves:
 * shows its image and text, and hands DISMISS_COMMAND to its command listener after the timeout
 * or on a key press.
 */
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;

public class SplashScreen extends InfoScreen implements Runnable {

    public static final Command DISMISS_COMMAND = new Command("Dismiss", Command.OK, 0);
    private int timeout;
    private boolean shown;

    public SplashScreen(Display display) {
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    protected void showNotify() {
        shown = true;
        if (timeout > 0) {
            new Thread(this).start();
        }
    }

    public void run() {
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException e) {
        }
        dismiss();
    }

    protected void keyPressed(int keyCode) {
        dismiss();
    }

    private void dismiss() {
        synchronized (this) {
            if (!shown) {
                return;
            }
            shown = false;
        }
        listener.commandAction(DISMISS_COMMAND, this);
    }
}
