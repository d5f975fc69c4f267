/*
 * Draws a log-log scatter plot of expression nodes on an AWT canvas, using an off-screen buffer
 * that is rebuilt only when needed. Data arrive through the IDataReader calls: clear resets the
 * bounds and drops the nodes, then createNode wraps each Exp_Node and widens the bounds. paint
 * rebuilds the buffer while modified is set, drawing the decade grid, its labels and the dots, and
 * stores each dot's screen position for later hit tests by the mouse listener. Selection lives in
 * the wrapped nodes and is shared with the other views through the frame's view controller.
 */
package keg.array.view.scatterplot;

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

public class ScatterPlotSub extends Canvas implements IDataReader {
	////////////////////////////////
	//Entity variables
	private long minlog10Y = Long.MAX_VALUE;
	private long maxlog10Y = Long.MIN_VALUE;
	private long maxlog10X = Long.MIN_VALUE;
	private long minlog10X = Long.MAX_VALUE;
	/**
	 * The raw bounds start at opposite extremes, so the first accepted point sets both ends of
	 * each range.
	 */
	private double minY = Double.MAX_VALUE;
	private double maxY = Double.MIN_VALUE;    
	private double maxX = Double.MIN_VALUE;
	private double minX = Double.MAX_VALUE;
	/**
	 * Dot radius in pixels, also used by the mouse listener as the hit-test radius.
	 */
	public static int	RADIUS = 3;
    private Graphics	backGraphics;
    private Image		backImage;
    private Dimension	backImageSize;
    public AnalysisFrame sf;
	    
    private KegArrayFrame frame;
    /**
     * While true, paint rebuilds the back buffer; repainting sets it and paint clears it once the
     * size settles.
     */
    public boolean modified = true;
    public Vector nodes = new Vector();
  
	/**
	 * Pixel margins around the plot area; the left and bottom ones also hold the axis labels.
	 */
	int LMARGEN = 100;	//Left
	int BMARGEN = 100;	//Bottom
	int RMARGEN = 50;	//Right
	int UMARGEN = 50;	//Up
    /**
     * Pixels per decade of log10; setScale recomputes it before every buffer rebuild.
     */
    double Scale = 400;
    Vector xLines,yLines;

    /**
     * Multiplying a natural log by this gives the base-10 log.
     */
    static final double INVLN10 = (1/Math.log(10));
    /**
     * Default-locale format for the values shown in the label of a selected node.
     */
    NumberFormat formatter = NumberFormat.getInstance();
    
    public ScatterPlotSub(AnalysisFrame sf) {
        super();
        this.sf = sf;
        this.frame = this.sf.frame;
        modified = true;
        // One listener object serves both click and motion events.
        ScatterPlotSub_MouseListener ml = new ScatterPlotSub_MouseListener(this);
        this.addMouseMotionListener(ml);
        this.addMouseListener(ml);
    }
    
	public synchronized void addMouseListener(MouseListener m){
		super.addMouseListener(m);
	}    
	public synchronized void addMouseMotionListener(MouseMotionListener m){
	    super.addMouseMotionListener(m);
	}
    
	/**
	 * Widens the data bounds. Exponents are floored and ceiled so the grid covers whole decades:
	 * x=250 gives log10 2.398, so exponents 2..3. A zero value, whose log10 is -Infinity, can't
	 * go on the log axes and leaves the bounds as they are.
	 */
	public void setMaxMinValue( double x, double y){
		if (x == 0 || y == 0) return;
		minX = Math.min(minX, x);
		maxX = Math.max(maxX, x);
		minY = Math.min(minY, y);
		maxY = Math.max(maxY, y);
		   	   
		minlog10X = Math.min(minlog10X, (long)(Math.floor(log10(x))));
		maxlog10X = Math.max(maxlog10X, (long)(Math.ceil(log10(x))));
		minlog10Y = Math.min(minlog10Y, (long)(Math.floor(log10(y))));
		maxlog10Y = Math.max(maxlog10Y, (long)(Math.ceil(log10(y))));
	}

