/*
 * A MIDP app that sends text messages and checks an account balance through HTTP POST requests to
 * a fixed gateway. A splash screen leads to the main message form, and Login sends the user to the
 * login form whenever a credential field is blank. Recipients come from three sources that
 * getNumbers joins with commas: the To field, phonebook entries picked in a multiple-choice list
 * (sbMany), and a text file read through the file browser (sbFile). Sending, balance checks and
 * contact loading each run as a WaitScreen task, and its success or failure command then moves the
 * display to the result form. Credentials persist in one record store per key, written on login
 * and read back in startApp.
 */
package dortavia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.lcdui.Ticker;
import javax.microedition.midlet.MIDlet;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.rms.RecordStore;

import org.netbeans.microedition.lcdui.SplashScreen;
import org.netbeans.microedition.lcdui.WaitScreen;
import org.netbeans.microedition.lcdui.pda.FileBrowser;
import org.netbeans.microedition.util.Executable;
import org.netbeans.microedition.util.SimpleCancellableTask;

public class SmartXmX extends MIDlet implements CommandListener {

    private boolean midletPaused = false;
    /**
     * Validation messages for the current login attempt. Login and the login command replace it,
     * Validate appends to it, and getAlertLogin copies it into the alert each time it is fetched.
     */
    StringBuffer err = new StringBuffer();
    /**
     * The values of these four fields are used as record store names by writeRecord and
     * readRecords, not as the credentials themselves.
     */
    public String UserID;
    public String Password;
    /**
     * Domain and Signature are sent as form fields with every request, and Platform drives
     * IsBlackBerry.
     */
    public String Sender;
    public String Domain;
    public String Signature;
    public String APN;
    public String Platform;
    /**
     * Recipients loaded from a text file, joined with commas by ReadTextFile.
     */
    StringBuffer sbFile = new StringBuffer();
    /**
     * Recipients picked in the phonebook list, comma-joined; checkList(false) and clearRecipients
     * empty it.
     */
    StringBuffer sbMany = new StringBuffer();
    /**
     * Created only when IsBlackBerry is true (getFmLogin appends it then), so every read of it
     * sits behind an IsBlackBerry check.
     */
    private TextField txtAPN;

    private Form fmMain;
    private TextField txtTo;
    private TextField txtMsg;
    private SplashScreen splashScreen;
    private WaitScreen waitSendScreen;
    private Form fmLogin;
    private TextField txtpassword;
    private TextField txtuserid;
    private TextField txtsender;
    private StringItem stresult;
    private Alert alertLogin;
    private WaitScreen waitToScreen;
    private List phonebook;
    private Form fmResult;
    private ImageItem imageItem;
    private StringItem strResult;
    private WaitScreen waitScreen;
    private FileBrowser fileBrowser;
    private Command exitCommand;
    private Command okLogin;
    private Command itemContact;
    private Command okSend;
    private Command okLoging;
    private Command okContact;
    private Command itemSelect;
    private Command exitResult;
    private Command itemRemove;
    private Command acctBalance;
    private Command okResult;
    private Command exitCommand1;
    private Command okCommand;
    private Command itemFile;
    private Command clearCommand;
    private Command exitFile;
    private Image appLogo;
    private SimpleCancellableTask wsTask;
    private Image sandglass;
    private Font font1;
    private SimpleCancellableTask pbTask;
    private Ticker ticker1;
    private SimpleCancellableTask acctTask;
    private Font font2;
    private Image appicon;

    /**
     * The SmartXmX constructor.
     */
    public SmartXmX() {
        // The cal field is non-null here because field initializers run before the constructor
        // body. Calendar.MONTH is zero-based, so the third month appears as 2, and the order is
        // year:day:month.
        Signature = "JAMASMS 4-1-2014 " + cal.get(Calendar.YEAR) + ":" + cal.get(Calendar.DAY_OF_MONTH) + ":" + cal.get(Calendar.MONTH);
        // May be null on devices that don't set the property; IsBlackBerry checks for that.
        Platform = System.getProperty("microedition.platform");
        UserID = "UserID";
        Password = "Password";
        Sender = "Sender";
        Domain = "jamasms";
        APN = "APN";
    }
    Calendar cal = Calendar.getInstance();

    /**
     * Always returns false, so the expiry branches in Login and in the login command never run.
     */
    private boolean Expired() {
        boolean bul = false;
        return bul;
    }

    /**
     * Lowercases Platform and stores it back into the field, then adds up three indexOf results
     * and treats a positive sum as a match. For example, "blackberry9700" gives 0 + 5 + (-1) = 4,
     * which counts as a match; a string with none of the substrings gives -3.
     */
    private boolean IsBlackBerry() {
        boolean blackBerry = false;
        if (Platform != null) {
            Platform = Platform.toLowerCase();
            int i = Platform.indexOf("blackberry") + Platform.indexOf("berry") + Platform.indexOf("rim");
            if (i > 0) {
                blackBerry = true;
            }
        }
        return blackBerry;
    }

    /**
     * Checks that each credential field is non-blank, without adding any messages to err, and
     * shows the login form when one is missing. It reads txtuserid and the other fields directly,
     * so getFmLogin (reached through getFmMain or startApp) must have created them first. Both
     * network tasks call it before connecting.
     */
    private boolean Login() {
        boolean hasID = true;
        err = new StringBuffer();
        if (Expired()) {
            hasID = false;
            err.append("\nYour demo copy of quick sms is EXPIRED!\nThanks.\nwww.smsportal.example\n08000000000");
        } else {
            if (txtuserid.getString().trim().equalsIgnoreCase("")) {
                hasID = false;
            }
            if (txtpassword.getString().trim().equalsIgnoreCase("")) {
                hasID = false;
            }
            if (txtsender.getString().trim().equalsIgnoreCase("")) {
                hasID = false;
            }
            // The APN field only exists on matching devices, so it is required only there.
            if (IsBlackBerry()) {
                if (txtAPN.getString().trim().equalsIgnoreCase("")) {
                    hasID = false;
                }
            }
        }
        // The display changes here, but the caller still gets false and must stop its own work.
        if (!hasID) {
            switchDisplayable(null, getFmLogin());
        }
        return hasID;
    }

