/*
 * Runs the functions that reach servers or the browser: loading an expression entry, the Map menu
 * items, KEGG DAS, the server and proxy preferences, organism and entry lookups, and the multipart
 * request of the colouring call. setUp points BrowserOpener at a shell script that appends each
 * URL to a log, and nextURL reads that log one line at a time, so the tests see the URLs in the
 * order they were opened. Dialogs are found by title and their buttons are clicked by label on the
 * event thread.
 */
package keg.array;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import com.sun.net.httpserver.HttpServer;
import org.junit.Test;

import keg.array.controller.KegArrayFrame;
import keg.array.controller.util.ExpDBIndex_Mgr;
import keg.array.controller.util.ExpDB_Talker;
import keg.array.controller.util.LocalFile_Talker;
import keg.array.datamodel.DataSet;
import keg.array.datamodel.Exp_Graph;
import keg.array.datamodel.Exp_Node;
import keg.array.service.GenomeNetTalker;
import keg.array.service.KEGGDASTalker;
import keg.array.service.ServerTalker;
import keg.array.service.Support_orglist_Frame;
import keg.array.service.iKegCGITalker;
import keg.array.util.BrowserOpener;
import keg.array.util.PropertiesManager;

/**
 * The jobs that reach the KEGG servers (the stand-in) and the browser (a script that logs the URL).
 */
public class ServersTest {
	/**
	 * The file that the script appends URLs to.
	 */
	private static Path browserLog;
	/**
	 * Number of log lines already consumed. It is static and shared by every test in the class, so
	 * each URL is read once, in order.
	 */
	private static int urlsRead = 0;

	@BeforeClass
	public static void setUp() throws Exception {
		StandIn.ensure();
		Path dir = Files.createTempDirectory("browser");
		browserLog = dir.resolve("log");
		Path script = dir.resolve("browser");
		// The script appends its first argument, the URL, to the log; it needs a POSIX shell.
		Files.writeString(script, "#!/bin/sh\necho \"$1\" >> " + browserLog + "\n");
		script.toFile().setExecutable(true);
		// This program is used only on the branch that BrowserOpener takes when Desktop browsing
		// is not supported, as in a headless run.
		BrowserOpener.setBrowserProgram(script.toString());
	}

	@Test
	public void expressionEntryGivesItsGraph() throws Exception {
		KegArrayFrame f = new KegArrayFrame();
		// Loads the entry index; entry ex0004 belongs to eco.
		assertTrue(ExpDBIndex_Mgr.init());
		assertEquals("eco", ExpDBIndex_Mgr.getExpOrg("ex0004"));
		DataSet ds = new DataSet();
		assertTrue(ds.setData("ex:ex0001", "ex:ex0001", 1, "gene", f.getIntensityTH()));
		Exp_Graph g = KegArrayFrame.reader.readFileNew(ds);
		assertEquals("hsa", g.getOrganism());
		assertEquals(1, g.getDataType());
		// Twelve nodes; the fifth is hsa:596 with ratio 0.5 and y = 2.
		assertEquals(12, g.getNodes().size());
		Exp_Node n = (Exp_Node) g.getNodes().get(4);
		assertEquals("hsa:596", n.getKEGGID());
		assertEquals(0.5, n.getRatio(), 1e-9);
		assertEquals(2, n.y);
		// An entry the server does not have loads nothing.
		assertFalse(ExpDB_Talker.getStream2(f, "gene", "ex9999"));
		assertFalse(f.htDataSet.containsKey("ex:ex9999"));
	}

