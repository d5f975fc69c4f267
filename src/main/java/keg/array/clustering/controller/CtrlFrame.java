/*
 * Keeps a list of clustering sources and runs the clustering on them, showing the genes in tree
 * order in a new window. The list model is static, so every window of this class edits the same
 * sources. Entries arrive through FileSelecterController or as file URLs from a chooser, and list
 * events keep the buttons in step with the list size. Clustering writes the threshold into Data,
 * reads the sources into Data, then lays out Clustering.treeOrder with each gene's ratios.
 */
package keg.array.clustering.controller;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.net.MalformedURLException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import keg.array.clustering.correlation.Clustering;
import keg.array.clustering.correlation.Data;
import keg.array.clustering.filein.EXFileReader;
import keg.array.clustering.filein.FileSelecterController;
import keg.array.controller.KegArrayFrame;

/**
 * The clustering window: the sources (EXPRESSION entry IDs and file:/ URLs of local EX files),
 * their clustering and its result.
 */
public class CtrlFrame extends JFrame implements ListDataListener {
	/**
	 * Set by contentsChanged; true only when there are at least two sources.
	 */
	public static boolean thinput = false;
	/** The sources, shared by every window. */
	public static DefaultComboBoxModel model = new DefaultComboBoxModel();
	public JButton b_entry = new JButton("EXPRESSION entries...");
	public JButton b_file = new JButton("Local EX files...");
	public JButton b_clear = new JButton("Clear");
	public JButton b_clustering = new JButton("Clustering");
	/**
	 * Starts from the current Data.threshold; clustering writes the parsed text back there.
	 */
	public JTextField t_threshold = new JTextField(Float.toString(Data.threshold), 6);
	private KegArrayFrame parent;

	public CtrlFrame(KegArrayFrame frame) {
		super("Clustering");
		parent = frame;
		JPanel buttons = new JPanel(new GridLayout(6, 1, 4, 4));
		buttons.add(b_entry);
		buttons.add(b_file);
		buttons.add(b_clear);
		buttons.add(b_clustering);
		buttons.add(new JLabel("Threshold"));
		buttons.add(t_threshold);
		JPanel east = new JPanel();
		east.add(buttons);
		getContentPane().add(new JLabel(" Sources"), BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(new JList(model)), BorderLayout.CENTER);
		getContentPane().add(east, BorderLayout.EAST);
		b_entry.addActionListener(e -> FileSelecterController.select(parent));
		b_file.addActionListener(e -> addFiles());
		b_clear.addActionListener(e -> model.removeAllElements());
		b_clustering.addActionListener(e -> clustering());
		model.addListDataListener(this);
		// Sets the button states for the list as it stands, which may already hold sources from
		// another window; the event argument is unused.
		contentsChanged(null);
		setSize(520, 260);
	}

	public static void addListItem(String[] items) {
		for (int i = 0; i < items.length; i++) {
			// getIndexOf matches by equals, so a source already listed is skipped and keeps its
			// first position.
			if (model.getIndexOf(items[i]) < 0) model.addElement(items[i]);
		}
	}

	/** Takes the given EXPRESSION entries out of the list. */
	public static void removeKEGGListItem(String[] items) {
		for (int i = 0; i < items.length; i++) {
			model.removeElement(items[i]);
		}
	}

	private void addFiles() {
		JFileChooser fc = new JFileChooser();
		fc.setMultiSelectionEnabled(true);
		if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
		File[] files = fc.getSelectedFiles();
		String[] urls = new String[files.length];
		try {
			for (int i = 0; i < files.length; i++) {
				// A file that fails to convert drops the whole batch, so no URLs are added.
				urls[i] = files[i].toURI().toURL().toString();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		}
		addListItem(urls);
	}

	private void clustering() {
		try {
			// Parsed before any reading; bad text shows the dialog and leaves Data.threshold
			// unchanged.
			Data.threshold = Float.parseFloat(t_threshold.getText().trim());
		} catch (NumberFormatException e) {
			EXFileReader.showErrLineDialog(parent, t_threshold.getText(), 1);
			return;
		}
		// A false result stops the run and no window opens.
		if (!EXFileReader.readFilesFromModel(parent, model)) return;
		String[] genes = Clustering.treeOrder();
		// Column 0 is the gene and column i is source i-1, so two sources give three columns.
		Object[] names = new Object[model.getSize() + 1];
		names[0] = "Gene";
		for (int i = 1; i < names.length; i++) {
			names[i] = model.getElementAt(i - 1);
		}
		Object[][] rows = new Object[genes.length][names.length];
		for (int i = 0; i < genes.length; i++) {
			rows[i][0] = genes[i];
			// Copies Data.demention ratios into columns 1 onward. treeOrder returns only genes
			// whose ratio string splits into exactly that many values.
			System.arraycopy(((String) Data.gene_ratios.get(genes[i])).split(","), 0, rows[i], 1, Data.demention);
		}
		JFrame result = new JFrame("Clustering result");
		result.getContentPane().add(new JScrollPane(new JTable(rows, names)));
		result.setSize(600, 400);
		result.setLocation(getX() + 40, getY() + 40);
		result.setVisible(true);
	}

	/** Clear and Clustering follow the number of sources. */
	public void contentsChanged(ListDataEvent e) {
		// For example, one source enables Clear but leaves Clustering off.
		thinput = model.getSize() > 1;
		b_clear.setEnabled(model.getSize() > 0);
		b_clustering.setEnabled(thinput);
	}

	public void intervalAdded(ListDataEvent e) {
		contentsChanged(e);
	}

	public void intervalRemoved(ListDataEvent e) {
		contentsChanged(e);
	}
}
