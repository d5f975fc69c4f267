/*
 * Draws expression nodes as a grid of filled circles on a Swing panel and lets the user select
 * them. Nodes arrive through createNode, which wraps each Exp_Node and tracks the largest grid x
 * and y. setRadius derives the circle size from those maxima, paintBackBuffer draws every node
 * into an off-screen image and converts grid positions to pixel positions, and adjSize resizes the
 * panel to fit. paintComponent rebuilds that image while modified is set, then draws blue rings
 * around selected nodes. ArrayImage_MouseListener hit-tests against the pixel positions stored on
 * the nodes, so clicks only map to nodes after a paint.
 */
package keg.array.view.arrayimgaes;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JPanel;

import keg.array.controller.AnalysisFrame;
import keg.array.controller.FrameController;
import keg.array.datamodel.Exp_DBMgr;
import keg.array.datamodel.Exp_Node;
import keg.array.view.IColorPattern;
import keg.array.view.IDataReader;
import keg.array.view.IViewer;

public class ArrayImage extends JPanel implements IDataReader, IViewer, IColorPattern{


	/**
	 * 画面表示内容クリア
	 */
	public void clear(){
		// Integer.MIN_VALUE marks that there are no nodes yet, so the first createNode call
		// replaces it through Math.max.
		maxX = Integer.MIN_VALUE;
		maxY = Integer.MIN_VALUE;
		nodesA.removeAllElements();
	}

	/**
	 * ノードを追加し、最大座標を更新する。
	 * @param n
	 */
	public void createNode(Exp_Node n){
		ArrayImage_Node node = new ArrayImage_Node(n);
		// maxX and maxY are in grid units, not pixels; setRadius and adjSize scale them.
		maxX = Math.max(maxX, n.x);
		maxY = Math.max(maxY, n.y);

		nodesA.addElement(node);
	}

	/**
	 * カラーパターンを設定し、再描画する。
	 * @param cp
	 */
	public void setColorPattern(int cp){

		// Releases the paint lock that setHandledNode takes for this data type, then marks the
		// back buffer stale so the new colours get drawn.
		Exp_DBMgr.paintUnLock(dataType);
		colorPattern = cp;
		repainting();
	}

	/**
	 * アプリケーションが独自の色をもつか。
	 */
	public boolean hasColorPattern(){
		return true;
	}

	/**
	 * 現在選択されているカラーパターン。
	 *
	 */
	public int getColorPattern(){
		return colorPattern;
	}

	public void repainting(){
		// Setting modified makes the next paintComponent rebuild the back buffer instead of
		// reusing the old image.
		modified = true;
		repaint();
	}

	/**
	 * App名。
	 * 表示されている場合にタイトルとして利用される。
	 */
	public String getAppTitle(){
		return "ArrayImage";
	}

	public void setVisibleView(boolean visible){
		// Sizing happens only when the frame goes from hidden to shown; any other call just sets
		// visibility.
		if(!isVisibleView() && visible){
			// サイズ調整を2回行ってからフレームを表示する。
			for(int pass = 0; pass < 2; pass++){
				setRadius();
				// adjSize returns true while it still changes the panel size, so this loop runs
				// until the computed size is within one pixel of the current one; it is skipped
				// when there are no nodes.
				while(nodesA.size() != 0 && adjSize()){
				}
				if(pSize != null){
					int maxWidth = GRAPHSIZE;
					int maxHeight = GRAPHSIZE;
					// Each side is capped at GRAPHSIZE (400) before one radius of border is added
					// on each side, e.g. a 458 by 300 panel with RADIUS 10 gives a 420 by 320
					// frame.
					int width = pSize.width > maxWidth ? maxWidth : pSize.width;
					int height = pSize.height > maxHeight ? maxHeight : pSize.height;
					parent.setSize(width + RADIUS * 2, height + RADIUS * 2);
					parent.setVisible(visible);
					getSize();
				}
			}
		}
		parent.setVisible(visible);
	}

	public boolean isVisibleView(){
		return parent.isVisible();
	}

	public boolean isDefalutVisible(){
		return true;
	}

	public void dispose(){
		clear();
		parent.setVisible(false);
		parent.dispose();
	}

	public String getDataType(){
		return dataType;
	}


