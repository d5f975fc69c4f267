/*
 * Draws every node of one data type on a log-log scatter plot. createNode collects the nodes and
 * widens whole-decade axis bounds, and paintComponent renders the grid and dots into a cached back
 * image, then draws the rubber band and selection rings over it. The mouse listener drives
 * RubberController, which shares the zoomArea and imageArea rectangles, and showSubFrame turns the
 * chosen rectangle back into data values for a zoom window. clear resets the bounds, so it must
 * come before the nodes of a new data set.
 */
package keg.array.view.scatterplot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

import keg.array.controller.AnalysisFrame;
import keg.array.datamodel.Exp_DBMgr;
import keg.array.datamodel.Exp_Node;
import keg.array.view.IColorPattern;
import keg.array.view.IDataReader;
import keg.array.view.IViewer;
import keg.array.view.maplot.RubberController;

/**
 * Scatter plot of the whole data: Control (x) against Sample (y) on log axes.
 */
public class ScatterPlot extends JPanel implements IDataReader, IViewer, IColorPattern {
	/**
	 * Dot radius in pixels; each selection ring is drawn one pixel wider.
	 */
	public static int RADIUS = 1;
	public RubberController rc;
	public ScatterPlotSub_Frame subsf;
	public ScatterPlot_Node handledNode;
	public AnalysisFrame parent;
	public boolean modified = true;
	/**
	 * ScatterPlot_Node wrappers in createNode order. Their screen positions are only set when the
	 * back buffer is painted.
	 */
	public Vector nodesS = new Vector();
	int colorPattern = Exp_Node.LINER;
	String dataType;
	private Image backImage;
	/**
	 * RubberController holds both rectangles by reference: it writes zoomArea and reads imageArea.
	 * Replacing either object here would cut that link, so only their bounds are ever changed.
	 */
	private Rectangle zoomArea = new Rectangle();
	private Rectangle imageArea = new Rectangle();
	// The axes cover whole decades: log10 of the data from minX to maxX and minY to maxY.
	private long minX, maxX, minY, maxY;
	private double scale;
	private static final int MARGIN = 50;
	/**
	 * Pixel length of the longer axis; the shorter axis uses the same number of pixels per decade.
	 */
	private static final double GRAPHSIZE = 400;

	public ScatterPlot(AnalysisFrame parent) {
		this.parent = parent;
		ScatterPlot_MouseListener listener = new ScatterPlot_MouseListener(this);
		addMouseListener(listener);
		addMouseMotionListener(listener);
		// Built after the rectangles exist, so the controller gets these same instances.
		rc = new RubberController(this, zoomArea, imageArea);
		clear();
	}

