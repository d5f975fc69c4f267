package keg.array.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Modal editor of the link target server list (property ResourceServerList, lines name TAB URL).
 */
public class ResourceServerEditDialog {
	private static final String KEY = "ResourceServerList";

	/**
	 * OK stores the edited list; Cancel or closing the dialog keeps the old one.
	 */
	public static void show(Component parent) {
		JTextArea area = new JTextArea(PropertiesManager.getProperties(KEY));
		JScrollPane sp = new JScrollPane(area);
		sp.setPreferredSize(new Dimension(450, 150));
		JPanel p = new JPanel(new BorderLayout());
		p.add(new JLabel("One server a line: name, TAB, URL (e.g. https://localhost:5344/)"), BorderLayout.NORTH);
		p.add(sp, BorderLayout.CENTER);
		if (JOptionPane.showConfirmDialog(parent, p, "Link action target servers", JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE) == JOptionPane.OK_OPTION) {
			PropertiesManager.setProperties(KEY, area.getText());
			PropertiesManager.storeProperties();
		}
	}
}
