/*
 * Handles the mouse for the zoom canvas. Hovering over a dot shows its KEGG id in the frame's
 * label and a hand cursor. Clicking a dot selects it in every view and calls ServerTalker.showBget
 * with its id. Hit tests use the dot positions stored by the canvas's last paint.
 */
package keg.array.view.scatterplot;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import keg.array.service.ServerTalker;
import keg.array.util.HView;

public class ScatterPlotSub_MouseListener implements MouseListener, MouseMotionListener{
    private ScatterPlotSub gc;
    private HView hview;

    public ScatterPlotSub_MouseListener(ScatterPlotSub graphicsCanvas) {
        super();
        this.gc = graphicsCanvas;        
    }

    /**
     * Scans from the last node to the first, so the dot drawn last, which is on top, wins. Each
     * miss sets the default cursor and a hit sets the hand cursor.
     */
    private ScatterPlot_Node isInNode(MouseEvent e) {
        for (int nodei = gc.nodes.size() - 1; nodei > -1; nodei--) {
			ScatterPlot_Node node = (ScatterPlot_Node) gc.nodes.elementAt(nodei);
            if (node.isInArea(e.getX(), e.getY(),
							ScatterPlotSub.RADIUS)) {
				gc.sf.scatterplot.subsf.setCursor(new Cursor(Cursor.HAND_CURSOR));
                return node;
            } else {
		        gc.sf.scatterplot.subsf.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            }
        }
        return null;
    }

    public void mouseReleased(MouseEvent e) {
    }
    public void mouseClicked(MouseEvent e) {
        ScatterPlot_Node node = isInNode(e);
        if (node != null) {
            gc.setHandledNode(node);
            // open the entry viewer for the clicked node
            if(e.getClickCount() > 0){
                ServerTalker.showBget(node.getKEGGID());
            }            
        }
    }
    public void mouseDragged(MouseEvent e) {
    }
    public void mouseEntered(MouseEvent e) {
    }
    public void mouseExited(MouseEvent e) {
    }
    public void mouseMoved(MouseEvent e) {
        // Away from any dot the id stays empty, so the label is cleared.
        String id = "";
        ScatterPlot_Node node = isInNode(e);
        if (node != null){
            id = node.getKEGGID();
        }
        gc.sf.scatterplot.subsf.spMsgLabel.setText(id);
    }
    public void mousePressed(MouseEvent e) {
    }

}
