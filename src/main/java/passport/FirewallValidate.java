/*
 * Logs a user in to a firewall and registers service and host pairs with it, using either an HTTP
 * form exchange or a telnet dialogue. doValidate checks the input lengths and then picks the path
 * from the URL text. The telnet path answers the server's prompts in order through readUntil and
 * write, which share the static in and out streams that doValidateTelnet sets up first. The HTTP
 * path sends a chain of POSTs, each carrying the ID and STATE values that getIdState takes from
 * the previous response. Failures come back as a message string for display, not as exceptions.
 */
package passport;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.telnet.TelnetClient;

public class FirewallValidate
{
	/**
	 * One client is shared by every call; in and out are taken from it on each telnet validation
	 * and then used by readUntil and write.
	 */
	static TelnetClient telnet = new TelnetClient();
	static InputStream in;
	static PrintStream out;
	/**
	 * sendCommand reads until this character followed by a space.
	 */
	static String prompt = "]";

	public static String doValidate(String url, String user, String PIN, String passcode, String servers)
	{
		// Checks run in order and return the first failing message, so a URL must have at least 8
		// characters before anything else is checked.
		if(url.length()<8) {
			return("Please enter firewall URL.\nhttp://host.name\nor server port");
		}
		if(user.length()<4) {
			return("Please enter UserID");
		}
		if(PIN.length()!=4) {
			return("Please enter 4 characters PIN");
		}
		if(passcode.length()!=6) {
			return("Please enter 6 characters passcode");
		}
		if(servers.length()<4) {
			return("Please enter at least one pair of service and host");
		}

		String patternStr = "http://";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(url); 
		String result;
		if(matcher.find()) {
			result = doValidatePOST(url, user, PIN, passcode, servers);
		} else {
			result = doValidateTelnet(url, user, PIN, passcode, servers);
		}

		return(result);
	}

	public static String doValidateTelnet(String server, String user, String PIN, String passcode, String servers)
	{
		// Expects host and port separated by one space; a value with no space makes host[1] throw,
		// which the catch below turns into "Unable to access firewall server.".
		String[] host = server.split(" ");	
		try {
			telnet.connect(host[0], Integer.parseInt(host[1]));
			in = telnet.getInputStream();
			out = new PrintStream(telnet.getOutputStream());
			readUntil("User: ");
			write(user);
			// readUntil returns null when the stream ends before the prompt appears, which is
			// taken to mean the previous answer was refused.
			if(readUntil("PASSCODE: ")==null) {
				return("Please verify UserID.");
			}
			// PIN and passcode go as one line, e.g. "1234" and "567890" become "1234567890".
			write(PIN + passcode);
			if(readUntil("Enter your choice: ")==null) {
				return("Please reenter Passcode including PIN.");
			}
			write("3");
			// servers looks like "&SERVICE0=http8080&HOST0=proxy1&SERVICE1=..."; splitting gives
			// an empty first element, which the length check skips, then "http8080&HOST0=proxy1",
			// which splits into service and host.
			String[] data = servers.split("&SERVICE\\d+=");
			for(int i=0; i<data.length; i++) {
				if(data[i].length()>1) {
					String[] pair = data[i].split("&HOST\\d+=");
					readUntil("Service (^D to Quit): ");
					write(pair[0]);
					readUntil("Host: ");
					write(pair[1]);
				}		
			}
			char cntr_d = 4;
			write(""+cntr_d); // cntr-d to exit
		}
		catch (Exception e) {
			e.printStackTrace();
			return("Unable to access firewall server.");
		}
		finally {
			// Runs after the early returns as well, so the connection is closed on every path.
			new FirewallValidate().disconnect();
		}
		return("Client Authorized.");
	}

