/*
 * Downloads an expression table and parses it into static lookup tables keyed by entry ID.
 * KEGGConnection opens the stream and hands it to read, which walks keyword lines and gathers one
 * record's fields. On each '///' line it stores those fields in exp_def, exp_ctrl, exp_targ,
 * exp_org and exp_path and appends the ID to exps. At end of stream createList and setOrgs build
 * the ID and organism arrays. All state is static, so each read replaces the tables that
 * FileSelecterFrame later looks up.
 */
package keg.array.clustering.filein;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class EXDBReader {
    /**
     * Prefix for data locations; the part of an FTP value after the split marker is appended to
     * it.
     */
    private static final String BASEURL_OF_DATA =
     "https://fire3.scl.genome.ad.jp/kegg/expression/data/";
    
    private static String expression_table_URL 
     = "https://www.genome.jp/kegg/expression/expression_table";
   
    private static URL url = null;
    private static BufferedReader in = null;
    /**
     * Stored entry IDs in file order, skipping IDs that begin with exn.
     */
    public static ArrayList exps = null;
    public static String[] experiments = null;
    public static Object[] orgs = null;
    public static String firstOrg = null;

    /**
     * Each table maps an entry ID to one field of that entry; exp_path has rows only for entries
     * whose FTP value contained the marker.
     */
    public static Hashtable exp_path;
    public static Hashtable exp_ctrl;
    public static Hashtable exp_targ;
    public static Hashtable exp_org;
    public static Hashtable exp_def;

    /**
     * If the URL cannot be opened, read is never called and the static tables keep their previous
     * contents. A read that fails partway gives false.
     */
    public static boolean KEGGConnection(){
	try {
	    url = new URL(expression_table_URL);
	    BufferedReader bfr = 
	     new BufferedReader(new InputStreamReader(url.openStream()));
	    try {
		return read(bfr);
	    } finally {
		bfr.close();
	    }
	} catch (MalformedURLException e) {
	    System.out.println("EXDBReader");
	    e.printStackTrace();
	    return false;
	} catch (IOException e) {
	    System.out.println("EXDBReader");
	    e.printStackTrace();
	    return false;
	} 
    }
    
    /**
     * Keyword values start at column 12, so a keyword line shorter than 12 characters throws here.
     * Lines of 12 spaces continue CONTROL while cFlg is set, otherwise TARGET while tFlg is set.
     * Returns false when the stream fails partway.
     */
    public static boolean read(BufferedReader bfr) {
	String entry = null;
	String definition = null;
	String control = null;
	String target = null;
	String ftp = null;
	String org = null;
	// New tables on each call, so entries from an earlier read never survive.
	exp_path = new Hashtable();
	exp_ctrl = new Hashtable();
	exp_targ = new Hashtable();
	exp_def = new Hashtable();
	exp_org = new Hashtable();
	// These flags record whether CONTROL or TARGET was seen last, so indented continuation lines
	// join the right field; CONTACT clears tFlg.
	int cFlg = 0;
	int tFlg = 0;
	exps = new ArrayList();

	EXDBReader.in = bfr;

    	String new_fname = null;
    	Float ratio = null;
	try {
	    String line = null;
	    while ((line = in.readLine()) != null) {
		if (line.indexOf("ENTRY") == 0) {
		    // Example: 'ENTRY' plus seven spaces then 'ex0001' gives 'ex0001'.
		    entry = line.substring(12);
		} else if (line.indexOf("DEFINITION") == 0) {
		    definition = line.substring(12);
		} else if (line.indexOf("CONTROL") == 0) {
		    cFlg = 1;
		    control = line.substring(12);
		} else if (line.indexOf("TARGET") == 0) {
		    cFlg = 0;
		    tFlg = 1;
		    target = line.substring(12);
		} else if (line.indexOf("FTP") == 0) {
		    // Without the marker the split has one part, so ftp stays null and the entry gets no
		    // exp_path row.
		    String[] ftpT = line.substring(12).split("kegg/expression/");
		    if (ftpT.length > 1) {
			ftp = BASEURL_OF_DATA+ftpT[1];
		    }
		} else if (line.indexOf("ORGANISM") == 0) {
		    org = line.substring(12);
		} else if (line.indexOf("            ") == 0) {
		    if(cFlg!=0) {
			control += " "+line.substring(12);
		    } else if(tFlg!=0) {
			target += " "+line.substring(12);
		    }
		} else if (line.indexOf("CONTACT") == 0) {
		    tFlg = 0;
		} else if (line.indexOf("///") == 0) {
		    // Hashtable.put throws on a null value, so each stored field must have appeared in the
		    // record.
		    if (entry.indexOf("exn") != 0) {
			exps.add(entry);
			exp_def.put(entry, definition);
			exp_ctrl.put(entry, control);
			exp_targ.put(entry, target);
			exp_org.put(entry, org);
			if (ftp != null) exp_path.put(entry, ftp);
		    }
		    // Reset per record so one entry's fields never carry into the next.
		    entry = null;
		    definition = null;
		    control = null;
		    target = null;
		    ftp = null;
		    org = null;
		    cFlg = 0;
		    tFlg = 0;
		}
	    }
	    createList(exps);
	    setOrgs();
	} catch (IOException e) {
	    System.out.println("EXDBReader");
	    e.printStackTrace();
	    return false;
	}
	return true;
    }
    private static void createList(ArrayList exps){
	int size = exps.size();
	experiments = new String[size];
	for(int n=0; n<size; n++){
	    experiments[n] = (String)exps.get(n);
	}
    }
    /**********************************
     * 解析結果からOrganism のリストを生成
     *************************************/
    private static void setOrgs(){
	ArrayList orgl = new ArrayList();
	// Keeps each trimmed organism once; the order follows the Hashtable enumeration, not the file,
	// and that decides firstOrg.
	Enumeration en = exp_org.elements();
	while(en.hasMoreElements()){
	    String org = ((String)en.nextElement()).trim();
	    if(!orgl.contains(org)){
		orgl.add(org);
	    }
	}
	orgs = orgl.toArray();
	firstOrg = (String)orgs[0]; 
    }
}
