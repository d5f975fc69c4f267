/*
 * A link-target server: two calls turn an organism code, target IDs and the same number of hex
 * colours into a URL, and the others open an entry, list organisms and name the server.
 */
package keg.array.service;

import java.net.URL;
import java.util.ArrayList;

/**
 * A server that colours maps and shows entries.
 */
public interface IServerTalker {
	public URL color_Pathway_By_Genes(String org, String[] targetIDs, String[] targetColorHexs);

	public URL get_GenomeMap(String org, String[] targetIDs, String[] targetColorHexs);

	public void showBget(String AAAA_BBBB);

	public ArrayList getListOrganisms();

	public String getServerName();
}
