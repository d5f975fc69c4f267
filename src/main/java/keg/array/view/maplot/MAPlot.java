/*
 * Draws a log-log scatter plot of expression nodes on a Swing panel and opens a zoomed sub-frame
 * for a rubber-band selection. createNode wraps each Exp_Node and widens the whole-decade bounds
 * of both axes. paintComponent renders grid, labels and points into an offscreen image, resizing
 * the panel until it fits the plot, then overlays the rubber band and blue rings on selected
 * nodes. The screen positions stored on each node during that pass are what selection rings and
 * showSubFrame later read, so a paint must come before zooming.
 */
package keg.array.view.maplot;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;

import keg.array.controller.AnalysisFrame;
import keg.array.datamodel.Exp_DBMgr;
import keg.array.datamodel.Exp_Node;
import keg.array.view.IColorPattern;
import keg.array.view.IDataReader;
import keg.array.view.IViewer;

public class MAPlot extends JPanel implements IDataReader,IViewer,IColorPattern{
	/**
	 * Decade exponent bounds of the data; they start at opposite extremes so the first node with
	 * nonzero values sets them, and clear restores these values.
	 */
	private long minlog10Y = Long.MAX_VALUE;
	private long maxlog10Y = Long.MIN_VALUE;
	private long maxlog10X = Long.MIN_VALUE;
	private long minlog10X = Long.MAX_VALUE;
	public static int RADIUS=1;
	private Graphics backGraphics;
	private Image backImage;
	private Dimension backImageSize;
	public  RubberController rc; 
	public MAPlotSub_Frame subsf; 
	private Rectangle zoomArea;
	private Rectangle imageArea;
	public MAPlot_Node handledNode;
	public AnalysisFrame parent;
	/**
	 * When true, the next paintComponent rebuilds the offscreen image; when false it reuses the
	 * last one.
	 */
	public boolean modified=true;
	public Vector nodesM = new Vector();
  public String dataType;
  // マージンの設定（ピクセル）
  int    LMARGEN = 50;
  int    BMARGEN = 50;
  int    RMARGEN = 50;
  int    UMARGEN = 50;
  // 座標系の大きさ（ピクセル）
  double GRAPHSIZE  = 400;      //初期値ｘ軸，ｙ軸の長さ
  double Scale = 100;          //log10(10)=1にあたるピクセル数
  Vector xLines;
  Vector yLines;
  Dimension pSize;
  int colorPattern = Exp_Node.LINER;
  
  static final double INVLN10 = 1.0f / Math.log(10.0f);

	public MAPlot(AnalysisFrame parent) {
		super();
		this.parent = parent;
		modified = true;
		MAPlot_MouseListener listener=new MAPlot_MouseListener(this);
		addMouseMotionListener(listener);
		addMouseListener(listener);
		imageArea = new Rectangle();
		zoomArea = new Rectangle();
		rc=new RubberController(this, zoomArea, imageArea);
	}

	public MAPlot createMAPlot() {
		return this;
	}

  public void setDataType(String dataType)
	{
		this.dataType = dataType;
	}

	public synchronized void addMouseListener(MouseListener e) {
		super.addMouseListener(e);
	}

	public synchronized void addMouseMotionListener(MouseMotionListener e) {
		super.addMouseMotionListener(e);
	}

	public void setLocationNode(MAPlot_Node newNode) {
		double x=(newNode.x);
		double y=(newNode.y);
		// log10(0) is -Infinity: a zero value can't go on the log axes and leaves them as they are.
		if (x == 0 || y == 0) return;
		// Floor and ceiling widen the bounds to whole decades: x = 250 gives log10 about 2.4, so
		// the X axis covers at least 10^2 to 10^3.
		minlog10X = Math.min(minlog10X, (long) Math.floor(log10(x)));
		maxlog10X = Math.max(maxlog10X, (long) Math.ceil(log10(x)));
		minlog10Y = Math.min(minlog10Y, (long) Math.floor(log10(y)));
		maxlog10Y = Math.max(maxlog10Y, (long) Math.ceil(log10(y)));
	}

	public Enumeration nodesM() {
		return nodesM.elements();
	}

