/*
 * Loads gene and compound data files through LocalFile_Talker into a fresh KegArrayFrame, then
 * checks the AnalysisFrame windows this opens: which views each data type shows, how a selection
 * spreads to every view, the zoom windows dragged out of the plots, and the colours of the nodes.
 * Each test swaps the static ServerTalker.talker for a GenomeNetTalker that records showBget ids;
 * tearDown restores it, clears the ParamMgr arguments and disposes every window. Nodes get their
 * screen positions only while painted, so the tests paint a view into an image before using node
 * coordinates. Mouse events go straight to the components on the event thread, except that zoom
 * clicks with a Robot to give a window the focus.
 */
package keg.array.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.ScrollPane;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import keg.array.ParamMgr;
import keg.array.controller.util.LocalFile_Talker;
import keg.array.datamodel.Exp_Graph;
import keg.array.datamodel.Exp_Node;
import keg.array.service.GenomeNetTalker;
import keg.array.service.IServerTalker;
import keg.array.service.ServerTalker;
import keg.array.view.INode;
import keg.array.view.arrayimgaes.ArrayImage_Node;
import keg.array.view.maplot.MAPlot_Node;
import keg.array.view.scatterplot.ScatterPlot_Node;

/**
 * The views as the program fills them from a data file: which views a data type gets, the
 * selection shared by all views, the zoom windows and the colour pattern.
 */
