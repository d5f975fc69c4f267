package keg.array.view.scatterplot;

import java.util.Vector;

import javax.swing.JPanel;

import keg.array.controller.AnalysisFrame;
import keg.array.datamodel.Exp_Node;
import keg.array.view.IColorPattern;
import keg.array.view.IDataReader;
import keg.array.view.IViewer;
import keg.array.view.maplot.RubberController;

/**
 * Scatter plot of the whole data: Control (x) against Sample (y) on log axes.
 */
public class ScatterPlot extends JPanel implements IDataReader, IViewer, IColorPattern {
	public static int RADIUS = 1;
	public RubberController rc;
	public ScatterPlotSub_Frame subsf;
	public ScatterPlot_Node handledNode;
	public AnalysisFrame parent;
	public boolean modified = true;
	public Vector nodesS = new Vector();
	int colorPattern = Exp_Node.LINER;

	public ScatterPlot(AnalysisFrame parent) {
		throw new UnsupportedOperationException("issue 3");
	}

	public void showSubFrame() {
		throw new UnsupportedOperationException("issue 3");
	}

	public void clear() {
		throw new UnsupportedOperationException("issue 3");
	}

	public void createNode(Exp_Node n) {
		throw new UnsupportedOperationException("issue 3");
	}

	public String getDataType() {
		throw new UnsupportedOperationException("issue 3");
	}

	public void setDataType(String type) {
		throw new UnsupportedOperationException("issue 3");
	}

	public String getAppTitle() {
		throw new UnsupportedOperationException("issue 3");
	}

	public void setVisibleView(boolean visible) {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean isVisibleView() {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean isDefalutVisible() {
		throw new UnsupportedOperationException("issue 3");
	}

	public void repainting() {
		throw new UnsupportedOperationException("issue 3");
	}

	public void dispose() {
		throw new UnsupportedOperationException("issue 3");
	}

	public void setColorPattern(int pattern) {
		throw new UnsupportedOperationException("issue 3");
	}

	public int getColorPattern() {
		throw new UnsupportedOperationException("issue 3");
	}

	public boolean hasColorPattern() {
		throw new UnsupportedOperationException("issue 3");
	}
}
