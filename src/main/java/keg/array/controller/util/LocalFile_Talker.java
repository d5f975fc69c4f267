/*
 * Loads a local file as a data set. In local mode the file comes from the startup parameters;
 * otherwise a file chooser reopens in the folder of the last file picked for the same type.
 */
package keg.array.controller.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import keg.array.ParamMgr;
import keg.array.controller.KegArrayFrame;
import keg.array.datamodel.DataSet;
import keg.array.util.PropertiesManager;

public class LocalFile_Talker {

	/**
	 * Joined with the data type, so each type remembers its own last file.
	 */
	private final static String storeKey = "Last_Open_File_";

	public static boolean getStream(KegArrayFrame mf, String type) {
		int sourceKind = 2;
		File file = null;

		if (ParamMgr.isLocal()) {
			file = new File(ParamMgr.getFileName());
		} else {
			file = chooseFile(mf, type);
		}

		if (file == null) {
			return false;
		}

		DataSet ds = new DataSet();
		try {
			if (ds.setData(file.getName(), file.getPath(), sourceKind, type, mf.getIntensityTH())) {
				mf.addDataSet(file.getName(), ds);
				mf.readData_startNew(ds);
				return true;
			}
		} catch (Exception e) {
			System.out.println("DataSet setData:");
			e.printStackTrace();
		}
		return false;
	}

	private static File chooseFile(JFrame mf, String type) {

		File file = null;

		JFileChooser fc = new JFileChooser();

		fc.setDialogTitle("Select Array Data");


		String latestFile = PropertiesManager.getProperties(storeKey + type);
		if (!latestFile.equals("")) {
			// Strips the file name to get its folder, e.g. "/data/a/x.txt" gives "/data/a".
			latestFile = latestFile.substring(0, latestFile.lastIndexOf(File.separator));
			fc.setCurrentDirectory(new File(latestFile));
		}

		if (fc.showOpenDialog(mf) == JFileChooser.APPROVE_OPTION) {
			file = fc.getSelectedFile();

			// A file that cannot be read counts as a cancel.
			if (!file.canRead()) {
				file = null;
			}
		} else {
			file = null;
		}

		if (file != null) {
			// Only a successful pick is remembered, as an absolute path.
			PropertiesManager.setProperties(storeKey + type, file.getAbsolutePath());
		}

		return file;
	}

	/**
	 * Returns null when the file is null, unreadable or cannot be opened; the caller must close
	 * any reader it gets.
	 */
	public static BufferedReader getBReaderfromLocalFile(File file) {
		BufferedReader in = null;
		try {
			if (file != null) {
				if (file.canRead()) {
					in = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
				}
			}
		} catch (IOException e) {
			System.out.println("IOException occar : can not Read!");
			e.printStackTrace();
		}
		return in;
	}

}
