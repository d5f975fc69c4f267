/*
 * Turns mouse events on an ArrayImage panel into node hit tests, status messages and selection.
 * isInNode checks the pointer against the pixel centres and shared radius that the panel's last
 * paint stored on each node. A click passes the hit to setHandledNode, and a double click also
 * opens the entry through ServerTalker.showBget, while movement only updates the message line. The
 * remaining listener methods do nothing.
 */
package keg.array.view.arrayimgaes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Enumeration;

import keg.array.datamodel.DataSet;
import keg.array.datamodel.Exp_DBMgr;
import keg.array.service.ServerTalker;

public class ArrayImage_MouseListener implements MouseListener, MouseMotionListener, ActionListener {
	
	public ArrayImage_MouseListener(ArrayImage p){
		this.gc = p;
	}
	
	private ArrayImage_Node isInNode(MouseEvent e){
		
		ArrayImage_Node handledNode = null;

        for (Enumeration enu = gc.nodesA();enu.hasMoreElements();){
            ArrayImage_Node tmpNode = (ArrayImage_Node)enu.nextElement();
            // Every node is checked and the last match wins; that node is the circle drawn on top,
            // since nodes are painted in the same order.
            if (tmpNode.isInArea(e.getX(), e.getY(), ArrayImage.RADIUS)){
            	handledNode = tmpNode;
            }
        }
        
        return handledNode;
	}
	
	private ArrayImage gc;

	
	public void mouseClicked(MouseEvent e){
		
		ArrayImage_Node handledNode = isInNode(e);

        gc.setHandledNode(handledNode);

        if(handledNode != null){
            String handledNodeKeggID = handledNode.getKEGGID();
			gc.parent.setMessage(handledNodeKeggID + " selected.");
            // A click count above one means a double or faster click; the single-click selection
            // has already run by this point.
            if ( e.getClickCount() > 1){
                ServerTalker.showBget(handledNodeKeggID);
            }
        }
	}
	
	public void mouseMoved(MouseEvent e){

        String selectCond ="";
        String keggid = "";
        
		ArrayImage_Node pointingNode = isInNode(e);

		if(pointingNode != null){
			keggid = pointingNode.getKEGGID();
			String osid = pointingNode.getOSID();
			// For data types needing conversion, the conversion DB name from the DataSet this view
			// shows and the OS ID are appended.
			if(Exp_DBMgr.isBconvNeeded(gc.dataType)){
				DataSet ds = this.gc.parent.frame.getDataSet(gc.dataType);
				gc.parent.setMessage(keggid + " / "+ ds.convDB + ":" + osid);
			}else{
				gc.parent.setMessage(keggid);
			}
		}else{
			// "---" replaces the hover message when the pointer is over no node.
			gc.parent.setMessage("---");
		}
	}
	public void mouseDragged(MouseEvent e){
		
	}
	
	public void mouseExited(MouseEvent e){
		
	}
	
	public void mouseEntered(MouseEvent e){
		
	}
	
	public void mousePressed(MouseEvent e){
		
	}
	
	public void mouseReleased(MouseEvent e){
		
	}
	
	public void actionPerformed(ActionEvent ae){
		
	}

}
