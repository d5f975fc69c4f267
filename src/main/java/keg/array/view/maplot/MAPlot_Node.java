/*
 * Wraps an Exp_Node as a point on the MA plot, with x the product and y the ratio of Sample and
 * Control. The canvas stores the point's screen position and colours here. ID, name, colour and
 * selection calls delegate to the wrapped node.
 */
package keg.array.view.maplot;

import java.awt.Color;

import keg.array.datamodel.Exp_Node;
import keg.array.view.INode;

public class MAPlot_Node implements INode {

    public int graphicalX4Whole = 0, graphicalY4Whole = 0;
    public Color bgColor = Color.WHITE, fgColor = Color.BLACK;
    public double x, y;
    private Exp_Node n;
    
    public MAPlot_Node(Exp_Node n) {
    	super();
        this.n = n;
        // Example: Sample 4 and Control 2 give x=8 and y=2.
        x=this.n.Sample*this.n.Control;
        y=this.n.Sample/this.n.Control;
    }

    public Exp_Node getOriginalNode(){
    	return n;
    }

    /**
     * A strict inside-circle test on squared distances. With r=3, an offset of (2,2) hits (8<9)
     * but an offset of (3,0) misses (9 is not <9).
     */
    public boolean isInArea(int x, int y, int r) {
        if (
            (x - graphicalX4Whole) * (x - graphicalX4Whole)
                + (y - graphicalY4Whole) * (y - graphicalY4Whole)
                < r * r) {
            return true;
        }
        return false;
    }
    public String getKEGGID() {
        return n.getKEGGID();
    }
    public String getName() {
        return n.getName();
    }
    public void selectNode() {
        n.selected=true;
    }
    public boolean isSelected() {
        return n.selected;
    }
    public Color getColor(int colorNumber) {
        return n.getColor(colorNumber);
    }

    public String getOSID() {
        return n.getOSDB();
    }

    /**
     * Returns 0 for every argument.
     */
    public int getStatus(int arg0) {
        return 0;
    }

}
