package keg.array.controller;

import java.awt.MenuBar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import keg.array.datamodel.Exp_Graph;
import keg.array.datamodel.Exp_Node;
import keg.array.view.IColorPattern;
import keg.array.view.IViewer;
import keg.array.view.arrayimgaes.ArrayImage;
import keg.array.view.maplot.MAPlot;
import keg.array.view.scatterplot.ScatterPlot;

/**
 * The views of the program: selection and repainting across all of them.
 */
public class FrameController {
	/** Every view made so far. */
	private Vector all = new Vector();
	/** Data type ("gene", "cpd") to its views: array image, scatter plot, MA plot. */
	private Hashtable views = new Hashtable();
	/** The views that show the current data. */
	Vector current = new Vector();
	/** Data type to the graph its views show. */
	private Hashtable graphs;

	FrameController(Hashtable graphs) {
		this.graphs = graphs;
	}

	/**
	 * The views of a data type, each in its own window, made at the first data of the type.
	 */
	IViewer[] getViews(KegArrayFrame frame, String type) {
		if (!views.containsKey(type)) {
			AnalysisFrame[] f = new AnalysisFrame[3];
			for (int i = 0; i < f.length; i++) {
				f[i] = new AnalysisFrame(frame, type);
			}
			JPanel[] panels = { f[0].arrayimage = new ArrayImage(f[0]), f[1].scatterplot = new ScatterPlot(f[1]),
					f[2].maplot = new MAPlot(f[2]) };
			IViewer[] typeViews = new IViewer[f.length];
			for (int i = 0; i < f.length; i++) {
				typeViews[i] = (IViewer) panels[i];
				f[i].setTitle(typeViews[i].getAppTitle() + " (" + type + ")");
				f[i].getContentPane().add(new JScrollPane(panels[i]));
				f[i].setLocation(i * 520, frame.getHeight() + 20);
				all.add(typeViews[i]);
			}
			views.put(type, typeViews);
		}
		return (IViewer[]) views.get(type);
	}

	public void clearSelected() {
		for (Enumeration e = graphs.elements(); e.hasMoreElements();) {
			for (Iterator i = ((Exp_Graph) e.nextElement()).getNodes().iterator(); i.hasNext();) {
				((Exp_Node) i.next()).selected = false;
			}
		}
	}

	public void repaintingAllView() {
		for (Object view : all) {
			((IViewer) view).repainting();
		}
	}

	/**
	 * Sets the colour pattern on every view that has one.
	 */
	void setColorPattern(int pattern) {
		for (Object view : all) {
			if (((IColorPattern) view).hasColorPattern()) {
				((IColorPattern) view).setColorPattern(pattern);
			}
		}
	}

	/**
	 * The zoom windows share no menu with the views, so there is none to take back.
	 */
	public void removeMenu(MenuBar menuBar) {
	}
}
