package keg.array;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Answers the modal dialogs that the code under test shows: each label, in turn, is the button
 * clicked in the next dialog that shows one. The texts of the dialogs answered are kept.
 */
public class DialogAnswer extends Thread {
	public final List<String> seen = new ArrayList<String>();
	private final String[] labels;

	private DialogAnswer(String[] labels) {
		this.labels = labels;
		setDaemon(true);
	}

	public static DialogAnswer answer(String... labels) {
		DialogAnswer a = new DialogAnswer(labels);
		a.start();
		return a;
	}

	public void run() {
		long end = System.currentTimeMillis() + 20000;
		for (String label : labels) {
			while (System.currentTimeMillis() < end) {
				AbstractButton b = null;
				JDialog d = null;
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && (b = find(w, label)) != null) {
						d = (JDialog) w;
						break;
					}
				}
				if (b != null) {
					// A JOptionPane clears its value when its dialog's shown event comes; a click
					// before that event would be lost.
					pause();
					synchronized (seen) {
						seen.add(d.getTitle() + "|" + texts(d));
					}
					final AbstractButton button = b;
					SwingUtilities.invokeLater(button::doClick);
					while (d.isShowing() && System.currentTimeMillis() < end) {
						pause();
					}
					break;
				}
				pause();
			}
		}
	}

	/** Waits until every label was used, and returns the dialog texts seen. */
	public List<String> done() throws InterruptedException {
		join(25000);
		return seen;
	}

	private static void pause() {
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private static AbstractButton find(Component c, String label) {
		if (c instanceof AbstractButton && label.equals(((AbstractButton) c).getText()) && c.isShowing()) {
			return (AbstractButton) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				AbstractButton b = find(child, label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	private static String texts(Component c) {
		StringBuilder sb = new StringBuilder();
		if (c instanceof javax.swing.JLabel) {
			sb.append(((javax.swing.JLabel) c).getText()).append('\n');
		} else if (c instanceof javax.swing.text.JTextComponent) {
			sb.append(((javax.swing.text.JTextComponent) c).getText()).append('\n');
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				sb.append(texts(child));
			}
		}
		return sb.toString();
	}
}