	/**
	 * Enumerates the live node vector, so adding nodes during the enumeration changes what it
	 * sees.
	 */
	public Enumeration	nodes() {
		return nodes.elements();
	}
/////////////////////////////////////
//	Canvas method
	public void paint(Graphics g) {
        Dimension d;
		try{
		    // paintBackBuffer returns true when adjSize resized the canvas, so the buffer is
		    // rebuilt at the new size until a pass leaves the size unchanged.
		    while (modified) {
		        d = getSize();													/* Make a background buffer */
		        // The old Graphics is disposed before the buffer is replaced, which releases its
		        // native resources.
		        if (backGraphics != null) backGraphics.dispose();
		        backGraphics = null;											/* Save resources */
		        backImage = null;
		        backImage = createImage(d.width, d.height);
		        backGraphics = backImage.getGraphics();
		        backImageSize = d;
		        modified = false;
		        modified = paintBackBuffer(backGraphics);}                      /* Paint the background buffer */
		    g.drawImage(backImage, 0, 0, this);
		    
		    // The label is cleared first, so with several selected nodes it ends up naming the
		    // last one in vector order.
		    sf.scatterplot.subsf.spMsgLabel.setText("");
			for(Enumeration e = nodes.elements(); e.hasMoreElements();){					// For the node selected yet.
				ScatterPlot_Node n = (ScatterPlot_Node) e.nextElement();
				if(n.isSelected()){
					g.setColor(Color.blue);
					g.drawOval(n.graphicalX4Whole - RADIUS - 1, n.graphicalY4Whole - RADIUS - 1, (RADIUS+1)*2, (RADIUS+1)*2);
					g.drawOval(n.graphicalX4Whole - RADIUS - 1, n.graphicalY4Whole - RADIUS - 1, (RADIUS+1)*2 - 1, (RADIUS+1)*2 - 1);

					String kid = n.getKEGGID();
					String xstr = formatter.format(n.x);
					String ystr = formatter.format(n.y);
					String str = kid+ "(X=" +xstr+" Y=" +ystr+ ")";
					
					sf.scatterplot.subsf.spMsgLabel.setText(str + " selected.");
				}
			}
		}
		catch(Exception e){
	    	setSize(getPreferredSize());
			repainting();
		}

		// Runs even after a failure in the try block, drawing one outer ring directly on g for
		// each selected node.
		for(Enumeration e = nodes.elements(); e.hasMoreElements();) {
			ScatterPlot_Node n = (ScatterPlot_Node)e.nextElement();
			if(n.isSelected()){
				g.setColor(Color.BLUE);
				g.drawOval(n.graphicalX4Whole - RADIUS - 1, n.graphicalY4Whole - RADIUS - 1,
									(RADIUS+1)*2,(RADIUS+1)*2);
			}
		}
	}

    /////////////////////////////////////
    //	Graphical method
    //
	 public void setScale(){
		 Scale = 400.0;
		 int coordY = this.log2coord( log10(maxY) - log10(minY) );
		 int coordX = this.log2coord( log10(maxX) - log10(minX) );
		 if( coordY > 400 || coordX > 400)
			 return;
		 if( coordY > coordX )
			 Scale = Scale * 400.0 / coordY;
		 else
			 Scale = Scale * 400.0 / coordX;
	 }
	 
