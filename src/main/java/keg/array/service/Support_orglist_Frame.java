package keg.array.service;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * A window listing the organisms that a server supports.
 */
public class Support_orglist_Frame extends JFrame {
	public Support_orglist_Frame(String[] orgs) {
		getContentPane().add(new JScrollPane(new JList(orgs)));
	}
}
