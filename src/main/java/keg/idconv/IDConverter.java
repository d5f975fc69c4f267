/*
 * Converts outside database IDs to KEGG IDs through GenomeNetTalker and keeps the result, database
 * code and progress in static fields shared by all callers. getStep reports 0, 50 or 100 as
 * convertIDs passes each stage. showDetail needs clFrame assigned beforehand.
 */
package keg.idconv;

import java.io.BufferedReader;
import java.util.Hashtable;

import keg.array.service.GenomeNetTalker;

/**
 * ID conversion class
 */
public class IDConverter {
	public static String db = null;
	public static ConversionT_Frame clFrame;
	public static Hashtable ht;
	private static int step;

	/**
	 * Each reply line is split on tabs; the key is the first column after its first colon, the
	 * value the second column. An empty reply yields an empty table.
	 */
	private static Hashtable setOutsideDBName(String[] kiv, String db) {
		Hashtable ht = new Hashtable();
		if (kiv.length == 1 && kiv[0].equals("")) {}
		else {
			for (int i = 0; i < kiv.length; i++) {
				String[] kegg = kiv[i].split("\t");
				String key = kegg[0].substring(kegg[0].indexOf(":") + 1);
				String value = kegg[1];
				String str = "@-"+i;
				if (!ht.containsKey(key)) ht.put(key, value);
				else ht.put((key+str), value);
			}
		}
		return ht;
	}

	/**
	 * Posts the outside IDs of db, one "db:id" a line, to the conversion service and returns the
	 * table of outside ID to KEGG ID.
	 */
	public static Hashtable convertIDs(String[] ids, String db) throws Exception {
		IDConverter.db = db;
		step = 0;
		StringBuffer request = new StringBuffer();
		for (int i = 0; i < ids.length; i++) {
			request.append(db + ":" + ids[i] + "\n");
		}
		BufferedReader br = GenomeNetTalker.getBconv(request.toString());
		step = 50;
		StringBuffer reply = new StringBuffer();
		String line;
		while ((line = br.readLine()) != null) {
			reply.append(line + "\n");
		}
		br.close();
		ht = setOutsideDBName(reply.toString().split("\n"), db);
		step = 100;
		return ht;
	}

	public static int showDetail() {
		clFrame.setVisible(true);
		return 0;
	}

	public static int getStep() {
		return step;
	}
}
