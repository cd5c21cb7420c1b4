/*
 * Builds a login tab and a preferences tab that holds the firewall address and a list of service
 * and host lines, loading their values from Java Preferences for this package. Clicking login
 * turns the service lines into the query string FirewallValidate expects, runs the validation, and
 * shows the returned message in status. User ID, firewall and services are saved back only when
 * the message is "Client Authorized.". addComponentToPane must run before storePreferences,
 * because it sets _prefs.
 */
package passport;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class TabsPanel
{
    final static String LOGINPANEL = "Login";
    final static String PREFPANEL = "Preferences";
	/**
	 * Null until addComponentToPane runs.
	 */
	private Preferences _prefs;
	private JTextField userID = new JTextField(10);
	private JPasswordField PIN = new JPasswordField(4);
	private JTextField passcode = new JTextField(10);
	private JTextArea status = new JTextArea(3, 24);
	private JTextField firewall = new JTextField(20);
	private JTextArea services = new JTextArea(12, 20);

    public void addComponentToPane(Container pane)
	{
        JTabbedPane tabbedPane = new JTabbedPane();

        _prefs = Preferences.userNodeForPackage(getClass());

        // Reports 100 pixels more preferred width than the layout computes.
        JPanel card1 = new JPanel()
		{
            private static final long serialVersionUID = 1L;
			public Dimension getPreferredSize()
			{
                Dimension size = super.getPreferredSize();
                size.width += 100;
                return size;
            }
        };
		// TwoColumnLayout needs an even number of children in label and field order; the empty
		// label added before the login button keeps that pairing.
		card1.setLayout(new TwoColumnLayout(10, 10));
		userID.setText( _prefs.get( "userid", "" ) );
		PIN.setText("");
		PIN.requestFocus();
		card1.add(new JLabel("UserID"));
		card1.add(userID);
		card1.add(new JLabel("PIN"));
		card1.add(PIN);
		card1.add(new JLabel("Passcode"));
		card1.add(passcode);
		card1.add(new JLabel("Status"));
		status.setLineWrap(true);
		status.setWrapStyleWord(true);
		status.setEditable(false);
		status.setText("Change UserID and Preferences if required, enter PIN and KEY number (no spaces in between), and click 'login'");
		card1.add(status);
		JButton loginBtn = new JButton("login");
		loginBtn.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				String text, line, serversLine = "";
				String[] token;
				int start, end, totalLines;
				try {
					text = services.getText();
					totalLines = services.getLineCount();
					for(int i = 0; i<totalLines; i++) {
						start = services.getLineStartOffset(i);
						end = services.getLineEndOffset(i);
						line = text.substring(start, end);
						line =  line.trim();
						token = line.split("\\s+");
						if(token.length==2) {
							serversLine = serversLine + "&SERVICE" + i + "=" + token[0] + "&HOST" + i + "=" + token[1];
						}
					}
				} catch (Exception e1) {
				}
				// If an offset lookup fails, the exception is swallowed and serversLine keeps the
				// pairs already collected.
				String PINtxt = "";
				char[] passwordChars = PIN.getPassword();
				for(int i = 0; i<passwordChars.length; i++) {
					PINtxt = PINtxt + passwordChars[i];
				}
				String validationResult = FirewallValidate.doValidate(firewall.getText(), userID.getText(), PINtxt, passcode.getText(), serversLine);
				status.setText(validationResult);
				// Any other result leaves the stored preferences unchanged.
				if (validationResult.compareToIgnoreCase("Client Authorized.") == 0){
					storePreferences();
				}
			}
		});
		card1.add(new JLabel(""));
		card1.add(loginBtn);

        JPanel card2 = new JPanel();
		card2.setLayout(new TwoColumnLayout(10, 2));
		firewall.setText( _prefs.get( "firewall", "http://203.0.113.21:900" ) );
		card2.add(new JLabel("Firewall"));
		card2.add(firewall);
		JScrollPane scrollingServices = new JScrollPane(services);
		card2.add(new JLabel("Services"));
		card2.add(scrollingServices);
		services.setText( _prefs.get( "services", "" ) );
		// An empty saved list is replaced with two sample lines.
		if(services.getText().length()==0) {
			services.setText("http8080 proxy1\nhttp8080 proxy2");
		}

        tabbedPane.addTab(LOGINPANEL, card1);
        tabbedPane.addTab(PREFPANEL, card2);
        pane.add(tabbedPane, BorderLayout.CENTER);
    }

	/**
	 * Only user ID, firewall and services are saved; PIN and passcode are never stored.
	 */
	public void storePreferences() {
		_prefs.put( "userid", userID.getText() );
		_prefs.put( "firewall", firewall.getText() );
		_prefs.put( "services", services.getText() );
	}
}