	/**************************************
	 *
	 *  arrayImage特有
	 */

	public ArrayImage(AnalysisFrame p){

		parent = p;
		mf = this.parent.frame.getViewController();
		modified = true;
		gcm = new ArrayImage_MouseListener(this);
		addMouseMotionListener(gcm);
		addMouseListener(gcm);
	}

	public ArrayImage createArrayImage(){
		return this;
	}

	public void setDataType(String type){
		dataType = type;
	}

	public synchronized void addMouseListener(MouseListener mouseListener){
		super.addMouseListener(mouseListener);
	}

	public synchronized void addMouseMotionListener(MouseMotionListener mouseMotionListener){
		super.addMouseMotionListener(mouseMotionListener);
	}


	public int nodesASize(){
		return nodesA.size();
	}
	public Enumeration nodesA(){
		return nodesA.elements();
	}



    public void  paintComponent(Graphics graphics){

        super.paintComponent(graphics);

		if(this.colorPattern == Exp_Node.CC || this.colorPattern == Exp_Node.LINER){

		}

        Dimension newSize;
        // The back buffer is rebuilt only when Exp_DBMgr.isRepaint is true for this data type;
        // otherwise the last image is drawn unchanged.
        if(Exp_DBMgr.isRepaint(dataType)){
	        while (modified){
	            newSize = getSize();
	            if (backGraphics != null) backGraphics.dispose();
	            backGraphics = null;
	            backImage = null;
	            backImage = createImage(newSize.width, newSize.height);
	            backGraphics = backImage.getGraphics();
	            backImageSize = newSize;
	            modified = false;
	            // paintBackBuffer returns true when it resized the panel, which keeps the loop
	            // going so the image is recreated at the new size.
	            modified = paintBackBuffer(backGraphics);
	        }
        }

        graphics.drawImage(backImage, 0, 0, this);

        //　選択ノードの輪を書く。ねっとわーくはこここで書かない。
        for (ArrayImage_Node n : (Vector<ArrayImage_Node>) nodesA){
            if(n.isSelected()){
                graphics.setColor(Color.blue);
                // Two rings, one and two pixels outside the circle, are drawn on the screen
                // graphics rather than the back buffer, so they are not baked into the cached
                // image.
                graphics.drawOval(n.x - RADIUS - 1,
                        n.y - RADIUS - 1,
                        (RADIUS + 1)* 2, (RADIUS + 1) * 2);
                graphics.drawOval(n.x - RADIUS - 2,
                        n.y - RADIUS - 2,
                        (RADIUS + 2)* 2, (RADIUS + 2) * 2);
                if(parent.getMessageLength() == 0){
                	//無駄にしゃがしらないように文字長０の時だけセットする。
                   	parent.setMessage(n.getKEGGID() + " selected.");
                }
            }
        }
    }

    /**
     *   裏バッファ内容更新処理
     */
    private boolean paintBackBuffer(Graphics bkf){

    	// The radius is recomputed on every rebuild because the node maxima may have changed since
    	// the last paint.
    	setRadius();

        bkf.setColor(Color.gray);
        backImageSize = getSize();
        bkf.fillRect(0, 0, getSize().width, getSize().height);

        int count = 0;
        for(ArrayImage_Node n : (Vector<ArrayImage_Node>) nodesA){
        	// いろづけ。
        	this.setNodeColor(n);

            //　ノードの画面内座標を変換。
            n.x = n.getX() * (RADIUS * 2 + 2) + RADIUS + HMARGEN;
            // Each grid cell is one diameter plus two pixels wide, offset by a radius and the
            // margin; with RADIUS 5, grid column 3 puts the centre at 3*12+5+10 = 51 pixels.
            n.y = n.getY() * (RADIUS * 2 + 2) + RADIUS + VMARGEN;
            bkf.setColor(n.bgColor);
            //　丸をかく。
            bkf.fillOval(n.x - RADIUS,
                    n.y - RADIUS,
                    RADIUS * 2, RADIUS * 2);
        }

        return adjSize();
    }

