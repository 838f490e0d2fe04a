/*
 * Drives the SmartXmX MIDlet end to end inside MicroEmulator's headless launcher by pressing its
 * commands and reading its screens, while a separate gateway process answers its HTTP requests.
 * Class setup builds an emulated file system and a contact file under target/home, starts the
 * gateway and waits until it accepts connections. Each test then starts a fresh MIDlet with
 * start() or loggedIn(). All helpers act on the static app and find screens by title with waitFor,
 * polling because the app switches screens on its own threads. Gateway credit and the saved login
 * carry over between tests, so tests measure differences and log in only when needed.
 */
package dortavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.netbeans.microedition.lcdui.SplashScreen;
import org.netbeans.microedition.lcdui.pda.FileBrowser;

/** Runs SmartXmX in MicroEmulator's headless launcher against the SMS gateway stand-in. */
public class SmartXmXTest {

    /**
     * Absolute, so the same path works both as user.home and as the log path handed to the gateway
     * process.
     */
    private static final File HOME = new File("target/home").getAbsoluteFile();
    private static final File LOG = new File(HOME, "messages.log");
    /**
     * One gateway process serves every test and keeps credit counts in memory, so balances carry
     * over from test to test.
     */
    private static Process gateway;
    private static int port;
    /**
     * The MIDlet most recently started; start() replaces it and every helper acts on it.
     */
    private static SmartXmX app;