	public static String readUntil(String pattern)
	{
		try {
			// The full endsWith check runs only when the pattern's last character arrives; the
			// returned text includes everything read up to and including the pattern.
			char lastChar = pattern.charAt(pattern.length() - 1);
			StringBuffer sb = new StringBuffer();
			int read = in.read();
			// stop at end of stream
			while (read != -1) {
				char ch = (char) read;
				sb.append(ch);
				if (ch == lastChar) {
					if (sb.toString().endsWith(pattern)) {
						return sb.toString();
					}
				}
				read = in.read();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void write(String value)
	{
		try { 
			out.println(value);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String sendCommand(String command)
	{
		try {
			write(command);
			// Returns the server output up to the next prompt, or null.
			return readUntil(prompt + " ");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void disconnect()
	{
		try {
			telnet.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String doValidatePOST(String url, String user, String PIN, String passcode, String servers)
	{
		String[] idstate;
		// The first GET fetches the starting form; each later POST replays its ID and STATE and
		// adds one answer as DATA.
		String buffer = urlContentGET (url);
		idstate = getIdState(buffer);
		if(idstate[0]==null) {
			return("Unable to access firewall server.");
		}
		
		buffer = urlContentPOST (url, "?ID=" + idstate[0] + "&STATE=" + idstate[1] + "&DATA=" + user);
		idstate = getIdState(buffer);
		if(idstate[0]==null) {
			return("Please verify UserID.");
		}
		
		buffer = urlContentPOST (url, "?ID=" + idstate[0] + "&STATE=" + idstate[1] + "&DATA=" + PIN + passcode);
		idstate = getIdState(buffer);
		if(idstate[0]==null) {
			return("Please reenter Passcode including PIN.");
		}

		buffer = urlContentPOST (url, "?ID=" + idstate[0] + "&STATE=" + idstate[1] + "&DATA=3");
		idstate = getIdState(buffer);
		if(idstate[0]==null) {
			return("Authorization failure. Please try again.");
		}

		// servers already starts with "&SERVICE0=", so it is appended directly after STATE.
		buffer = urlContentPOST (url, "?ID=" + idstate[0] + "&STATE=" + idstate[1] + servers);

		// Success depends only on this text appearing anywhere in the final response.
		String patternStr = "Client Authorized";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(buffer); 
		if(matcher.find()) {
			return("Client Authorized.");
		} else {
			return("Unknown failure.");
	    }
	}


	private static String[] getIdState(String buffer)
	{
		String[] idstate = new String[2];
		// The capture group is optional, so VALUE="" still matches but leaves group(1) null, which
		// callers treat the same as no match.
		String patternStr = "NAME=\"ID\"\\s+VALUE=\"([\\w\\d]+)?\"";
		Pattern pattern = Pattern.compile(patternStr);
		Matcher matcher = pattern.matcher(""); 
		matcher.reset(buffer);
		try {										
			if(matcher.find()) {
				idstate[0] = matcher.group(1);
			}			
		}catch (Exception e) { }

		patternStr = "NAME=\"STATE\"\\s+VALUE=\"([\\w\\d]+)?\"";
		pattern = Pattern.compile(patternStr);
		matcher = pattern.matcher(""); 
		matcher.reset(buffer);
		try {										
			if(matcher.find()) {
				idstate[1] = matcher.group(1);
			}			
		}catch (Exception e) { }

		return(idstate);
	}


	private static String urlContentGET (String urlString) { 
		String inputLine; 
		String buffer =""; 
		BufferedReader in = null;
	
		try { 
			URL url = new URL(urlString); 
			URLConnection fwc = url.openConnection(); 
	
			in = new BufferedReader(new InputStreamReader(fwc.getInputStream())); 
			while ((inputLine = in.readLine()) != null){ 
				buffer = buffer + inputLine;  
			}
		} catch (Exception e) {
		} finally {
			try { if(in!=null) in.close(); } catch (Exception e) { }
		}
		// After any failure, whatever was read so far is returned, possibly empty, and getIdState
		// then finds no ID.
		return(buffer);
	}


	private static String urlContentPOST (String urlString, String dataString)
	{
		System.out.println("URL:" + urlString);
		String buffer ="";
		OutputStreamWriter wr = null;
		BufferedReader rd = null;
		try {
			// Construct data
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();
			// Sending a body turns the request into a POST for HTTP URLs; the body is dataString,
			// including its leading "?".
			conn.setDoOutput(true);
			wr = new OutputStreamWriter(conn.getOutputStream());
			wr.write(dataString);
			wr.flush();

			// Get the response
			String line;
			rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			while ((line = rd.readLine()) != null) {
				buffer = buffer + line;
			}

		} catch (Exception e) {
		} finally {
			try { if(wr!=null) wr.close(); } catch (Exception e) { }
			try { if(rd!=null) rd.close(); } catch (Exception e) { }
		}
		return(buffer);
	}
}
