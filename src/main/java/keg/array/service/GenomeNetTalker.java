/*
 * Connects the desktop app to a genome web server. The instance methods implement IServerTalker,
 * and static helpers do the network work; other talkers reuse these helpers with their own server
 * prefix. A coloring request builds a tab-separated ID/color rule and posts it as multipart form
 * data through Multipart_Formdata_CGITalker. It then appends the returned path to the server to
 * form a viewer URL. Entry lookups fetch HTML pages and keep text from inside the <pre> block.
 * Many failures become warning dialogs plus a null result, but getBconv, getBget and getBtit pass
 * their exceptions to the caller.
 */
package keg.array.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import keg.array.util.BrowserOpener;
import keg.array.util.PropertiesManager;

public class GenomeNetTalker implements IServerTalker{
	/**
	 * Starting value for each instance's mapping prefix; nothing in this class reassigns the
	 * instance copy afterwards.
	 */
	private static String MAPPINGCGI_URLPrefix_init="https://www.genome.jp";
	private static String BGETSERVER_NAME = "www.genome.jp";
	
	/**
	 * Set only by setPrivateMode and never cleared; showBget is the only method that reads it.
	 */
	private boolean privateMode=false;
	private String MAPPINGCGI_URLPrefix=MAPPINGCGI_URLPrefix_init;
	/**
	 * Has no leading slash, so showBget inserts "/" itself and the slash trimming in getBget never
	 * applies to this value.
	 */
	private static String BGET_PATH="dbget-bin/www_bget?";
	/**
	 * Starts with "/", so getBtit appends it directly to the ResourceServer property.
	 */
	private static String BTIT_PATH="/dbget-bin/www_btit?";
	private static String HTEXT_PATH="/kegg-bin/open_htext_viewer";
	/**
	 * Search viewer used by showHtext, which trims a trailing slash from the server to avoid "//".
	 */
	private static String HTEXT_SEARCH_PATH = "/kegg-bin/open_search_brite_viewer";

	public void setPrivateMode(){
		this.privateMode=true;
	}
	
	private static ArrayList getListOrganisms_FromNet(Object obj){
		ArrayList ret = new ArrayList();
		
		return ret;
	}
	
	@Override
	public URL color_Pathway_By_Genes(String org, String[] targetIDs, String[] targetColorHexs) {
		// Takes the server from the ResourceServer property, not from the instance prefix that
		// get_GenomeMap uses.
		return GenomeNetTalker.color_Pathway_By_Genes(PropertiesManager.getProperties("ResourceServer"),org, targetIDs, targetColorHexs);
	}	
	
