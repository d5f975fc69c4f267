package keg.array.view.maplot;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Draws a rubber-band rectangle inside imageArea and leaves the chosen area in zoomArea.
 */
public class RubberController {
	public RubberController(Component c, Rectangle zoomArea, Rectangle imageArea) {
	}

	public boolean control(MouseEvent e) {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean isRechose() {
		throw new UnsupportedOperationException("issue 3");
	}

	public void drawRubber(Graphics g) {
		throw new UnsupportedOperationException("issue 3");
	}
}
