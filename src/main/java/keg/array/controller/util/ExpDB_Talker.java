/*
 * Loads an experiment chosen from the remote index as a data set in the main frame. getStream
 * fetches the index and builds the selector only once, caches it and shows it; getStream2 then
 * loads the picked ID.
 */
package keg.array.controller.util;

import javax.swing.JOptionPane;

import keg.array.controller.KegArrayFrame;
import keg.array.datamodel.ArrayDataReader;
import keg.array.datamodel.DataSet;
import keg.array.util.PropertiesManager;
import keg.array.util.ResourceUtil;

public class ExpDB_Talker {

	public static boolean MAC_OS_X = PropertiesManager.getProperties("PROXYSERVER") != null;
	private static ExpDB_DataSelecterFrame es;
	private static ArrayDataReader reader = new ArrayDataReader();

	public static boolean getStream(KegArrayFrame mf, String fileType) {
		int i = 0;

		// If init fails, es stays null, so the next call retries the download.
		if (es == null) {
			if(!ExpDBIndex_Mgr.init()) {
		        JOptionPane.showMessageDialog(mf, 
		       		 ResourceUtil.getResource("NETWORK_ERR_MSG"), 
		       		"Network error!", JOptionPane.WARNING_MESSAGE); 
		        return false;
			}
	    	
	        es = new ExpDB_DataSelecterFrame(mf);
	        es.setVisible(true);
		}else{
	        es.setVisible(true);
		}

		return getStream2(mf, fileType, es.getExpressionName());
	}

	public static boolean getStream2(KegArrayFrame mf, String type, String expName) {
		boolean ret = false;

		int sourceKind = 1;

		// An empty name means the dialog was closed or nothing was picked, so nothing is loaded
		// and false is returned.
		if (expName.length() != 0) {
			DataSet ds = new DataSet();
			try {
				// The "ex:"-prefixed ID serves as both name and location, with source kind 1;
				// local files use 2.
				if (ds.setData("ex:" + expName, "ex:" + expName, sourceKind, type, mf.getIntensityTH())) {
					mf.addDataSet("ex:" + expName, ds);
					mf.readData_startNew(ds);
					ret = true;
				}
			} catch (Exception e) {
				System.out.println("GenomeNetTalker getBget:");
				e.printStackTrace();
			}
		}
		return ret;
	}
}
