/*
 * Turns mouse events on the zoom canvas into a hand cursor, hover text and node selection. Hit
 * tests use the node pixel positions stored by the canvas's last back-buffer paint, so they match
 * what is on screen.
 */
package keg.array.view.maplot;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.NumberFormat;

import keg.array.service.ServerTalker;
import keg.array.util.HView;

public class MAPlotSub_MouseListener
	implements MouseListener, MouseMotionListener {

	private MAPlotSub gc;
	private HView hview;
	NumberFormat formatter = NumberFormat.getInstance();

	public MAPlotSub_MouseListener(MAPlotSub gc) {
		this.gc = gc;
	}


	/**
	 * Scans from the last node to the first, so the dot drawn on top wins where dots overlap. Each
	 * miss sets the default cursor until a hit sets the hand cursor.
	 */
	private MAPlot_Node isInNode(MouseEvent e) {
		for (int i = gc.nodes.size() - 1; i > -1; i--) {
			MAPlot_Node n = (MAPlot_Node) gc.nodes.elementAt(i);
			if (n.isInArea(e.getX(), e.getY(), MAPlotSub.RADIUS)) {
				gc.sf.maplot.subsf.setCursor(new Cursor(Cursor.HAND_CURSOR));
				return n;
			} else {
				gc.sf.maplot.subsf.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		}
		return null;
	}

	public void mouseClicked(MouseEvent e) {
		MAPlot_Node tmp = isInNode(e);
		if (tmp != null) {
			gc.setHandledNode(tmp);
		// A click always has a count of at least 1, so every click on a node also calls showBget
		// with its ID.
		if (e.getClickCount() > 0) ServerTalker.showBget(tmp.getKEGGID());
		}
	}
	public void mouseDragged(MouseEvent e) {
	}
	public void mouseMoved(MouseEvent e) {

		// The label changes only on a hit, so moving off a node leaves the last text in place.
		String msg = "";
		MAPlot_Node tmp = isInNode(e);
		if (tmp != null) {
			// Hovering a node shows its ID in the status label.
			msg = tmp.getKEGGID();
			gc.sf.maplot.subsf.spMsgLabel.setText(msg);
		}
	}
	public void mouseEntered(MouseEvent arg0) {
		
	}
	public void mouseExited(MouseEvent arg0) {
		
	}
	public void mousePressed(MouseEvent arg0) {
		
	}
	public void mouseReleased(MouseEvent arg0) {
		
	}
	
}
