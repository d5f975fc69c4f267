/*
 * Checks gene data files that name a source database: conversion of their IDs to KEGG IDs, the
 * dialogs shown on full, partial or no success, the organism the frame takes, and the find,
 * deselect and save functions of the conversion table window. The tests drive the real frames,
 * answer modal dialogs by button label through DialogAnswer, and read state from fields such as
 * frame.htDataSet and IDConverter.clFrame.
 */
package keg.array;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import keg.array.controller.AnalysisFrame;
import keg.array.controller.KegArrayFrame;
import keg.array.controller.util.LocalFile_Talker;
import keg.array.datamodel.DataSet;
import keg.array.datamodel.Exp_DBMgr;
import keg.array.datamodel.Exp_Graph;
import keg.array.datamodel.Exp_Node;
import keg.array.util.ResourceUtil;
import keg.array.view.arrayimgaes.ArrayImage;
import keg.array.view.arrayimgaes.ArrayImage_Node;
import keg.idconv.ConversionT_Frame;
import keg.idconv.IDConverter;

/**
 * A data file with "# source: DB" has its IDs converted to KEGG IDs through the stand-in's
 * conversion service (ncbi-geneid 7157, 596, 4193 -> hsa, 22059 -> mmu, others unknown).
 */
public class IDConversionTest {
	/**
	 * Gives each test fresh files that are deleted afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Opens the file as the program does in local mode, answering the dialogs with labels. */
	private List<String> open(KegArrayFrame frame, File f, String... labels) throws Exception {
		// The answering thread starts before the load, because the load's dialogs are modal. done
		// waits for that thread and returns each dialog's "title|texts" in the order shown.
		StandIn.ensure();
		ParamMgr.setArgs(new String[] {f.getPath()});
		DialogAnswer a = DialogAnswer.answer(labels);
		LocalFile_Talker.getStream(frame, "gene");
		return a.done();
	}

	private File data(String... lines) throws Exception {
		File f = tmp.newFile();
		// Writes each string as one line of the file.
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}

	/**
	 * KEGG IDs in the graph's node order, which follows the data lines.
	 */
	private static List<String> keggIDs(Exp_Graph g) {
		List<String> ids = new ArrayList<String>();
		for (Object n : g.getNodes()) {
			ids.add(((Exp_Node) n).getKEGGID());
		}
		return ids;
	}

	@Test(timeout = 60000)
	public void everyIDConvertedNamesTheNodesByKeggID() throws Exception {
		KegArrayFrame frame = new KegArrayFrame();
		File f = data("# organism: mmu", "# source: ncbi-geneid",
				"7157 1 1 100 10 400 10", "596 2 1 100 10 30 10", "4193 3 1 100 10 200 10");
		// The first OK answers the dialog naming the conversion and the second answers the result,
		// as the next assertions check.
		List<String> seen = open(frame, f, "OK", "OK");
		// The list of texts is the failure message, so a wrong dialog count shows what was seen.
		assertEquals(seen.toString(), 2, seen.size());
		assertTrue(seen.get(0), seen.get(0).contains("NCBI-GENEID to KEGGID"));
		assertTrue(seen.get(1), seen.get(1).contains(ResourceUtil.getResource("CONVERSION_SUCCESS_MSG1")));
		// The notice about unconverted IDs is absent because every ID converted.
		assertFalse(seen.get(1), seen.get(1).contains(ResourceUtil.getResource("CONVERSION_RESULT_NOTICE2")));
		DataSet ds = (DataSet) frame.htDataSet.get(f.getName());
		assertEquals("ncbi-geneid", ds.getConvDB());
		// The conversion table maps each file ID to its KEGG ID.
		assertEquals("hsa:596", ds.getConvTable().get("596"));
		assertTrue(Exp_DBMgr.isBconvNeeded("gene"));
		// The single organism of the KEGG IDs replaces the file's.
		assertEquals("hsa", frame.getOrganism("gene"));

		// Compound data opened next leaves the gene view's conversion DB as it was.
		ParamMgr.setArgs(new String[] {data("C00031 1.8").getPath()});
		LocalFile_Talker.getStream(frame, "cpd");

		// The graph readData_startNew shows, and the array image's hover over its second node.
		DialogAnswer a = DialogAnswer.answer("OK");
		// readFileNew shows a dialog and waits for it, so the answerer must be started first and
		// joined afterwards.
		Exp_Graph g = KegArrayFrame.reader.readFileNew(ds);
		a.done();
		assertEquals(Arrays.asList("hsa:7157", "hsa:596", "hsa:4193"), keggIDs(g));
		AnalysisFrame af = new AnalysisFrame(frame, "ArrayImage");
		ArrayImage ai = new ArrayImage(af);
		af.arrayimage = ai;
		ai.setDataType("gene");
		for (Object n : g.getNodes()) {
			ai.createNode((Exp_Node) n);
		}
		// The second node is moved to (60,60) and the mouse is moved there. The status label in
		// the frame's south area then shows its KEGG ID and its source-database form.
		ArrayImage_Node over = (ArrayImage_Node) ai.nodesA.get(1);
		over.x = 60;
		over.y = 60;
		ai.getMouseMotionListeners()[0].mouseMoved(new MouseEvent(ai, MouseEvent.MOUSE_MOVED, 0, 0, 60, 60, 0, false));
		JLabel status = (JLabel) ((BorderLayout) af.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH);
		assertEquals("hsa:596 / ncbi-geneid:596", status.getText());
		af.dispose();
		frame.dispose();
	}

