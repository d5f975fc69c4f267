/*
 * Wraps an Exp_Node for the scatter plots: x is copied from Control and y from Sample when the
 * node is built. Selection, colour and ids are read from or written to the wrapped node, so every
 * view built on the same Exp_Node sees the same selection. The painter writes the screen position,
 * and the listeners use it for hit tests.
 */
package keg.array.view.scatterplot;

import java.awt.Color;

import keg.array.datamodel.Exp_Node;
import keg.array.view.INode;

public class ScatterPlot_Node implements INode {
    /**
     * Screen center of the dot, written during paint; it stays 0 until the first paint.
     */
    public int graphicalX4Whole = 0;
    public int graphicalY4Whole = 0;
    public int classification = 0;
    public Color bgColor = Color.WHITE;
    public Color fgColor = Color.BLACK;

    public double x;
    public double y;

    private Exp_Node n;

    public ScatterPlot_Node(Exp_Node parent) {
        super();
        n = parent;
        x = n.Control;
        y = n.Sample;
    }

    public Exp_Node getOriginalNode(){
        return n;
    }

    //interface INode
	public boolean isInArea(int px, int py, int radius) {
		// The test is strict. With radius 3, an offset of (2,2) gives 8 < 9 and is inside, while
		// (3,0) gives 9 and is outside.
		if(
			(	(px-graphicalX4Whole) * (px-graphicalX4Whole) +
				(py-graphicalY4Whole) * (py-graphicalY4Whole) ) < (radius*radius)
		)
			return true;
		return false;
	}	
	public String getKEGGID() {
		return n.getKEGGID();
	}
	public String	getName() {
		return n.getName();
	}
	public void	selectNode(){
		n.selected = true;
	}
	public boolean	isSelected() {
		return n.selected;
	}    

	public Color	getColor(int colorPattern) {
		return n.getColor(colorPattern);
	}
	public String	getOSID() {
		return n.getOSDB();
	}
      
	/**
	 * Returns 0 for every sample.
	 */
	public int		getStatus(int sample) {return 0;}
}
