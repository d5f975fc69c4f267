/*
 * Sends a per-feature color list to a remote genome-browser CGI and shows the result. The
 * getMap_keggdas overloads write one line per feature into a "korg=...&data=..." body, and
 * getMap_keggdasImp posts it through get_GenomeMap_keggdas. The reply either opens in a browser
 * or, for an unsupported organism, leads to a dialog that can show the supported-organism list.
 * That list is static state rebuilt by each parse. The frame field must be set through setFrame
 * before an unsupported reply arrives, because the dialog reads the organism and window position
 * from it.
 */
package keg.array.service;

import java.awt.Dimension;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.JOptionPane;

import keg.array.KegArray;
import keg.array.controller.KegArrayFrame;
import keg.array.util.BrowserOpener;

public class KEGGDASTalker {
	/**
	 * Replaced by every request with the reply lines that are not URLs, the Unsupported line,
	 * markup or Content-Length headers.
	 */
	private static ArrayList listOfOrg_at_lastResult = null;
	private static KegArrayFrame frame;
	
	/**
	 * Only the frame is stored; the parent argument is not used.
	 */
	public static void setFrame(KegArray parent,KegArrayFrame frame){
		KEGGDASTalker.frame = frame;
	}

	/**
	 * Writes one "id color" line per feature; cols needs at least as many entries as fids.
	 */
	public static void getMap_keggdas(String org, String[] fids, String[] cols){
		StringBuffer sb=new StringBuffer();
		
		for(int i=0;i<fids.length;i++){
			sb.append(fids[i]).append(' ').append(cols[i]).append('\n');
		}
		
		String requestCGI_URL = "https://keggdas.hgc.jp/kegarray/color2gff.cgi";
		
		String request="korg="+org+ "&data=" +  sb.toString();
		
		getMap_keggdasImp(requestCGI_URL, request);
	}
	
	/**
	 * Values use exactly three fraction digits, a decimal point and no grouping, whatever the
	 * default locale: 1234.5 becomes "1234.500".
	 */
	public static void getMap_keggdas(String org,String[] fids, String[] cols, float[] expVal){
		NumberFormat nf = NumberFormat.getNumberInstance(Locale.US);
		nf.setMaximumFractionDigits(3); nf.setMinimumFractionDigits(3); nf.setGroupingUsed(false);
		StringBuffer sb=new StringBuffer();
		for(int i=0;i<fids.length;i++){
			// Each line is "id color value", with the value formatted as described above.
			sb.append(fids[i]).append(' ').append(cols[i]).append(' ').append(nf.format(expVal[i])).append('\n');
		}
		String requestCGI_URL = "https://keggdas.hgc.jp/kegarray/color2gff.cgi";
		String request="korg="+org+ "&data=" +  sb.toString();
		getMap_keggdasImp(requestCGI_URL,request);
	}
	
	private static void getMap_keggdasImp(String requestCGI_URL, String request){
		
		String resURL = KEGGDASTalker.get_GenomeMap_keggdas(requestCGI_URL,request);
		// Null means the reply had no URL or Unsupported line, or the request failed.
		if(resURL == null) return;
		
		if(resURL.indexOf("Unsupported")==0){
			String[] button = {"show list" , "OK"};
			int index = JOptionPane.showOptionDialog(KEGGDASTalker.frame,
					"Unsupported organism : "+KEGGDASTalker.frame.getOrganism("single")+"\n"+
					"Look at the list of the supported organisms.",
					"Error:",JOptionPane.DEFAULT_OPTION,JOptionPane.WARNING_MESSAGE, null,button,button[1]);
			
			// Index 0 is "show list"; closing the dialog returns -1 and shows nothing.
			if(index == 0){
				// The list's lines are copied into a String array for the list window.
				ArrayList al = new ArrayList(listOfOrg_at_lastResult);
				String[] alInStr = new String[al.size()];
				for(int i = 0 ; i < al.size() ; i++)
					alInStr[i] = (String)al.get(i);
				
				Support_orglist_Frame frame = new Support_orglist_Frame(alInStr);
				frame.setTitle("Supported organism");
				frame.setSize(300 , 500);
				Point loc = KEGGDASTalker.frame.getLocation();
				Dimension frame_size = KEGGDASTalker.frame.getSize();
				Dimension own_size = frame.getSize();
				// Centers the window on the main frame. A frame at x=100 and 800 wide with a
				// 300-wide window gives 100+400-150=350. Only x is clamped at 0.
				int x = (loc.x + frame_size.width / 2) - (own_size.width / 2);
				if(x < 0 ) x = 0;
				int y = (loc.y + frame_size.height / 2) - (own_size.height / 2);
				frame.setLocation(x , y);
				frame.setVisible(true);
			}
		}
		else{
			URL url = null;
			try {
				url = new URL(resURL);
				if(url != null) BrowserOpener.showURL(url);
			} catch (MalformedURLException e) {
				System.out.println("KEGGDASTalker");e.printStackTrace();
			}
		}
	}
		
