/*
 * Draws a zoomed scatter plot of expression nodes on log10 axes into an off-screen image, then
 * copies that image to the screen. createNode wraps each node and widens the running value bounds
 * and decade bounds, and clear resets them. paint rebuilds the back buffer while the modified flag
 * is set. paintBackBuffer picks a scale, draws grid lines from ff, places every node, then calls
 * adjSize, and a true result from adjSize forces another pass. Selected nodes get a blue ring, and
 * their A and M values go to the zoom frame's status label.
 */
package keg.array.view.maplot;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Vector;

import keg.array.controller.AnalysisFrame;
import keg.array.controller.KegArrayFrame;
import keg.array.datamodel.Exp_Node;
import keg.array.view.IDataReader;

public class MAPlotSub extends Canvas implements IDataReader {
	/**
	 * Decade bounds are the floor and ceiling of log10 of the values seen; they start inverted, so
	 * the first point sets both ends.
	 */
	private long minlog10Y = Long.MAX_VALUE, maxlog10Y = Long.MIN_VALUE,
	maxlog10X = Long.MIN_VALUE, minlog10X = Long.MAX_VALUE;
	/**
	 * Raw bounds of x (A) and y (M); the starting values are replaced by the first positive point.
	 */
	private double minY = Double.MAX_VALUE, maxY = Double.MIN_VALUE,
	maxX = Double.MIN_VALUE, minX = Double.MAX_VALUE;
	/**
	 * Dot radius in pixels; the mouse listener also uses it as the hit-test radius.
	 */
	public static int RADIUS = 3;
	private Graphics backGraphics;
	private Image backImage;
	private Dimension backImageSize;
	public AnalysisFrame sf;
	/**
	 * When true, the next paint rebuilds the back buffer before drawing it.
	 */
	public boolean modified = true;
	public Vector nodes = new Vector();
	public KegArrayFrame frame;

	/**
	 * Pixel margins around the plot box; the left and bottom margins hold the axis labels.
	 */
	int LMARGEN = 100, BMARGEN = 100, RMARGEN = 50, UMARGEN = 50;
	/**
	 * Pixels per decade of log10, reset and adjusted by setScale.
	 */
	double Scale = 400.0;
	Vector xLines, yLines;
	/**
	 * Multiplying a natural log by this gives log10.
	 */
	final static double INVLN10 = 1d / Math.log(10d);

	NumberFormat formatter = NumberFormat.getInstance();
	public String dataKey;

	public MAPlotSub(AnalysisFrame sf) {
		super();
		this.sf = sf;
		frame = this.sf.frame;
		modified = true;
		// One listener object handles both clicks and motion.
		MAPlotSub_MouseListener nodolistenner = new MAPlotSub_MouseListener(this);
		addMouseMotionListener(nodolistenner);
		addMouseListener(nodolistenner);
	}
	public synchronized void addMouseListener(MouseListener l) {
		super.addMouseListener(l);
	}
	public synchronized void addMouseMotionListener(
		MouseMotionListener l)
		 
 {
		super.addMouseMotionListener(l);
	}
	/**
	 * x and y must be positive for the log bounds to make sense; a zero value, whose log10 is
	 * -Infinity, leaves them as they are. Decade bounds use floor and ceil, so x=250 (log10 about
	 * 2.4) widens minlog10X to 2 and maxlog10X to 3.
	 */
	public void setMaxMinValue(double x, double y) {
		if (x == 0 || y == 0) return;
		minX = Math.min(minX, x);
		maxX = Math.max(maxX, x);
		minY = Math.min(minY, y);
		maxY = Math.max(maxY, y);
		minlog10X = Math.min(minlog10X, (long) Math.floor(log10(x)));
		maxlog10X = Math.max(maxlog10X, (long) Math.ceil(log10(x)));
		minlog10Y = Math.min(minlog10Y, (long) Math.floor(log10(y)));
		maxlog10Y = Math.max(maxlog10Y, (long) Math.ceil(log10(y)));
	}

