package keg.array.clustering.filein;

import java.util.ArrayList;

import javax.swing.JOptionPane;

import keg.array.controller.KegArrayFrame;
import keg.array.util.ResourceUtil;

/**
 * Picks EXPRESSION entries of one organism for the clustering.
 */
public class FileSelecterController {
	public static String[] sldexp = new String[0];
	public static Object[][] exp_list = new Object[0][2];

	/** The entries of the organism, unchecked, in the order of the table. */
	public static void recreateExpList(String org) {
		ArrayList ids = new ArrayList();
		for (int i = 0; i < EXDBReader.exps.size(); i++) {
			String id = (String) EXDBReader.exps.get(i);
			if (org.equals(((String) EXDBReader.exp_org.get(id)).trim())) ids.add(id);
		}
		sldexp = (String[]) ids.toArray(new String[ids.size()]);
		exp_list = new Object[sldexp.length][2];
		for (int i = 0; i < sldexp.length; i++) {
			exp_list[i][0] = Boolean.FALSE;
			exp_list[i][1] = sldexp[i];
		}
	}

	/** Reads the expression table and shows the modal list of the entries of its first organism. */
	public static void select(KegArrayFrame frame) {
		if (!EXDBReader.KEGGConnection()) {
			JOptionPane.showMessageDialog(frame, ResourceUtil.getResource("NETWORK_ERR_MSG"),
					"Network error!", JOptionPane.WARNING_MESSAGE);
			return;
		}
		recreateExpList(EXDBReader.firstOrg);
		new FileSelecterFrame(frame);
	}
}