	private static String BLACK = "black";
	private static String GRAY = "gray";
	/**
	 * Color strings in #RRGGBB form.
	 */
	public static String H_RED = "#FF0000";
	public static String H_MAGENTA = "#FF00FF";
	public static String H_PINK = "#FFC0CB";
	public static String H_ORANGE = "#FFA500";
	public static String H_YELLOW = "#FFFF00";
	public static String H_GREEN = "#00FF00";
	public static String H_CYAN = "#00FFFF";
	public static String H_BLUE = "#0000FF";
	public static String H_BLACK = "#000000";
	public static String H_GRAY = "#808080";
	
	/**
	 * Posts requestData to server and reads the reply line by line. Returns the Unsupported line
	 * if one was seen, otherwise the URL line kept, or null.
	 */
	public static String get_GenomeMap_keggdas(String server, String requestData){
		PrintWriter pw = null;
		BufferedReader br = null;
		String resultURL = null;
		String unsupported = null;
		// 0 until an "Unsupported" line appears, then 1.
		int status = 0; // status == 1:unsupported
		try{
			URL url = new URL(server);
			URLConnection con = url.openConnection();
			con.setDoOutput(true);
			pw = new PrintWriter(con.getOutputStream());
			pw.print(requestData);
			pw.close();
			
			br = new BufferedReader(new InputStreamReader(con.getInputStream()));
			String line; 
			listOfOrg_at_lastResult = new ArrayList();
			while((line = br.readLine()) != null){
				// Before an Unsupported line, each later URL line overwrites the earlier one.
				// After it, the first URL line ends the scan.
				if(line.indexOf("http") == 0){
					if(status == 0)
						resultURL = line;
					else if(status == 1){
						break;}
				}
				else if(line.indexOf("Unsupported") == 0){
					status = 1;
					unsupported = line;
				}
				else if(line.indexOf("<") == 0 || line.indexOf("Content-Length:") == 0){
					continue;
				}
				else{
					// All other lines are treated as organism names, whichever state the scan is
					// in.
					listOfOrg_at_lastResult.add(line);
				}
			}
			br.close();
		}catch(IOException ex){
			showEroorMessage(ex);
		}
		if(status == 0)
			return resultURL;
		else if( status == 1)
			return unsupported;
		else
			return resultURL;
	}
	
	/**
	 * Same message layout as GenomeNetTalker.showEroorMessage, but it always names this service's
	 * host.
	 */
	public static void showEroorMessage(Exception e) {
		String appendStr="";
		String server="https://keggdas.hgc.jp";
		if(System.getProperty("http.proxySet")!=null){
			String pHost = System.getProperty("http.proxyHost");
			String pPort = System.getProperty("http.proxyPort");
			if(pPort==null) pPort="80";
			appendStr="\n("+server+" / "+pHost+":"+pPort+")";
		}
		else{
			appendStr="\n("+server+")";
		}
		String ex = e.getClass().toString();
		ex=ex.substring(ex.lastIndexOf(".")+1);
		JOptionPane.showMessageDialog(null, ex+": "+e.getMessage()+appendStr , "WARNING", JOptionPane.WARNING_MESSAGE);
	}
	
	private static String join(String withThis, String[] str){
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i< str.length ; i++){
			sb.append(str[i]);
			if(i < str.length - 1)
				sb.append(withThis);
		}
		return sb.toString();
	}
	
}