	/**
	 * Returns null when the arrays differ in length or are empty. For example, IDs {"a1","a2"}
	 * with colors {"#FF0000","#00FF00"} become the rule text "a1\t#FF0000\na2\t#00FF00\n".
	 */
	public static URL color_Pathway_By_Genes(String server, String org, String[] targetIDs,
			String[] targetColorHexs) {
		// The length check must come first because the loop reads both arrays with the same index.
		if(targetIDs.length != targetColorHexs.length || targetIDs.length == 0) return null;
		
		URL cgiURL = null;
		// The path begins with "/", so server should have no trailing slash.
		try { cgiURL = new URL(server + "/kegg-bin/open_colored_pathway_viewer_by_objects");}
		catch (MalformedURLException e)
		{JOptionPane.showMessageDialog(new JFrame(),"Malformed URL Exception occur.","WARNING",JOptionPane.WARNING_MESSAGE);e.printStackTrace();}
		
		try {
			Hashtable requestKeyVals = new Hashtable();
			requestKeyVals.put("org", org);
			
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<targetIDs.length;i++) {
				sb.append(targetIDs[i]).append('\t').append(targetColorHexs[i]).append("\n");
			}
			// The "@file" suffix makes the multipart builder send this value as a file part named
			// "paint_rule".
			requestKeyVals.put("paint_rule@file", sb.toString());

			// Throws IOException when the reply is empty or has no quoted "url=" value.
			String resultPath = Multipart_Formdata_CGITalker.sendDataAndGetResultURL(cgiURL, requestKeyVals);
			if (resultPath == null) {
				return null;
			}
			// The returned path is appended to the same server prefix that received the request.
			return new URL(server + resultPath);
			
		} catch (IOException e) {
			// Any IOException, including an unusable reply, becomes a warning dialog and a null
			// result.
			GenomeNetTalker.showEroorMessage(e);
			return null;
		}
	}
	
	@Override
	public URL get_GenomeMap(String org, String[] targetIDs, String[] targetColorHexs) {
		// Uses the instance prefix, which stays at the initial genome server value within this
		// class.
		return GenomeNetTalker.get_GenomeMap(this.MAPPINGCGI_URLPrefix, org, targetIDs, targetColorHexs);
	}
	
	
	/**
	 * Same request flow as color_Pathway_By_Genes, posted to the genome map viewer CGI instead.
	 */
	public static URL get_GenomeMap(String server, String org, String[] targetIDs,
			String[] targetColorHexs) {
		if(targetIDs.length != targetColorHexs.length || targetIDs.length == 0) return null;
		
		URL cgiURL = null;
		try { cgiURL = new URL(server + "/kegg-bin/open_genome_map_viewer");}
		catch (MalformedURLException e)
		{JOptionPane.showMessageDialog(new JFrame(),"Malformed URL Exception occur.","WARNING",JOptionPane.WARNING_MESSAGE);e.printStackTrace();}
		
		try {
			Hashtable requestKeyVals = new Hashtable();
			requestKeyVals.put("org", org);
			
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<targetIDs.length;i++) {
				sb.append(targetIDs[i]).append('\t').append(targetColorHexs[i]).append("\n");
			}
			requestKeyVals.put("paint_rule@file", sb.toString());

			String resultPath = Multipart_Formdata_CGITalker.sendDataAndGetResultURL(cgiURL, requestKeyVals);
			if (resultPath == null) {
				return null;
			}
			
			return new URL(server + resultPath);
			
		} catch (IOException e) {
			GenomeNetTalker.showEroorMessage(e);
			return null;
		}
	}

	@Override
	public void showBget(String AAAA_BBBB) {
		// Only an empty organism part, that is a leading colon, is rejected; a string with no
		// colon passes this check.
		if(AAAA_BBBB.indexOf(':')==0){
			JOptionPane.showMessageDialog(new JFrame(),"Organism unknow. Please set organism filed.","WARNING",JOptionPane.WARNING_MESSAGE);
			return;
		}
		
		String[] AtcB=AAAA_BBBB.split(":");

		String urlStr="";
		String content="";
		// In private mode the "bsu" and "syn" prefixes open organism-specific viewers keyed by the
		// text after the colon; every other prefix falls back to the bget page.
		if(this.privateMode){
			if(AtcB[0].compareTo("bsu")==0){
				urlStr = "https://bacillus.genome.jp/bsorf-bin/BSORF_data_view.pl?ACCESSION="+AtcB[1];
			}

			else if(AtcB[0].compareTo("syn")==0){
				urlStr="https://cyano.genome.jp/cgi-bin/CYORF_data_view.pl?ORG="+AtcB[0]+"&ACCESSION="+AtcB[1]+"&source=OPEN";
			}
			else{
				urlStr = "https://"+GenomeNetTalker.BGETSERVER_NAME+"/"+GenomeNetTalker.BGET_PATH+ AAAA_BBBB;
			}
		}
		else{
			urlStr = "https://"+GenomeNetTalker.BGETSERVER_NAME+"/"+GenomeNetTalker.BGET_PATH+AAAA_BBBB;
		}
		try {
			URL url = new URL(urlStr);
			BrowserOpener.showURL(url);
		} catch (MalformedURLException e) {
			JOptionPane.showMessageDialog(new JFrame(),"Malformed URL Exception occur ("+urlStr+").","WARNING",JOptionPane.WARNING_MESSAGE);
		}
	}

	@Override
	public ArrayList getListOrganisms() {
		return getListOrganisms_FromNet(this);
	}
	
	/**
	 * Posts requestStr as the raw request body to the ConversionActionTarget property URL and
	 * returns a reader over the reply. The caller owns the reader and must close it.
	 */
	public static BufferedReader getBconv(String requestStr) throws Exception{
		BufferedReader br = null;
		URL url = new URL(PropertiesManager.getProperties("ConversionActionTarget"));
		URLConnection con = url.openConnection();
		// Output must be enabled before getOutputStream, or the connection refuses to send a body.
		con.setDoOutput(true);
		OutputStream ostr = con.getOutputStream();

		PrintStream tubu = new PrintStream(ostr);
		tubu.print(requestStr);
		// Closing the stream ends the request body, so it must happen before the response is read.
		tubu.close();
		
		InputStream istr = con.getInputStream();
		br = new BufferedReader(new InputStreamReader(istr));
		
		return br;
	}
	
	
	/**
	 * The col text is sent unchanged as the paint rule file, with format "matched". Any argument
	 * of length zero gives null.
	 */
	public static URL showHtext(String targetID, String orgID, String col) {
		BufferedReader br = null;
		URL cgiURL=null;		
		
		if(targetID.length() == 0 || orgID.length() == 0 || col.length() == 0){
			return null;
		}
		
		Hashtable requestKeyVals = new Hashtable();
		String server = PropertiesManager.getProperties("ResourceServer");
		if(server.endsWith("/") && HTEXT_SEARCH_PATH.startsWith("/")) server = server.substring(0,server.length()-1);
		try {
			cgiURL = new URL(server+GenomeNetTalker.HTEXT_SEARCH_PATH);
		} catch (MalformedURLException e1) {
			JOptionPane.showMessageDialog(null, e1.getMessage(), "WARNING", JOptionPane.WARNING_MESSAGE);e1.printStackTrace();
		}
		
		try {
			requestKeyVals.put("paint_rule@file", col);
			requestKeyVals.put("org" , orgID);
			requestKeyVals.put("format" , "matched");

			String resultPath = Multipart_Formdata_CGITalker.sendDataAndGetResultURL(cgiURL, requestKeyVals);
			if (resultPath == null) {
				return null;
			}
			// The result path is joined to the trimmed server value.
			return new URL(server + resultPath);
		} catch (IOException e) {
			showEroorMessage(e);
			return null;
		}
	}
	
	/**
	 * Shows the exception's short class name and message, followed by the resource server and,
	 * when http.proxySet exists, the proxy host and port.
	 */
	public static void showEroorMessage(Exception e) {
		String appendStr="";
		String server=PropertiesManager.getProperties("ResourceServer");
		if(System.getProperty("http.proxySet")!=null){
			String pHost = System.getProperty("http.proxyHost");
			String pPort = System.getProperty("http.proxyPort");
			// Falls back to port "80" when proxySet is present but no port is given.
			if(pPort==null) pPort="80";
			appendStr="\n("+server+" / "+pHost+":"+pPort+")";
		}
		else{
			appendStr="\n("+server+")";
		}
		String ex = e.getClass().toString();
		// Keeps only the simple name; "class java.io.IOException" becomes "IOException".
		ex=ex.substring(ex.lastIndexOf(".")+1);
		JOptionPane.showMessageDialog(null, ex+": "+e.getMessage()+appendStr , "WARNING", JOptionPane.WARNING_MESSAGE);
	}
	
	@Override
	public String getServerName() {
		return this.MAPPINGCGI_URLPrefix;
	}
	
	
	/**
	 * Requests the bget page with a "-s+" prefix and a "+withDATA" suffix around the entry.
	 * Returns the text inside the first <pre> block, or null when no line follows the <pre> line.
	 */
	public static String getBget(String AAAA_BBBB) throws Exception{
		StringBuffer ret=null;
		String retStr=null;

		String urlStr = "https://www.genome.jp/";
		if(urlStr.endsWith("/") && BGET_PATH.startsWith("/")) urlStr = urlStr.substring(0,urlStr.length()-1);
		
		URL url = new URL(urlStr+ GenomeNetTalker.BGET_PATH+"-s+"+AAAA_BBBB+"+withDATA");
		URLConnection con = url.openConnection();
		con.connect();
			
		InputStream istr = con.getInputStream();
		InputStreamReader isR = new InputStreamReader(istr);
		BufferedReader b_reader = new BufferedReader(isR);
			
		String oneLine;
		// The <pre> line itself is dropped; collecting starts with the next line.
		int status = 0; //<pre> found ==1
		while ((oneLine = b_reader.readLine()) != null) {
			String oneLineLow=oneLine.toLowerCase();
			
			if(status==0){
				if(oneLineLow.startsWith("<pre>")) status = 1;
				continue;
			}
			
			// Tags are matched case-insensitively because the lowercased copy is tested.
			if(oneLineLow.startsWith("</pre>")) break;
			
			// A line that starts with an HTML comment discards everything collected so far and
			// restarts the buffer with the text after the last "-->". The full line is then
			// appended as well.
			if(oneLineLow.startsWith("<!--"))	ret=new StringBuffer(oneLine.substring(oneLineLow.lastIndexOf("-->") + 3));
			else if(ret==null) ret=new StringBuffer();
			// Each kept line is preceded by "\n". For example, the lines "A" and "B" give
			// "\nA\nB".
			ret.append("\n" ).append(oneLine);
		}
			
		b_reader.close();
		isR.close();
		istr.close();
		
		if(ret!=null) retStr= ret.toString();
		
		return retStr;
	}
	
	
	/**
	 * Asks btit for "-n+gn:"+org and keeps the text after the first ';'. For example, "X; Y"
	 * yields " Y". With no ';' the whole string stays, since indexOf returns -1 and -1+1 is 0.
	 */
	public static String orgNameLong(String org){

		String ret=null;
		try {
			// Network or parse exceptions are printed, and the method returns null.
			ret = GenomeNetTalker.getBtit("-n+gn:"+org);
		} catch (Exception e) {
			{System.out.println("GenomeNetTalker getBtit:");e.printStackTrace();}
		}
		
		if(ret!=null){
			ret=ret.substring(ret.indexOf(";") + 1);
		}
		
		return ret;
	}
	
	/**
	 * Wraps the bget text in a reader, or returns null when getBget found nothing.
	 */
	public static BufferedReader cnvBget(String AAAA_BBBB) throws Exception{
		String str=getBget(AAAA_BBBB);
		
		if(str==null) return null;
		
		return new BufferedReader(new StringReader(str));
	}
	
	
	
	
	/**
	 * True only when bget text exists, is non-empty and does not begin with a space. Because
	 * getBget puts "\n" before each line, a normal result passes.
	 */
	public boolean isKeggsEntry(String gene_id) throws Exception{
		String bget = GenomeNetTalker.getBget(gene_id);
		
		if(bget == null) return false;
		if(!bget.startsWith(" ") && !bget.equals("")) return true;
		return false;
	}

	
	
	
	
	/**
	 * Fetches the btit page and returns the first line after a line containing "<pre>". The text
	 * before the first ';' is cut off and the rest is trimmed. Returns null if that line contains
	 * "</pre>" or no such line exists.
	 */
	public static String getBtit(String query) throws Exception{
		BufferedReader b_reader = null; URL url=null; URLConnection con=null; InputStream istr=null; InputStreamReader isR=null;
		String ret="";
		
		url = new URL(PropertiesManager.getProperties("ResourceServer")+BTIT_PATH+query);
		con = url.openConnection();
		
		con.connect();
			
		istr = con.getInputStream();
		isR = new InputStreamReader(istr);
		b_reader = new BufferedReader(isR);
		String oneLine;
		int status = 0; //<pre> found ==1
		String name=null;
		while ((oneLine = b_reader.readLine()) != null) {
			// Uses a case-sensitive contains test, unlike the lowercased startsWith test in
			// getBget.
			if(oneLine.indexOf("<pre>")!=-1) {status=1;continue;}
			if(status==0) continue;
			if(oneLine.indexOf("</pre>")==-1){
				name=oneLine;
				name=name.substring(name.indexOf(";")+1);
				name=name.trim();
			}
			// Stops after the first line following <pre>, whether or not a name was taken from it.
			break;
		}
		

		
		b_reader.close();
		isR.close();
		istr.close();
		b_reader = null;isR=null;istr=null;con=null;url=null;
		
		
		return name;
		
	}

	
	/**
	 * Returns a fixed heading followed by the exception's message.
	 */
	public static String[] getErrMsg(Exception e){
		String[] ret=new String[2];
		ret[0]="Network connection error.";
		ret[1]=e.getMessage();
		return ret;
	}
}
