/*
 * Stand-in for the SMS gateway that SmartXmX posts to, which can't be had here: a small HTTP server
 * for the app's send and balance URLs. Run it as
 *   java stubs/gateway/SmsGateway.java PORT ACCOUNTS LOG
 * ACCOUNTS holds a line "username password credit" for each account; a send checks the login,
 * takes one unit of credit for each recipient and appends the message to LOG.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

@SuppressWarnings("unchecked")
public class SmsGateway implements HttpHandler {

    private static final String APP = "/developers/mobileclient/app/";
    private final Hashtable passwords = new Hashtable();
    private final Hashtable credits = new Hashtable();
    private final String log;

    SmsGateway(String accounts, String log) throws IOException {
        this.log = log;
        BufferedReader in = new BufferedReader(new FileReader(accounts));
        String line;
        while ((line = in.readLine()) != null) {
            StringTokenizer account = new StringTokenizer(line);
            if (account.countTokens() == 3) {
                String user = account.nextToken();
                passwords.put(user, account.nextToken());
                credits.put(user, Integer.valueOf(account.nextToken()));
            }
        }
        in.close();
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        SmsGateway gateway = new SmsGateway(args[1], args[2]);
        server.createContext(APP + "SEND_KEY/index.php", gateway);
        server.createContext(APP + "BALANCE_KEY/index.php", gateway);
        server.start();
        System.out.println("SMS gateway listening on 127.0.0.1:" + args[0]);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        Hashtable form = parse(exchange.getRequestBody());
        String user = (String) form.get("username");
        String answer;
        if (user == null || !passwords.containsKey(user) || !passwords.get(user).equals(form.get("password"))) {
            answer = "Login failed: wrong username or password";
        } else if (exchange.getRequestURI().getPath().indexOf("SEND_KEY") < 0) {
            answer = "Your balance is " + credits.get(user) + " units";
        } else {
            answer = send(user, form);
        }
        byte[] body = ("<html><body>\n<p>" + answer + "</p>\n</body></html>\n").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private String send(String user, Hashtable form) throws IOException {
        StringBuffer numbers = new StringBuffer();
        int count = 0;
        StringTokenizer tokens = new StringTokenizer(String.valueOf(form.get("numbers")), ",");
        while (tokens.hasMoreTokens()) {
            String number = tokens.nextToken().trim();
            if (number.length() > 0) {
                numbers.append(count++ == 0 ? "" : ",").append(number);
            }
        }
        int credit = ((Integer) credits.get(user)).intValue();
        if (count == 0) {
            return "Message not sent: no recipient";
        }
        if (count > credit) {
            return "Message not sent: " + count + " units needed, " + credit + " left";
        }
        credits.put(user, Integer.valueOf(credit - count));
        FileWriter out = new FileWriter(log, true);
        out.write(new Date() + "\t" + user + "\t" + form.get("sender") + "\t" + numbers + "\t" + form.get("message") + "\n");
        out.close();
        return "Message sent from " + form.get("sender") + " to " + count + " number(s): " + numbers
                + "</p>\n<p>Your balance is " + (credit - count) + " units";
    }

    /** Reads a form body, decoding each value as a web server does. */
    private static Hashtable parse(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            bytes.write(b);
        }
        Hashtable form = new Hashtable();
        StringTokenizer pairs = new StringTokenizer(bytes.toString("UTF-8"), "&");
        while (pairs.hasMoreTokens()) {
            String pair = pairs.nextToken();
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
