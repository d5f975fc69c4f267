/*
 * Writes small data files to temporary storage, loads each into a fresh frame through the
 * local-file reader, and checks the resulting nodes, organism, status text and dialog messages.
 * Each test builds its own frame, and the after-hook disposes of every window so frames do not
 * carry over from one test to the next. Dialog answers are queued before a load, and the list from
 * done is then checked for the text that was shown.
 */
package keg.array.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

import keg.array.DialogAnswer;
import keg.array.KegArray;
import keg.array.ParamMgr;
import keg.array.controller.KegArrayFrame;
import keg.array.controller.util.LocalFile_Talker;
import keg.array.util.ResourceUtil;

/**
 * The start, and local data files read the way the File menu reads them.
 */
public class DataFileTest {
	private KegArrayFrame frame;

	/**
	 * Disposes of every window, not only frame, because the start test opens its own frame through
	 * main.
	 */
	@After
	public void close() {
		for (java.awt.Window w : java.awt.Window.getWindows()) {
			w.dispose();
		}
	}

	/**
	 * Each argument becomes one line of a temp file that is deleted at JVM exit; the file's bare
	 * name is also the data set key that open looks up.
	 */
	static File write(String... lines) throws Exception {
		File f = File.createTempFile("data", ".txt");
		f.deleteOnExit();
		Files.write(f.toPath(), java.util.Arrays.asList(lines));
		return f;
	}

	/** Opens the file as File > Open does in local mode; null when nothing was loaded. */
	private DataSet open(File f, String type) {
		// The path is passed as the program argument before the frame is built, since the reader
		// is given only the frame and the data type.
		ParamMgr.setArgs(new String[] { f.getPath() });
		frame = new KegArrayFrame();
		boolean ok = LocalFile_Talker.getStream(frame, type);
		// The lookup runs even when loading failed, but the data set is returned only when
		// getStream reported success.
		DataSet ds = (DataSet) frame.htDataSet.get(f.getName());
		return ok ? ds : null;
	}

	private static Exp_Node node(DataSet ds, int i) {
		return (Exp_Node) ds.getNodes().get(i);
	}

	@Test
	public void startOpensTheFileGivenOnTheCommandLine() throws Exception {
		File f = write("# organism: hsa", "7157 1 1 900 80 1730 90", "1026 2 1 450 50 900 100");
		KegArray.main(new String[] { f.getPath() });
		KegArrayFrame main = null;
		// Keeps the last showing KegArrayFrame among all frames the JVM holds.
		for (java.awt.Frame w : java.awt.Frame.getFrames()) {
			if (w instanceof KegArrayFrame && w.isShowing()) {
				main = (KegArrayFrame) w;
			}
		}
		assertEquals(f.getName(), main.nowFilename);
		assertEquals("hsa", main.getOrganism("single"));
		assertEquals("t/-/f", main.nowStatus);
	}

	@Test
	public void sevenColumnGeneData() throws Exception {
		DataSet ds = open(write("# Organism : HSA", "7157 3 2 900 80 1730 90 # comment", "1026 1 1 450 50 900 100"), "gene");
		assertEquals(7, ds.getDataType());
		assertEquals("hsa", ds.getOrganism());
		Exp_Node n = node(ds, 0);
		assertEquals("hsa:7157", n.getKEGGID());
		assertEquals(3, n.getX());
		assertEquals(2, n.getY());
		// Control 820 is 900 minus 80, and Sample 1640 is 1730 minus 90, so the ratio is 1640 /
		// 820 = 2; x and y come from the second and third columns, and the trailing # comment is
		// ignored.
		assertEquals(820.0, n.Control, 0);
		assertEquals(1640.0, n.Sample, 0);
		assertEquals(2.0, n.getRatio(), 1e-9);
	}

