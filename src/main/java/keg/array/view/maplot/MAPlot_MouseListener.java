/*
 * Sends every mouse event on the main plot to gc.rc.control, but only while the parent window is
 * focused. Accepted events trigger a repaint, which is marked as a rebuild when rc reports
 * isRechose. On release, that state also opens the zoom frame, and the handled node is cleared.
 */
package keg.array.view.maplot;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

public class MAPlot_MouseListener
    implements MouseListener, MouseMotionListener {

    private MAPlot gc;

    public MAPlot_MouseListener(MAPlot gc) {
        this.gc = gc;
    }

    /**
     * Scans from the last node to the first, so the topmost dot wins.
     */
    private MAPlot_Node isInNode(MouseEvent e) {
        for (int i = gc.nodesM.size() - 1; -1 < i; i--) {
            MAPlot_Node n = (MAPlot_Node) gc.nodesM.elementAt(i);
            if (n.isInArea(e.getX(), e.getY(), MAPlot.RADIUS)) {
                return n;
            }
        }
        return null;
    }


    public void mouseReleased(MouseEvent e) {
       handleEvent(e);

        if (gc.rc.isRechose()) {
            gc.showSubFrame();
        }
    
        // Cleared on every release, whatever the event did.
        gc.handledNode = null;
    }

    public void mouseClicked(MouseEvent e) {
        handleEvent(e);
    }



    /**
     * Returns true only when the window is focused and control accepts the event.
     */
    public boolean handleEvent(MouseEvent e) {
        if (gc.parent.isFocused() && gc.rc.control(e)) {
            if (gc.rc.isRechose()) {
                gc.modified = true;
            }
            gc.repaint();
            return true;
        } else {
            return false;
        }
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
}
