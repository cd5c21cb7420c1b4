package passport;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class Passport
{
	private static void createAndShowGUI() {
		//Make sure we have nice window decorations.
		JFrame.setDefaultLookAndFeelDecorated(true);

		//Create and set up the window.
		JFrame frame = new JFrame("Passport");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		//Create and set up the content pane.
		TabsPanel tabsPanel = new TabsPanel();
		tabsPanel.addComponentToPane(frame.getContentPane());

		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
			    System.exit(0);
			}
		});
		// Runs before the window is shown. On a Java older than 1.4 it shows a dialog and exits.
		hasRequiredJavaVersion("1.4");
		
		//Display the window.
		frame.pack();
		// Overrides the packed size with a fixed 400x300.
		frame.setSize(400, 300);
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}


	/**
	 * Compares only the first two dot-separated numbers of java.version. With "1.8.0_292", the
	 * majors are equal and 4 > 8 is false, so it passes. With "17", 1 < 17 short-circuits, so the
	 * missing minor part is never read.
	 */
	private static void hasRequiredJavaVersion(String minRequiredVersion) {
		String[] required = minRequiredVersion.split("\\."); 
 		String version = System.getProperty("java.version");
		String[] available = version.split("\\.");
		// the minor version only matters when the major versions are equal
		if((Integer.parseInt(required[0]) > Integer.parseInt(available[0])) || (Integer.parseInt(required[0]) == Integer.parseInt(available[0]) && Integer.parseInt(required[1]) > Integer.parseInt(available[1]))) {
			JOptionPane.showMessageDialog(null, "Please uptade java to run this application.\nrequired version "+minRequiredVersion+"\nintalled version "+version, "Java update required", JOptionPane.WARNING_MESSAGE);
			System.exit(0);
		}
	}


	public static void main(String[] args)
	{
		//Schedule a job for the event-dispatching thread:
		//creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
	}
}
