package keg.array;

import java.util.Hashtable;

/**
 * The outside databases of the ID conversion: display name to the code used after "# source:".
 */
public class PreferencesPanel_Conv {
	public static Hashtable getHt() {
		Hashtable ht = new Hashtable();
		ht.put("NCBI GeneID", "ncbi-geneid");
		ht.put("NCBI ProteinID", "ncbi-proteinid");
		ht.put("UniProt", "uniprot");
		return ht;
	}
}