	public void paintComponent(Graphics g) {
		super.paintComponent(g);
		if(Exp_DBMgr.isRepaint(dataType)){ 
		 // Repeats while paintBackBuffer reports that adjSize resized the panel, so the image is
		 // redrawn at the new size; with no nodes the old image stays.
		 while(nodesM.size()!=0&& modified){	
			Dimension q = getSize();
			if(backGraphics!=null) backGraphics.dispose();
			backGraphics=null;
			backImage=null;
			backImage = createImage(q.width, q.height);
			backGraphics = backImage.getGraphics();
			modified = false;
			modified=paintBackBuffer(backGraphics);
		 }
		}
		 g.drawImage(backImage, 0, 0, this);
		 rc.drawRubber(g);
		 // Rings are drawn on the live graphics, so selection changes need no buffer rebuild.
		 for(Enumeration enu = nodesM.elements();enu.hasMoreElements();){
				MAPlot_Node node=(MAPlot_Node)enu.nextElement();
				if(node.isSelected()){
					g.setColor(Color.BLUE);
					g.drawOval(node.graphicalX4Whole-RADIUS-1
							,node.graphicalY4Whole-RADIUS-1,
							(RADIUS+1)<<1, (RADIUS+1)<<1);
				}	
			}
	}
	
	private void setScale(){

		// The longer axis, in decades, becomes GRAPHSIZE pixels and both axes share that Scale: X
		// spanning 0..4 and Y spanning 0..2 give Scale 100, a plot 400 wide and 200 tall.
		long xRange = maxlog10X - minlog10X;
		long yRange = maxlog10Y - minlog10Y;

		if(xRange > yRange){
			Scale = GRAPHSIZE/xRange;
		}else{
			Scale = GRAPHSIZE/yRange;
		}
	}
	private boolean paintBackBuffer(Graphics g) {
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.gray);
		g.fillRect(0,0,getSize().width,getSize().height);
		xLines = ff(minlog10X, maxlog10X);
		yLines = ff(minlog10Y, maxlog10Y);
		setScale();
		// Plot height plus both margins; screen y is this minus the offset above the origin, which
		// flips the Y axis so larger values sit higher and the origin lands at UMARGEN plus the
		// plot height.
		int graphicalY0_upPoint = log2coord(maxlog10Y - minlog10Y) +BMARGEN+UMARGEN;
		imageArea.setLocation(LMARGEN, UMARGEN);
		// The same Rectangle object was given to the RubberController in the constructor, so it
		// sees this plot area.
		imageArea.setSize(log2coord(maxlog10X - minlog10X),log2coord(maxlog10Y - minlog10Y));
		g.setColor(Color.darkGray);
		for (int i = 0; i < xLines.size(); i++) {
			double k = ((Double) xLines.elementAt(i)).doubleValue();
			int graphicalX = log2coord(log10(k)) - log2coord(minlog10X)+LMARGEN;
			g.drawLine(graphicalX, graphicalY0_upPoint-(BMARGEN+1), graphicalX, (graphicalY0_upPoint-(BMARGEN+(log2coord(maxlog10Y - minlog10Y))-1)));
			// Only exact powers of ten are labelled, those whose log10 lies within 0.01 of an
			// integer; the exponent is drawn higher as a superscript to "10".
			if( Math.pow(log10(k)-Math.round(log10(k)),2)< 0.0001){
				g.drawString("10", graphicalX-fm.getMaxAdvance()/4, (graphicalY0_upPoint-(int)(BMARGEN-(fm.getHeight()/3)-(fm.getHeight()*1.2))));
				g.drawString(Integer.toString((int)Math.round(log10(k))), graphicalX+fm.getMaxAdvance()/4, (graphicalY0_upPoint-(int)(BMARGEN+(fm.getHeight()/2)-(fm.getHeight()*1.2))));
			}
			// The last gridline is 10^maxlog10X (see ff), so the axis title sits near the right
			// end.
			if (i == xLines.size() - 1) {
				g.drawString("Log(Signal1 x Signal2)", graphicalX
						- fm.getMaxAdvance() * 5, graphicalY0_upPoint - 5);
			}
		}
		for (int i = 0; i < yLines.size(); i++) {
			double k = ((Double) yLines.elementAt(i)).doubleValue();
			int graphicalY =  log2coord(log10(k)) - log2coord(minlog10Y)+BMARGEN;
			g.drawLine(LMARGEN +1, graphicalY0_upPoint-graphicalY, log2coord(maxlog10X - minlog10X) + LMARGEN-1, graphicalY0_upPoint-graphicalY);
			if( Math.pow(log10(k)-Math.round(log10(k)),2)< 0.0001){
				g.drawString("10", LMARGEN -(fm.getMaxAdvance()/2)*3,graphicalY0_upPoint-(graphicalY-fm.getHeight()/3));
				g.drawString(Integer.toString((int)Math.round(log10(k))), LMARGEN-(fm.getMaxAdvance()/2)*2, graphicalY0_upPoint-(graphicalY+fm.getHeight()/2));
			}
			if (i == yLines.size() - 1) {
				g.drawString("Log(Signal2 / Signal1)", LMARGEN	- ((fm.getMaxAdvance() / 2) * 3),fm.getHeight());
			}
		}
		// Positions are recomputed on every rebuild and saved on the node for the selection rings
		// and showSubFrame.
		for(Enumeration enu = nodesM.elements();enu.hasMoreElements();){
			MAPlot_Node node=(MAPlot_Node)enu.nextElement();
			double	x = node.x;
			double	y = node.y;
			setNodeColor(node);
			node.graphicalX4Whole =  log2coord(log10(x)-minlog10X)+LMARGEN;
			node.graphicalY4Whole = graphicalY0_upPoint-(log2coord(log10(y)-minlog10Y)+BMARGEN);
			g.setColor(node.bgColor);
			g.fillOval(node.graphicalX4Whole- RADIUS,node.graphicalY4Whole- RADIUS, RADIUS<<1,RADIUS<<1);
	 }
  return adjSize();
	}
	private void setNodeColor(MAPlot_Node node)
	{
		node.bgColor = node.getColor(colorPattern);				
		node.fgColor = node.getColor(colorPattern);				
	}
  public boolean adjSize(){
	Dimension sz = getSize();
	pSize = new Dimension(log2coord(maxlog10X - minlog10X) + LMARGEN + RMARGEN, log2coord(maxlog10Y - minlog10Y) + BMARGEN + UMARGEN);
	boolean adj=false;
	// Resizes when the panel is more than one pixel larger than pSize in either direction, or
	// smaller than the bare plot without margins; sizes between those limits are kept and false is
	// returned.
	if((sz.width > log2coord(maxlog10X - minlog10X) + LMARGEN
													+ RMARGEN + 1)
			|| (sz.height > log2coord(maxlog10Y - minlog10Y) + BMARGEN
													+ UMARGEN + 1)){
			setSize(pSize);
			parent.maplot.setPreferredSize(pSize);
			adj=true;
		}else if((sz.width < log2coord(maxlog10X - minlog10X))
			|| (sz.height < log2coord(maxlog10Y - minlog10Y))){
			setSize(pSize);			
			parent.maplot.setPreferredSize(pSize);
			adj=true;			
		} return adj;
  }
	private Color getNodeColor(MAPlot_Node node) {
		return node.getColor(colorPattern);
	}

	public void update(Graphics g) {
		if (subsf != null) {
			// A modified plot makes the sub-frame canvas rebuild as well; otherwise a plain
			// repaint is requested.
			if (modified){
				subsf.mpcanvas.repainting();
			}else{
				subsf.mpcanvas.repaint();				
			}
		}
	super.update(g);
	}

	/**
	 * Gridline values: for each exponent i from start to end, the multiples 1..9 of 10^i, except
	 * the last decade, which stops after 10^end because the k check fails. ff(0,2) yields 1..9,
	 * 10..90 and 100, nineteen values.
	 */
	public Vector ff(long start, long end) {
		Vector tmp = new Vector();
		for (long i = start; i <= end; i++) {
			double k = 0;
			for (int j = 1; j < 10 & k < Math.pow(10, end); j++) {
				k = (Math.pow(10, i) * j);
				tmp.addElement(new Double(k));
			}
		}
		return tmp;
	}
	/**
	 * value値のlog10を返すメソッドです。 
	 */
	private double log10(double value) {
		return (Math.log(value) * INVLN10);
	}
	/**
	 * Truncates toward zero, so log2coord(a)-log2coord(b) and log2coord(a-b) can differ by a
	 * pixel.
	 */
	private int log2coord(double value) {
		return (int) (value * Scale);
	}
	public void showSubFrame() {
		if (subsf == null) {
			// Created once and placed 20 pixels right of and below the parent, with x kept
			// non-negative.
			subsf = new MAPlotSub_Frame(parent);	
			Point layout = parent.getLocation();
			int padding=20;
			int x=layout.x + padding;
			x=x<0?0:x;			
			subsf.setLocation(x,layout.y + padding);
		}
		subsf.mpcanvas.clear();
		for (Iterator iterator = nodesM.iterator(); iterator.hasNext();) {
		      MAPlot_Node node=(MAPlot_Node)iterator.next();
			if (zoomArea.contains(node.graphicalX4Whole, node.graphicalY4Whole)) {
				subsf.mpcanvas.createNode(node.getOriginalNode());
			}
		}
		int graphicalY0_upPoint = log2coord(maxlog10Y - minlog10Y) +BMARGEN+UMARGEN;
		// Inverts the node mapping for the zoom corners: with Scale 100, minlog10X 0 and
		// zoomArea.x 150, (150-50+0)/100 = 1, so x1 = 10; the top edge gives y1 and the bottom
		// edge y2.
		double x1 = Math.pow(10,(((zoomArea.x - LMARGEN)+log2coord(minlog10X))/Scale));
		double y1 = Math.pow(10,(((graphicalY0_upPoint-zoomArea.y - BMARGEN)+log2coord(minlog10Y))/Scale));
		double x2 = Math.pow(10,(((zoomArea.x + zoomArea.width - LMARGEN)+log2coord(minlog10X))/Scale));
		double y2 = Math.pow(10,(((graphicalY0_upPoint -( zoomArea.y + zoomArea.height) - BMARGEN)+log2coord(minlog10Y))/Scale));
		subsf.mpcanvas.setMaxMinValue(x1, y1);
		subsf.mpcanvas.setMaxMinValue(x2, y2);
		subsf.mpcanvas.repainting();
		subsf.setVisible(true);
	}

	/**
	 * The node joins the axis bounds at once but is drawn only when the offscreen image is next
	 * rebuilt.
	 */
	public void createNode(Exp_Node newNode) {
		MAPlot_Node node=new MAPlot_Node(newNode);
		nodesM.addElement(node);
		setLocationNode(node);
	}

	/**
	 * Leaves modified unchanged, so the old image shows until repainting is called.
	 */
	public void clear() {
		minlog10Y = Long.MAX_VALUE;
		maxlog10Y = Long.MIN_VALUE;
		maxlog10X = Long.MIN_VALUE;
		minlog10X = Long.MAX_VALUE;		
		nodesM.removeAllElements();
	}

	public void repainting() {
		modified = true;
		repaint();
		if (subsf != null) {
			subsf.mpcanvas.modified=true;
			subsf.mpcanvas.repaint();			
		}  
	}
  public String getAppTitle()
  {
		return "MA plot";
  }
	public void setVisibleView(boolean flag)
	{
		// Sizing runs only on a hidden-to-visible change: Scale is set, then adjSize is called
		// until it stops resizing.
		if(!isVisibleView() && flag){
			setScale();	
			while(nodesM.size()!=0 && adjSize()){
			}		
			if(pSize!=null){
				int x=(int)GRAPHSIZE+ LMARGEN + RMARGEN;
				int y=(int)GRAPHSIZE+ UMARGEN + BMARGEN;				
				// The window is pSize capped at GRAPHSIZE plus margins, 500 by 500 with the
				// defaults, plus 30 pixels of height; pSize 500x300 gives 500x330.
				int tx=pSize.width>x?x:pSize.width;
				int ty=pSize.height>y?y:pSize.height;								
				parent.setSize(tx,ty+30);
				Dimension sz = getSize();				
			}
		}
		parent.setVisible(flag);
	}
	public int getColorPattern()
	{
		return colorPattern;
	}
	public boolean hasColorPattern()
	{
		return true;
	}

	public boolean isVisibleView()
	{		
		return parent.isVisible();
	}
	public boolean isDefalutVisible()
	{
		return true;
	}
	public void dispose()
	{		
		parent.clearSubFrame();	
	}
  public String getDataType()
	{
		return dataType;
	}
	public void setColorPattern(int colorPattern_)
	{
		// Exp_DBMgr.paintUnLock is called for this data type before the new pattern is stored and
		// a full rebuild is forced.
		Exp_DBMgr.paintUnLock(dataType);
		colorPattern=colorPattern_;
		repainting();
	}
}