	@Test(timeout = 60000)
	public void someIDsNotConvertedOfferTheTableOrGoOn() throws Exception {
		KegArrayFrame frame = new KegArrayFrame();
		// One repeated ID (7157), one of another organism (22059) and one that the service does
		// not know (99999).
		File f = data("# organism: hsa", "# source: ncbi-geneid", "7157 2.5", "22059 0.4", "99999 1.0", "7157 3.0");
		// OK answers the conversion dialog; "No (Details)" answers the partial result.
		List<String> seen = open(frame, f, "OK", "No (Details)");
		assertEquals(seen.toString(), 2, seen.size());
		assertTrue(seen.get(1), seen.get(1).contains(ResourceUtil.getResource("CONVERSION_RESULT")));
		assertTrue(seen.get(1), seen.get(1).contains(ResourceUtil.getResource("CONVERSION_RESULT_NOTICE2")));
		// "No (Details)" shows the table and ends the load: no graph for the views.
		ConversionT_Frame table = IDConverter.clFrame;
		assertTrue(table.isVisible());
		// The organism stays empty because the load ended before any graph was built.
		assertEquals("", frame.getOrganism("gene"));
		HashSet<Object> outside = new HashSet<Object>();
		// Collects column 0, the outside IDs, as a set, so row order does not matter.
		for (int i = 0; i < table.t1.getRowCount(); i++) {
			outside.add(table.t1.getValueAt(i, 0));
		}
		// The repeated ID answers on reply line 2; the unknown one is left out.
		assertEquals(new HashSet<Object>(Arrays.asList("7157", "22059", "7157@-2")), outside);
		// The fourth menu's first item, enabled now that a table exists, reopens the table after
		// Close hides it.
		JMenuItem toolsItem = frame.getJMenuBar().getMenu(3).getItem(0);
		assertTrue(toolsItem.isEnabled());
		table.b_close.doClick();
		assertFalse(table.isVisible());
		toolsItem.doClick();
		assertTrue(table.isVisible());
		table.dispose();

		// "Yes" goes on: the unconverted ID keeps its name, and two organisms leave the file's.
		DialogAnswer a = DialogAnswer.answer("Yes");
		// Reads again from the data set kept by the partial load; "Yes" goes on despite the
		// unconverted ID.
		Exp_Graph g = KegArrayFrame.reader.readFileNew((DataSet) frame.htDataSet.get(f.getName()));
		a.done();
		assertNotNull(g);
		// Two organisms among the KEGG IDs set the mixed state.
		assertTrue(g.getMixOrgState());
		// The unknown 99999 keeps its name with the file's organism as prefix, and the repeated
		// 7157 converts like the first.
		assertEquals(Arrays.asList("hsa:7157", "mmu:22059", "hsa:99999", "hsa:7157"), keggIDs(g));
		IDConverter.clFrame.dispose();

		// No ID converted: the failure message, and the load ends.
		seen = open(frame, data("# organism: hsa", "# source: ncbi-geneid", "11111 1.0", "22222 2.0"), "OK", "OK");
		// The second OK answers the failure message.
		assertEquals(seen.toString(), 2, seen.size());
		assertTrue(seen.get(1), seen.get(1).contains(ResourceUtil.getResource("CONVERSION_FAILED_MSG")));
		assertEquals("", frame.getOrganism("gene"));
		IDConverter.clFrame.dispose();
		frame.dispose();
	}

