/*
 * Drives the Passport login window as a user would against a local firewall stub, over both the
 * web and the telnet form of the firewall address. Each test clears the saved Preferences and
 * starts a fresh stub on free loopback ports, then checks the status text, the service/host pairs
 * the stub recorded, and what the window saves and restores. The last test calls FirewallValidate
 * directly to check the form messages that come before any network use.
 */
package passport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import stubs.FirewallServer;

class LoginTest
{
	/**
	 * The stub compares one whole string, so login succeeds only when PIN 1234 and passcode 567890
	 * reach it joined.
	 */
	FirewallServer server = new FirewallServer("alice", "1234567890");

	@BeforeEach
	void start() throws Exception
	{
		// Clearing first makes the window start from its defaults, and it lets the null check in
		// loginFailuresSaveNothing see only what that test saved.
		TabsPanelTest.clearPreferences();
		// Port 0 for both lets the system pick free ports; web() and the telnet tests read them
		// back.
		server.start(0, 0);
	}

	@AfterEach
	void stop() throws Exception
	{
		server.stop();
	}

	/** Fills the window as a user would, presses login and returns Status. */
	static String login(JPanel pane, String firewall, String user, String PIN, String passcode, String services)
	{
		// The field indexes below follow the depth-first order of find: user, PIN, passcode and
		// firewall, then the status area and the services area.
		new TabsPanel().addComponentToPane(pane);
		List<JTextField> fields = TabsPanelTest.find(pane, JTextField.class);
		fields.get(0).setText(user);
		fields.get(1).setText(PIN);
		fields.get(2).setText(passcode);
		fields.get(3).setText(firewall);
		List<JTextArea> areas = TabsPanelTest.find(pane, JTextArea.class);
		areas.get(1).setText(services);
		// doClick calls the action listeners before it returns, so the status text can be read
		// straight after.
		TabsPanelTest.find(pane, JButton.class).get(0).doClick();
		return(areas.get(0).getText());
	}

	String web()
	{
		return("http://localhost:" + server.httpPort() + "/");
	}

	@Test
	void webLoginAuthorizesPairsAndSavesPreferences()
	{
		// "single" has no host, so only the two full lines are expected to be authorized.
		String services = "ssh host1\nsingle\nweb host2";
		assertEquals("Client Authorized.", login(new JPanel(), web(), "alice", "1234", "567890", services));
		assertEquals(Arrays.asList("ssh host1", "web host2"), server.authorized());

		// A new window on a new pane shows what the successful login saved.
		JPanel pane = new JPanel();
		new TabsPanel().addComponentToPane(pane);
		List<JTextField> fields = TabsPanelTest.find(pane, JTextField.class);
		assertEquals("alice", fields.get(0).getText());
		assertEquals(web(), fields.get(3).getText());
		assertEquals(services, TabsPanelTest.find(pane, JTextArea.class).get(1).getText());
	}

	@Test
	void telnetLoginAuthorizesPairs() throws Exception
	{
		// A telnet firewall is written as host and port separated by a space, not as a URL.
		String firewall = "localhost " + server.telnetPort();
		assertEquals("Client Authorized.", login(new JPanel(), firewall, "alice", "1234", "567890", "ssh host1\nweb host2"));
		// The stub records telnet pairs on its own accept thread, so this polls for up to 100 × 50
		// ms = 5 s.
		for(int i = 0; i < 100 && server.authorized().size() < 2; i++) {
			Thread.sleep(50);
		}
		assertEquals(Arrays.asList("ssh host1", "web host2"), server.authorized());
	}

	@Test
	void loginFailuresSaveNothing() throws Exception
	{
		String telnet = "localhost " + server.telnetPort();
		assertEquals("Please verify UserID.", login(new JPanel(), web(), "bobby", "1234", "567890", "ssh host1"));
		assertEquals("Please verify UserID.", login(new JPanel(), telnet, "bobby", "1234", "567890", "ssh host1"));
		assertEquals("Please reenter Passcode including PIN.", login(new JPanel(), web(), "alice", "1234", "000000", "ssh host1"));
		assertEquals("Please reenter Passcode including PIN.", login(new JPanel(), telnet, "alice", "1234", "000000", "ssh host1"));
		// Opening and closing a socket gives a port that nothing is likely to be listening on, so
		// both address forms fail to connect.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		String nobody = "http://localhost:" + closed.getLocalPort() + "/";
		assertEquals("Unable to access firewall server.", login(new JPanel(), nobody, "alice", "1234", "567890", "ssh host1"));
		assertEquals("Unable to access firewall server.", login(new JPanel(), "localhost " + closed.getLocalPort(), "alice", "1234", "567890", "ssh host1"));
		assertEquals(0, server.authorized().size());
		assertNull(Preferences.userNodeForPackage(TabsPanel.class).get("userid", null));
	}

	@Test
	void formChecks()
	{
		String pairs = "&SERVICE0=ssh&HOST0=host1";
		assertEquals("Please enter firewall URL.\nhttp://host.name\nor server port", FirewallValidate.doValidate("http://", "alice", "1234", "567890", pairs));
		// A three-letter UserID is refused here, while the five-letter "bobby" above passes this
		// check and is refused by the server.
		assertEquals("Please enter UserID", FirewallValidate.doValidate(web(), "bob", "1234", "567890", pairs));
		assertEquals("Please enter 4 characters PIN", FirewallValidate.doValidate(web(), "alice", "123", "567890", pairs));
		assertEquals("Please enter 6 characters passcode", FirewallValidate.doValidate(web(), "alice", "1234", "56789", pairs));
		// An empty pair string is refused. The other calls use the "&SERVICE0=..&HOST0=.." form
		// that the stub parses.
		assertEquals("Please enter at least one pair of service and host", FirewallValidate.doValidate(web(), "alice", "1234", "567890", ""));
	}
}
