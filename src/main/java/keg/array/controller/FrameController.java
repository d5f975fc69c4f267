package keg.array.controller;

import java.awt.MenuBar;

/**
 * The views of the program: selection and repainting across all of them.
 */
public class FrameController {
	public void clearSelected() {
		throw new UnsupportedOperationException("issue 3");
	}

	public void repaintingAllView() {
		throw new UnsupportedOperationException("issue 3");
	}

	public void removeMenu(MenuBar menuBar) {
		throw new UnsupportedOperationException("issue 3");
	}
}