	@Test(timeout = 60000)
	public void tableFindWrapsAroundAndSavesItsLayout() throws Exception {
		// Builds a table without any load, from a database name and rows of outside ID and KEGG
		// ID.
		final ConversionT_Frame t = new ConversionT_Frame();
		t.createFrame("ncbi-geneid", new String[][] {{"7157", "hsa:7157"}, {"22059", "mmu:22059"}, {"596", "hsa:596"}});
		t.tf1.setText("hsa");
		int[] rows = new int[4];
		// Searching for "hsa" finds row 0, then row 2 (row 1 is mmu), then wraps to row 0. The
		// fourth search, for text with no match, leaves row 0 selected, giving {0, 2, 0, 0}.
		for (int i = 0; i < 4; i++) {
			if (i == 3) {
				t.tf1.setText("nothing");
			}
			// invokeAndWait lets the search finish on the event thread before the selection is
			// read.
			SwingUtilities.invokeAndWait(t.b_search::doClick);
			rows[i] = t.t1.getSelectedRow();
		}
		assertArrayEquals(new int[] {0, 2, 0, 0}, rows);
		// A ctrl-click on the selected row leaves none selected.
		SwingUtilities.invokeAndWait(() -> t.t1.changeSelection(0, 0, true, false));
		assertEquals(-1, t.t1.getSelectedRow());

		final File out = new File(tmp.getRoot(), "table.txt");
		// invokeLater, because Save shows a modal file chooser that would block an invokeAndWait.
		// The loop then polls the showing windows for up to about 10 seconds to find it.
		SwingUtilities.invokeLater(t.b_save::doClick);
		JFileChooser fc = null;
		for (int i = 0; i < 100 && fc == null; i++) {
			Thread.sleep(100);
			for (Window w : Window.getWindows()) {
				if (w.isShowing() && fc == null) {
					fc = chooser(w);
				}
			}
		}
		final JFileChooser chooser = fc;
		// Picks the file and approves it on the event thread, as Swing requires.
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(out);
			chooser.approveSelection();
		});
		// A header line derived from the database name, then one tab-separated line for each row
		// in table order.
		List<String> expected = Arrays.asList("# NCBI GeneID -> GenomeNetID", "7157\thsa:7157", "22059\tmmu:22059", "596\thsa:596");
		// The file is written after approval on the event thread, so the loop polls for up to
		// about 5 seconds until the content matches.
		for (int i = 0; i < 50 && !(out.exists() && Files.readAllLines(out.toPath()).equals(expected)); i++) {
			Thread.sleep(100);
		}
		assertEquals(expected, Files.readAllLines(out.toPath()));
		t.dispose();
	}

	/**
	 * Depth-first search of the component tree; returns the first JFileChooser, or null.
	 */
	private static JFileChooser chooser(Component c) {
		if (c instanceof JFileChooser) {
			return (JFileChooser) c;
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				JFileChooser fc = chooser(child);
				if (fc != null) {
					return fc;
				}
			}
		}
		return null;
	}
}
