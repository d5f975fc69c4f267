package keg.array.clustering.correlation;

import java.util.Hashtable;

/**
 * The ratios read for the clustering: gene name to its ratios, one per source, comma-joined.
 */
public class Data {
	public static Hashtable gene_ratios = new Hashtable();
	/** The number of sources read. */
	public static int demention = 0;
	/** Expression values below it drop the gene. */
	public static float threshold = 0;

	public static void init() {
		gene_ratios = new Hashtable();
		demention = 0;
	}
}