	@Test
	public void pathwayMapGetsTheTickedClassesOfGenesAndCompounds() throws Exception {
		// Gene data from an entry, then compound data from a file handed over through ParamMgr.
		KegArrayFrame f = loaded("ex0001");
		File cpd = File.createTempFile("cpd", ".txt");
		Files.writeString(cpd.toPath(), "C00031 4.0\nC00022 1.0\nC00158 0.25\n");
		ParamMgr.setArgs(new String[] { cpd.getPath() });
		LocalFile_Talker.getStream(f, "cpd");
		// Cleared so that later loads do not pick up the compound file again.
		ParamMgr.setArgs(new String[0]);
		// The clicks in the targets dialog decide which classes go to the map. The page then has
		// hsa:7157 red and hsa:596 green, has compounds C00022 and C00158, and lacks hsa:4193 and
		// C00031.
		String page = mapPage(f, "Pathway map...", "PathwayMap", "Non-regulated genes", "Up-regulated compounds", "OK");
		assertTrue(page, page.contains("Pathway map") && page.contains("Homo sapiens"));
		assertTrue(page, page.contains("hsa:7157</td><td style=\"background:#FF0000"));
		assertTrue(page, page.contains("hsa:596</td><td style=\"background:#00FF00"));
		assertTrue(page, page.contains("cpd:C00022") && page.contains("cpd:C00158"));
		assertFalse(page, page.contains("hsa:4193") || page.contains("cpd:C00031"));
	}

	@Test
	public void genomeMapGetsTheGenes() throws Exception {
		String page = mapPage(loaded("ex0001"), "Genome map...", "GenomeMap", "OK");
		assertTrue(page, page.contains("Genome map") && page.contains("hsa:4193") && page.contains("hsa:7157"));
	}

	@Test
	public void briteSearchGetsTheGenes() throws Exception {
		// With these two clicks, hsa:596 is sent in green and hsa:7157 is not sent.
		String page = mapPage(loaded("ex0001"), "BRITE...", "BRITE", "Up-regulated genes", "Non-regulated genes", "OK");
		assertTrue(page, page.contains("BRITE") && page.contains("Format: matched"));
		assertTrue(page, page.contains("hsa:596</td><td style=\"background:#00FF00"));
		assertFalse(page, page.contains("hsa:7157"));
	}

	@Test
	public void keggDasOpensTheGffOrListsTheSupportedOrganisms() throws Exception {
		// The GFF lists each gene with its ID and colour.
		String gff = mapPage(loaded("ex0001"), "KEGG DAS...", "KEGGDAS", "OK");
		assertTrue(gff, gff.contains("ID=hsa:7157;color=#FF0000") && gff.contains("ID=hsa:3845;"));
		KegArrayFrame eco = loaded("ex0004");
		// The eco entry triggers a warning answered with OK, then a dialog whose "show list"
		// button opens the window of supported organisms.
		DialogAnswer a = DialogAnswer.answer("OK", "show list");
		menuItem(eco, "KEGG DAS...").doClick();
		// Calling done again is harmless: join returns at once when the thread has ended, and the
		// same list comes back.
		assertTrue(a.done().get(1), a.done().get(1).contains("Unsupported organism : eco"));
		Support_orglist_Frame list = null;
		// Takes the last showing list window found.
		for (Window w : Window.getWindows()) {
			if (w instanceof Support_orglist_Frame && w.isShowing()) {
				list = (Support_orglist_Frame) w;
			}
		}
		// The list has two organisms, the second being mmu.
		JList l = (JList) comps(list, JList.class).get(0);
		assertEquals(2, l.getModel().getSize());
		assertEquals("mmu", l.getModel().getElementAt(1));
		list.dispose();
	}

