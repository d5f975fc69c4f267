package keg.idconv;

import java.util.Hashtable;

/**
 * ID conversion class
 */
public class IDConverter {
	public static String db = null;
	public static ConversionT_Frame clFrame;
	public static Hashtable ht;
	private static int step;

	/**
	 * The key is the text after the first colon, and each line needs a tab. A repeated key gets
	 * "@-" plus its line index, so a duplicate on line 3 is stored as key@-3.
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

	public static int showDetail() {
		clFrame.setVisible(true);
		return 0;
	}

	public static int getStep() {
		return step;
	}
}
