/*
 * Gives LoginTest its two helpers, one to clear saved Preferences and one to find components by
 * type. It also checks that a window built after clearing shows the Login and Preferences tabs
 * with the default status text and services.
 */
package passport;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

class TabsPanelTest
{
	static void clearPreferences() throws Exception
	{
		// Removes every key in the user node for the passport package, so later windows fall back
		// to their defaults.
		Preferences.userNodeForPackage(TabsPanel.class).clear();
	}

	/**
	 * Walks depth-first and adds a parent before its children, so indexes follow the order in
	 * which the components were added.
	 */
	static <T extends Component> List<T> find(Container root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for(Component c : root.getComponents()) {
			if(type.isInstance(c)) {
				found.add(type.cast(c));
			}
			if(c instanceof Container) {
				found.addAll(find((Container) c, type));
			}
		}
		return(found);
	}

	@Test
	void windowShowsBothTabsWithDefaults() throws Exception
	{
		clearPreferences();
		JPanel pane = new JPanel();
		new TabsPanel().addComponentToPane(pane);

		JTabbedPane tabs = find(pane, JTabbedPane.class).get(0);
		assertEquals(2, tabs.getTabCount());
		assertEquals("Login", tabs.getTitleAt(0));
		assertEquals("Preferences", tabs.getTitleAt(1));

		List<JTextArea> areas = find(pane, JTextArea.class);
		assertEquals("Change UserID and Preferences if required, enter PIN and KEY number (no spaces in between), and click 'login'", areas.get(0).getText());
		assertEquals("http8080 proxy1\nhttp8080 proxy2", areas.get(1).getText());
	}
}
