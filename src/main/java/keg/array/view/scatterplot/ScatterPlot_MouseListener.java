/*
 * Passes every mouse event on the main ScatterPlot to gc.rc.control, but only while the parent
 * window has focus. A handled event triggers a repaint, with a full buffer rebuild when rc reports
 * isRechose. A release also opens the sub frame in that case, and then clears handledNode.
 */
package keg.array.view.scatterplot;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import keg.array.util.HView;

public class ScatterPlot_MouseListener implements MouseListener, MouseMotionListener{
    private ScatterPlot gc;
    private HView hview;

    public ScatterPlot_MouseListener(ScatterPlot graphicsCanvas) {
        super();
        this.gc = graphicsCanvas;
    }
    
    private ScatterPlot_Node isInNode(MouseEvent e) {
        // Scans nodesS from the end, so the dot drawn last wins an overlap.
        for (int nodei = gc.nodesS.size() - 1; nodei > -1; nodei--) {
			ScatterPlot_Node node = (ScatterPlot_Node) gc.nodesS.elementAt(nodei);
            if (node.isInArea(e.getX(), e.getY(),
							ScatterPlot.RADIUS)) {
                return node;
            }
        }
        return null;
    }
    
    
    // Begin Interface method of MouseListener
    public void mouseReleased(MouseEvent e){
		handleEvent(e);
		if(gc.rc.isRechose()){
			gc.showSubFrame();
		}
		gc.handledNode = null;
    }
  	/**
  	 * Returns true only when the parent is focused and control accepts the event. modified is set
  	 * only when isRechose holds, while repaint is called for every accepted event.
  	 */
  	public boolean	handleEvent(MouseEvent e){
	  	if(gc.parent.isFocused() && gc.rc.control(e)){
	  		if(gc.rc.isRechose())
		  		gc.modified = true;
   			gc.repaint();
	  		return true;
	  	}
		return false;
    }

    public void mouseClicked(MouseEvent e) {
    	handleEvent(e);
    }
    public void mouseDragged(MouseEvent e) {
		handleEvent(e);
    }

    public void mouseEntered(MouseEvent e) {
       	handleEvent(e);
    }
    public void mouseExited(MouseEvent e) {
		handleEvent(e);
    }
    public void mouseMoved(MouseEvent e) {
		handleEvent(e);
    }
    public void mousePressed(MouseEvent e) {
		handleEvent(e);
    }

    // End Interface method of MouseListener
}