    /**
     * Returns an initiliazed instance of txtAPN component.
     * @return txtAPN component
     */
    public TextField getTxtAPN() {
        if (txtAPN == null) {
            // A maximum size of 32 and constraints of 0, which is TextField.ANY.
            txtAPN = new TextField("APN :", "web.gprs.mtnnigeria.net", 32, 0);
        }
        return txtAPN;
    }

    /**
     * Builds a POST connection with form-encoded content. On matching devices it appends
     * connection parameters naming the APN, and falls back to the built-in APN when the field is
     * blank. The httpConn argument is overwritten, so callers only use the returned value.
     */
    private HttpConnection OpenConnection(String url, HttpConnection httpConn) throws IOException {
        if (IsBlackBerry()) {
            String apn = txtAPN.getString().trim();
            if ("".equals(apn)) {
                apn = "web.gprs.mtnnigeria.net";
            }
            // For example, a url ending in "/index.php" with apn "x" becomes
            // "/index.php;deviceside=true;apn=x".
            url = url + ";deviceside=true;apn=" + apn;
        }
        httpConn = (HttpConnection) Connector.open(url);
        httpConn.setRequestMethod("POST");
        httpConn.setRequestProperty("User-Agent",
                "Profile/MIDP-1.0 Confirguration/CLDC-1.0");
        httpConn.setRequestProperty("Accept_Language", "en-US");
        httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        return httpConn;
    }

    /**
     * Reads the file picked in the file browser one byte at a time into sbFile. Carriage returns
     * are dropped and each newline becomes a comma, so the bytes "080\r\n081\n" give "080,081,".
     * Files not ending in ".txt" leave sbFile empty. Any IOException clears whatever was
     * collected, and the To label is refreshed either way.
     */
    private void ReadTextFile() {
        sbFile = new StringBuffer();
        try {
            FileConnection textFile = fileBrowser.getSelectedFile();
            String name = textFile.getName();
            if (name.endsWith(".txt")) {
                InputStream fis = textFile.openInputStream();
                int chr;
                while ((chr = fis.read()) != -1) {
                    // Each byte is cast straight to a char, so this only handles single-byte text
                    // such as ASCII digits and commas.
                    char ch = (char) chr;
                    if ((ch != '\n') && (ch != '\r')) {
                        sbFile.append(ch);
                    } else if (ch == '\n') {
                        sbFile.append(',');
                    }
                }
                fis.close();
            }
            textFile.close();
        } catch (IOException ex) {
            sbFile = new StringBuffer();
        }
        setToTitle();
    }

    /**
     * Like the checks in Login, but also appends one line to err for each missing field so the
     * alert can list them. The hasID argument can only be lowered, never raised.
     */
    private boolean Validate(boolean hasID) {
        if (txtuserid.getString().trim().equalsIgnoreCase("")) {
            hasID = false;
            err.append("\nUsername is required");
        }
        if (txtpassword.getString().trim().equalsIgnoreCase("")) {
            hasID = false;
            err.append("\nPassword is required");
        }
        if (txtsender.getString().trim().equalsIgnoreCase("")) {
            hasID = false;
            err.append("\nSender is required");
        }
        if (IsBlackBerry()) {
            if (txtAPN.getString().trim().equalsIgnoreCase("")) {
                hasID = false;
                err.append("\nAPN is required");
            }
        }
        return hasID;
    }

    /**
     * Empties all three recipient sources and resets the To label. SendMessage calls it after a
     * response has been read.
     */
    private void clearRecipients() {
        txtTo.setString("");
        sbMany = new StringBuffer();
        sbFile = new StringBuffer();
        setToTitle();
    }

    /**
     * Joins file, phonebook and typed recipients with commas. A later part is added with a comma
     * only when the text so far is longer than one character; otherwise it replaces that text. For
     * example, sbFile "" with sbMany "0801,0802" and To "0803" gives "0801,0802" and then
     * "0801,0802,0803".
     */
    private String getNumbers() {
        String Numbers = sbFile.toString().trim();
        if (Numbers.length() > 1) {
            Numbers += "," + sbMany.toString();
        } else {
            Numbers = sbMany.toString().trim();
        }
        if (Numbers.length() > 1) {
            Numbers += "," + txtTo.getString().trim();
        } else {
            Numbers = txtTo.getString().trim();
        }
        return Numbers.trim();
    }

    private void initialize() {
    }

    /**
     * Performs action on starting the MIDlet, switches to the first displayable
     */
    public void startMIDlet() {
        // The splash screen's dismiss command leads on to the main form and the login check.
        switchDisplayable(null, getSplashScreen());
    }

    /**
     * Performs action on resuming the MIDlet 
     */
    public void resumeMIDlet() {
    }

    /**
     * Switches the display to the given displayable, showing the alert first if one is given.
     * The <code>display</code> instance is obtain from the <code>getDisplay</code> method.
     * @param alert the Alert to show first, or null
     * @param nextDisplayable the Displayable to show
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {
        // With an alert, Display.setCurrent shows the alert first and switches to nextDisplayable
        // once the alert is dismissed or times out.
        Display display = getDisplay();
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
    }

    /**
     * Returns an initiliazed instance of fmMain component.
     * @return the initialized component instance
     */
    public Form getFmMain() {
        if (fmMain == null) {
            fmMain = new Form("Message", new Item[] {getTxtTo(), getTxtMsg()});
            fmMain.setTicker(getTicker1());
            fmMain.addCommand(getExitCommand());
            fmMain.addCommand(getClearCommand());
            fmMain.addCommand(getItemContact());
            fmMain.addCommand(getItemFile());
            fmMain.addCommand(getOkLogin());
            fmMain.addCommand(getOkSend());
            fmMain.addCommand(getAcctBalance());
            fmMain.setCommandListener(this);
            // Creates the login form and its text fields now, because Login, called right after
            // the splash, reads those fields even while the main form is showing.
            getFmLogin();
        }
        return fmMain;
    }

