package keg.array.view.maplot;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Draws a rubber-band rectangle inside imageArea and leaves the chosen area in zoomArea.
 */
public class RubberController {
	private Rectangle zoomArea;
	private Rectangle imageArea;
	private Point start = null;
	private boolean rechose = false;

	public RubberController(Component c, Rectangle zoomArea, Rectangle imageArea) {
		this.zoomArea = zoomArea;
		this.imageArea = imageArea;
	}

	/**
	 * A press inside imageArea starts the rectangle, a drag stretches it (kept inside imageArea),
	 * the release chooses it when it is not empty. Returns true when the picture changed.
	 */
	public boolean control(MouseEvent e) {
		rechose = false;
		int id = e.getID();
		if (id == MouseEvent.MOUSE_PRESSED && imageArea.contains(e.getPoint())) {
			start = e.getPoint();
		} else if (start == null || (id != MouseEvent.MOUSE_DRAGGED && id != MouseEvent.MOUSE_RELEASED)) {
			return false;
		}
		int x = Math.max(imageArea.x, Math.min(e.getX(), imageArea.x + imageArea.width));
		int y = Math.max(imageArea.y, Math.min(e.getY(), imageArea.y + imageArea.height));
		zoomArea.setBounds(Math.min(start.x, x), Math.min(start.y, y), Math.abs(x - start.x), Math.abs(y - start.y));
		if (id == MouseEvent.MOUSE_RELEASED) {
			start = null;
			rechose = !zoomArea.isEmpty();
		}
		return true;
	}

	public boolean isRechose() {
		return rechose;
	}

	/**
	 * The rectangle is drawn while it is being dragged.
	 */
	public void drawRubber(Graphics g) {
		if (start != null) {
			g.setColor(Color.white);
			g.drawRect(zoomArea.x, zoomArea.y, zoomArea.width, zoomArea.height);
		}
	}
}