	/**
	 * Opens the zoom window with the nodes drawn inside the chosen area.
	 */
	public void showSubFrame() {
		// The zoom window is created once and reused, 20 pixels down and right of the parent, with
		// x kept at 0 or more.
		if (subsf == null) {
			subsf = new ScatterPlotSub_Frame(parent);
			Point layout = parent.getLocation();
			subsf.setLocation(Math.max(0, layout.x + 20), layout.y + 20);
		}
		// Only the nodes whose last painted position lies inside the chosen area go to the zoom
		// canvas.
		subsf.spcanvas.clear();
		for (Enumeration e = nodesS.elements(); e.hasMoreElements();) {
			ScatterPlot_Node n = (ScatterPlot_Node) e.nextElement();
			if (zoomArea.contains(n.graphicalX4Whole, n.graphicalY4Whole)) {
				subsf.spcanvas.createNode(n.getOriginalNode());
			}
		}
		// The corners of the area, as values.
		subsf.spcanvas.setMaxMinValue(Math.pow(10, minX + (zoomArea.x - MARGIN) / scale),
				Math.pow(10, maxY - (zoomArea.y - MARGIN) / scale));
		// Inverts px and py: pixel MARGIN+k maps to 10^(minX+k/scale) on x and to
		// 10^(maxY-k/scale) on y. The first call gives the top-left corner (low x, high y) and
		// this one the bottom-right. For example, with minX=0, scale=100 and a right edge at pixel
		// 250, x is 10^2=100.
		subsf.spcanvas.setMaxMinValue(Math.pow(10, minX + (zoomArea.x + zoomArea.width - MARGIN) / scale),
				Math.pow(10, maxY - (zoomArea.y + zoomArea.height - MARGIN) / scale));
		subsf.spcanvas.repainting();
		subsf.setVisible(true);
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The back image is rebuilt only when Exp_DBMgr allows painting this type, the data
		// changed and nodes exist. Otherwise the cached image is drawn again.
		if (Exp_DBMgr.isRepaint(dataType) && modified && nodesS.size() != 0) {
			paintBackBuffer();
		}
		g.drawImage(backImage, 0, 0, this);
		// The rubber band and rings are drawn on every paint rather than cached, so a change of
		// selection needs no rebuild.
		rc.drawRubber(g);
		g.setColor(Color.blue);
		for (Enumeration e = nodesS.elements(); e.hasMoreElements();) {
			ScatterPlot_Node n = (ScatterPlot_Node) e.nextElement();
			if (n.isSelected()) {
				g.drawOval(n.graphicalX4Whole - RADIUS - 1, n.graphicalY4Whole - RADIUS - 1, (RADIUS + 1) * 2,
						(RADIUS + 1) * 2);
			}
		}
	}

	private void paintBackBuffer() {
		Dimension size = plotSize();
		// imageArea is first given bounds here. Until the first rebuild it is empty, so
		// Rectangle.contains is false and RubberController ignores presses.
		imageArea.setBounds(MARGIN, MARGIN, size.width - 2 * MARGIN, size.height - 2 * MARGIN);
		backImage = createImage(size.width, size.height);
		Graphics b = backImage.getGraphics();
		b.setColor(Color.gray);
		b.fillRect(0, 0, size.width, size.height);
		b.setColor(Color.darkGray);
		// Grid lines at 1..9 x 10^d, the powers of ten labelled.
		for (long d = minX; d <= maxX; d++) {
			// Draws lines at 1 to 9 times 10^d, but in the last decade only at j=1, the right
			// edge. For example, minX=0 and maxX=2 give lines at 1..9, 10..90 and 100.
			for (int j = 1; j < 10 && (d < maxX || j == 1); j++) {
				int x = px(j * Math.pow(10, d));
				b.drawLine(x, MARGIN, x, MARGIN + imageArea.height);
				label(b, j, d, x - 8, size.height - MARGIN + 20);
			}
		}
		for (long d = minY; d <= maxY; d++) {
			for (int j = 1; j < 10 && (d < maxY || j == 1); j++) {
				int y = py(j * Math.pow(10, d));
				b.drawLine(MARGIN, y, MARGIN + imageArea.width, y);
				label(b, j, d, MARGIN - 30, y + 5);
			}
		}
		b.drawString("Log(Signal1)", size.width - MARGIN - 70, size.height - 5);
		b.drawString("Log(Signal2)", 5, 15);
		for (Enumeration e = nodesS.elements(); e.hasMoreElements();) {
			ScatterPlot_Node n = (ScatterPlot_Node) e.nextElement();
			// Each node's colour and screen position are stored on it here, so showSubFrame and
			// the selection rings use the last painted layout.
			n.bgColor = n.getColor(colorPattern);
			n.graphicalX4Whole = px(n.x);
			n.graphicalY4Whole = py(n.y);
			b.setColor(n.bgColor);
			b.fillOval(n.graphicalX4Whole - RADIUS, n.graphicalY4Whole - RADIUS, RADIUS * 2, RADIUS * 2);
		}
		b.dispose();
		// Cleared so that later paints reuse the image until repainting or setColorPattern sets it
		// again.
		modified = false;
	}