    /**
     * Fills the canvas gray, then draws the grid, the frame and the dots in that order, and
     * returns whether adjSize changed the canvas size.
     */
    private boolean	 paintBackBuffer(Graphics g) {
    	setScale();
    											/* Paint the background buffer */
		FontMetrics fm = g.getFontMetrics();
		g.setColor(Color.gray);
		g.fillRect(0, 0, this.getSize().width, this.getSize().height);
		// Draw Grid
    xLines = ff(this.minlog10X, this.maxlog10X);
    yLines = ff(this.minlog10Y, this.maxlog10Y);
    // Y values grow upward: the plot bottom sits at yOrigin - BMARGEN, and every y coordinate is
    // measured up from there and subtracted from yOrigin.
    int yOrigin = BMARGEN + log2coord( log10(maxY) - log10(minY) ) + UMARGEN;
    g.setColor(Color.black);
	int powr = 0;
    for (int i = 0; i < xLines.size(); i++) {
        double xPoint = ((Double)xLines.elementAt(i)).doubleValue();
        // Only ticks strictly inside the raw bounds are drawn; ticks at the ends would fall on the
        // frame.
        if (minX < xPoint && xPoint < maxX) {												// graphical x,y are computible.
            // Each log is truncated to pixels on its own before subtracting. With Scale 400, minX
            // 10 and a tick at 100, this gives 800 - 400 + 100 = 500.
            int xCoord = log2coord( log10(xPoint) ) - this.log2coord(log10(minX)) + this.LMARGEN;
            g.drawLine(xCoord, yOrigin - this.BMARGEN,
                       xCoord, yOrigin - (BMARGEN + log2coord( log10(maxY) - log10(minY) )));
            // Only exact powers of ten are labelled: the squared distance of the log from the
            // nearest integer must be under 0.0001. The label is "1x10", with the exponent drawn
            // separately and raised like a superscript.
            if( Math.pow(log10(xPoint) - Math.round( log10(xPoint)), 2) < 0.0001){
                powr = 1;
                g.drawString(String.valueOf(powr)+"x10" ,
						xCoord - fm.getMaxAdvance()/4 *5, 
						yOrigin - (int)(this.BMARGEN - fm.getHeight()/3 - fm.getHeight()*1.2));				// Expo
				String str = Integer.toString((int)Math.round(log10(xPoint)));
                g.drawString( str,
						xCoord + fm.getMaxAdvance()/4, 
						yOrigin - (int)(this.BMARGEN + fm.getHeight()/2 - fm.getHeight()*1.2));			// integer

            }
        }
    }
    // Mirrors the X grid: horizontal lines across the full plot width, with labels left of the
    // left margin.
    for (int i = 0; i < yLines.size(); i++) {
        double yPoint = ((Double)yLines.elementAt(i)).doubleValue();
        if (minY < yPoint && yPoint < maxY) {
            int yCoord = log2coord( log10(yPoint) ) - this.log2coord(log10(minY)) + this.BMARGEN;
            g.drawLine(this.LMARGEN, yOrigin - yCoord,
             		log2coord( log10(maxX) - log10(minX)) + this.LMARGEN, yOrigin - yCoord);
            if( Math.pow(log10(yPoint) - Math.round( log10(yPoint)), 2) < 0.0001){
                powr = 1;
                g.drawString( String.valueOf(powr)+"x10" , 
				this.LMARGEN - fm.getMaxAdvance()/4 *10,
				yOrigin - (yCoord - fm.getHeight()/3));
				String str = Integer.toString((int)Math.round(log10(yPoint)));
                g.drawString(str, 
				this.LMARGEN - fm.getMaxAdvance()/4 *4,
				yOrigin - (yCoord + fm.getHeight()/2));

            }
        }
    }
    // The frame spans the log range of both axes, from the left margin and up from the bottom
    // margin.
    g.drawRect(this.LMARGEN, yOrigin - BMARGEN - this.log2coord( log10(maxY) - log10(minY) ), 
		   				this.log2coord( log10(maxX) - log10(minX) ), this.log2coord( log10(maxY) - log10(minY) ));

    // Draw elements     
    for (Enumeration e = nodes.elements(); e.hasMoreElements();) {
    	ScatterPlot_Node n = (ScatterPlot_Node)e.nextElement();
	    // Colour comes from the owning plot's colour pattern. The stored position is later used
	    // for hit tests and for the selection rings.
	    n.bgColor = getNodeColor(n);
    	n.graphicalX4Whole = log2coord( log10(n.x) - log10(minX) ) + this.LMARGEN;
    	n.graphicalY4Whole = yOrigin - ( log2coord( log10(n.y) - log10(minY) ) + this.BMARGEN ) ;
	    g.setColor(n.bgColor);
	    g.fillOval(n.graphicalX4Whole - this.RADIUS, n.graphicalY4Whole - this.RADIUS,
	    				this.RADIUS*2, this.RADIUS*2);
	    g.setColor(n.fgColor);
	    g.drawOval(n.graphicalX4Whole - this.RADIUS, n.graphicalY4Whole - this.RADIUS,
						this.RADIUS*2, this.RADIUS*2);
    }
    return adjSize();
       
    }


