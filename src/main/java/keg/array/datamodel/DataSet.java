package keg.array.datamodel;

import java.io.BufferedReader;
import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import keg.array.controller.KegArrayFrame;
import keg.array.controller.util.LocalFile_Talker;
import keg.array.service.GenomeNetTalker;
import keg.idconv.IDConverter;

/**
 * One data set read from an EXPRESSION entry (sourceKind 1) or a local file (sourceKind 2).
 */
public class DataSet {
	public String convDB;
	private ArrayList nodes = new ArrayList();
	private int dataType;
	private String organism, organism_cpd;
	private boolean bconv = false;
	private Hashtable convTable;

	/**
	 * Returns false when the source can't be read or the reader stops.
	 */
	public boolean setData(String name, String path, int sourceKind, String type, double threshold) throws Exception {
		BufferedReader reader = (sourceKind == 1) ? GenomeNetTalker.cnvBget(path)
				: LocalFile_Talker.getBReaderfromLocalFile(new File(path));
		if (reader == null) {
			return false;
		}
		Exp_Graph graph = KegArrayFrame.reader.readFile(reader, type);
		if (graph == null) {
			return false;
		}
		nodes = graph.getNodes();
		// readFile has placed every node, from the file or on a grid, so the layouts with
		// positions apply.
		dataType = (graph.getDataType() == 1) ? 7 : 4;
		organism = graph.getOrganism();
		organism_cpd = graph.getOrganism_cpd();
		bconv = graph.bconv;
		if (bconv) {
			// readFile hands the DB of the "# source:" line on as the graph's DB.
			convDB = graph.getDB();
			String[] ids = new String[nodes.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = ((Node) nodes.get(i)).getOutsideDBID();
			}
			convTable = IDConverter.convertIDs(ids, convDB);
		}
		return true;
	}

	public ArrayList getNodes() {
		return nodes;
	}

	public int getDataType() {
		return dataType;
	}

	public String getOrganism() {
		return organism;
	}

	public String getOrganism_cpd() {
		return organism_cpd;
	}

	public boolean isBconv() {
		return bconv;
	}

	public Hashtable getConvTable() {
		return convTable;
	}

	public String getConvDB() {
		return convDB;
	}
}
