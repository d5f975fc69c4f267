package keg.array.clustering.controller;

import javax.swing.JButton;
import javax.swing.JFrame;

import keg.array.controller.KegArrayFrame;

/**
 * The clustering window.
 */
public class CtrlFrame extends JFrame {
	public static boolean thinput = false;
	public JButton b_clear = new JButton("Clear");
	public JButton b_clustering = new JButton("Clustering");

	public CtrlFrame(KegArrayFrame frame) {
		throw new UnsupportedOperationException("issue 6");
	}

	public static void addListItem(String[] items) {
		throw new UnsupportedOperationException("issue 6");
	}

	public static void removeKEGGListItem(String[] items) {
		throw new UnsupportedOperationException("issue 6");
	}
}