	public Enumeration nodes() {
		return nodes.elements();
	}
	public void paint(Graphics g) {
		try{
			// The loop repeats because paintBackBuffer returns true after it resizes the canvas,
			// and the image must then be rebuilt at the new size.
			while (modified) {

				Dimension d = getSize();
				// The old Graphics is disposed before it is replaced, which releases its
				// resources.
				if (backGraphics != null) backGraphics.dispose();
				backGraphics = null;
				backImage = null;
				backImage = createImage(d.width, d.height);
				backGraphics = backImage.getGraphics();
				backImageSize = d;
				// Cleared before painting so that only paintBackBuffer's result decides whether
				// another pass is needed.
				modified = false;
				modified = paintBackBuffer(backGraphics);
			}
			g.drawImage(backImage, 0, 0, this);
			// The label is cleared here and then set for each selected node, so the last selected
			// node's text is the one shown.
			sf.maplot.subsf.spMsgLabel.setText("");
			for (MAPlot_Node node : (Vector<MAPlot_Node>)nodes) {
				if (node.isSelected()) {
					g.setColor(Color.blue);
				    g.drawOval(node.graphicalX4Whole - RADIUS-1, node.graphicalY4Whole - RADIUS-1, (RADIUS+1)*2, (RADIUS+1)*2);
				    g.drawOval(node.graphicalX4Whole - RADIUS-1, node.graphicalY4Whole - RADIUS-1, (RADIUS+1)*2-1, (RADIUS+1)*2-1);
					String id = node.getKEGGID();
					String x = formatter.format(node.x);
					String y = formatter.format(node.y);
					String m = id + "(A=" + x + " M=" + y + ")";
					sf.maplot.subsf.spMsgLabel.setText(m + " selected.");
				}
			}
		}catch(Exception e){
			// On any failure, for example createImage returning null while the canvas is not yet
			// displayable, the canvas is set to its preferred size and a full rebuild is
			// requested.
			setSize(getPreferredSize());
			repainting();
		}
		// The rings are drawn again outside the try block, so selected nodes are marked even when
		// the buffer step failed.
		for (MAPlot_Node node : (Vector<MAPlot_Node>)nodes) {
			if (node.isSelected()) {
					g.setColor(Color.BLUE);				
					g.drawOval(node.graphicalX4Whole - RADIUS-1, node.graphicalY4Whole - RADIUS-1, (RADIUS+1)*2, (RADIUS+1)*2);
			}
		}

	}
	/**
	 * Fits the wider log range to 400 pixels. With M spanning 0.25 decade (a=100) and A spanning
	 * 0.5 decade (b=200), Scale becomes 400*400/200=800, so A fills 400 px. If either range
	 * exceeds one decade, Scale stays at 400 per decade.
	 */
	public void setScale() {
		Scale = 400.0;
		int a, b;
		a = log2coord((log10(maxY) - log10(minY)));
		b = log2coord(log10(maxX) - log10(minX));
		if (a > 400 || b > 400) {
			return;
		} else if (a > b) {
			Scale = Scale * 400.0 / a;
		} else {
			Scale = Scale * 400.0 / b;
		}
	}
	private boolean paintBackBuffer(Graphics g) {
		setScale();
		FontMetrics fm = g.getFontMetrics();
		double x, y;
		g.setColor(Color.gray);
		g.fillRect(0, 0, getSize().width, getSize().height);
		
		xLines = ff(minlog10X, maxlog10X);
		yLines = ff(minlog10Y, maxlog10Y);
		Dimension d = getSize();
		// baselY is the bottom edge including the bottom margin. The plot box runs from
		// baselY-BMARGEN up to UMARGEN.
		int baselY =
			BMARGEN
				+ log2coord((log10(maxY) - log10(minY)))
				+ UMARGEN;
		g.setColor(Color.black);
		int multi = 0;
		for (int i = 0; i < xLines.size(); i++) {
			x = ((Double) xLines.elementAt(i)).doubleValue();
			multi++;
			// Grid lines are drawn only strictly inside the data range.
			if (minX < x && x < maxX) {
				int px =
					log2coord(log10(x))
						- log2coord(log10(minX))
						+ LMARGEN;
				g.drawLine(px, baselY - BMARGEN, px, baselY - BMARGEN - log2coord((log10(maxY) - log10(minY))));
				// Only values within 0.01 of an integer log10 are labelled. For x=100 the code
				// draws "1x10" with "2" raised beside it as the exponent.
				if (Math.pow(log10(x) - Math.round(log10(x)), 2) < 0.0001) {
					multi = 1;
					String pstr = Integer.toString((int) Math.round(log10(x)));
					g.drawString(multi + "x10", px - fm.getMaxAdvance() /4*5, baselY - (int)(BMARGEN - fm.getHeight() / 3 - fm.getHeight()*1.2));
					g.drawString(pstr, px + fm.getMaxAdvance() / 4, baselY - (int)(BMARGEN + fm.getHeight() / 2 - fm.getHeight()*1.2));
				}
			}
		}
		multi = 0;
		for (int i = 0; i < yLines.size(); i++) {
			y = ((Double) yLines.elementAt(i)).doubleValue();
			multi++;
			if (minY < y && y < maxY) {
				// py is the line's height above baselY, with the bottom margin included.
				int py = log2coord(log10(y)) - log2coord(log10(minY)) + BMARGEN;
				g.drawLine(LMARGEN, baselY - py, LMARGEN + log2coord(log10(maxX) - log10(minX)), baselY - py);
				if (Math.pow(log10(y) - Math.round(log10(y)), 2) < 0.0001) {
					multi = 1;
					String pstr = Integer.toString((int) Math.round(log10(y)));
					g.drawString(multi + "x10", LMARGEN - fm.getMaxAdvance() /4*10, baselY - (py - fm.getHeight() / 3));
					g.drawString(pstr, LMARGEN - fm.getMaxAdvance() / 4 * 4, baselY - (py + fm.getHeight() / 2));
				}
			}
		}
		g.drawRect(LMARGEN, baselY-BMARGEN-log2coord((log10(maxY) - log10(minY))),
				   log2coord(log10(maxX) - log10(minX)),
				   log2coord((log10(maxY) - log10(minY))));
		for (MAPlot_Node node : (Vector<MAPlot_Node>)nodes) {
			node.bgColor = getNodeColor(node);
			// Pixel positions are stored on the node, where hit tests and selection rings read
			// them.
			node.graphicalX4Whole = log2coord(log10(node.x) - log10(minX)) + LMARGEN;
			node.graphicalY4Whole = (baselY - BMARGEN) - log2coord((log10(node.y) - log10(minY)));
			g.setColor(node.bgColor);
			g.fillOval(node.graphicalX4Whole - RADIUS, node.graphicalY4Whole - RADIUS, RADIUS * 2, RADIUS * 2);
			g.setColor(node.fgColor);
			g.drawOval(node.graphicalX4Whole - RADIUS, node.graphicalY4Whole - RADIUS, RADIUS * 2, RADIUS * 2);
		}
		return adjSize();
	}
	/**
	 * Sets the canvas to the margins plus the plot extents and returns true when it resizes. If
	 * the canvas is no larger than that in either dimension, it is resized only when it is smaller
	 * than the bare plot. A canvas larger in either dimension is always set back: with needed size
	 * 550x350, a 400x400 canvas takes the else branch and becomes 550x350.
	 */
	public boolean adjSize() {
		Dimension d = getSize();
		if(d.width<=(LMARGEN
			+ log2coord(log10(maxX) - log10(minX))
			+ RMARGEN+1)&&d.height<=(BMARGEN+log2coord((log10(maxY) - log10(minY)))+UMARGEN+1)){
		if(d.width<log2coord(log10(maxX) - log10(minX))
			||d.height<log2coord((log10(maxY) - log10(minY)))){
			setSize(LMARGEN
				+ log2coord(log10(maxX) - log10(minX))
				+ RMARGEN,(BMARGEN
				+ log2coord((log10(maxY) - log10(minY)))
				+ UMARGEN));
				return true;
			} return false;
} else{
				setSize(LMARGEN
					 + log2coord(log10(maxX) - log10(minX))
					 + RMARGEN,
					 BMARGEN
					 + log2coord((log10(maxY) - log10(minY)))+UMARGEN);
					 return true;
			}
	}
	private Color getNodeColor(MAPlot_Node n) {
		return n.getColor(sf.maplot.colorPattern);
	}
	public void update(Graphics g) {
		super.update(g);
		paint(g);
	}
	public void repainting() {
		// Flags the canvas so the repaint rebuilds the buffer from the current nodes and bounds.
		modified = true;
		repaint();
	}
	