	@Test
	public void preferencesKeepTheServerAndTheProxy() throws Exception {
		KegArrayFrame f = new KegArrayFrame();
		// invokeLater, and dialog polls by title, so this thread is not held while the box is
		// open.
		SwingUtilities.invokeLater(() -> f.getPreferencesBox().setVisible(true));
		JDialog box = dialog("Preferences");
		JComboBox servers = (JComboBox) comps(box, JComboBox.class).get(0);
		// The proxy is the second text field of the box.
		JTextField proxy = (JTextField) comps(box, JTextField.class).get(1);
		// "Edit items" opens the server list editor; its OK stores the text as ResourceServerList
		// and writes the settings file.
		SwingUtilities.invokeLater(() -> button(box, "Edit items").doClick());
		JDialog edit = dialog("Link action target servers");
		// Two lines of name TAB URL; the second line has a third field.
		SwingUtilities.invokeAndWait(() -> {
			((JTextArea) comps(edit, JTextArea.class).get(0)).setText("local\thttps://localhost/\nmirror\thttps://mirror.test/\tspare\n");
			button(edit, "OK").doClick();
		});
		// Shown again, the box reads the list anew; a line of three fields gives its first two.
		SwingUtilities.invokeAndWait(() -> box.setVisible(true));
		// The two edited lines plus one more entry.
		assertEquals(3, servers.getItemCount());
		try {
			apply(box, () -> {
				servers.setSelectedItem("local");
				proxy.setText("proxy.test:3128");
			});
			// The server name is the URL without its trailing slash.
			assertEquals("https://localhost", ServerTalker.talker.getServerName());
			// A valid host:port sets the proxy host for both http and https.
			assertEquals("proxy.test", System.getProperty("https.proxyHost"));
			Properties stored = new Properties();
			// Reads the settings file in the real home folder, which these steps change; the
			// finally block resets the server and proxy.
			try (InputStream in = new FileInputStream(new File(System.getProperty("user.home"), ".kegarray.properties"))) {
				stored.load(in);
			}
			assertEquals("local", stored.getProperty("ResourceServerName"));
			assertEquals("https://localhost/", stored.getProperty("ResourceServer"));
			// A proxy that is not host:port is not stored.
			apply(box, () -> proxy.setText("proxy.test"));
			assertEquals("proxy.test:3128", PropertiesManager.getProperties("PROXYSERVER"));
			// At start the stored server and proxy are taken again, and the links go to that server.
			ServerTalker.talker = new GenomeNetTalker();
			System.clearProperty("https.proxyHost");
			new KegArrayFrame();
			assertTrue(ServerTalker.talker instanceof iKegCGITalker);
			assertEquals("proxy.test", System.getProperty("https.proxyHost"));
			ServerTalker.showBget("hsa:7157");
			// Entry links are formed from the chosen server plus the dbget path.
			assertEquals("https://localhost/dbget-bin/www_bget?hsa:7157", nextURL());
		} finally {
			// Selecting index 0 and an empty proxy restores the first server. ProxyManager clears
			// every proxy property on empty text, as the asserts after the block check.
			apply(box, () -> {
				servers.setSelectedIndex(0);
				proxy.setText("");
			});
			SwingUtilities.invokeAndWait(() -> box.setVisible(false));
		}
		assertTrue(ServerTalker.talker instanceof GenomeNetTalker);
		assertNull(System.getProperty("https.proxyHost"));
	}

	@Test
	public void entriesAndOrganismsByName() throws Exception {
		// The long name comes back padded, hence trim; an unknown code gives null.
		assertEquals("Homo sapiens (human)", GenomeNetTalker.orgNameLong("hsa").trim());
		assertNull(GenomeNetTalker.orgNameLong("xyz"));
		assertTrue(new GenomeNetTalker().isKeggsEntry("hsa:7157"));
		assertFalse(new GenomeNetTalker().isKeggsEntry("hsa:99999"));
		// Each organism is a String[] pair whose second element is the long name.
		ArrayList orgs = new iKegCGITalker().getListOrganisms();
		assertEquals(3, orgs.size());
		assertEquals("Escherichia coli K-12 MG1655", ((String[]) orgs.get(2))[1]);
	}

