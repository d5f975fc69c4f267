package keg.array.datamodel;

import java.awt.Color;

/**
 * A node of an Exp_Graph: one row of the data with its place on the array.
 */
public class Exp_Node extends Node {
	/** Colour patterns: a linear scale of the ratio, and three classes up / non / down. */
	public static final int LINER = 0;
	public static final int CC = 1;

	public double Control, Sample;
	public boolean selected = false;
	String id;
	private Exp_Graph graph;

	public Exp_Node(Exp_Graph graph) {
		this.graph = graph;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * organism:name; a name that holds a colon already is a KEGG ID.
	 */
	public String getKEGGID() {
		if (name != null && name.indexOf(':') >= 0) {
			return name;
		}
		String org = graph.getOrganism();
		return (org == null ? "" : org) + ":" + name;
	}

	public void setLocationOnArray(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void setRatio(double ratio, int dataType) {
		this.ratio = ratio;
	}

	/**
	 * Control = ci - cb, Sample = si - sb; the ratio is Sample / Control.
	 */
	public void setExpressionData(double ci, double cb, double si, double sb) {
		expCI = ci;
		expCB = cb;
		expSI = si;
		expSB = sb;
		Control = ci - cb;
		Sample = si - sb;
		ratio = Sample / Control;
	}

	public void setOutsideDB(String id) {
		outsideDBID = id;
	}

	public String getOSDB() {
		return outsideDBID;
	}

	/**
	 * 1 up, 0 non, -1 down against the graph's fold-change threshold.
	 */
	public int getClassification() {
		double th = graph.getThreshold();
		if (ratio >= th) {
			return 1;
		}
		return ratio <= 1 / th ? -1 : 0;
	}

	/**
	 * CC: red up, yellow non, green down. LINER: from yellow at ratio 1 towards red (up) or green
	 * (down), reached at the threshold.
	 */
	public Color getColor(int pattern) {
		if (pattern == CC) {
			int c = getClassification();
			return c > 0 ? Color.red : (c < 0 ? Color.green : Color.yellow);
		}
		double th = graph.getThreshold();
		double fold = ratio >= 1 ? ratio : 1 / ratio;
		double t = Math.min(1, Math.max(0, (fold - 1) / (th - 1)));
		if (Double.isNaN(t)) {
			t = 1;
		}
		int fade = (int) Math.round(255 * (1 - t));
		return ratio >= 1 ? new Color(255, fade, 0) : new Color(fade, 255, 0);
	}
}