	@Test
	public void twoColumnRatioDataIsLaidOutOnAGrid() throws Exception {
		DataSet ds = open(write("# organism: eco", "b0001 2.5", "b0002 0.4", "b0003 1.0"), "gene");
		assertEquals(3, ds.getNodes().size());
		assertEquals(0.4, node(ds, 1).getRatio(), 0);
		// two columns per row on a 2x2 grid, from (1,1)
		assertEquals(2, node(ds, 1).getX());
		assertEquals(1, node(ds, 1).getY());
		// The third node wraps to the next row: node 0 at (1,1), node 1 at (2,1), node 2 at (1,2).
		assertEquals(1, node(ds, 2).getX());
		assertEquals(2, node(ds, 2).getY());
	}

	@Test
	public void entryLayoutTakesTheOrganismFromCode() throws Exception {
		// The CODE line sets the lowercased organism, and the 99999 row after the /// marker gives
		// no node.
		DataSet ds = open(write("ENTRY       ex9", "DEFINITION  test", "  CODE      MMU", "  GENE      NAME",
				"22059 1 1 500 100 900 100", "///", "99999 1 1 5 1 5 1"), "gene");
		assertEquals("mmu", ds.getOrganism());
		assertEquals(1, ds.getNodes().size());
		assertEquals("mmu:22059", node(ds, 0).getKEGGID());
	}

	@Test
	public void compoundDataNeedsNoOrganism() throws Exception {
		DataSet ds = open(write("C00031 1.8", "C00022 0.3"), "cpd");
		assertEquals("cpd:C00031", node(ds, 0).getKEGGID());
		assertEquals("f/-/t", frame.nowStatus);
	}

	@Test
	public void missingOrganismStopsWithTheHeaderError() throws Exception {
		// Queues the OK that closes the header error dialog.
		DialogAnswer a = DialogAnswer.answer("OK");
		assertNull(open(write("7157 1 1 900 80 1730 90"), "gene"));
		List<String> seen = a.done();
		assertEquals(1, seen.size());
		assertTrue(seen.get(0).contains("organism:"));
	}

	@Test(timeout = 60000)
	public void faultyRowsAreSkippedOrStopTheRead() throws Exception {
		File f = write("# organism: hsa", "7157 1 1 900 80 1730 90", "1026 2 1 x 50 900 100",
				"4193 3 1 700 94", "581 4 1 600 101 872 123");
		DialogAnswer no = DialogAnswer.answer("No");
		assertNull(open(f, "gene"));
		String log = no.done().get(0);
		assertTrue(log.contains("1026 2 1 x"));
		assertTrue(log.contains("line[3]"));

		DialogAnswer yes = DialogAnswer.answer("Yes");
		DataSet ds = open(f, "gene");
		yes.done();
		List<String> names = new ArrayList<String>();
		for (Object n : ds.getNodes()) {
			names.add(((Exp_Node) n).getName());
		}
		assertEquals(java.util.Arrays.asList("7157", "581"), names);

		// The grid layout follows the first row's column count, not the last row's.
		yes = DialogAnswer.answer("Yes");
		// Five-column rows set the grid; the four-column 596 row is dropped, and node 1 still sits
		// at x 2.
		ds = open(write("# organism: hsa", "7157 900 80 1730 90", "1026 500 50 2000 60", "596 300 30 900"), "gene");
		yes.done();
		assertEquals(2, ds.getNodes().size());
		assertEquals(2, node(ds, 1).getX());

		// A row without its ratio is a column-count error like any other.
		yes = DialogAnswer.answer("Yes");
		ds = open(write("# organism: hsa", "7157 2.1", "1026 4.0", "4193", "581 1.0"), "gene");
		log = yes.done().get(0);
		assertTrue(log, log.contains(ResourceUtil.getResource("FORMAT_CLM_ERR_TTL") + ": line[4]"));
		assertFalse(log, log.contains(ResourceUtil.getResource("FORMAT_NUM_ERR_TTL")));
		assertEquals(3, ds.getNodes().size());
	}
}