    public boolean adjSize(){

    	int maxSize = 300;
        Dimension nowSize = getSize();
        // The size covers the largest grid index plus a radius and a margin on both sides; with
        // maxX 19, maxY 9 and RADIUS 10 this is 458 by 238.
        pSize =
        	new Dimension(
        		maxX * (RADIUS * 2 + 2) + (RADIUS + HMARGEN)* 2,
        		maxY * (RADIUS * 2 + 2) + (RADIUS + VMARGEN) * 2);

        // Each side is raised to at least 300, so the 238 above becomes 300.
        pSize = new Dimension(pSize.width < maxSize ? maxSize : pSize.width,pSize.height < maxSize ? maxSize : pSize.height);
        // A difference of at most one pixel counts as already fitting, which lets the loop in
        // setVisibleView end.
        if(nowSize.width <= pSize.width + 1 && nowSize.height <= pSize.height + 1 &&
                nowSize.width >= pSize.width - 1 && nowSize.height >= pSize.height - 1) {
            return false;
        }
        this.setSize(pSize);

        this.parent.arrayimage.setPreferredSize(pSize);
        return true;
    }



    private void setRadius(){

    	// A zero maximum triggers a rescan of the current nodes' grid coordinates; with an empty
    	// list the rescan leaves both at Integer.MIN_VALUE.
    	if(this.maxX == 0 || this.maxY == 0){
    		this.resetLocationSize();
    	}

        if(maxX > maxY) {
            // The larger grid extent decides the radius so the grid fits in GRAPHSIZE: maxX 19
            // gives 400/19/2 = 10 with integer division, while 100 gives 2.
            RADIUS = GRAPHSIZE / maxX / 2;
        } else {
            // With every node at the origin maxY is 0: it counts as 1.
            RADIUS = GRAPHSIZE / Math.max(maxY, 1) / 2;
        }
        // Clamped to 2 to 10 pixels; an empty list reaches the else branch with maxY at
        // Integer.MIN_VALUE, giving 400/1/2, which clamps to 10.
        if(RADIUS < 2) {
            RADIUS = 2;
        }
        if(RADIUS > 10) {
            RADIUS = 10;
        }

    }

    private void resetLocationSize(){

    	this.maxX = Integer.MIN_VALUE;
    	this.maxY = Integer.MIN_VALUE;
    	for(ArrayImage_Node n : (Vector<ArrayImage_Node>) nodesA){
			maxX = Math.max(maxX, n.getX());
			maxY = Math.max(maxY, n.getY());
		}
    }

    private void setNodeColor(ArrayImage_Node n){

    	// Both colours come from the same pattern lookup; only bgColor is used to fill circles.
    	n.bgColor = n.getColor(colorPattern);
    	n.fgColor = n.getColor(colorPattern);
    }


    /**
     *  フレームからクリックされたノードを設定する。
     *  設定されたノードは選択状態に更新される。

     * @param n	新しく選択されたノード。

     */
	public void setHandledNode(ArrayImage_Node n){
        // A click outside every node passes null and leaves the current selection unchanged.
        if (n != null){
            // Selections are cleared through the view controller before the new node is marked;
            // the paint lock taken here is released again in setColorPattern.
            parent.frame.getViewController().clearSelected();
            n.selectNode();
            Exp_DBMgr.paintLock(dataType);
            parent.frame.getViewController().repaintingAllView();		//こっち使って再描画。
        }
    }


	protected int colorPattern = Exp_Node.LINER;


	private ArrayImage_MouseListener gcm;



	protected AnalysisFrame parent;
	public FrameController mf;

    // 裏面写真。
    private Graphics backGraphics;          //backImageMember、画像をかくのに利用
    private Image backImage = null;         //backImageMember実際の表示利用
    private Dimension backImageSize;     //backImageの大きさ

    /**
     * Static, so every ArrayImage shares one radius; the mouse listener reads it for hit testing,
     * and the last view to paint sets it.
     */
    protected static int RADIUS = 5;

    String dataType;

    /**
     * True means the back buffer must be rebuilt on the next paint.
     */
    public	boolean		modified = true;
    private boolean     tmpflag = true;

    //ノードの保有ベクタ。　NodeのインスタンスをVectorに入れて格納
    public Vector nodesA = new Vector();
	private final int HMARGEN = 10;    // マージン値。
    private final int VMARGEN = 10;


    Dimension pSize;
    int GRAPHSIZE = 400;
    int maxX = Integer.MIN_VALUE;
    int maxY = Integer.MIN_VALUE;


}