	/**
	 * The target size is the plot span plus margins. A canvas that is no larger than target + 1 in
	 * both directions is resized only if it is narrower or shorter than the bare plot span; one
	 * larger in either direction is set to the target. With a 400x300 plot (target 550x450), a
	 * 600x400 canvas is reset, a 300x300 one grows, and a 450x450 one stays. Returning true makes
	 * paint rebuild the buffer.
	 */
	public boolean adjSize(){
		boolean changed = false;
		Dimension	size = this.getSize();
		if( 	(size.width <=
					( this.log2coord( log10(maxX) - log10(minX) )
							+ this.LMARGEN + this.RMARGEN + 1)) &&
				(size.height <=
					(this.log2coord( log10(maxY) - log10(minY) ) + this.BMARGEN + this.UMARGEN + 1)) ) {
			if(  	(size.width <
						this.log2coord( log10(maxX) - log10(minX) )) ||
					(size.height <
						this.log2coord( log10(maxY) - log10(minY) )) ) {
				changed = true;
				this.setSize(this.log2coord( log10(maxX) - log10(minX) ) + this.LMARGEN + this.RMARGEN,
							this.log2coord( log10(maxY) - log10(minY) ) + this.BMARGEN + this.UMARGEN);
			}
		} else {
			changed = true;
			this.setSize(this.log2coord( log10(maxX) - log10(minX) ) + this.LMARGEN + this.RMARGEN, 
						this.log2coord( log10(maxY) - log10(minY) ) + this.BMARGEN + this.UMARGEN);
		}
		return changed;
	}
	
    private Color	getNodeColor(ScatterPlot_Node n) {
        return n.getColor(sf.scatterplot.colorPattern);
    }
	/**
	 * super.update clears the canvas to its background before paint redraws it.
	 */
	public void update(Graphics g) {
    	 super.update(g);
    	 paint(g);
	}
	
	/**
	 * Forces the next paint to rebuild the buffer and not just copy it.
	 */
	public void repainting(){
		modified = true;
		this.repaint();
	}

	
	// Grid values 1..9 x 10^n for each exponent n in [minlog10, maxlog10]
	public Vector	ff( long minlog10, long maxlog10){
		Vector ticks = new Vector();
		long  powr = minlog10;
		while( powr <= maxlog10){
	        double tick = 0.0;
	        for (int i = 1; i < 10 && tick < Math.pow(10.0, maxlog10); i++) {
		        tick = Math.pow(10.0,powr) * i;
		        ticks.addElement(new Double(tick));
		    }
		    powr ++;
		}
	    return ticks;
    }
	private double log10(double d){
		return Math.log(d) * INVLN10;
	}
	
	/**
	 * The cast truncates toward zero.
	 */
	private int log2coord(double d){
		return (int)(d * Scale);
	}

	
	// From Event Handler
	public void setHandledNode (final ScatterPlot_Node n) {
		if (n != null) {
	        frame.getViewController().clearSelected();
			n.selectNode();
	        frame.getViewController().repaintingAllView();
		}
	}
	
	//IDataReader
	public void clear(){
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

	/**
	 * The node takes x from Control and y from Sample; zero values are stored but leave the bounds
	 * unchanged.
	 */
	public void createNode(Exp_Node n){
	  	ScatterPlot_Node sn = new ScatterPlot_Node(n);
		nodes.addElement(sn);
	  	setMaxMinValue(sn.x, sn.y);
	}
	
	public String getDataType(){
		return sf.scatterplot.getDataType();
	}
}