	/**
	 * Builds grid values: the multiples 1..9 of 10^i for each decade i from stp to end. Within a
	 * decade, the loop stops once a value reaches 10^end. ff(1,2) gives 10,20,...,90,100. If
	 * stp>end, as with unset bounds, the result is empty.
	 */
	public Vector ff(long stp, long end) {
		double f;
		Vector tmp = new Vector();

		for (long i = stp; i <= end; i++) {
			f = 0;
			for (int j = 1; j < 10 && f < Math.pow(10, end); j++) {
				f = Math.pow(10, i) * j;
				tmp.addElement(new Double(f));
			}
		}
		return tmp;
	}

	private double log10(double n) {
		return Math.log(n) * INVLN10;
	}

	private int log2coord(double a) {
		// The cast truncates toward zero.
		return (int) (a * Scale);
	}
	public void setHandledNode(MAPlot_Node newN) {
		// A null node is ignored. Otherwise selections in every view are cleared before this node
		// is selected, then all views repaint.
		if (newN != null) {
				frame.getViewController().clearSelected();
			newN.selectNode();
			frame.getViewController().repaintingAllView();
		}
	}
	/**
	 * Restores the starting bounds so the next createNode sets them afresh; no repaint is made
	 * here.
	 */
	public void clear() {
		minY = Double.MAX_VALUE;
		maxY = Double.MIN_VALUE;
		maxX = Double.MIN_VALUE;
		minX = Double.MAX_VALUE;
		minlog10Y = Long.MAX_VALUE;
		maxlog10Y = Long.MIN_VALUE;
		maxlog10X = Long.MIN_VALUE;
		minlog10X = Long.MAX_VALUE;
		nodes.removeAllElements();
	}
	public void createNode(Exp_Node n) {
		MAPlot_Node mn = new MAPlot_Node(n);
		nodes.addElement(mn);
		// Each added node widens the bounds that setScale and paintBackBuffer use.
		setMaxMinValue(mn.x, mn.y);
	}
	public String getDataType() {
		return sf.maplot.getDataType();
	}
}