	/**
	 * Only the powers of ten are labelled: "10" with the exponent drawn 14 pixels right and 6
	 * pixels up.
	 */
	private void label(Graphics b, int j, long d, int x, int y) {
		if (j == 1) {
			b.drawString("10", x, y);
			b.drawString(Long.toString(d), x + 14, y - 6);
		}
	}

	/**
	 * Sets the pixels per decade so that the wider axis takes GRAPHSIZE; returns the plot with its
	 * margins.
	 */
	private Dimension plotSize() {
		// scale is pixels per decade. For example, x spanning decades 0..3 and y spanning -1..1
		// give scale = 400/3 ≈ 133.3 and a size of 400+100 by (int)266.6+100 = 500x366.
		scale = GRAPHSIZE / Math.max(maxX - minX, maxY - minY);
		return new Dimension((int) ((maxX - minX) * scale) + 2 * MARGIN, (int) ((maxY - minY) * scale) + 2 * MARGIN);
	}

	private int px(double x) {
		// The log distance from the left bound times scale, after the margin. For example, minX=0,
		// scale=100 and x=50: log10 ≈ 1.699, giving 50+169 = 219.
		return MARGIN + (int) ((Math.log10(x) - minX) * scale);
	}

	private int py(double y) {
		// Measured down from maxY, so larger values sit higher on the screen.
		return MARGIN + (int) ((maxY - Math.log10(y)) * scale);
	}

	public void clear() {
		// Empty bounds: the first node with nonzero values sets both min and max.
		minX = minY = Long.MAX_VALUE;
		maxX = maxY = Long.MIN_VALUE;
		nodesS.removeAllElements();
	}

	public void createNode(Exp_Node n) {
		ScatterPlot_Node node = new ScatterPlot_Node(n);
		nodesS.addElement(node);
		// log10(0) is -Infinity: a zero value can't go on the log axes and leaves them as they are.
		if (node.x == 0 || node.y == 0) return;
		// floor and ceil widen the bounds to whole decades. For example, x=250 gives 2 and 3, so
		// the axis covers 100 to 1000.
		minX = Math.min(minX, (long) Math.floor(Math.log10(node.x)));
		maxX = Math.max(maxX, (long) Math.ceil(Math.log10(node.x)));
		minY = Math.min(minY, (long) Math.floor(Math.log10(node.y)));
		maxY = Math.max(maxY, (long) Math.ceil(Math.log10(node.y)));
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String type) {
		dataType = type;
	}

	public String getAppTitle() {
		return "Scatter plot";
	}

	/**
	 * A view that is shown anew gets the size of its plot, at most GRAPHSIZE and the margins.
	 */
	public void setVisibleView(boolean visible) {
		// Only on the change from hidden to shown with data present. The panel asks for the full
		// plot size, while the window is capped at GRAPHSIZE plus the two margins on each side,
		// with 30 extra pixels in height.
		if (!isVisibleView() && visible && nodesS.size() != 0) {
			Dimension size = plotSize();
			setPreferredSize(size);
			int max = (int) GRAPHSIZE + 2 * MARGIN;
			parent.setSize(Math.min(size.width, max), Math.min(size.height, max) + 30);
		}
		parent.setVisible(visible);
	}

	public boolean isVisibleView() {
		return parent.isVisible();
	}

	public boolean isDefalutVisible() {
		return true;
	}

	public void repainting() {
		// Setting modified makes the next paint rebuild the back image; the zoom canvas, if any,
		// repaints too.
		modified = true;
		repaint();
		if (subsf != null) {
			subsf.spcanvas.repainting();
		}
	}

	public void dispose() {
		parent.clearSubFrame();
	}

	public void setColorPattern(int pattern) {
		// Called before repainting because paintComponent rebuilds only when Exp_DBMgr.isRepaint
		// agrees for this data type.
		Exp_DBMgr.paintUnLock(dataType);
		colorPattern = pattern;
		repainting();
	}

	public int getColorPattern() {
		return colorPattern;
	}

	public boolean hasColorPattern() {
		return true;
	}
}
