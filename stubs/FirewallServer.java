/*
 * Stand-in for the firewall's client-authorization server, which can't be had here.
 * It is not the real server: it answers Passport's web form exchange and telnet
 * dialogue for one configured user, and records the service/host pairs it authorizes.
 *
 * Start: java stubs/FirewallServer.java HTTP_PORT TELNET_PORT USER PIN_AND_PASSCODE
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class FirewallServer
{
	private final String user;
	private final String passcode;
	private final List<String> authorized = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> steps = new HashMap<String, String>();
	private int lastID = 0;
	private HttpServer http;
	private ServerSocket telnet;

	public FirewallServer(String user, String passcode)
	{
		this.user = user;
		this.passcode = passcode;
	}

	public void start(int httpPort, int telnetPort) throws IOException
	{
		InetAddress loopback = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String page;
				if(exchange.getRequestMethod().equals("POST")) {
					page = post(new String(readAll(exchange.getRequestBody()), "UTF-8"));
				} else {
					page = form(newID(), "USER", "User:");
				}
				byte[] body = page.getBytes("UTF-8");
				exchange.getResponseHeaders().set("Content-Type", "text/html");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		http.start();
		telnet = new ServerSocket(telnetPort, 50, loopback);
		Thread accept = new Thread(new Runnable() {
			public void run() {
				try {
					while(true) {
						Socket socket = telnet.accept();
						try {
							dialogue(socket.getInputStream(), socket.getOutputStream());
						} finally {
							socket.close();
						}
					}
				} catch (IOException e) {
					// server socket closed by stop()
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	public int httpPort()
	{
		return(http.getAddress().getPort());
	}

	public int telnetPort()
	{
		return(telnet.getLocalPort());
	}

	/** The pairs authorized so far, each "service host". */
	public List<String> authorized()
	{
		synchronized(authorized) {
			return(new ArrayList<String>(authorized));
		}
	}

	public void stop() throws IOException
	{
		http.stop(0);
		telnet.close();
	}

	private synchronized String newID()
	{
		String id = "C" + (++lastID);
		steps.put(id, "USER");
		return(id);
	}

	private static String form(String id, String state, String prompt)
	{
		return("<HTML><BODY><FORM METHOD=\"POST\">" + prompt
			+ "<INPUT TYPE=\"hidden\" NAME=\"ID\" VALUE=\"" + id + "\">"
			+ "<INPUT TYPE=\"hidden\" NAME=\"STATE\" VALUE=\"" + state + "\">"
			+ "<INPUT TYPE=\"text\" NAME=\"DATA\"></FORM></BODY></HTML>");
	}

	private static String page(String message)
	{
		return("<HTML><BODY>" + message + "</BODY></HTML>");
	}

	/** One step of the web exchange; the body is ?ID=..&STATE=..&DATA=.. as the client writes it. */
	private synchronized String post(String body)
	{
		Map<String, String> fields = new LinkedHashMap<String, String>();
		for(String field : body.replaceFirst("^\\?", "").split("&")) {
			int equals = field.indexOf('=');
			if(equals > 0) {
				fields.put(field.substring(0, equals), field.substring(equals + 1));
			}
		}
		String id = fields.get("ID");
		String step = steps.remove(id);
		if(step == null || !step.equals(fields.get("STATE"))) {
			return(page("Unknown session."));
		}
		String data = fields.get("DATA");
		if(step.equals("USER")) {
			return(next(user.equals(data), id, "PASSCODE", "PASSCODE:", "Unknown user."));
		}
		if(step.equals("PASSCODE")) {
			return(next(passcode.equals(data), id, "CHOICE", "Enter your choice:", "Wrong passcode."));
		}
		if(step.equals("CHOICE")) {
			return(next("3".equals(data), id, "SERVICES", "Services:", "Unknown choice."));
		}
		for(Map.Entry<String, String> field : fields.entrySet()) {
			if(field.getKey().startsWith("SERVICE")) {
				authorize(field.getValue(), fields.get("HOST" + field.getKey().substring(7)));
			}
		}
		return(page("Client Authorized."));
	}

	private String next(boolean accepted, String id, String state, String prompt, String refusal)
	{
		if(!accepted) {
			return(page(refusal));
		}
		steps.put(id, state);
		return(form(id, state, prompt));
	}

	private void authorize(String service, String host)
	{
		authorized.add(service + " " + host);
		System.out.println("Authorized " + service + " " + host);
	}

	/** The telnet dialogue: user, passcode, choice 3, then service/host pairs until ^D. */
	private void dialogue(InputStream in, OutputStream out) throws IOException
	{
		say(out, "User: ");
		if(!user.equals(readLine(in))) {
			say(out, "Unknown user.\r\n");
			return;
		}
		say(out, "PASSCODE: ");
		if(!passcode.equals(readLine(in))) {
			say(out, "Wrong passcode.\r\n");
			return;
		}
		say(out, "1) Sign on\r\n2) Sign off\r\n3) Authorize services\r\nEnter your choice: ");
		if(!"3".equals(readLine(in))) {
			say(out, "Unknown choice.\r\n");
			return;
		}
		while(true) {
			say(out, "Service (^D to Quit): ");
			String service = readLine(in);
			if(service == null || service.indexOf(4) >= 0) {
				return;
			}
			say(out, "Host: ");
			String host = readLine(in);
			if(host == null) {
				return;
			}
			authorize(service, host);
		}
	}

	private static void say(OutputStream out, String text) throws IOException
	{
		out.write(text.getBytes("US-ASCII"));
		out.flush();
	}

	/** A line without its CR LF, or null at the end of the stream. */
	private static String readLine(InputStream in) throws IOException
	{
		StringBuilder line = new StringBuilder();
		int read;
		while((read = in.read()) != -1 && read != '\n') {
			if(read != '\r') {
				line.append((char) read);
			}
		}
		if(read == -1 && line.length() == 0) {
			return(null);
		}
		return(line.toString());
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		return(bytes.toByteArray());
	}

	public static void main(String[] args) throws IOException
	{
		FirewallServer server = new FirewallServer(args[2], args[3]);
		server.start(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		System.out.println("Firewall stand-in: web http://localhost:" + server.httpPort() + "/, telnet localhost " + server.telnetPort());
	}
}