public class ViewsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Rows are gene, grid column, grid row, control, its background, sample, its background. With
	 * background taken off, 2597 gives (1800−100)/(1500−100)=1.21, 581 gives 270/270=1 and 596
	 * gives 900/4900≈0.18.
	 */
	private static final String GENE7 = "# organism: hsa\n7157 1 1 1000 100 4100 100\n1026 2 1 500 50 1850 50\n"
			+ "4193 3 1 2000 200 7400 200\n581 1 2 300 30 300 30\n596 2 2 5000 100 1000 100\n"
			+ "595 3 2 800 80 200 80\n4609 1 3 10000 500 2000 500\n2597 2 3 1500 100 1800 100\n";

	private KegArrayFrame frame;
	/**
	 * The talker is static, so it is kept here and put back in tearDown.
	 */
	private IServerTalker talker = ServerTalker.talker;
	private List<String> bget = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		SwingUtilities.invokeAndWait(() -> frame = new KegArrayFrame());
		ServerTalker.talker = new GenomeNetTalker() {
			public void showBget(String id) {
				bget.add(id);
			}
		};
	}

	@After
	public void tearDown() {
		ServerTalker.talker = talker;
		// ParamMgr keeps its arguments statically; clearing them keeps the last data path away
		// from later tests.
		ParamMgr.setArgs(new String[0]);
		for (Window w : Window.getWindows()) {
			w.dispose();
		}
	}

	private void open(String type, String data) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), data.getBytes());
		// The data path goes in as the program arguments, and getStream reads it as the given type
		// on the event thread, waiting until done.
		ParamMgr.setArgs(new String[] { file.getPath() });
		SwingUtilities.invokeAndWait(() -> LocalFile_Talker.getStream(frame, type));
	}

	private AnalysisFrame view(String title) {
		for (Window w : Window.getWindows()) {
			// Only displayable windows count, so a view disposed earlier is skipped; null when no
			// window has the title.
			if (w instanceof AnalysisFrame && w.isDisplayable() && ((Frame) w).getTitle().equals(title)) {
				return (AnalysisFrame) w;
			}
		}
		return null;
	}

	private String message(AnalysisFrame f) {
		// The status line is the JLabel in the SOUTH slot of the content pane's BorderLayout.
		return ((JLabel) ((BorderLayout) f.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH)).getText();
	}

	/** Paints the component as the screen would; the views place their nodes while painting. */
	private BufferedImage paint(Component c) throws Exception {
		// The image takes the component's current size; a width or height of zero makes
		// BufferedImage throw IllegalArgumentException.
		BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> c.paint(img.getGraphics()));
		return img;
	}

	private void mouse(Component c, int id, int x, int y, int clicks) throws Exception {
		SwingUtilities.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, id, 0, 0, x, y, clicks, false, 1)));
	}

	@Test
	public void eachDataTypeGetsItsViewsAndNewDataReplacesTheNodes() throws Exception {
		open("gene", GENE7);
		AnalysisFrame image = view("ArrayImage (gene)");
		AnalysisFrame scatter = view("Scatter plot (gene)");
		AnalysisFrame ma = view("MA plot (gene)");
		assertTrue(image.isVisible() && scatter.isVisible() && ma.isVisible());
		// Each view makes one node per data row, eight here.
		assertEquals(8, image.arrayimage.nodesA.size());
		assertEquals(8, scatter.scatterplot.nodesS.size());
		assertEquals(8, ma.maplot.nodesM.size());
		// The scatter plot puts Control on x and Sample on y.
		paint(scatter.scatterplot);
		// Nodes follow the row order: 0 is 7157, 3 is 581 and 4 is 596. 7157 (control 1000, sample
		// 4100) lies left of 596 (5000, 1000) and higher on screen, as y grows downward; 581 (300,
		// 300) lies left of 7157 and lower.
		ScatterPlot_Node p53 = (ScatterPlot_Node) scatter.scatterplot.nodesS.get(0);
		ScatterPlot_Node equal = (ScatterPlot_Node) scatter.scatterplot.nodesS.get(3);
		ScatterPlot_Node down = (ScatterPlot_Node) scatter.scatterplot.nodesS.get(4);
		assertTrue(p53.graphicalX4Whole < down.graphicalX4Whole && p53.graphicalY4Whole < down.graphicalY4Whole);
		assertTrue(equal.graphicalX4Whole < p53.graphicalX4Whole && equal.graphicalY4Whole > p53.graphicalY4Whole);
		// A zero Control or Sample can't go on the log axes, and the plots keep their size.
		Dimension scatterSize = scatter.getSize(), maSize = ma.getSize();
		// 9999 has control 100 with background 100 and 9998 sample 100 with background 100, so
		// each corrected value is zero.
		open("gene", GENE7 + "9999 3 3 100 100 500 50\n9998 3 4 100 50 100 100\n");
		assertEquals(scatterSize, scatter.getSize());
		assertEquals(maSize, ma.getSize());

		// Rows of gene and ratio only leave the array image shown and the scatter and MA plots
		// hidden.
		open("gene", "# organism: hsa\n7157 4.0\n1026 3.5\n4193 0.3\n");
		assertEquals(3, image.arrayimage.nodesA.size());
		assertTrue(image.isVisible());
		assertFalse(scatter.isVisible() || ma.isVisible());

		open("cpd", "C00031 2.0\nC00022 0.5\n");
		assertEquals(2, view("ArrayImage (cpd)").arrayimage.nodesA.size());
		assertEquals("cpd", view("ArrayImage (cpd)").arrayimage.getDataType());
		// The compound data opens its own array image and leaves the gene image at its three
		// nodes.
		assertEquals(3, image.arrayimage.nodesA.size());

		// A single spot at the origin of the grid.
		open("gene", "# organism: hsa\n7157 0 0 2.0\n");
		assertTrue(image.isVisible());
	}

	@Test
	public void aClickInTheArrayImageSelectsTheNodeInEveryView() throws Exception {
		open("gene", GENE7);
		AnalysisFrame image = view("ArrayImage (gene)");
		AnalysisFrame ma = view("MA plot (gene)");
		paint(image.arrayimage);
		// The MA picture from before the selection is kept to compare with the one painted after
		// it.
		BufferedImage before = paint(ma.maplot);
		ArrayImage_Node node = (ArrayImage_Node) image.arrayimage.nodesA.get(1);
		ArrayImage_Node other = (ArrayImage_Node) image.arrayimage.nodesA.get(2);
		mouse(image.arrayimage, MouseEvent.MOUSE_CLICKED, other.x, other.y, 1);
		mouse(image.arrayimage, MouseEvent.MOUSE_CLICKED, node.x, node.y, 2);
		assertEquals("hsa:1026 selected.", message(image));
		// Only the double click on 1026 reached showBget; the single click on 4193 added nothing,
		// and 4193 ends up unselected.
		assertEquals("[hsa:1026]", bget.toString());
		assertTrue(node.isSelected() && !other.isSelected());
		// Index 1 is the same gene in every view, so the selection from the array image shows in
		// the MA and scatter plots.
		assertTrue(((MAPlot_Node) ma.maplot.nodesM.get(1)).isSelected());
		assertTrue(((ScatterPlot_Node) view("Scatter plot (gene)").scatterplot.nodesS.get(1)).isSelected());
		// Painting is locked now; the MA plot still shows its picture.
		BufferedImage locked = paint(ma.maplot);
		assertEquals(before.getRGB(2, 2), locked.getRGB(2, 2));
		assertEquals(Color.gray.getRGB(), locked.getRGB(2, 2));

		mouse(image.arrayimage, MouseEvent.MOUSE_MOVED, other.x, other.y, 0);
		assertEquals("hsa:4193", message(image));
		mouse(image.arrayimage, MouseEvent.MOUSE_MOVED, 1, 1, 0);
		assertEquals("---", message(image));
	}

	/**
	 * getField finds public fields only; reading by name lets one helper serve the scatter plot,
	 * the MA plot and their zoom canvases.
	 */
	private static Object field(Object o, String name) throws Exception {
		return o.getClass().getField(name).get(o);
	}

	/**
	 * Plot nodes and zoom nodes are compared through getOriginalNode, so the two sets meet on the
	 * same objects.
	 */
	private static Object original(Object node) throws Exception {
		return node.getClass().getMethod("getOriginalNode").invoke(node);
	}

	/**
	 * Drags a rectangle round the chosen nodes of the plot, from its lower right corner; the zoom
	 * window must hold exactly the nodes inside it. A click on a node there selects it in the
	 * array image; returns the status line of the zoom window.
	 */
	private String zoom(AnalysisFrame f, Component plot, Vector plotNodes, int... chosen) throws Exception {
		paint(plot);
		List<Point> at = new ArrayList<Point>();
		List<Object> nodes = new ArrayList<Object>();
		for (Object n : plotNodes) {
			at.add(new Point((Integer) field(n, "graphicalX4Whole"), (Integer) field(n, "graphicalY4Whole")));
			nodes.add(original(n));
		}
		// The box spans the chosen points plus 2 pixels on each side; it may also catch other
		// nodes, hence the check that it holds at least the chosen ones but not all.
		Rectangle box = new Rectangle(at.get(chosen[0]));
		for (int i : chosen) {
			box.add(at.get(i));
		}
		box.grow(2, 2);
		Set<Object> inside = new HashSet<Object>();
		for (int i = 0; i < at.size(); i++) {
			if (box.contains(at.get(i))) {
				inside.add(nodes.get(i));
			}
		}
		assertTrue(inside.size() >= chosen.length && inside.size() < nodes.size());
		// The plots take the mouse only in the window that has the focus, which a click gives.
		Robot robot = new Robot();
		// Up to 20 tries until the plot has set subsf: each raises the window, clicks inside its
		// lower left corner, waits 250 ms, then drags from the lower right of the box to its upper
		// left and releases.
		for (int i = 0; i < 20 && field(plot, "subsf") == null; i++) {
			SwingUtilities.invokeAndWait(f::toFront);
			Point corner = f.getLocationOnScreen();
			robot.mouseMove(corner.x + 5, corner.y + f.getHeight() - 5);
			robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
			robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
			Thread.sleep(250);
			mouse(plot, MouseEvent.MOUSE_PRESSED, box.x + box.width, box.y + box.height, 1);
			mouse(plot, MouseEvent.MOUSE_DRAGGED, box.x + 5, box.y + 5, 0);
			mouse(plot, MouseEvent.MOUSE_DRAGGED, box.x, box.y, 0);
			mouse(plot, MouseEvent.MOUSE_RELEASED, box.x, box.y, 1);
		}
		Frame sub = (Frame) field(plot, "subsf");
		assertTrue(sub.isVisible());
		// The zoom frame holds a ScrollPane around the canvas first and the status Label second.
		Component canvas = ((ScrollPane) sub.getComponent(0)).getComponent(0);
		Set<Object> zoomed = new HashSet<Object>();
		for (Object n : (Vector) field(canvas, "nodes")) {
			zoomed.add(original(n));
		}
		assertEquals(inside, zoomed);

		paint(canvas);
		Object n = ((Vector) field(canvas, "nodes")).get(0);
		Label status = (Label) sub.getComponent(1);
		mouse(canvas, MouseEvent.MOUSE_MOVED, (Integer) field(n, "graphicalX4Whole"), (Integer) field(n, "graphicalY4Whole"), 0);
		assertEquals(((INode) n).getKEGGID(), status.getText());
		mouse(canvas, MouseEvent.MOUSE_CLICKED, (Integer) field(n, "graphicalX4Whole"), (Integer) field(n, "graphicalY4Whole"), 1);
		// This index lookup assumes the plot and the array image list their nodes in the same row
		// order.
		assertTrue(((ArrayImage_Node) view("ArrayImage (gene)").arrayimage.nodesA.get(nodes.indexOf(original(n)))).isSelected());
		paint(canvas);
		return ((INode) n).getKEGGID() + "|" + status.getText();
	}

	@Test
	public void aDraggedRectangleZoomsToTheNodesInsideIt() throws Exception {
		open("gene", GENE7);
		AnalysisFrame scatter = view("Scatter plot (gene)");
		String label = zoom(scatter, scatter.scatterplot, scatter.scatterplot.nodesS, 1, 3, 7);
		// The backreference \1 makes the status start with the same KEGG id as the clicked node,
		// followed by its X and Y values.
		assertTrue(label, label.matches("(hsa:\\d+)\\|\\1\\(X=[0-9,.]+ Y=[0-9,.]+\\) selected\\."));
		AnalysisFrame ma = view("MA plot (gene)");
		label = zoom(ma, ma.maplot, ma.maplot.nodesM, 0, 2);
		assertTrue(label, label.matches("(hsa:\\d+)\\|\\1\\(A=[0-9,.]+ M=[0-9,.]+\\) selected\\."));
	}

	private JMenuItem item(JMenu menu, String text) {
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof JMenuItem && ((JMenuItem) c).getText().equals(text)) {
				return (JMenuItem) c;
			}
		}
		return null;
	}

	@Test
	public void theViewMenuShowsHidesAndRecoloursTheViews() throws Exception {
		open("gene", GENE7);
		AnalysisFrame image = view("ArrayImage (gene)");
		AnalysisFrame ma = view("MA plot (gene)");
		JMenu menu = frame.getJMenuBar().getMenu(1);
		SwingUtilities.invokeAndWait(() -> menu.setSelected(true));
		// The item hides the MA plot, which was showing.
		SwingUtilities.invokeAndWait(item(menu, "MA plot")::doClick);
		assertFalse(ma.isVisible());
		JMenu pattern = (JMenu) item(menu, "Colour pattern");
		SwingUtilities.invokeAndWait(item(pattern, "Classes")::doClick);
		paint(image.arrayimage);
		paint(ma.maplot);
		// 2597: ratio 1.2, between linear yellow and red; the classes say "non" (yellow).
		assertEquals(Color.yellow, ((ArrayImage_Node) image.arrayimage.nodesA.get(7)).bgColor);
		assertEquals(Color.yellow, ((MAPlot_Node) ma.maplot.nodesM.get(7)).bgColor);
		// The scatter plot took the Classes pattern too, although only the array image and MA plot
		// were painted.
		assertEquals(Exp_Node.CC, view("Scatter plot (gene)").scatterplot.getColorPattern());
		SwingUtilities.invokeAndWait(item(pattern, "Linear")::doClick);
		paint(image.arrayimage);
		assertEquals(new Color(255, 200, 0), ((ArrayImage_Node) image.arrayimage.nodesA.get(7)).bgColor);
	}

	@Test
	public void theColourFollowsThePatternAndTheThreshold() {
		Exp_Graph graph = new Exp_Graph();
		// The linear columns fit 255·(t−r)/(t−1) for a ratio r above 1, and the same with 1/r
		// below 1: ratio 1.5 at threshold 2 gives green 127.5, so 128, and 0.75 gives 1/0.75≈1.33
		// and red 255·0.67=170. The class columns give red at or above t, green at or below 1/t,
		// and yellow between.
		double[][] cases = { // ratio, threshold, linear R G, class R G
				{ 1, 2, 255, 255, 255, 255 }, { 2, 2, 255, 0, 255, 0 }, { 4, 2, 255, 0, 255, 0 },
				{ 1.5, 2, 255, 128, 255, 255 }, { 0.5, 2, 0, 255, 0, 255 }, { 0.75, 2, 170, 255, 255, 255 },
				{ 2, 3, 255, 128, 255, 255 }, { 0.25, 3, 0, 255, 0, 255 } };
		for (double[] c : cases) {
			Exp_Node n = new Exp_Node(graph);
			n.setRatio(c[0], 2);
			// The threshold reaches the node through addNode of its graph, so every node here gets
			// a graph of its own setting.
			graph.addNode(n, c[1]);
			String at = "ratio " + c[0] + " threshold " + c[1];
			assertEquals(at, new Color((int) c[2], (int) c[3], 0), n.getColor(Exp_Node.LINER));
			assertEquals(at, new Color((int) c[4], (int) c[5], 0), n.getColor(Exp_Node.CC));
		}
	}
}