	@Test
	public void colouringCgiGetsAMultipartBody() throws Exception {
		final String[] got = new String[2];
		final String[] reply = { "<img src=\"show?url=/tmp/map1.png\">" };
		// Port 0 takes any free port, bound to loopback only.
		HttpServer cgi = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Records the Content-type and body and replies with reply[0]. The one-element array lets
		// the test change the reply later.
		cgi.createContext("/", x -> {
			got[0] = x.getRequestHeaders().getFirst("Content-type");
			got[1] = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] b = reply[0].getBytes(StandardCharsets.UTF_8);
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		cgi.start();
		try {
			String server = "http://127.0.0.1:" + cgi.getAddress().getPort();
			URL url = GenomeNetTalker.color_Pathway_By_Genes(server, "hsa", new String[] { "hsa:1", "hsa:2" },
					new String[] { "#FF0000", "#00FF00" });
			// The returned URL is the server plus the path that follows "url=" in the reply.
			assertEquals(server + "/tmp/map1.png", url.toString());
			assertEquals("multipart/form-data; boundary=0xKhTmLbOuNdArY", got[0]);
			// Each form field is its own part, opened by the boundary, with the value after a
			// blank line.
			assertTrue(got[1], got[1].contains("--0xKhTmLbOuNdArY\r\nContent-Disposition: form-data; name=\"org\"\r\n\r\nhsa\r\n"));
			assertTrue(got[1], got[1].contains("Content-Disposition: form-data; name=\"paint_rule\"; filename=\"paint_rule\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\nhsa:1\t#FF0000\nhsa:2\t#00FF00\n\r\n"));
			// The body ends with the closing boundary marker.
			assertTrue(got[1], got[1].endsWith("\r\n--0xKhTmLbOuNdArY--\r\n"));
			// A reply without "url=" is a failed request: a warning, and no page.
			reply[0] = "<html>error</html>";
			DialogAnswer a = DialogAnswer.answer("OK");
			// This reply has no "url=", so the call returns null after a warning dialog answered
			// with OK.
			assertNull(GenomeNetTalker.color_Pathway_By_Genes(server, "hsa", new String[] { "hsa:1" }, new String[] { "#FF0000" }));
			assertTrue(a.done().get(0).contains("IOException: Request is failed."));
		} finally {
			// Stopped in finally so that a failed assertion does not leave the port held.
			cgi.stop(0);
		}
	}

	/** A frame holding that EXPRESSION entry as its gene data. */
	private static KegArrayFrame loaded(String entry) {
		KegArrayFrame f = new KegArrayFrame();
		KEGGDASTalker.setFrame(null, f);
		ExpDB_Talker.getStream2(f, "gene", entry);
		return f;
	}

	/**
	 * Runs a Map item, clicking these buttons in its ColorSelectFrame, and returns the page of the
	 * URL sent to the browser.
	 */
	private static String mapPage(KegArrayFrame f, String item, String kind, String... clicks) throws Exception {
		// The menu click may not return while the targets dialog is open, so a separate thread
		// waits for the dialog and clicks its buttons on the event thread.
		new Thread(() -> {
			JDialog d = dialog("Mapping targets -- " + kind);
			SwingUtilities.invokeLater(() -> {
				for (String c : clicks) {
					button(d, c).doClick();
				}
			});
		}).start();
		menuItem(f, item).doClick();
		// Fetches the page at the URL that the browser script logged.
		try (InputStream in = new URL(nextURL()).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Makes the edit and clicks Apply in one event-thread task, and waits for it to finish.
	 */
	private static void apply(JDialog box, Runnable edit) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			edit.run();
			button(box, "Apply").doClick();
		});
	}

	private static String nextURL() throws Exception {
		// Polls the log for up to about 10 seconds for a line not yet read.
		for (int i = 0; i < 100; i++) {
			List<String> lines = Files.exists(browserLog) ? Files.readAllLines(browserLog) : new ArrayList<String>();
			if (lines.size() > urlsRead) {
				return lines.get(urlsRead++);
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no URL went to the browser");
	}

	/**
	 * Searches only the direct items of each menu, not the items inside submenus.
	 */
	private static JMenuItem menuItem(KegArrayFrame f, String label) {
		for (int i = 0; i < f.getJMenuBar().getMenuCount(); i++) {
			for (Component c : f.getJMenuBar().getMenu(i).getMenuComponents()) {
				if (c instanceof JMenuItem && label.equals(((JMenuItem) c).getText())) {
					return (JMenuItem) c;
				}
			}
		}
		throw new AssertionError("no menu item " + label);
	}

	/**
	 * Polls for up to about 20 seconds; an interrupt stops the wait, and the method then fails.
	 */
	private static JDialog dialog(String title) {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					return (JDialog) w;
				}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		throw new AssertionError("no dialog " + title);
	}

	private static AbstractButton button(Container c, String label) {
		for (Component b : comps(c, AbstractButton.class)) {
			if (label.equals(((AbstractButton) b).getText())) {
				return (AbstractButton) b;
			}
		}
		throw new AssertionError("no button " + label);
	}

	/**
	 * Depth-first and parent before children; matches inside matched containers are included too.
	 */
	private static List<Component> comps(Container c, Class<?> type) {
		List<Component> ret = new ArrayList<Component>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				ret.add(child);
			}
			if (child instanceof Container) {
				ret.addAll(comps((Container) child, type));
			}
		}
		return ret;
	}
}
