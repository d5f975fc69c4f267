package keg.array.datamodel;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The nodes of one data set with its organism, data type and flags.
 */
public class Exp_Graph {
	public boolean bconv = false;
	private ArrayList nodes = new ArrayList();
	private boolean repaintLock = false;
	private boolean mixOrg = false;
	private String organism, organism_cpd, db;
	private int dataType = 0;
	private double threshold = 2.0;

	public void clear() {
		nodes.clear();
	}

	public void setRepaintLockFlag(boolean flag) {
		repaintLock = flag;
	}

	public void setIsMixORG(boolean flag) {
		mixOrg = flag;
	}

	public boolean getMixOrgState() {
		return mixOrg;
	}

	public void setOrganism(String org) {
		organism = org;
	}

	public String getOrganism() {
		return organism;
	}

	public void setOrganism_cpd(String org) {
		organism_cpd = org;
	}

	public String getOrganism_cpd() {
		return organism_cpd;
	}

	public void setDB(String db) {
		this.db = db;
	}

	public String getDB() {
		return db;
	}

	public void addNode(Exp_Node node, double threshold) {
		this.threshold = threshold;
		nodes.add(node);
	}

	double getThreshold() {
		return threshold;
	}

	public ArrayList getNodes() {
		return nodes;
	}

	/**
	 * Lays the nodes out on a square grid, in file order, from (1,1).
	 */
	public void setLocationbyComputer() {
		int cols = (int) Math.ceil(Math.sqrt(nodes.size()));
		for (int i = 0; i < nodes.size(); i++) {
			((Exp_Node) nodes.get(i)).setLocationOnArray(i % cols + 1, i / cols + 1);
		}
	}

	/**
	 * 1 one-colour, 2 two-colour ratio.
	 */
	public void setDataType(int type) {
		dataType = type;
	}

	public int getDataType() {
		return dataType;
	}

	/**
	 * Names each node by the KEGG ID its outside ID converts to; a node not in the table keeps its
	 * outside ID. A single organism in orghash becomes the graph's organism.
	 */
	public void setAnotherNodeName(Hashtable conversion, Hashtable orghash) {
		for (int i = 0; i < nodes.size(); i++) {
			Exp_Node node = (Exp_Node) nodes.get(i);
			String keggID = (String) conversion.get(node.getOSDB());
			node.setName(keggID == null ? node.getOSDB() : keggID);
		}
		if (orghash.size() == 1) {
			organism = (String) orghash.keys().nextElement();
		}
	}

	/**
	 * Drops the nodes whose ID is a key of the table.
	 */
	public void skipNode(Hashtable errorNodes) {
		for (int i = nodes.size() - 1; i >= 0; i--) {
			if (errorNodes.containsKey(((Exp_Node) nodes.get(i)).id)) {
				nodes.remove(i);
			}
		}
	}
}
