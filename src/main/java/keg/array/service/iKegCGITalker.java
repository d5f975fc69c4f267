/*
 * Implements IServerTalker against a server whose address is held per instance and can be changed
 * with setServerName. Coloring calls reuse GenomeNetTalker's static request code with this server,
 * and bget pages open in the browser from it. getBconv and getBget ask the user to confirm
 * Internet access before delegating to GenomeNetTalker's network helpers. The organism list comes
 * from a bundled tab-separated resource, not from the network.
 */
package keg.array.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import keg.array.util.BrowserOpener;
import keg.array.util.ResourceUtil;

public class iKegCGITalker implements IServerTalker{

	/**
	 * The default address is a local HTTPS port.
	 */
	private static final String serverName_init = "https://localhost:5344";
	private String serverName=serverName_init;
	

	@Override
	public URL color_Pathway_By_Genes(String org, String[] targetIDs, String[] targetColorHexs) {
		return GenomeNetTalker.color_Pathway_By_Genes(this.serverName,org, targetIDs, targetColorHexs);
	}	
	
	@Override
	public URL get_GenomeMap(String org, String[] targetIDs, String[] targetColorHexs) {
		
		return GenomeNetTalker.get_GenomeMap(this.serverName, org, targetIDs, targetColorHexs);
	}


	@Override
	public void showBget(String AAAA_BBBB) {
		if(AAAA_BBBB.indexOf(':')==0){
			JOptionPane.showMessageDialog(new JFrame(),"Organism unknow. Please set organism filed.","WARNING",JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		String[] AtcB=AAAA_BBBB.split(":");

		String urlStr="";
		String content="";
		
		
		// Unlike GenomeNetTalker there is no private mode; every entry goes to this server's bget
		// page.
		urlStr = this.serverName+"/dbget-bin/www_bget?"+AAAA_BBBB;
		
		try {
			URL url = new URL(urlStr);
			BrowserOpener.showURL(url);
		} catch (MalformedURLException e) {
			JOptionPane.showMessageDialog(new JFrame(),"Malformed URL Exception occur ("+urlStr+").","WARNING",JOptionPane.WARNING_MESSAGE);
		}
	}

	@Override
	public String getServerName() {
		return this.serverName;
	}

	public void setServerName(String servername){
		if(servername!=null && servername.endsWith("/")){
			servername=servername.substring(0,servername.length()-1);
		}
		this.serverName=servername;
	}
	
	
	/**
	 * Any answer other than Yes returns null. A connection failure shows a dialog, prints the
	 * trace and also returns null.
	 */
	public BufferedReader getBconv(String requestStr){
		if(JOptionPane.showConfirmDialog(null, "This function need to connect the Internet.\nAre you sure you connect the Internet?")==JOptionPane.YES_OPTION){
			try {
				return GenomeNetTalker.getBconv(requestStr);
			} catch (Exception e) {
				JOptionPane.showConfirmDialog(null, "Can not connect the Internet.");
				e.printStackTrace();
			}
		}

		return null;
	}
	
	/**
	 * Follows the same confirmation flow as getBconv; it returns the bget text, or null.
	 */
	public String getBget(String entry){
		if(JOptionPane.showConfirmDialog(null, "This function need to connect the Internet.\nAre you sure you connect the Internet?")==JOptionPane.YES_OPTION){
			try {
				return GenomeNetTalker.getBget(entry);
			} catch (Exception e) {
				JOptionPane.showConfirmDialog(null, "Can not connect the Internet.");
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public ArrayList getListOrganisms() {
		return iKegCGITalker.getListOrganisms_FromFile(this);
	}

	/**
	 * Each non-empty line that does not start with '#' and contains a tab becomes {id, name},
	 * split at the first tab. For example, "abc\tName one" gives {"abc","Name one"}. Lines without
	 * a tab are skipped, and a null obj gives an empty list.
	 */
	public static ArrayList getListOrganisms_FromFile(Object obj){
		ArrayList ret=new ArrayList();
		
		if(obj==null) return ret;
		
		
		try {
			InputStream is = ResourceUtil.getResourceInputStream(obj, "/etc/docs/list.txt");
			
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line=null;
			while((line=br.readLine())!=null){
				if(line.length()>0 && line.charAt(0)!='#'){
					int targetIndex=line.indexOf('\t');
					if(targetIndex>-1){
						String orgID=line.substring(0, targetIndex);
						String orgName=line.substring(targetIndex+1); 
						ret.add(new String[]{orgID,orgName});
					}
				}
			}
			br.close();
		} catch (IOException e) {
			// Read errors are printed, and the lines gathered before the error are returned.
			System.out.println("iKegCGITalker");e.printStackTrace();
		}
		
		
		return ret;
	}
}