    public TextField getTxtTo() {
        if (txtTo == null) {
            // The field is built with a cap of 40000 and then asked for Integer.MAX_VALUE.
            // setMaxSize may grant a smaller limit, depending on the device.
            txtTo = new TextField("To:", "", 40000, TextField.PHONENUMBER);
            txtTo.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);
            txtTo.setMaxSize(Integer.MAX_VALUE);
        }
        return txtTo;
    }

    public TextField getTxtMsg() {
        if (txtMsg == null) {
            // The message body is limited to 600 characters; the preferred height of 150 with a
            // width of -1 leaves the width to the device.
            txtMsg = new TextField("Message :", "", 600, TextField.ANY);
            txtMsg.setPreferredSize(-1, 150);
            txtMsg.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);
        }
        return txtMsg;
    }

    /**
     * Called by a system to indicated that a command has been invoked on a particular displayable.
     * @param command the Command that was invoked
     * @param displayable the Displayable on which the command was invoked
     */
    public void commandAction(Command command, Displayable displayable) {
        // Dispatches first on the screen that raised the command and then on the command itself.
        // The three WaitScreen branches turn a finished background task into a move to the result
        // form or the phonebook.
        if (displayable == fileBrowser) {
            // Picking a file only highlights it; the file is read when the separate Ok command is
            // chosen.
            if (command == FileBrowser.SELECT_FILE_COMMAND) {
            } else if (command == exitFile) {
                switchDisplayable(null, getFmMain());
            } else if (command == okCommand) {
                switchDisplayable(null, getFmMain());
                // The main form is shown before the file is read, so the To label update from
                // setToTitle applies to the visible form.
                ReadTextFile();
            }
        } else if (displayable == fmLogin) {
            if (command == exitCommand1) {
                exitMIDlet();
            } else if (command == okLoging) {
                // Credentials are saved before validation, so even blank or rejected values are
                // stored and loaded again on the next start.
                writeRecord(UserID, txtuserid.getString());
                writeRecord(Password, txtpassword.getString());
                writeRecord(Sender, txtsender.getString());
                boolean hasID = true;
                err = new StringBuffer();
                if (Expired()) {
                    hasID = false;
                    err.append("\nYour demo copy of quick sms is EXPIRED!\nThanks.\nwww.smsportal.example\n08000000000");
                } else {
                    hasID = Validate(hasID);
                }
                if (hasID) {
                    switchDisplayable(null, getFmMain());
                } else {
                    switchDisplayable(getAlertLogin(), getFmLogin());
                }
            }
        } else if (displayable == fmMain) {
            if (command == acctBalance) {
                // Showing a WaitScreen starts its task on a background thread: here acctTask, for
                // itemContact pbTask, and for okSend wsTask.
                switchDisplayable(null, getWaitScreen());
            } else if (command == clearCommand) {
                clearRecipients();
            } else if (command == exitCommand) {
                exitMIDlet();
            } else if (command == itemContact) {
                switchDisplayable(null, getWaitToScreen());
            } else if (command == itemFile) {
                switchDisplayable(null, getFileBrowser());
            } else if (command == okLogin) {
                switchDisplayable(null, getFmLogin());
            } else if (command == okSend) {
                switchDisplayable(null, getWaitSendScreen());
            }
        } else if (displayable == fmResult) {
            if (command == exitResult) {
                exitMIDlet();
            } else if (command == okResult) {
                switchDisplayable(null, getFmMain());
            }
        } else if (displayable == phonebook) {
            if (command == List.SELECT_COMMAND) {
                phonebookAction();
            } else if (command == itemRemove) {
                checkList(false);
            } else if (command == itemSelect) {
                checkList(true);
            } else if (command == okContact) {
                // Rebuilds the phonebook recipients from the current checkmarks. Each entry has
                // the form "name : value", and split keeps the part after the first colon, so "Ada
                // : 0803" adds "0803". Any exception, such as an entry without a colon, leaves the
                // list empty.
                sbMany = new StringBuffer();
                try {
                    boolean[] selected = new boolean[phonebook.size()];
                    phonebook.getSelectedFlags(selected);
                    String del = "";
                    for (int i = 0; i < phonebook.size(); i++) {
                        if (selected[i]) {
                            String[] cont = split(phonebook.getString(i), ":");
                            sbMany.append(del);
                            sbMany.append(cont[1]);
                            del = ",";
                        }
                    }
                } catch (Exception ex) {
                    sbMany = new StringBuffer();
                }
                setToTitle();
                switchDisplayable(null, getFmMain());
            }
        } else if (displayable == splashScreen) {
            if (command == SplashScreen.DISMISS_COMMAND) {
                // The main form goes up first so that Login can replace it with the login form
                // when a credential is blank.
                switchDisplayable(null, getFmMain());

                Login();
            }
        } else if (displayable == waitScreen) {
            if (command == WaitScreen.FAILURE_COMMAND) {
                // The result form shows whatever SendMessage or accountBallance wrote into
                // strResult, on success and on failure alike.
                switchDisplayable(null, getFmResult());
            } else if (command == WaitScreen.SUCCESS_COMMAND) {
                switchDisplayable(null, getFmResult());
            }
        } else if (displayable == waitSendScreen) {
            if (command == WaitScreen.FAILURE_COMMAND) {
                switchDisplayable(null, getFmResult());
            } else if (command == WaitScreen.SUCCESS_COMMAND) {
                switchDisplayable(null, getFmResult());
            }
        } else if (displayable == waitToScreen) {
            // A failed contact load leaves the wait screen showing; the error text goes to the
            // list title and the message field inside the task.
            if (command == WaitScreen.FAILURE_COMMAND) {
            } else if (command == WaitScreen.SUCCESS_COMMAND) {
                switchDisplayable(null, getPhonebook());
            }
        }
    }

    /**
     * Returns an initiliazed instance of splashScreen component.
     * @return the initialized component instance
     */
    public SplashScreen getSplashScreen() {
        if (splashScreen == null) {
            splashScreen = new SplashScreen(getDisplay());
            splashScreen.setTitle("Welcome");
            splashScreen.setTicker(getTicker1());
            splashScreen.setCommandListener(this);
            splashScreen.setFullScreenMode(true);
            splashScreen.setImage(getAppicon());
            splashScreen.setText("QUICK SMS");
            // Dismisses itself after 5000 milliseconds, which fires DISMISS_COMMAND to
            // commandAction.
            splashScreen.setTimeout(5000);
        }
        return splashScreen;
    }

    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand;
    }

    /**
     * Returns an initiliazed instance of appLogo component.
     * @return the initialized component instance
     */
    public Image getAppLogo() {
        if (appLogo == null) {
            try {
                // If the resource can't be loaded, the field stays null and the next call tries
                // again; the image users accept null as no image.
                appLogo = Image.createImage("/logo.png");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return appLogo;
    }

    /**
     * Returns an initiliazed instance of itemContact component.
     * @return the initialized component instance
     */
    public Command getItemContact() {
        if (itemContact == null) {
            itemContact = new Command("Phonebook", "Phonebook", Command.ITEM, 0);
        }
        return itemContact;
    }

    /**
     * Returns an initiliazed instance of okLogin component.
     * @return the initialized component instance
     */
    public Command getOkLogin() {
        if (okLogin == null) {
            okLogin = new Command("Login", "Login", Command.OK, 0);
        }
        return okLogin;
    }

    /**
     * Returns an initiliazed instance of okSend component.
     * @return the initialized component instance
     */
    public Command getOkSend() {
        if (okSend == null) {
            okSend = new Command("Send", "Send", Command.OK, 0);
        }
        return okSend;
    }

    /**
     * Returns an initiliazed instance of waitSendScreen component.
     * @return the initialized component instance
     */
    public WaitScreen getWaitSendScreen() {
        if (waitSendScreen == null) {
            waitSendScreen = new WaitScreen(getDisplay());
            waitSendScreen.setTitle("Wait Please");
            waitSendScreen.setTicker(getTicker1());
            waitSendScreen.setCommandListener(this);
            waitSendScreen.setImage(getSandglass());
            waitSendScreen.setText("Sending message....");
            waitSendScreen.setTask(getWsTask());
        }
        return waitSendScreen;
    }

    /**
     * Returns an initiliazed instance of wsTask component.
     * @return the initialized component instance
     */
    public SimpleCancellableTask getWsTask() {
        if (wsTask == null) {
            wsTask = new SimpleCancellableTask();
            wsTask.setExecutable(new Executable() {

                public void execute() throws Exception {
                    // Runs on the WaitScreen's worker thread. An exception thrown here, including
                    // one from closing streams, makes the WaitScreen send FAILURE_COMMAND.
                    SendMessage();
                }
            });
        }
        return wsTask;
    }

    public Image getSandglass() {
        if (sandglass == null) {
            try {
                sandglass = Image.createImage("/logo.png");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sandglass;
    }

    /**
     * Returns an initiliazed instance of fmLogin component.
     * @return the initialized component instance
     */
    public Form getFmLogin() {
        if (fmLogin == null) {
            fmLogin = new Form("Login", new Item[] {getStresult(), getTxtuserid(), getTxtpassword(), getTxtsender()});
            fmLogin.setTicker(getTicker1());
            fmLogin.addCommand(getOkLoging());
            fmLogin.addCommand(getExitCommand1());
            fmLogin.setCommandListener(this);
            // This is the only place txtAPN is created and shown, so on other devices it stays
            // null.
            if (IsBlackBerry()) {
                fmLogin.append(getTxtAPN());
            }
        }
        return fmLogin;
    }

    /**
     * Returns an initiliazed instance of txtuserid component.
     * @return the initialized component instance
     */
    public TextField getTxtuserid() {
        if (txtuserid == null) {
            txtuserid = new TextField("UserName :", "", 32, TextField.ANY);
            txtuserid.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);
        }
        return txtuserid;
    }

    /**
     * Returns an initiliazed instance of txtpassword component.
     * @return the initialized component instance
     */
    public TextField getTxtpassword() {
        if (txtpassword == null) {
            txtpassword = new TextField("Password :", "", 32, TextField.ANY | TextField.PASSWORD);
            txtpassword.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);
        }
        return txtpassword;
    }

    /**
     * Returns an initiliazed instance of txtsender component.
     * @return the initialized component instance
     */
    public TextField getTxtsender() {
        if (txtsender == null) {
            // Limited to 11 characters.
            txtsender = new TextField("Sender :", "", 11, TextField.ANY);
            txtsender.setLayout(Item.LAYOUT_NEWLINE_BEFORE | Item.LAYOUT_NEWLINE_AFTER);
        }
        return txtsender;
    }

    /**
     * Returns an initiliazed instance of okLoging component.
     * @return the initialized component instance
     */
    public Command getOkLoging() {
        if (okLoging == null) {
            okLoging = new Command("Ok", Command.OK, 0);
        }
        return okLoging;
    }

    /**
     * Returns an initiliazed instance of stresult component.
     * @return the initialized component instance
     */
    public StringItem getStresult() {
        if (stresult == null) {
            stresult = new StringItem("", "Login Details", Item.PLAIN);
            stresult.setFont(getFont1());
        }
        return stresult;
    }

    /**
     * Returns an initiliazed instance of font1 component.
     * @return the initialized component instance
     */
    public Font getFont1() {
        if (font1 == null) {
            font1 = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_ITALIC, Font.SIZE_MEDIUM);
        }
        return font1;
    }

    /**
     * Returns an initiliazed instance of alertLogin component.
     * @return the initialized component instance
     */
    public Alert getAlertLogin() {
        if (alertLogin == null) {
            alertLogin = new Alert("Failed login!!!", "Failed login!!!", getAppLogo(), AlertType.ERROR);
            alertLogin.setTicker(getTicker1());
            // FOREVER keeps the alert up until the user dismisses it, after which
            // switchDisplayable's next screen appears.
            alertLogin.setTimeout(Alert.FOREVER);
        }
        // Updated on every call, not only when first built, so each failed login shows the
        // messages from that attempt.
        alertLogin.setString(err.toString());
        return alertLogin;
    }

    /**
     * Returns an initiliazed instance of phonebook component.
     * @return the initialized component instance
     */
    public List getPhonebook() {
        if (phonebook == null) {
            // MULTIPLE lets several contacts be checked at once; okContact reads the flags, and
            // checkList sets or clears all of them.
            phonebook = new List("Phonebook", Choice.MULTIPLE);
            phonebook.setTicker(getTicker1());
            phonebook.addCommand(getOkContact());
            phonebook.addCommand(getItemSelect());
            phonebook.addCommand(getItemRemove());
            phonebook.setCommandListener(this);
            phonebook.setFitPolicy(Choice.TEXT_WRAP_DEFAULT);
        }
        return phonebook;
    }

    /**
     * Performs an action assigned to the selected list element in the phonebook component.
     */
    public void phonebookAction() {
        String selectedString = getPhonebook().getString(getPhonebook().getSelectedIndex());
    }

    /**
     * Returns an initiliazed instance of waitToScreen component.
     * @return the initialized component instance
     */
    public WaitScreen getWaitToScreen() {
        if (waitToScreen == null) {
            waitToScreen = new WaitScreen(getDisplay());
            waitToScreen.setTitle("Wait Please");
            waitToScreen.setTicker(getTicker1());
            waitToScreen.setCommandListener(this);
            waitToScreen.setImage(getSandglass());
            waitToScreen.setText("Loading contacts.....");
            waitToScreen.setTask(getPbTask());
        }
        return waitToScreen;
    }

    /**
     * Returns an initiliazed instance of okContact component.
     * @return the initialized component instance
     */
    public Command getOkContact() {
        if (okContact == null) {
            okContact = new Command("Ok", "Ok", Command.OK, 2);
        }
        return okContact;
    }

    /**
     * Returns an initiliazed instance of pbTask component.
     * @return the initialized component instance
     */
    public SimpleCancellableTask getPbTask() {
        if (pbTask == null) {
            pbTask = new SimpleCancellableTask();
            pbTask.setExecutable(new Executable() {

                // Loads contacts only when the list doesn't exist yet, so the first Phonebook
                // command fills it and later ones just show it again without re-reading the
                // address book. The list is created before the load starts, so a load that fails
                // part way is not repeated.
                public void execute() throws Exception {
                    if (phonebook == null) {
                        getPhonebook();
                        PIM pim = PIM.getInstance();
                        ContactList contactList = null;
                        int max = 100;
                        int count = 0;
                        try {
                            // Opened read-only, and closed in the finally block whether or not the
                            // loop finishes.
                            contactList = (ContactList) pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
                            Enumeration contacts = contactList.items();
                            while (contacts.hasMoreElements()) {
                                Contact contact = (Contact) contacts.nextElement();
                                // Shows how many contacts have been processed so far as a progress
                                // count in the wait screen title.
                                waitToScreen.setTitle("Please wait " + count);
                                String value = "";
                                String name = getContactName(contact);
                                try
                                {
                                // Each field id below is tried in its own try block, so a field
                                // the contact or list doesn't support throws and is skipped
                                // without stopping the rest. Every field that is present adds its
                                // own "name : value" entry, so one contact can produce several
                                // rows.
                                if (contact.getString(16, 0) != null) {
                                    value = name + " : " + contact.getString(16, 0);
                                    phonebook.append(value, null);
                                }
                                } catch (Exception t) {}
                                try
                                { if (contact.getString(Contact.TEL, 0) != null) {
                                    value = name + " : " + contact.getString(Contact.TEL, 0);
                                    phonebook.append(value, null);
                                }
                                } catch (Exception t) {}
                                try
                                { if (contact.getString(8, 0) != null) {
                                    value = name + " : " + contact.getString(8, 0);
                                    phonebook.append(value, null);
                                }
                                } catch (Exception t) {}
                                try
                                { if (contact.getString(Contact.NAME, 0) != null) {
                                    value = name + " : " + contact.getString(Contact.NAME, 0);
                                    phonebook.append(value, null);
                                }
                                } catch (Exception t) {}
                                try
                                { if (contact.getString(512, 0) != null) {
                                    value = name + " : " + contact.getString(512, 0);
                                    phonebook.append(value, null);
                                }
                                } catch (Exception t) {}
                                try {
                                if (contact.getString(128, 0) != null) {
                                    value = name + " : " + contact.getString(128, 0);
                                    phonebook.append(value, null);
                                }
                                } catch (Exception t) {}
                                try
                                { if (contact.getString(4, 0) != null) {
                                    value = name + " : " + contact.getString(4, 0);
                                    phonebook.append(value, null);
                                }
                                } catch (Exception t) {}
                                try {
                                if (contact.getString(0, 0) != null) {
                                    value = name + " : " + contact.getString(0, 0);
                                    phonebook.append(value, null);
                                }
                                } catch (Exception t) {}
                                try {
                                if (contact.getString(2, 0) != null) {
                                    value = name + " : " + contact.getString(2, 0);
                                    phonebook.append(value, null);
                                }
                                } catch (Exception t) {}
                                try {
                                if (contact.getString(4, 0) != null) {
                                    value = name + " : " + contact.getString(4, 0);
                                    phonebook.append(value, null);
                                }
                                } catch (Exception t) {}
                                try {
                                if (contact.getString(5, 0) != null) {
                                    value = name + " : " + contact.getString(5, 0);
                                    phonebook.append(value, null);
                                }
                                } catch (Exception t) {}
                                count++;
                            }
                        } catch (Exception ex) {
                            // An exception from opening or walking the list puts its message in
                            // the list title and the message field instead of aborting the task.
                            phonebook.setTitle(ex.getMessage());
                            txtMsg.setString(ex.getMessage());
                        } finally {
                            if (contactList != null) {
                                contactList.close();
                            }
                        }
                    }
                }
            });
        }
        return pbTask;
    }

    /**
     * Returns an initiliazed instance of itemSelect component.
     * @return the initialized component instance
     */
    public Command getItemSelect() {
        if (itemSelect == null) {
            itemSelect = new Command("Select All", "Select All", Command.ITEM, 0);
        }
        return itemSelect;
    }

    /**
     * Returns an initiliazed instance of itemRemove component.
     * @return the initialized component instance
     */
    public Command getItemRemove() {
        if (itemRemove == null) {
            itemRemove = new Command("Remove All", "Remove All", Command.ITEM, 0);
        }
        return itemRemove;
    }

    /**
     * Returns an initiliazed instance of ticker1 component.
     * @return the initialized component instance
     */
    public Ticker getTicker1() {
        if (ticker1 == null) {
            // This single ticker is shared by every screen that calls getTicker1.
            ticker1 = new Ticker("Press Option To select Multiple Contacts from phonebook");
        }
        return ticker1;
    }

    /**
     * Returns an initiliazed instance of fmResult component.
     * @return the initialized component instance
     */
    public Form getFmResult() {
        if (fmResult == null) {
            fmResult = new Form("Result", new Item[] {getImageItem(), getStrResult()});
            fmResult.setTicker(getTicker1());
            fmResult.addCommand(getExitResult());
            fmResult.addCommand(getOkResult());
            fmResult.setCommandListener(this);
        }
        return fmResult;
    }

    /**
     * Returns an initiliazed instance of imageItem component.
     * @return the initialized component instance
     */
    public ImageItem getImageItem() {
        if (imageItem == null) {
            // The alt text is what the device may show when the image is null.
            imageItem = new ImageItem("", getAppicon(), ImageItem.LAYOUT_DEFAULT, "<Missing Image>");
        }
        return imageItem;
    }

    /**
     * Returns an initiliazed instance of strResult component.
     * @return the initialized component instance
     */
    public StringItem getStrResult() {
        if (strResult == null) {
            strResult = new StringItem("Result:   ", "", Item.PLAIN);
            // Passing -1 for both sizes asks for the item's natural width and height.
            strResult.setPreferredSize(-1, -1);
        }
        return strResult;
    }

    /**
     * Returns an initiliazed instance of exitResult component.
     * @return the initialized component instance
     */
    public Command getExitResult() {
        if (exitResult == null) {
            exitResult = new Command("Exit", Command.EXIT, 0);
        }
        return exitResult;
    }

    /**
     * Returns an initiliazed instance of okResult component.
     * @return the initialized component instance
     */
    public Command getOkResult() {
        if (okResult == null) {
            okResult = new Command("Ok", Command.OK, 0);
        }
        return okResult;
    }

    /**
     * Returns an initiliazed instance of waitScreen component.
     * @return the initialized component instance
     */
    public WaitScreen getWaitScreen() {
        if (waitScreen == null) {
            waitScreen = new WaitScreen(getDisplay());
            waitScreen.setTitle("Wait Please");
            waitScreen.setTicker(getTicker1());
            waitScreen.setCommandListener(this);
            waitScreen.setImage(getAppLogo());
            waitScreen.setText("Checkin balance, please wait ......");
            waitScreen.setTask(getAcctTask());
        }
        return waitScreen;
    }

    /**
     * Returns an initiliazed instance of acctBalance component.
     * @return the initialized component instance
     */
    public Command getAcctBalance() {
        if (acctBalance == null) {
            // The HELP type only suggests where the device puts the command; the action is still
            // chosen in commandAction.
            acctBalance = new Command("Balance", "Check Balance", Command.HELP, 0);
        }
        return acctBalance;
    }

    /**
     * Returns an initiliazed instance of acctTask component.
     * @return the initialized component instance
     */
    public SimpleCancellableTask getAcctTask() {
        if (acctTask == null) {
            acctTask = new SimpleCancellableTask();
            acctTask.setExecutable(new Executable() {

                public void execute() throws Exception {
                    accountBallance();
                }
            });
        }
        return acctTask;
    }

    /**
     * Returns an initiliazed instance of exitCommand1 component.
     * @return the initialized component instance
     */
    public Command getExitCommand1() {
        if (exitCommand1 == null) {
            exitCommand1 = new Command("Exit", "Exit", Command.EXIT, 0);
        }
        return exitCommand1;
    }

    /**
     * Returns an initiliazed instance of fileBrowser component.
     * @return the initialized component instance
     */
    public FileBrowser getFileBrowser() {
        if (fileBrowser == null) {
            fileBrowser = new FileBrowser(getDisplay());
            fileBrowser.setTitle("File Browser");
            fileBrowser.setTicker(getTicker1());
            fileBrowser.setCommandListener(this);
            // Limits the listing to names with this suffix; ReadTextFile checks the suffix again
            // before reading.
            fileBrowser.setFilter(".txt");
            fileBrowser.addCommand(FileBrowser.SELECT_FILE_COMMAND);
            fileBrowser.addCommand(getOkCommand());
            fileBrowser.addCommand(getExitFile());
        }
        return fileBrowser;
    }

    /**
     * Returns an initiliazed instance of itemFile component.
     * @return the initialized component instance
     */
    public Command getItemFile() {
        if (itemFile == null) {
            itemFile = new Command("File", "Load File", Command.ITEM, 0);
        }
        return itemFile;
    }

    /**
     * Returns an initiliazed instance of okCommand component.
     * @return the initialized component instance
     */
    public Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command("Ok", Command.OK, 0);
        }
        return okCommand;
    }

    /**
     * Returns an initiliazed instance of appicon component.
     * @return the initialized component instance
     */
    public Image getAppicon() {
        if (appicon == null) {
            try {
                appicon = Image.createImage("/logo.png");
            } catch (java.io.IOException e) {
                e.printStackTrace();
            }
        }
        return appicon;
    }

    /**
     * Returns an initiliazed instance of clearCommand component.
     * @return the initialized component instance
     */
    public Command getClearCommand() {
        if (clearCommand == null) {
            // Despite the CANCEL type, commandAction uses this command to clear the recipients.
            clearCommand = new Command("Clear Recipient", "Clear Recipient", Command.CANCEL, 0);
        }
        return clearCommand;
    }

    /**
     * Returns an initiliazed instance of exitFile component.
     * @return the initialized component instance
     */
    public Command getExitFile() {
        if (exitFile == null) {
            exitFile = new Command("Exit", Command.EXIT, 0);
        }
        return exitFile;
    }

    /**
     * Returns an initiliazed instance of font2 component.
     * @return the initialized component instance
     */
    public Font getFont2() {
        if (font2 == null) {
            font2 = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_ITALIC, Font.SIZE_SMALL);
        }
        return font2;
    }

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay() {
        return Display.getDisplay(this);
    }

    /**
     * Exits the MIDlet.
     */
    public void exitMIDlet() {
        // Clears the current screen before the app reports itself destroyed.
        switchDisplayable(null, null);
        destroyApp(true);
        notifyDestroyed();
    }

    /**
     * Called by the system to indicate to the application to enter the active state.
     */
    public void startApp() {
        // The flag tells a resume after pauseApp apart from the first start, so initialization and
        // the splash happen only once.
        if (midletPaused) {
            resumeMIDlet();
        } else {
            initialize();
            startMIDlet();
        }
        midletPaused = false;
        // Runs on every activation, including resumes, and reloads the saved credentials into the
        // login fields. The getters guarantee the fields exist before setString.
        getTxtuserid();
        this.txtuserid.setString(readRecords(UserID));
        getTxtpassword();
        this.txtpassword.setString(readRecords(Password));
        getTxtsender();
        this.txtsender.setString(readRecords(Sender));
    }

    /**
     * Called by the system to indicate to the application to enter the paused state.
     */
    public void pauseApp() {
        midletPaused = true;
    }

    /**
     * Called by the system to indicate to the application to enter the destroyed state.
     * @param unconditional 
     */
    public void destroyApp(boolean unconditional) {
    }

    /**
     * Adds a new record each time rather than replacing one, so the store for a key grows with
     * every login and readRecords picks the newest. The string is stored in the platform's default
     * encoding. Failures are ignored.
     */
    public void writeRecord(String key, String value) {
        byte[] rec = value.getBytes();
        try {
            RecordStore rs = RecordStore.openRecordStore(key, true);
            rs.addRecord(rec, 0, rec.length);
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Walks every record of the key's store and keeps the last one, which is the most recently
     * added by writeRecord. The store is created if missing, so a first run returns "". The buffer
     * starts at 5 bytes and grows to fit any larger record. Any exception returns whatever was
     * read so far.
     */
    public String readRecords(String key) {
        String str = "";
        try {
            RecordStore rs = RecordStore.openRecordStore(key, true);
            byte[] recData = new byte[5];
            for (int i = 1; i <= rs.getNumRecords(); i++) {
                if (rs.getRecordSize(i) > recData.length) {
                    recData = new byte[rs.getRecordSize(i)];
                }
                int len = rs.getRecord(i, recData, 0);
                str = new String(recData, 0, len);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Splits at the first occurrence of the delimiter only and trims both parts. When the
     * delimiter is absent, both entries are "". For example, "Ada : 0803" with ":" gives "Ada" and
     * "0803".
     */
    public static String[] split(String value, String delimeter) {
        String[] c = new String[2];
        String first = "";
        String second = "";
        int i = value.indexOf(delimeter);
        if (i >= 0) {
            first = value.substring(0, i);
            second = value.substring(i + delimeter.length(), value.length());
        }
        c[0] = first.trim();
        c[1] = second.trim();
        return c;
    }

    /**
     * Escapes only the four characters that would break an application/x-www-form-urlencoded body
     * built by string joining; everything else, including spaces, passes through unchanged. For
     * example, "a&b=1" becomes "a%26b%3D1".
     */
    public static String stringEncode(String sUrl) {
        StringBuffer urlOK = new StringBuffer();
        for (int i = 0; i < sUrl.length(); i++) {
            char ch = sUrl.charAt(i);
            switch (ch) {
                case '&':
                    urlOK.append("%26");
                    break;
                case '+':
                    urlOK.append("%2B");
                    break;
                case '%':
                    urlOK.append("%25");
                    break;
                case '=':
                    urlOK.append("%3D");
                    break;
                default:
                    urlOK.append(ch);
            }
        }
        return urlOK.toString();
    }

    public void SendMessage() throws IOException {
        // Makes sure strResult exists before the finally block writes to it. When Login fails, the
        // method returns without touching strResult.
        getFmResult();
        StringBuffer sb = new StringBuffer();
        if (Login()) {
            String Numbers = getNumbers();
            // Only an entirely empty list is rejected; a string holding nothing but commas still
            // goes to the gateway.
            if (Numbers.length() > 0) {
                HttpConnection httpConn = null;
                String url = "http://sms-gateway.example/developers/mobileclient/app/"
                        + "SEND_KEY"
                        + "/index.php";
                InputStream is = null;
                OutputStream os = null;
                try {
                    httpConn = OpenConnection(url, httpConn);
                    os = httpConn.openOutputStream();
                    String params = "numbers=" + stringEncode(Numbers) + "&message="
                            + stringEncode(txtMsg.getString()) + "&username=" + stringEncode(txtuserid.getString()) + "&password=" + stringEncode(txtpassword.getString()) + "&sender=" + stringEncode(txtsender.getString()) + "&domain=" + stringEncode(Domain) + "&signature=" + stringEncode(Signature);
                    os.write(params.getBytes());

                    // keep only the text outside of markup tags
                    is = httpConn.openDataInputStream();
                    char ch;
                    // Starts as false, so any text before the first '>' is dropped. A '<' stops
                    // collection, and a '>' resumes it without being kept itself. For example,
                    // "<b>OK</b>\n" gives "OK\n". Newlines are skipped only while nothing has been
                    // collected yet.
                    boolean outsideTag = false;
                    int chr;
                    while ((chr = is.read()) != -1) {
                        ch = (char) chr;
                        if (ch == '<') {
                            outsideTag = false;
                        } else if (ch == '>') {
                            outsideTag = true;
                            continue;
                        } else if ((ch == '\n') || (ch == '\r')) {
                            if ("".equals(sb.toString())) {
                                continue;
                            }
                        }

                        if (outsideTag) {
                            sb.append(ch);
                        }
                    }
                    // Recipients are cleared only when the whole response has been read; on an
                    // exception they stay for another try.
                    clearRecipients();
                } catch (ClassCastException ex) {
                    sb.append("Sorry! ").append(ex.getMessage());
                    sb.append("\nPlease check your internet connection");
                } catch (IOException ex) {
                    if (ex.getMessage() != null) {
                        sb.append("Sorry! ").append(ex.getMessage());
                        sb.append("\nPlease check your internet connection");
                    } else {
                        sb.append("Sorry! Message not sent successfully!");
                        sb.append("\nPlease check your internet connection");
                    }
                } catch (Exception ex) {
                    if (ex.getMessage() != null) {
                        sb.append("Sorry! ").append(ex.getMessage());
                        sb.append("\nPlease check your internet connection");
                    } else {
                        sb.append("Sorry! Message not sent successfully!");
                        sb.append("\nPlease check your internet connection");
                    }
                } finally {
                    // Runs on every outcome, so the result form always shows either the stripped
                    // response or the error text. checkList(false) also unticks the phonebook and
                    // empties sbMany. An IOException from the closes below leaves this method and
                    // makes the WaitScreen report failure.
                    strResult.setText(sb.toString());
                    checkList(false);
                    if (is != null) {
                        is.close();
                    }
                    if (os != null) {
                        os.close();
                    }
                    if (httpConn != null) {
                        httpConn.close();
                    }
                }
            } else {
                strResult.setText("Sorry! Please provide at least one recipient");
            }
        }
    }

    /**
     * Follows the same flow as SendMessage: a credential check, a POST to the gateway, tag
     * stripping of the response, and error text or the response in strResult. It sends no numbers
     * or message and doesn't call clearRecipients, though the checkList(false) in the finally
     * block still empties the phonebook recipients.
     */
    public void accountBallance() throws IOException {
        getFmResult();

        StringBuffer sb = new StringBuffer();
        if (Login()) {
            HttpConnection httpConn = null;
            String url = "http://sms-gateway.example/developers/mobileclient/app/"
                    + "BALANCE_KEY"
                    + "/index.php";
            InputStream is = null;
            OutputStream os = null;
            try {
                httpConn = OpenConnection(url, httpConn);
                os = httpConn.openOutputStream();
                // The body starts with "&", which gives an empty first field before username.
                String params = "&username=" + stringEncode(txtuserid.getString()) + "&password=" + stringEncode(txtpassword.getString()) + "&domain=" + stringEncode(Domain) + "&signature=" + stringEncode(Signature);
                os.write(params.getBytes());

                // keep only the text outside of markup tags
                is = httpConn.openDataInputStream();
                char ch;
                boolean outsideTag = false;
                int chr;
                while ((chr = is.read()) != -1) {
                    ch = (char) chr;
                    if (ch == '<') {
                        outsideTag = false;
                    } else if (ch == '>') {
                        outsideTag = true;
                        continue;
                    } else if ((ch == '\n') || (ch == '\r')) {
                        if ("".equals(sb.toString())) {
                            continue;
                        }
                    }

                    if (outsideTag) {
                        sb.append(ch);
                    }
                }
            } catch (ClassCastException ex) {
                sb.append("Sorry! ").append(ex.getMessage());
                sb.append("\nPlease check your internet connection");
            } catch (IOException ex) {
                if (ex.getMessage() != null) {
                    sb.append("Sorry! ").append(ex.getMessage());
                    sb.append("\nPlease check your internet connection");
                } else {
                    sb.append("Sorry! Balance not get successfully!");
                    sb.append("\nPlease check your internet connection");
                }
            } catch (Exception ex) {
                if (ex.getMessage() != null) {
                    sb.append("Sorry! ").append(ex.getMessage());
                    sb.append("\nPlease check your internet connection");
                } else {
                    sb.append("Sorry! Balance not get successfully!");
                    sb.append("\nPlease check your internet connection");
                }
            } finally {
                strResult.setText(sb.toString());
                checkList(false);
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
                if (httpConn != null) {
                    httpConn.close();
                }
            }
        }
    }

    /**
     * Ticks or unticks every phonebook entry. Unticking also empties sbMany, while ticking leaves
     * sbMany alone until okContact rebuilds it from the flags. Nothing happens before the
     * phonebook has been loaded.
     */
    private void checkList(boolean select) {
        if (phonebook == null) {
            return;
        }
        if (!select) {
            sbMany = new StringBuffer();
        }
        for (int i = 0; i < phonebook.size(); i++) {
            phonebook.setSelectedIndex(i, select);
        }
        setToTitle();
    }

    /**
     * Sets the To label to show which extra recipient sources hold data. A source counts only when
     * its trimmed text is longer than one character, so a single stray comma or digit is ignored.
     */
    private void setToTitle() {
        if ((sbMany.toString().trim().length() > 1) && (sbFile.toString().trim().length() > 1)) {
            txtTo.setLabel("To: Many File");
        } else if (sbMany.toString().trim().length() > 1) {
            txtTo.setLabel("To: Many");
        } else if (sbFile.toString().trim().length() > 1) {
            txtTo.setLabel("To: File");
        } else {
            txtTo.setLabel("To:");
        }
    }

    /**
     * Prefers the formatted name. Otherwise it builds "family given" from the structured NAME
     * field, cutting each part to 15 characters. A family part that is empty or the literal text
     * "null" leaves the result null, and a missing family part gives the given name alone. Any
     * Throwable while reading a field is swallowed, so the result may be null.
     */
    private String getContactName(Contact contact) {
        String familyField = null;
        String givenField = null;
        // prefer the formatted name when the contact has one
        String nameString = null;
        try {
            nameString = contact.getString(Contact.FORMATTED_NAME, 0);
        } catch (Throwable t) {
        } 
        if (nameString != null)
            return nameString; 
        // get the name's array of strings
        try {
        String[] structName = contact.getStringArray(Contact.NAME, 0);

        // extract the Family and GivenName fields from the array of names
        familyField = structName[Contact.NAME_FAMILY];
        givenField = structName[Contact.NAME_GIVEN];
        if (givenField != null) {
            if (givenField.length() > 15) {
                givenField = givenField.substring(0, 15);
            }
        }

        if (familyField != null) {
            if (!"null".equals(familyField) && familyField.length() > 0) {
                if (familyField.length() > 15) {
                    familyField = familyField.substring(0, 15);
                }
                // familyField is trimmed but givenField is not, and a null givenField is
                // concatenated as the text "null".
                nameString = familyField.trim() + " " + givenField;
            }
        } else {
            nameString = givenField;
        }
        } catch (Throwable t) {
        }
        return nameString;

    }
}
