package keg.array.clustering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import keg.array.DialogAnswer;
import keg.array.StandIn;
import keg.array.clustering.controller.CtrlFrame;
import keg.array.clustering.correlation.Clustering;
import keg.array.clustering.correlation.Data;
import keg.array.clustering.filein.EXFileReader;
import keg.array.clustering.filein.FileSelecterFrame;
import keg.array.controller.KegArrayFrame;

/**
 * The clustering window and the EX file readers, against the KEGG stand-in.
 */
public class ClusteringTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private KegArrayFrame frame;
	private CtrlFrame ctrl;

	@Before
	public void open() throws Exception {
		StandIn.ensure();
		frame = new KegArrayFrame();
		for (Component c : frame.getJMenuBar().getMenu(3).getMenuComponents()) {
			if (c instanceof JMenuItem && "Clustering...".equals(((JMenuItem) c).getText())) {
				((JMenuItem) c).doClick();
			}
		}
		ctrl = frame.clusteringPanel;
		// The model is a static field of CtrlFrame, so without this the sources added by an
		// earlier test would still be listed.
		CtrlFrame.model.removeAllElements();
	}

	@After
	public void close() {
		// Disposing every window, dialogs and result frames included, keeps result() in the next
		// test from finding a frame left over from this one.
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	/** The entries of one organism picked in the list cluster into the result window. */
	@Test
	public void pickedEntriesCluster() throws Exception {
		assertFalse(ctrl.b_clustering.isEnabled());
		pick("hsa");
		assertEquals("[ex0001, ex0002, ex0003]", sources());
		assertTrue(ctrl.b_clustering.isEnabled());
		ctrl.t_threshold.setText("400");
		ctrl.b_clustering.doClick();
		// result() gives null when no Clustering result frame shows, so a clustering that failed
		// throws here rather than at an assertion.
		JTable t = result();
		List<Object> genes = new ArrayList<Object>();
		for (int i = 0; i < t.getRowCount(); i++) {
			genes.add(t.getValueAt(i, 0));
		}
		// 3845 and 5290 are not in every entry; 1026 (control 363) and 596 (24 h target 348) are under 400.
		assertEquals(9, genes.size());
		assertFalse(genes.contains("1026") || genes.contains("596"));
		// Column 0 holds the gene and columns 1 to 3 one ratio per picked entry, in list order.
		int r = genes.indexOf("7157");
		assertEquals("2.0 3.0 4.0", t.getValueAt(r, 1) + " " + t.getValueAt(r, 2) + " " + t.getValueAt(r, 3));
		// together looks at row positions, so this passes only when each group fills consecutive
		// rows of the table.
		assertTrue(genes.toString(), together(genes, "7157", "4193", "581") && together(genes, "595", "4609"));
	}

	/** One source keeps Clustering off; two organisms, or a row of four columns, stop with the code's messages. */
	@Test
	public void sourcesAndErrors() throws Exception {
		final File hsa = file("hsa.txt", "# organism: hsa\n7157 1 1 900 80 1730 90\n596 1 2 1500 108 790 94\n");
		// The file chooser is taken as the first component of the dialog's content pane; the
		// source is then listed as the file's URL.
		answer(ctrl.b_file, d -> ((JFileChooser) d.getContentPane().getComponent(0)).setSelectedFile(hsa), "Open");
		assertEquals("[" + hsa.toURI().toURL() + "]", sources());
		assertFalse(ctrl.b_clustering.isEnabled());
		pick("eco");
		assertTrue(ctrl.b_clustering.isEnabled() && CtrlFrame.thinput);
		List<String> seen = clusterWithError();
		assertTrue(seen.toString(), seen.size() == 1
				&& seen.get(0).startsWith("Organism error|The sources are of different organisms.\n(hsa : eco)\nThe reading has stopped.\n"));

		ctrl.b_clear.doClick();
		assertEquals("[]", sources());
		assertFalse(ctrl.b_clear.isEnabled() || ctrl.b_clustering.isEnabled());
		// addListItem takes a name and a URL; this row has four columns, one short of the five the
		// reader asks for.
		CtrlFrame.addListItem(new String[] {"ex0001", file("four.txt", "# organism: hsa\n7157 1 1 2.0\n").toURI().toURL().toString()});
		assertTrue(clusterWithError().get(0).startsWith("Data type error|A data row has fewer than five columns"));
	}

	/** Average linkage of 1 - Pearson of the log ratios: single or complete linkage, or raw ratios, part g0 and g4. */
	@Test
	public void treeOrderOfChosenProfiles() {
		Data.init();
		// Only the five g profiles carry three values each; short has two and zero holds 0.0,
		// which has no logarithm, and the order below must name just the five.
		Data.demention = 3;
		String[] p = {"1.0,0.3,1.0", "0.6,1.0,2.1", "0.2,1.3,0.9", "0.4,2.6,0.5", "0.9,0.5,0.1"};
		for (int i = 0; i < p.length; i++) {
			Data.gene_ratios.put("g" + i, p[i]);
		}
		Data.gene_ratios.put("short", "1.0,2.0");
		Data.gene_ratios.put("zero", "1.0,0.0,2.0");
		List<String> order = Arrays.asList(Clustering.treeOrder());
		assertEquals(order.toString(), 5, order.size());
		assertTrue(order.toString(), together(order, "g0", "g4"));
	}

	/** The ratios of local files and of EXPRESSION entries, joined by gene. */
	@Test
	public void readFilesFromStrArrays() throws Exception {
		EXFileReader.org3 = "";
		File a = file("a.txt", "# organism: hsa\n7157 1 1 900 80 1730 90\n596 1 2 1500 108 790 94\n");
		File b = file("b.txt", "# organism: hsa\n7157 1 1 900 80 2550 90\n596 1 2 1500 108 50 94\n4193 3 1 700 94 1263 112\n");
		assertTrue(EXFileReader.readFilesFromStrArrayFromFile(frame, new String[] {a.getPath(), b.getPath()}));
		assertEquals(2, Data.demention);
		// Each ratio is the background-corrected sample over the background-corrected control:
		// 7157 gives (1730−90)/(900−80)=2.0 in a and (2550−90)/820=3.0 in b. 596 is absent, its
		// sample in b, 50, being under its background 94, and 4193 appears in b only.
		assertEquals("{7157=2.0,3.0}", Data.gene_ratios.toString());
		// The second path names no file, and the read returns false.
		assertFalse(EXFileReader.readFilesFromStrArrayFromFile(frame, new String[] {a.getPath(), a.getPath() + "x"}));

		EXFileReader.readFilesFromStrArrayFromDB(frame, new String[] {"ex:ex0001", "ex:ex0003"});
		assertEquals(2, Data.demention);
		assertEquals("2.0,4.0", Data.gene_ratios.get("7157"));
		// 5290 is not in every picked entry, so the join by gene leaves it out.
		assertNull(Data.gene_ratios.get("5290"));
	}

	/** Checks every entry of the organism in the modal list of the entry button. */
	private void pick(final String org) throws Exception {
		// Choosing the organism fills the table; then the check column 0 of each row is set.
		answer(ctrl.b_entry, d -> {
			FileSelecterFrame f = (FileSelecterFrame) d;
			f.c_org.setSelectedItem(org);
			for (int i = 0; i < f.table.getRowCount(); i++) {
				f.table.setValueAt(Boolean.TRUE, i, 0);
			}
		}, "OK");
	}

	/** Clicks open, fills the modal dialog it shows, then presses the button of that label. */
	private void answer(AbstractButton open, final Consumer<JDialog> fill, final String button) throws Exception {
		// doClick on a button that opens a modal dialog does not return until the dialog closes,
		// so the dialog has to be answered from this thread; it checks every 100 ms, up to 200
		// times.
		Thread t = new Thread(() -> {
			try {
				for (int i = 0; i < 200; i++) {
					Thread.sleep(100);
					for (final Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing()) {
							SwingUtilities.invokeAndWait(() -> fill.accept((JDialog) w));
							DialogAnswer.answer(button).done();
							return;
						}
					}
				}
			} catch (Exception e) {
				// A failure here is only printed; the test then fails on its own assertions.
				e.printStackTrace();
			}
		});
		t.start();
		open.doClick();
		t.join(30000);
	}

	private List<String> clusterWithError() throws Exception {
		// The answer is set up before the click, since the error message box blocks doClick until
		// it is closed.
		DialogAnswer a = DialogAnswer.answer("OK");
		ctrl.b_clustering.doClick();
		List<String> seen = a.done();
		assertNull(result());
		return seen;
	}

	private JTable result() {
		for (Window w : Window.getWindows()) {
			if (w.isShowing() && w instanceof JFrame && "Clustering result".equals(((JFrame) w).getTitle())) {
				return (JTable) ((JScrollPane) ((JFrame) w).getContentPane().getComponent(0)).getViewport().getView();
			}
		}
		return null;
	}

	private String sources() {
		List<Object> l = new ArrayList<Object>();
		for (int i = 0; i < CtrlFrame.model.getSize(); i++) {
			l.add(CtrlFrame.model.getElementAt(i));
		}
		return l.toString();
	}

	/** The genes stand next to each other in the list. */
	private static boolean together(List<?> list, String... genes) {
		// min starts at the list size and max at −1; a gene that is missing gives indexOf −1 and
		// so fails min >= 0. For [a, b, c, d] and genes b, c: min 1, max 2, and 2−1 equals 2−1.
		int min = list.size(), max = -1;
		for (String g : genes) {
			min = Math.min(min, list.indexOf(g));
			max = Math.max(max, list.indexOf(g));
		}
		return min >= 0 && max - min == genes.length - 1;
	}

	private File file(String name, String text) throws Exception {
		File f = new File(tmp.getRoot(), name);
		Files.write(f.toPath(), text.getBytes("UTF-8"));
		return f;
	}
}