    @BeforeClass
    public static void startGateway() throws Exception {
        // Clears what earlier runs left, including the saved login and the gateway log, so each
        // run begins from the same state.
        delete(HOME);
        File lists = new File(HOME, ".microemulator/filesystem/c/lists");
        lists.mkdirs();
        // The browser test expects only ".." and numbers.txt in this folder, so notes.dat must be
        // filtered out by the app's filter.
        Files.write(new File(lists, "numbers.txt").toPath(), "0701\n0702\n".getBytes());
        Files.write(new File(lists, "notes.dat").toPath(), "0709".getBytes());
        // MicroEmulator keeps its record stores and file system roots under user.home, which is
        // why the lists folder sits under .microemulator.
        System.setProperty("user.home", HOME.getPath());
        // Read when the app opens its phonebook; the phonebook test expects three entries from
        // this file.
        System.setProperty("pim.contacts", "stubs/contacts.txt");
        port = freePort();
        // Runs the gateway source file with the same JVM as the tests, passing its port, accounts
        // file and log path; inheritIO puts its output in the test log.
        gateway = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/gateway/SmsGateway.java",
                "" + port, "stubs/gateway/accounts.txt", LOG.getPath()).inheritIO().start();
        // Sending the app's HTTP through a proxy at the gateway's port makes its requests reach
        // the gateway whatever host their URLs name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
        // Polls up to 100 times at 200 ms, about 20 seconds, until the gateway accepts a
        // connection.
        for (int i = 0; !connects(port); i++) {
            assertTrue("gateway did not start", i < 100);
            Thread.sleep(200);
        }
    }

    @AfterClass
    public static void stopGateway() {
        gateway.destroy();
    }

    @Test
    public void startAndLogin() throws Exception {
        // Removing the saved record store makes the app start without a login, so the Login screen
        // appears.
        delete(new File(HOME, ".microemulator/suite-null"));
        start();
        waitFor("Login");
        app.getTxtuserid().setString("demo");
        // A sender of only a space must count as missing, as the expected alert shows alongside
        // the absent password.
        app.getTxtsender().setString(" ");
        press(app.getOkLoging());
        Alert alert = (Alert) waitFor("Failed login!!!");
        assertEquals("\nPassword is required\nSender is required", alert.getString());
        press(Alert.DISMISS_COMMAND);
        waitFor("Login");

        login();
        // From the Message screen this command returns to Login.
        press(app.getOkLogin());
        waitFor("Login");
        press(app.getExitCommand1());
        assertTrue(ended());

        // A restart must go straight to Message, with the login saved before restored into the
        // fields.
        start();
        waitFor("Message");
        assertEquals("demo", app.getTxtuserid().getString());
        assertEquals("secret", app.getTxtpassword().getString());
        assertEquals("Me", app.getTxtsender().getString());
        press(app.getExitCommand());
        assertTrue(ended());
    }

    @Test
    public void sendMessage() throws Exception {
        loggedIn();
        app.getTxtTo().setString("0801,0802");
        // Plus, percent and ampersand must survive form encoding; the gateway log's fifth
        // tab-separated field holds the decoded text.
        app.getTxtMsg().setString("1+1=2, 100% & bye");
        assertTrue(send().startsWith("Message sent from Me to 2 number(s): 0801,0802\nYour balance is "));
        // A successful send empties the recipients, so the send at the end of this block has none
        // and is refused.
        assertEquals("", app.getTxtTo().getString());
        String[] logged = lastLine(LOG).split("\t");
        assertEquals("0801,0802", logged[3]);
        assertEquals("1+1=2, 100% & bye", logged[4]);
        assertEquals("Sorry! Please provide at least one recipient", send());

        app.getTxtTo().setString("0801");
        // A freshly freed port has no listener, so the app's connection fails; finally restores
        // the gateway port for the other tests.
        System.setProperty("http.proxyPort", "" + freePort());
        try {
            assertTrue(send().endsWith("\nPlease check your internet connection"));
        } finally {
            System.setProperty("http.proxyPort", "" + port);
        }
    }

    @Test
    public void checkBalance() throws Exception {
        loggedIn();
        int before = balance();
        app.getTxtTo().setString("0801");
        send();
        // The gateway takes one unit per recipient, so one recipient lowers the balance by exactly
        // one, whatever earlier tests spent.
        assertEquals(before - 1, balance());
        press(app.getAcctBalance());
        waitFor("Result");
        press(app.getExitResult());
        assertTrue(ended());
    }

    @Test
    public void pickFromPhonebook() throws Exception {
        loggedIn();
        press(app.getItemContact());
        List list = (List) waitFor("Phonebook");
        assertEquals(3, list.size());
        assertEquals("Ada Lovelace : +2348030000001", list.getString(0));
        assertEquals("Okafor Chidi : 08030000002", list.getString(1));
        // Select marks all three entries and Remove unmarks them all, as the flag counts show.
        press(app.getItemSelect());
        assertEquals(3, list.getSelectedFlags(new boolean[3]));
        press(app.getItemRemove());
        assertEquals(0, list.getSelectedFlags(new boolean[3]));
        list.setSelectedIndex(0, true);
        list.setSelectedIndex(2, true);
        press(app.getOkContact());
        waitFor("Message");
        assertEquals("To: Many", app.getTxtTo().getLabel());
        app.getTxtTo().setString("0809");
        // Recipients join in order, chosen contacts first and then typed numbers; after the send
        // the label returns to plain "To:".
        assertTrue(send().startsWith("Message sent from Me to 3 number(s): +2348030000001,08030000003,0809\n"));
        assertEquals("To:", app.getTxtTo().getLabel());
    }

    @Test
    public void loadFileAndClear() throws Exception {
        loggedIn();
        press(app.getItemFile());
        FileBrowser browser = (FileBrowser) waitFor("File Browser");
        open(browser, "c/");
        open(browser, "lists/");
        assertEquals(2, browser.size());
        assertEquals("numbers.txt", browser.getString(1));
        // ".." moves up to c/, so reopening lists/ checks that going back works.
        open(browser, "..");
        open(browser, "lists/");
        open(browser, "numbers.txt");
        // Leaving with exitFile does not load the chosen file, so the label stays "To:"; reopening
        // the browser and pressing OK then loads numbers.txt, still selected from before.
        press(app.getExitFile());
        waitFor("Message");
        assertEquals("To:", app.getTxtTo().getLabel());
        press(app.getItemFile());
        waitFor("File Browser");
        press(app.getOkCommand());
        waitFor("Message");
        assertEquals("To: File", app.getTxtTo().getLabel());

        press(app.getItemContact());
        waitFor("Phonebook");
        app.getPhonebook().setSelectedIndex(1, true);
        press(app.getOkContact());
        waitFor("Message");
        assertEquals("To: Many File", app.getTxtTo().getLabel());
        app.getTxtTo().setString("0809");
        // Expected order: the file's two numbers, then the chosen contact, then the typed number,
        // four in all.
        assertTrue(send().startsWith("Message sent from Me to 4 number(s): 0701,0702,08030000002,0809\n"));

        press(app.getItemFile());
        waitFor("File Browser");
        press(app.getOkCommand());
        waitFor("Message");
        app.getTxtTo().setString("0809");
        // Clear must drop the file, the contacts and the typed text alike, as the final send with
        // no recipient confirms.
        press(app.getClearCommand());
        assertEquals("To:", app.getTxtTo().getLabel());
        assertEquals("", app.getTxtTo().getString());
        assertEquals("Sorry! Please provide at least one recipient", send());
    }

    /** Starts SmartXmX as MicroEmulator's headless launcher does and dismisses its splash with a key. */
    private static void start() throws Exception {
        // "--rms file" keeps record stores on disk so a login survives a restart; the system class
        // loader makes the MIDlet's class the same as the test's, so the cast below works.
        Headless.main(new String[] {"--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem",
            "--appclassloader", "system", "dortavia.SmartXmX"});
        SmartXmX previous = app;
        // Loops until a new SmartXmX, not the one from an earlier start, shows its splash, giving
        // up after 100 tries at 100 ms.
        for (int i = 0; app == previous || !(current() instanceof SplashScreen); i++) {
            assertTrue("SmartXmX did not start", i < 100);
            Thread.sleep(100);
            if (MIDletBridge.getCurrentMIDlet() instanceof SmartXmX) {
                app = (SmartXmX) MIDletBridge.getCurrentMIDlet();
            }
        }
        // A key press dismisses the splash at once instead of waiting for its timeout.
        ui().keyPressed(Canvas.KEY_NUM5);
    }

    private static void loggedIn() throws Exception {
        start();
        // An empty password after start means no login was saved, since startAndLogin may have
        // removed it and tests run in any order.
        if (app.getTxtpassword().getString().length() == 0) {
            waitFor("Login");
            login();
        }
        waitFor("Message");
    }

    private static void login() throws Exception {
        app.getTxtuserid().setString("demo");
        app.getTxtpassword().setString("secret");
        app.getTxtsender().setString("Me");
        press(app.getOkLoging());
        waitFor("Message");
    }

    private static String send() throws Exception {
        return result(app.getOkSend());
    }

    private static int balance() throws Exception {
        String text = result(app.getAcctBalance());
        assertTrue(text, text.startsWith("Your balance is "));
        // Example: "Your balance is 42 units" gives 42; 16 is the length of "Your balance is ".
        return Integer.parseInt(text.substring(16, text.indexOf(" units")));
    }

    /** Presses a command of the Message form and reads the Result form that follows, then goes back. */
    private static String result(Command command) throws Exception {
        press(command);
        waitFor("Result");
        String text = app.getStrResult().getText().trim();
        press(app.getOkResult());
        waitFor("Message");
        return text;
    }

    private static void open(FileBrowser browser, String name) {
        for (int i = 0; i < browser.size(); i++) {
            if (browser.getString(i).equals(name)) {
                browser.setSelectedIndex(i, true);
                // The browser treats this command as a choice of the selected entry: folders open,
                // files are picked.
                press(FileBrowser.SELECT_FILE_COMMAND);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /** Whether the app has told the phone that it ended. */
    private static boolean ended() throws Exception {
        // The flag is private to MIDlet, so it is read by reflection; it is true once the app has
        // ended.
        Field destroyed = MIDlet.class.getDeclaredField("destroyed");
        destroyed.setAccessible(true);
        return destroyed.getBoolean(app);
    }

    private static DisplayAccess ui() {
        return MIDletBridge.getMIDletAccess(app).getDisplayAccess();
    }

    private static Displayable current() {
        return app == null ? null : app.getDisplay().getCurrent();
    }

    /** Hands a command to the current screen as the phone's soft keys do. */
    private static void press(Command command) {
        // Goes to the command listener of whatever screen is current, as a soft key would.
        ui().commandAction(command, current());
    }

    /** Waits for the screen with this title; the app makes its screens on first use, so they are not asked for before. */
    private static Displayable waitFor(String title) throws InterruptedException {
        // Polls up to 100 times at 100 ms; current() stays null until app is set.
        for (int i = 0; current() == null || !title.equals(current().getTitle()); i++) {
            assertTrue("still on " + current(), i < 100);
            Thread.sleep(100);
        }
        return current();
    }

    private static String lastLine(File file) throws IOException {
        // Fully qualified because List here means the lcdui screen class.
        java.util.List lines = Files.readAllLines(file.toPath());
        return (String) lines.get(lines.size() - 1);
    }

    private static void delete(File file) {
        // listFiles gives null for plain files and missing paths, which ends the recursion there.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system choose an unused port; closing it leaves the port free for the
        // gateway, or unused as sendMessage needs.
        ServerSocket socket = new ServerSocket(0);
        int free = socket.getLocalPort();
        socket.close();
        return free;
    }

    private static boolean connects(int port) {
        try {
            new Socket("127.0.0.1", port).close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
